// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

import com.vividsolutions.jts.geom.Geometry;

public class BasicFeature implements Feature {
    private static int lastID = 0;

    private final int id;
    private final FeatureSchema schema;
    private final Object[] attributes;

    public BasicFeature(FeatureSchema schema) {
        synchronized (BasicFeature.class) { id = ++lastID; }
        this.schema = schema;
        attributes = new Object[schema.getAttributeCount()];
    }

    public int getID() { return id; }

    public FeatureSchema getSchema() { return schema; }

    public Object getAttribute(int index) { return attributes[index]; }

    public Object getAttribute(String name) { return attributes[schema.getAttributeIndex(name)]; }

    public void setAttribute(int index, Object value) { attributes[index] = value; }

    public void setAttribute(String name, Object value) { attributes[schema.getAttributeIndex(name)] = value; }

    public Geometry getGeometry() { return (Geometry) attributes[schema.getGeometryIndex()]; }

    public void setGeometry(Geometry geometry) { attributes[schema.getGeometryIndex()] = geometry; }
}
