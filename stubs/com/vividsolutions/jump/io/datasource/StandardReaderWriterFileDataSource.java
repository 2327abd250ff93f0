// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io.datasource;

import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.io.DriverProperties;
import com.vividsolutions.jump.io.JUMPReader;
import com.vividsolutions.jump.io.JUMPWriter;

/** Hands the data source's properties, as DriverProperties, to the reader or the writer. */
public class StandardReaderWriterFileDataSource extends DataSource {
    private final JUMPReader reader;
    private final JUMPWriter writer;

    /**
     * The extensions argument is dropped in this stub; OpenJUMP's class stores it and reports it
     * through getExtensions.
     */
    public StandardReaderWriterFileDataSource(JUMPReader reader, JUMPWriter writer, String[] extensions) {
        this.reader = reader;
        this.writer = writer;
    }

    public Connection getConnection() {
        return new Connection() {
            public FeatureCollection executeQuery(String query) throws Exception {
                return reader.read(driverProperties());
            }

            public void executeUpdate(String query, FeatureCollection featureCollection) throws Exception {
                writer.write(featureCollection, driverProperties());
            }
        };
    }

    private DriverProperties driverProperties() {
        DriverProperties properties = new DriverProperties();
        properties.putAll(getProperties());
        return properties;
    }
}
