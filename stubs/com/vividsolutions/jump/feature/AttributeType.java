// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.feature;

public class AttributeType {
    /**
     * OpenJUMP also defines INTEGER, DOUBLE, DATE and OBJECT; this stub has only these two.
     */
    public static final AttributeType GEOMETRY = new AttributeType("GEOMETRY");
    public static final AttributeType STRING = new AttributeType("STRING");

    private final String name;

    private AttributeType(String name) { this.name = name; }

    public String toString() { return name; }
}
