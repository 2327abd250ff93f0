// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench;

import com.vividsolutions.jump.workbench.model.LayerManager;
import com.vividsolutions.jump.workbench.ui.LayerNamePanel;

/** The workbench with its blackboard, its layers and the panel that tells the selected layers. */
public class WorkbenchContext {
    /**
     * These are made fresh for each context in this stub; in OpenJUMP's abstract WorkbenchContext
     * they come from the running workbench.
     */
    private final JUMPWorkbench workbench = new JUMPWorkbench();
    private final LayerManager layerManager = new LayerManager();
    private final LayerNamePanel layerNamePanel;

    public WorkbenchContext(LayerNamePanel layerNamePanel) { this.layerNamePanel = layerNamePanel; }

    public JUMPWorkbench getWorkbench() { return workbench; }

    public LayerManager getLayerManager() { return layerManager; }

    public LayerNamePanel getLayerNamePanel() { return layerNamePanel; }
}
