package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.util.Blackboard;
import com.vividsolutions.jump.workbench.datasource.InstallStandardDataSourceQueryChoosersPlugIn;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;

/**
     *  This plug-in installs the DataSourceQueryChoosers
     *  used to load and save GeoConcept files.
     */
public class InstallGCDataSourceQueryChooserPlugIn extends InstallStandardDataSourceQueryChoosersPlugIn {
  
        /**
         * The reader chooser is registered before the writer chooser, each through its own
         * installer instance.
         */
        public void initialize(PlugInContext context) throws Exception {
                Blackboard blackboard = context.getWorkbenchContext().getWorkbench().getBlackboard();
                // Add the reader
                new GCDataSourceQueryChooserInstaller().addLoadGCFileDataSourceQueryChooser(context, blackboard);
                // Add the writer
                new GCDataSourceQueryChooserInstaller().addSaveGCFileDataSourceQueryChooser(context, blackboard);
    }
    
}
