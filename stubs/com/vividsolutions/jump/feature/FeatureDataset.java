// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureDataset implements FeatureCollection {
    private final FeatureSchema schema;
    private final List features = new ArrayList();

    public FeatureDataset(FeatureSchema schema) { this.schema = schema; }

    public FeatureSchema getFeatureSchema() { return schema; }

    public void add(Feature feature) { features.add(feature); }

    public Iterator iterator() { return features.iterator(); }

    public int size() { return features.size(); }
}
