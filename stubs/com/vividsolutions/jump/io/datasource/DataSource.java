// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io.datasource;

import java.util.Map;

public abstract class DataSource {
    private Map properties;

    public void setProperties(Map properties) { this.properties = properties; }

    public Map getProperties() { return properties; }

    public abstract Connection getConnection();
}
