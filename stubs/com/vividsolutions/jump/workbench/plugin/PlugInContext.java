// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.plugin;

import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.ui.ErrorHandler;

public class PlugInContext {
    private final WorkbenchContext workbenchContext;

    public PlugInContext(WorkbenchContext workbenchContext) { this.workbenchContext = workbenchContext; }

    public WorkbenchContext getWorkbenchContext() { return workbenchContext; }

    /** Reports the error on the standard error stream, where the workbench would show it. */
    public ErrorHandler getErrorHandler() {
        return new ErrorHandler() {
            public void handleThrowable(Throwable t) { t.printStackTrace(); }
        };
    }
}
