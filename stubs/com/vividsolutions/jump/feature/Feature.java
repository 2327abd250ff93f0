// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

import com.vividsolutions.jts.geom.Geometry;

public interface Feature {
    int getID();
    FeatureSchema getSchema();
    Object getAttribute(int index);
    Object getAttribute(String name);
    void setAttribute(int index, Object value);
    void setAttribute(String name, Object value);
    Geometry getGeometry();
    void setGeometry(Geometry geometry);
}
