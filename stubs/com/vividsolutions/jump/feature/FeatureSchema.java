// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

import java.util.ArrayList;
import java.util.List;

public class FeatureSchema {
    private final List names = new ArrayList();
    private int geometryIndex = -1;

    public void addAttribute(String name, AttributeType type) {
        if (type == AttributeType.GEOMETRY) { geometryIndex = names.size(); }
        names.add(name);
    }

    public int getAttributeCount() { return names.size(); }

    public String getAttributeName(int index) { return (String) names.get(index); }

    public int getAttributeIndex(String name) {
        int index = names.indexOf(name);
        if (index < 0) { throw new IllegalArgumentException("Unrecognized attribute name: " + name); }
        return index;
    }

    /**
     * In this stub getGeometryIndex is package-private, unlike OpenJUMP's FeatureSchema, where it
     * is public.
     */
    int getGeometryIndex() { return geometryIndex; }
}
