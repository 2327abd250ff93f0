// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench;

import com.vividsolutions.jump.util.Blackboard;

public class JUMPWorkbench {
    private final Blackboard blackboard = new Blackboard();

    public Blackboard getBlackboard() { return blackboard; }
}
