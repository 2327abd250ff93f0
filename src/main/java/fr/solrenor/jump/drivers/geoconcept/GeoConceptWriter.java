/*
 * Writes a feature collection to a GeoConcept file after asking the user, in a modal dialog, how
 * to name the GeoConcept type and subtype. The target name comes from the "File" property, or from
 * "DefaultValue" if that is absent. The type and subtype are built from the "Selected category"
 * and "Selected layer" properties that the save chooser supplies. The last GCFile created is kept
 * so that currentGCFile can return it. The two helper methods inspect geometries on their own, and
 * write does not call them.
 */
package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.io.DriverProperties;
import com.vividsolutions.jump.io.IllegalParametersException;
import com.vividsolutions.jump.io.JUMPWriter;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;

import fr.solrenor.formats.geoconcept.GCFile;

import java.awt.Frame;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is an implementation of jump JUMPWriter. It is used
 * to export data in a GeoConcept file.
 * 
 */
public class GeoConceptWriter implements JUMPWriter {
    
    protected static CGAlgorithms cga = new RobustCGAlgorithms();
    /**
     * Null until a write gets past the dialog; a cancelled write leaves the previous file in
     * place.
     */
    GCFile gcFile = null;
  
    public void write(
        FeatureCollection featureCollection,
        DriverProperties dp)
            
        throws IllegalParametersException, Exception
    {
        String gcfileName = dp.getProperty("File");
        if (gcfileName == null) { gcfileName = dp.getProperty("DefaultValue"); }
        if (gcfileName == null) {
            throw new IllegalParametersException("no File property specified");
        } else if (!gcfileName.endsWith(".txt") && !gcfileName.endsWith(".gxt")) {
            throw new IllegalParametersException("Filename must end in '.txt' or '.gxt'");
        }
        // Builds a file URL from the path exactly as given, and GCFile then opens that URL.
        URL url = new URL("file", "localhost", gcfileName);
        MultiInputDialog miDialog = new MultiInputDialog(
            new Frame(), "Export GeoConcept", true);
        List typeList = new ArrayList();
        typeList.add("Category name");
        typeList.add("Layer name (part before /)");
        typeList.add("Layer name (complete)");
        typeList.add("Use LAYER attribute");
        List subtypeList = new ArrayList();
        subtypeList.add("Layer name (complete)");
        subtypeList.add("Layer name (part after /)");
        subtypeList.add("Use LAYER attribute");
        subtypeList.add("Use geometry type"); 
        miDialog.addComboBox("Type GeoConcept", "Category name", typeList,"Définir le nom du type");
        miDialog.addComboBox("Sous-type GeoConcept", "Layer name", subtypeList,"Définir le nom du sous-type");
        miDialog.pack();
        miDialog.show();
        // Closing or cancelling the dialog writes nothing.
        if (!miDialog.wasOKPressed()) return;
        // Both values default to the category and layer names; the combo box choices below can
        // replace them.
        String type = (String)dp.get("Selected category");
        String subtype = (String)dp.get("Selected layer");
        // "Category name" keeps the category. For layer "roads/main", "part before /" gives
        // "roads" and "complete" gives "roads/main". "Use LAYER attribute" is passed on as that
        // literal text.
        if (!miDialog.getText("Type GeoConcept").equals("Category name")) {
            if (miDialog.getText("Type GeoConcept").equals("Layer name (part before /)"))
                type = subtype.split("/")[0];
            else if (miDialog.getText("Type GeoConcept").equals("Layer name (complete)"))
                type = subtype;
            else if (miDialog.getText("Type GeoConcept").equals("Use LAYER attribute"))
                type = "Use LAYER attribute";
        }
        // For "roads/main", "part after /" gives "main"; a layer without a slash, such as "roads",
        // is kept whole. The two "Use …" choices are passed on as their literal option text.
        if (!miDialog.getText("Sous-type GeoConcept").equals("Layer name (complete)")) {
            if (miDialog.getText("Sous-type GeoConcept").equals("Layer name (part after /)"))
                subtype = (subtype.split("/").length > 1)?subtype.split("/")[1]:subtype.split("/")[0];
            else if (miDialog.getText("Sous-type GeoConcept").equals("Use LAYER attribute"))
                subtype = "Use LAYER attribute";
            else if (miDialog.getText("Sous-type GeoConcept").equals("Use geometry type"))
                subtype = "Use geometry type";                                                             
        }
        gcFile = new GCFile(url);
        // The final argument is always 2, whatever guessCoordinateDims would report.
        gcFile.write(featureCollection, type, subtype, 2);
    }
     
    /** Analyze a Geometry, and return the appropriate number of dimensions
    * to use for writing it out.
    */
    public int guessCoordinateDims(Geometry g) {
        // Returns 4 as soon as any coordinate carries a real z value, and 2 otherwise, including
        // for a geometry with no coordinates.
        Coordinate[] cs = g.getCoordinates();

        for (int t = 0; t < cs.length; t++) {
            if (!Double.isNaN(cs[t].z)) return 4;
        }
        return 2;
    }

    public GCFile currentGCFile() {
        return gcFile;
    }
    
    /**
     * This method examines a FeatureCollection and returns a geometry type that will fit
     * it regarding to the geometry of its objects
     * (1 = point, 2 = line, 3 = polygon, 0 = none of these)
     * @param fc FeatureCollection
     * @return a integer value for the geometric type
     */
    int findBestGeometryType(FeatureCollection fc) {
        // The first feature whose geometry is a point, line or polygon type decides the result,
        // and later features are never examined. An empty collection, or one holding only other
        // types such as a GeometryCollection, returns 0.
        Iterator i = fc.iterator();
        while (i.hasNext()) {
            Geometry geom = ((Feature)i.next()).getGeometry();
            if (geom instanceof Point) {
                return 1;
            }
            if (geom instanceof MultiPoint) {
                return 1;
            }
            if (geom instanceof Polygon) {
                return 3;
            }
            if (geom instanceof MultiPolygon) {
                return 3;
            }
            // A LinearRing is a LineString, so a ring also gives 2.
            if (geom instanceof LineString) {
                return 2;
            }
            if (geom instanceof MultiLineString) {
                return 2;
            }
        }
        return 0;
    }
}
