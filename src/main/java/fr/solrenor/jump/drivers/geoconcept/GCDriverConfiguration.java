package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.workbench.plugin.Extension;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;

/**
 * Registers the plugin-in in OpenJUMP Workbench
 */
public class GCDriverConfiguration extends Extension {  
 /**
  * plug-ins to be associated with this plug-in configuration
  */
  public void configure(PlugInContext context) throws Exception {
    // All set-up is delegated to the install plug-in, which registers the load and save choosers.
    new InstallGCDataSourceQueryChooserPlugIn().initialize(context);
  }
  
  public String getName() {
    return "GeoConcept driver";
  }
  
  public String getVersion() {
    return "0.2";
  }
}
