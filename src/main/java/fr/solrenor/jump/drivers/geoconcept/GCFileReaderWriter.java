package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.io.datasource.StandardReaderWriterFileDataSource;

public class GCFileReaderWriter extends StandardReaderWriterFileDataSource {
    /**
     *  Constructor of the datasource class.
     *  Pretty standard, no attributes
     *  The driver should be able to read both
     *  an GEOCONCEPT text file (.txt extension)
     *  and an "extended" file (.gxt extension)
     */
    public GCFileReaderWriter() {
        // Extensions are given without the dot. Both .gxt and .txt files go through the same
        // reader and writer pair.
        super(new GeoConceptReader(), new GeoConceptWriter(), new String[] {"gxt","txt"});
    }
}
