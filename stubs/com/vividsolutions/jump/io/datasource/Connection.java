// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io.datasource;

import com.vividsolutions.jump.feature.FeatureCollection;

public interface Connection {
    FeatureCollection executeQuery(String query) throws Exception;
    void executeUpdate(String query, FeatureCollection featureCollection) throws Exception;
}
