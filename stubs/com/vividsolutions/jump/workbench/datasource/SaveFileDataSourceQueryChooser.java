// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.datasource;

import com.vividsolutions.jump.io.datasource.DataSource;
import com.vividsolutions.jump.io.datasource.DataSourceQuery;
import com.vividsolutions.jump.util.LangUtil;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.ui.GUIUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public abstract class SaveFileDataSourceQueryChooser extends FileDataSourceQueryChooser {
    private final Class dataSourceClass;

    public SaveFileDataSourceQueryChooser(
        Class dataSourceClass, String name, String[] extensions, WorkbenchContext workbenchContext)
    {
        super(name, extensions);
        this.dataSourceClass = dataSourceClass;
    }

    /** One query, on a new data source of the class, for the chosen file. */
    public Collection getDataSourceQueries() {
        File file = GUIUtil.selectedFiles(getFileChooserPanel().getChooser())[0];
        DataSource dataSource = (DataSource) LangUtil.newInstance(dataSourceClass);
        dataSource.setProperties(toProperties(file));
        return Collections.singletonList(new DataSourceQuery(dataSource, null, file.getName()));
    }
}
