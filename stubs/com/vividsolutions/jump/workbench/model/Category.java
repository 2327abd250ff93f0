// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.model;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private final String name;
    private final List layerables = new ArrayList();

    public Category(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean contains(Layerable layerable) { return layerables.contains(layerable); }

    void add(Layerable layerable) { layerables.add(layerable); }
}
