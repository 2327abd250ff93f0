// Example: does the host's part, with the OpenJUMP stand-in of stubs/, to load a GeoConcept file
// through the plug-in and save its first layer. Arguments: the file to open, the file to write.
import com.vividsolutions.jts.io.WKTWriter;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.io.datasource.DataSourceQuery;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.datasource.DataSourceQueryChooserManager;
import com.vividsolutions.jump.workbench.datasource.FileDataSourceQueryChooser;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;

import fr.solrenor.jump.drivers.geoconcept.GCDriverConfiguration;

import java.io.File;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Drives the GeoConcept driver without a running workbench: it builds a WorkbenchContext whose
 * selected layers come from a one-slot array, lets GCDriverConfiguration configure itself, and
 * then uses the first registered load chooser and the first save chooser. Each loaded query
 * becomes a layer, printed as attribute pairs followed by WKT geometry. The first loaded layer is
 * the one the save step writes, because the load loop records it in the same array the context
 * reads.
 */
public class GeoConceptExample {
    public static void main(String[] args) throws Exception {
        // A one-slot array, so the lambda below captures the array itself and later sees the layer
        // that the load loop puts in it.
        Layer[] selectedLayers = new Layer[1];
        WorkbenchContext workbenchContext = new WorkbenchContext(() -> selectedLayers);
        GCDriverConfiguration extension = new GCDriverConfiguration();
        extension.configure(new PlugInContext(workbenchContext));
        System.out.println(extension.getName() + " " + extension.getVersion());
        // The chooser lists are read only after configure() has run, and index 0 is taken from
        // each list.
        DataSourceQueryChooserManager manager =
            DataSourceQueryChooserManager.get(workbenchContext.getWorkbench().getBlackboard());

        FileDataSourceQueryChooser loadChooser =
            (FileDataSourceQueryChooser) manager.getLoadDataSourceQueryChoosers().get(0);
        // Exits with status 1 when the dialog is cancelled or its input is not valid. The first
        // argument, if given, is preselected.
        if (!show(loadChooser, "Open", args.length > 0 ? args[0] : null)) System.exit(1);
        for (Iterator i = loadChooser.getDataSourceQueries().iterator(); i.hasNext();) {
            DataSourceQuery query = (DataSourceQuery) i.next();
            FeatureCollection features =
                query.getDataSource().getConnection().executeQuery(query.getQuery());
            Layer layer = new Layer(query.toString(), features);
            workbenchContext.getLayerManager().addLayer("Working", layer);
            // Only the first layer loaded is recorded, so that is the layer saved.
            if (selectedLayers[0] == null) selectedLayers[0] = layer;
            System.out.println("Layer " + layer.getName() + ": " + features.size() + " features");
            for (Iterator f = features.iterator(); f.hasNext();) {
                Feature feature = (Feature) f.next();
                FeatureSchema schema = feature.getSchema();
                StringBuilder line = new StringBuilder("  ");
                // Starts at 1 and skips attribute 0, which GCFile schemas use for the geometry;
                // the geometry is printed as WKT at the end of the line.
                for (int a = 1; a < schema.getAttributeCount(); a++) {
                    line.append(schema.getAttributeName(a)).append('=').append(feature.getAttribute(a)).append(' ');
                }
                // WKTWriter(3) writes up to three output dimensions, so Z values appear when the
                // geometry has them.
                System.out.println(line.append(new WKTWriter(3).write(feature.getGeometry())));
            }
        }
        // When no layer was loaded there is nothing to save, so the program exits with status 0.
        if (selectedLayers[0] == null) System.exit(0);

        FileDataSourceQueryChooser saveChooser =
            (FileDataSourceQueryChooser) manager.getSaveDataSourceQueryChoosers().get(0);
        if (!show(saveChooser, "Save " + selectedLayers[0].getName(), args.length > 1 ? args[1] : null)) {
            System.exit(1);
        }
        // Only the first query of the save chooser is used.
        DataSourceQuery query = (DataSourceQuery) saveChooser.getDataSourceQueries().iterator().next();
        query.getDataSource().getConnection().executeUpdate(
            query.getQuery(), selectedLayers[0].getFeatureCollectionWrapper());
        System.out.println("Wrote " + query.getDataSource().getProperties().get("File"));
        System.exit(0);
    }

    /** Shows the chooser's component in a dialog, the file preselected; true on OK with a file. */
    private static boolean show(FileDataSourceQueryChooser chooser, String title, String file) {
        // getAbsoluteFile() resolves a relative argument against the working directory before it
        // is preselected.
        if (file != null) chooser.getFileChooserPanel().getChooser().setSelectedFile(new File(file).getAbsoluteFile());
        // The && only checks isInputValid() after OK is pressed.
        return JOptionPane.showConfirmDialog(null, chooser.getComponent(), title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
            && chooser.isInputValid();
    }
}
