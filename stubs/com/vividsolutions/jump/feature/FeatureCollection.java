// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

import java.util.Iterator;

public interface FeatureCollection {
    FeatureSchema getFeatureSchema();
    void add(Feature feature);
    Iterator iterator();
    int size();
}
