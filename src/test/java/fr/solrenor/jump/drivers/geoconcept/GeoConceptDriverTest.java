/*
 * Drives the GeoConcept plug-in through the workbench's own entry points. It installs the plug-in
 * into a WorkbenchContext, then uses the registered load and save choosers the way the workbench
 * would. It selects files, runs each data source query and reads the collections back keyed by
 * query name. Load tests cover 2D, 3D and 2.5D objects and class definitions taken from a template
 * file. The save test answers the modal export dialog from a helper thread and reloads the output.
 * The template set in a test is static GCFile state, so it is cleared after every test.
 */
package fr.solrenor.jump.drivers.geoconcept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jump.feature.AttributeType;
import com.vividsolutions.jump.feature.BasicFeature;
import com.vividsolutions.jump.feature.Feature;
import com.vividsolutions.jump.feature.FeatureCollection;
import com.vividsolutions.jump.feature.FeatureDataset;
import com.vividsolutions.jump.feature.FeatureSchema;
import com.vividsolutions.jump.io.DriverProperties;
import com.vividsolutions.jump.io.IllegalParametersException;
import com.vividsolutions.jump.io.datasource.DataSourceQuery;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.datasource.DataSourceQueryChooserManager;
import com.vividsolutions.jump.workbench.datasource.FileDataSourceQueryChooser;
import com.vividsolutions.jump.workbench.model.Layer;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.ui.FileNamePanel;
import com.vividsolutions.jump.workbench.ui.MultiInputDialog;

import fr.solrenor.formats.geoconcept.GCFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoConceptDriverTest {
    /**
     * The tab delimiter and FORMAT 2 make every object line below tab-separated with absolute
     * vertices.
     */
    private static final String HEADER = "//$VERSION 5.0\n//$DELIMITER \"tab\"\n//$QUOTED-TEXT \"no\"\n"
        + "//$CHARSET ANSI\n//$UNIT Distance:m\n//$FORMAT 2\n//$SYSCOORD {Type:1}\n";
    /**
     * A Town/Capital class of kind 1, a point, whose last two fields are the vertex.
     */
    private static final String TOWN_FIELDS = "//$FIELDS Class=Town; Subclass=Capital; Kind=1; Fields="
        + "Private#Identifier\tPrivate#Class\tPrivate#Subclass\tName\tPrivate#X\tPrivate#Y\n";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The context's lambda returns this array, so a test can choose the selected layer later by
     * filling its slot.
     */
    private final Layer[] selectedLayers = new Layer[1];
    private final WorkbenchContext workbenchContext = new WorkbenchContext(() -> selectedLayers);
    private DataSourceQueryChooserManager manager;

    @Before
    public void installThePlugIn() throws Exception {
        // A fresh WorkbenchContext per test means the counts of registered choosers start from
        // zero.
        new GCDriverConfiguration().configure(new PlugInContext(workbenchContext));
        manager = DataSourceQueryChooserManager.get(workbenchContext.getWorkbench().getBlackboard());
    }

    @After
    public void forgetTheTemplate() {
        // Without this reset a template chosen in one test would define the classes of files
        // loaded in later tests.
        GCFile.setGCTFile(null);
    }

    @Test
    public void installRegistersOneGeoConceptLoadAndSaveChooserWhoseComponentsOpen() {
        // Exactly one chooser of each kind shows that the configuration registers nothing twice.
        assertEquals(1, manager.getLoadDataSourceQueryChoosers().size());
        assertEquals(1, manager.getSaveDataSourceQueryChoosers().size());
        List choosers = new ArrayList(manager.getLoadDataSourceQueryChoosers());
        choosers.addAll(manager.getSaveDataSourceQueryChoosers());
        for (Object chooser : choosers) {
            assertEquals("GeoConcept", chooser.toString());
            JFrame frame = new JFrame();
            // Showing the component in a real frame checks that it can be built and displayed
            // without error.
            frame.add(((FileDataSourceQueryChooser) chooser).getComponent());
            frame.pack();
            frame.setVisible(true);
            assertTrue(frame.isShowing());
            frame.dispose();
        }
        List filters = new ArrayList();
        for (javax.swing.filechooser.FileFilter filter : loadChooser().getFileChooserPanel().getChooser().getChoosableFileFilters()) {
            filters.add(filter.getDescription());
        }
        // The filter text joins the extensions with commas, e.g. "GeoConcept (*.gxt, *.txt)".
        assertTrue(filters.toString(), filters.contains("GeoConcept (*.gxt, *.txt)"));
        assertTrue(filters.toString(), filters.contains("Compressed GeoConcept ASCII (*.zip, *.gz)"));
    }

    @Test
    public void templateBrowseStartsInTheChoosersDirectoryWhenTheTypedParentIsMissing() throws Exception {
        JFileChooser chooser = new JFileChooser(tmp.getRoot());
        InitialDirectoryTemplateFileNamePanel panel = (InitialDirectoryTemplateFileNamePanel)
            new GCDataSourceQueryChooserInstaller().createTemplateFileNamePanel("Template: ", chooser, null);
        // The "missing" directory does not exist, so the panel falls back to the chooser's current
        // directory.
        panel.setInitialFile(new File(tmp.getRoot(), "missing/model.gct"));
        assertEquals(chooser.getCurrentDirectory(), panel.getInitialFile());
        File inExistingDirectory = new File(tmp.getRoot(), "model.gct");
        // When the parent exists, the typed file is kept as given.
        panel.setInitialFile(inExistingDirectory);
        assertEquals(inExistingDirectory, panel.getInitialFile());
    }

    @Test
    public void loadGivesOneLayerPerClassWithItsFieldsAnd2D25DAnd3DGeometries() throws Exception {
        // 3DOBJECT gives Lyon one z per vertex, and 3DOBJECTMONO makes the parcel 2.5D, with z 7
        // only on its first vertex (0 0 7). That vertex is followed by 3 more, then 1 hole of (2,
        // 2) and 2 more vertices.
        File file = write("sample.txt", HEADER + TOWN_FIELDS
            + "//$FIELDS Class=Land; Subclass=Parcel; Kind=4; Fields=Private#Identifier\tPrivate#Class\t"
            + "Private#Subclass\tOwner\tPrivate#X\tPrivate#Y\tPrivate#Graphics\n"
            + "1\tTown\tCapital\tParis\t652000.5\t6862000.25\n"
            + "//$3DOBJECT\n2\tTown\tCapital\tLyon\t842000\t6519000\t170\n"
            + "//$3DOBJECTMONO\n3\tLand\tParcel\tDupont\t0\t0\t7\t3\t10\t0\t10\t10\t0\t10\t1\t2\t2\t2\t4\t2\t4\t4\n");
        Map layers = load(file, null);
        // The keys follow the chooser's query order, which puts Land/Parcel first although Town is
        // declared first.
        assertEquals("[Land/Parcel, Town/Capital]", layers.keySet().toString());
        Feature parcel = (Feature) ((FeatureCollection) layers.get("Land/Parcel")).iterator().next();
        assertEquals("Dupont", parcel.getAttribute("Owner"));
        // equalsExact compares x and y only, and the reader has added each ring's closing vertex.
        assertTrue(parcel.getGeometry().equalsExact(geometry("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 4 2, 4 4, 2 2))")));
        // Index 5 is the hole's first vertex, after the shell's 5, and it carries the 7 from the
        // object's first vertex.
        assertEquals(7, parcel.getGeometry().getCoordinates()[5].z, 0);
        Iterator towns = ((FeatureCollection) layers.get("Town/Capital")).iterator();
        Feature paris = (Feature) towns.next(), lyon = (Feature) towns.next();
        assertEquals("Paris", paris.getAttribute("Name"));
        assertTrue(paris.getGeometry().equalsExact(geometry("POINT (652000.5 6862000.25)")));
        // Paris has no 3D marker, so its point has no z.
        assertTrue(Double.isNaN(paris.getGeometry().getCoordinate().z));
        assertEquals("Lyon", lyon.getAttribute("Name"));
        assertEquals(170, lyon.getGeometry().getCoordinate().z, 0);
    }

    @Test
    public void loadWithATemplateTakesTheClassDefinitionsFromIt() throws Exception {
        // The template holds only the class definition, and the data file has no FIELDS line of
        // its own.
        File template = write("model.gct", TOWN_FIELDS);
        File file = write("towns.gxt", HEADER + "1\tTown\tCapital\tParis\t1\t2\n");
        FeatureCollection towns = (FeatureCollection) load(file, template).get("Town/Capital");
        assertEquals("Paris", ((Feature) towns.iterator().next()).getAttribute("Name"));
    }

    @Test
    public void saveWritesTheSelectedLayerWithTheClassesChosenInTheExportDialogAndNothingOnCancel() throws Exception {
        FeatureSchema schema = new FeatureSchema();
        schema.addAttribute("Geometry", AttributeType.GEOMETRY);
        schema.addAttribute("Name", AttributeType.STRING);
        FeatureCollection features = new FeatureDataset(schema);
        features.add(feature(schema, "Paris", "POINT (1 2)"));
        features.add(feature(schema, "Lake", "POLYGON ((0 0, 10 0, 10 10, 0 0))"));
        // The layer name "Roads/Primary" is what the export dialog splits; only the part before
        // "/" ends up in the class names.
        selectedLayers[0] = new Layer("Roads/Primary", features);
        workbenchContext.getLayerManager().addLayer("Working", selectedLayers[0]);
        FileDataSourceQueryChooser chooser = (FileDataSourceQueryChooser) manager.getSaveDataSourceQueryChoosers().get(0);
        File out = new File(tmp.getRoot(), "out.txt");
        chooser.getFileChooserPanel().getChooser().setSelectedFile(out);
        DataSourceQuery query = (DataSourceQuery) chooser.getDataSourceQueries().iterator().next();
        // The helper thread starts before executeUpdate, because the modal dialog blocks this
        // thread until it is answered.
        answerExportDialog("Layer name (part before /)", "Use geometry type", "OK");
        query.getDataSource().getConnection().executeUpdate(query.getQuery(), features);

        Map layers = load(out, null);
        // Classing by geometry type turns the point and the triangle into the classes Point and
        // Polygon under Roads.
        assertEquals("[Roads/Point, Roads/Polygon]", layers.keySet().toString());
        Feature lake = (Feature) ((FeatureCollection) layers.get("Roads/Polygon")).iterator().next();
        assertEquals("Lake", lake.getAttribute("Name"));
        // The triangle comes back with the same vertices, closing one included.
        assertTrue(lake.getGeometry().equalsExact(geometry("POLYGON ((0 0, 10 0, 10 10, 0 0))")));

        File cancelled = new File(tmp.getRoot(), "cancelled.txt");
        chooser.getFileChooserPanel().getChooser().setSelectedFile(cancelled);
        query = (DataSourceQuery) chooser.getDataSourceQueries().iterator().next();
        // The combo choices do not matter here; pressing Cancel must leave the target file
        // uncreated.
        answerExportDialog("Category name", "Layer name (complete)", "Cancel");
        query.getDataSource().getConnection().executeUpdate(query.getQuery(), features);
        assertFalse(cancelled.exists());
    }

    @Test
    public void fileNamesWithoutATxtOrGxtExtensionAreRefused() {
        DriverProperties properties = new DriverProperties();
        properties.setProperty("File", "roads.shp");
        // The reader refuses ".shp" before any file is opened.
        assertThrows(IllegalParametersException.class, () -> new GeoConceptReader().read(properties));
        properties.setProperty("File", "roads.TXT"); // the writer's test is case-sensitive
        assertThrows(IllegalParametersException.class,
            () -> new GeoConceptWriter().write(new FeatureDataset(new FeatureSchema()), properties));
    }

    private LoadGCFileDataSourceQueryChooser loadChooser() {
        return (LoadGCFileDataSourceQueryChooser) manager.getLoadDataSourceQueryChoosers().get(0);
    }

    /** Chooses the file (and the template) in the load chooser and runs its queries in turn, as the workbench does. */
    private Map load(File file, File template) throws Exception {
        LoadGCFileDataSourceQueryChooser chooser = loadChooser();
        // The component is asked for first, as the workbench shows it before its panels are used.
        chooser.getComponent();
        chooser.getFileChooserPanel().getChooser().setSelectedFile(file);
        // The south component is the template panel, and setting its file picks the template for
        // this load.
        if (template != null) ((FileNamePanel) chooser.getSouthComponent1()).setInitialFile(template);
        assertTrue(chooser.isInputValid());
        // A LinkedHashMap keeps the layers in the order the chooser returns its queries.
        Map layers = new LinkedHashMap();
        for (Object query : chooser.getDataSourceQueries()) {
            DataSourceQuery q = (DataSourceQuery) query;
            layers.put(q.toString(), q.getDataSource().getConnection().executeQuery(q.getQuery()));
        }
        return layers;
    }

    /** Answers the modal "Export GeoConcept" dialog once it shows, from another thread. */
    private static void answerExportDialog(String type, String subtype, String buttonText) {
        Thread answer = new Thread(() -> {
            // It polls up to 200 times every 50 ms, about ten seconds, for a showing
            // MultiInputDialog.
            for (int tries = 0; tries < 200; tries++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof MultiInputDialog && window.isShowing()) {
                        // The combo boxes and buttons are changed on the event dispatch thread, as
                        // Swing requires; the first combo box found is the type and the second the
                        // subtype.
                        SwingUtilities.invokeLater(() -> {
                            List boxes = new ArrayList(), buttons = new ArrayList();
                            collect(window, boxes, buttons);
                            ((JComboBox) boxes.get(0)).setSelectedItem(type);
                            ((JComboBox) boxes.get(1)).setSelectedItem(subtype);
                            for (Object button : buttons) {
                                if (buttonText.equals(((JButton) button).getText())) ((JButton) button).doClick();
                            }
                        });
                        // Answering is only scheduled once, and the thread ends right after
                        // finding the dialog.
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the dialog never appears.
        answer.setDaemon(true);
        answer.start();
    }

    private static void collect(Container container, List boxes, List buttons) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox) boxes.add(c);
            else if (c instanceof JButton) buttons.add(c);
            // JComboBox and JButton are Containers too, so their children are searched as well,
            // depth first in component order.
            if (c instanceof Container) collect((Container) c, boxes, buttons);
        }
    }

    private File write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static Feature feature(FeatureSchema schema, String name, String wkt) throws Exception {
        Feature feature = new BasicFeature(schema);
        feature.setAttribute("Name", name);
        feature.setGeometry(geometry(wkt));
        return feature;
    }

    private static Geometry geometry(String wkt) throws Exception {
        return new WKTReader().read(wkt);
    }
}
