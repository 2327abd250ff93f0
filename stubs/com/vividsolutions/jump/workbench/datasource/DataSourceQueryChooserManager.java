// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.datasource;

import com.vividsolutions.jump.util.Blackboard;

import java.util.ArrayList;
import java.util.List;

/** The load and save choosers registered with the workbench, kept on its blackboard. */
public class DataSourceQueryChooserManager {
    private final List loadChoosers = new ArrayList();
    private final List saveChoosers = new ArrayList();

    public static DataSourceQueryChooserManager get(Blackboard blackboard) {
        String key = DataSourceQueryChooserManager.class.getName();
        if (blackboard.get(key) == null) { blackboard.put(key, new DataSourceQueryChooserManager()); }
        return (DataSourceQueryChooserManager) blackboard.get(key);
    }

    public void addLoadDataSourceQueryChooser(FileDataSourceQueryChooser chooser) { loadChoosers.add(chooser); }

    public void addSaveDataSourceQueryChooser(FileDataSourceQueryChooser chooser) { saveChoosers.add(chooser); }

    public List getLoadDataSourceQueryChoosers() { return loadChoosers; }

    public List getSaveDataSourceQueryChoosers() { return saveChoosers; }
}
