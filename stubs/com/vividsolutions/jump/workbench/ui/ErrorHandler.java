// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.ui;

public interface ErrorHandler {
    void handleThrowable(Throwable t);
}
