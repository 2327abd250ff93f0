package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.io.DriverProperties;
import com.vividsolutions.jump.io.IllegalParametersException;
import com.vividsolutions.jump.io.JUMPReader;

import fr.solrenor.formats.geoconcept.GCFile;

import java.io.File;

/**
 * Jump reader for GeoConcept data. The input file can be either
 * a text file (.txt extension) or an extended file
 * (.gxt extension).
 */
public class GeoConceptReader implements JUMPReader{
    /**
     * Holds the file from the last read, closed once read, so currentGCFile returns null until
     * read has run.
     */
    GCFile gcFile = null;
    
    public GeoConceptReader(){}

    // Reads the GeoConcept file
    // and returns the associated feature collection.
    public FeatureCollection read(DriverProperties dp) throws IllegalParametersException, Exception {
        
        // Load properties
        String gcfileName = dp.getProperty("File");
        
        // Check properties
        if (gcfileName == null) { gcfileName = dp.getProperty("DefaultValue"); }
        // "DefaultValue" is used only when "File" is absent. The extension test below ignores
        // case, so ".TXT" and ".Gxt" are accepted.
        if (gcfileName == null) {
            throw new IllegalParametersException("no File property specified");
        } else if (!gcfileName.toUpperCase().endsWith(".TXT") &&
                   !gcfileName.toUpperCase().endsWith(".GXT"))
        {
            throw new IllegalParametersException("Filename must end in '.txt' or '.gxt'");
        }
        gcFile = new GCFile(new File(gcfileName), 2);
        GeometryFactory factory = new GeometryFactory();
        FeatureCollection result;
        try {
            // readAll runs before read, using the same factory.
            gcFile.readAll(factory);
            result = gcFile.read(factory);
        } finally {
            gcFile.close();
        }
        System.gc(); // forces a garbage collection
        return result;
    }
    
    public GCFile currentGCFile() {
        return gcFile;
    }
}
