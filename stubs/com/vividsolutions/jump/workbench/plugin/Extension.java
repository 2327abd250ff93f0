// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.plugin;

public abstract class Extension {
    public abstract void configure(PlugInContext context) throws Exception;
}
