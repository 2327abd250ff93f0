// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.util;

import java.util.HashMap;
import java.util.Map;

public class Blackboard {
    private final Map properties = new HashMap();

    public Object get(String key) { return properties.get(key); }

    public void put(String key, Object value) { properties.put(key, value); }
}
