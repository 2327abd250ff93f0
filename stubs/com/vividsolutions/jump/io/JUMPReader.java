// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io;

import com.vividsolutions.jump.feature.FeatureCollection;

public interface JUMPReader {
    FeatureCollection read(DriverProperties dp) throws IllegalParametersException, Exception;
}
