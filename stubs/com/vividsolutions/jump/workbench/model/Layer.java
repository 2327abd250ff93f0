// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.model;

import com.vividsolutions.jump.feature.FeatureCollection;

public class Layer implements Layerable {
    private final String name;
    private final FeatureCollection featureCollection;

    public Layer(String name, FeatureCollection featureCollection) {
        this.name = name;
        this.featureCollection = featureCollection;
    }

    public String getName() { return name; }

    /**
     * This stub gives the collection itself; OpenJUMP gives a wrapper that reports changes.
     */
    public FeatureCollection getFeatureCollectionWrapper() { return featureCollection; }
}
