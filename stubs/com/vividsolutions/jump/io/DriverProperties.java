// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io;

import java.util.Properties;

public class DriverProperties extends Properties {
}
