/*
 * Tests the geometry reader and writer as a pair by writing JTS geometries and parsing them back
 * across both vertex formats and the three dimensions. A second test covers quoting, rounding and
 * refusal of bad input. A third test makes a filtered copy of a small GeoConcept file through
 * GCFile, shifting coordinates and replacing the coordinate system, over a longer existing file.
 * It then reads the copy back to check it.
 */
package fr.solrenor.formats.geoconcept;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jump.feature.Feature;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoConceptFormatTest {
    /**
     * A scale of 100 rounds to two decimals; every coordinate in the round-trip data already lies
     * on that grid, so the comparisons below can use a tolerance of 0.
     */
    private static final PrecisionModel PRECISION_2 = new PrecisionModel(100);

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pointLineAndPolygonWithHoleRoundTripIn2D25DAnd3DRelativeAndAbsolute() throws Exception {
        String[] wkts = {"POINT (1.5 2 3)",
                         "LINESTRING (0 0 1, 10 0 2, 10 10 3, 20 5 4)",
                         "POLYGON ((0 0 1, 10 0 2, 10 10 3, 0 10 4, 0 0 1), (2 2 5, 4 2 6, 4 4 7, 2 2 5))"};
        int[] kinds = {1, 2, 4};
        // Format 1 is the relative vertex layout and 2 the absolute one.
        for (int format = 1; format <= 2; format++) {
            for (float dim : new float[] {2, 2.5f, 3}) {
                for (int i = 0; i < wkts.length; i++) {
                    Geometry geometry = new WKTReader().read(wkts[i]);
                    String[] text = GCGeometryWriter.toGeoConcept(geometry, dim, '\t', false, format);
                    assertEquals(1, text.length);
                    Geometry back = GCGeometryReader.getGeometry(
                        text[0], kinds[i], dim, '\t', false, format, PRECISION_2, 0);
                    assertEquals(geometry.getGeometryType(), back.getGeometryType());
                    Coordinate[] expected = geometry.getCoordinates(), actual = back.getCoordinates();
                    assertEquals(expected.length, actual.length);
                    for (int j = 0; j < expected.length; j++) {
                        // 2D drops z, 2.5D gives every vertex the first one's
                        double z = dim == 2 ? Double.NaN : dim == 3 ? expected[j].z : expected[0].z;
                        assertEquals(expected[j].x, actual[j].x, 0);
                        assertEquals(expected[j].y, actual[j].y, 0);
                        assertEquals(z, actual[j].z, 0);
                    }
                }
            }
        }
        // Relative: the vertices between the ends as offsets from the one before
        assertArrayEquals(new String[] {"0.0\t0.0\t20.0\t5.0\t2\t10.0\t0.0\t0.0\t10.0"}, GCGeometryWriter.toGeoConcept(
            new WKTReader().read("LINESTRING (0 0, 10 0, 10 10, 20 5)"), 2, '\t', false, 1));
        // A MULTIPOINT yields one string per point, each written with no delimiter before its
        // first value.
        assertArrayEquals(new String[] {"1.0\t1.0", "2.0\t2.0"}, GCGeometryWriter.toGeoConcept(
            new WKTReader().read("MULTIPOINT ((1 1), (2 2))"), 2, '\t', false, 2));
    }

    @Test
    public void readerDropsQuotesRoundsToThePrecisionAndRefusesWhatDoesNotParse() throws Exception {
        Geometry point = GCGeometryReader.getGeometry(
            "\"1.234\";\"5.678\"", 1, 2, ';', true, 2, PRECISION_2, 0);
        // PRECISION_2 rounds 1.234 to 1.23 and 5.678 to 5.68, after the quotes are stripped from
        // each token.
        assertEquals(new Coordinate(1.23, 5.68), point.getCoordinate());
        // "abc" fails in Double.parseDouble for the y value.
        assertThrows(NumberFormatException.class, () -> GCGeometryReader.getGeometry(
            "1\tabc", 1, 2, '\t', false, 2, PRECISION_2, 0));
        // The shell declares 5 vertices after (0, 0) but only (1, 1) follows, so the next read
        // runs out of tokens.
        assertThrows(IllegalArgumentException.class, () -> GCGeometryReader.getGeometry(
            "0\t0\t5\t1\t1", 4, 2, '\t', false, 2, PRECISION_2, 0));
        // Kind 9 matches no branch, although "1 2" would parse as a point.
        assertThrows(IllegalArgumentException.class, () -> GCGeometryReader.getGeometry(
            "1\t2", 9, 2, '\t', false, 2, PRECISION_2, 0));
    }

    @Test
    public void filteredCopyShiftsEveryGeometryAndTakesTheNewCoordinateSystemOverAnOlderLongerFile() throws Exception {
        File source = tmp.newFile("source.txt");
        Files.write(source.toPath(), ("//$DELIMITER \"tab\"\n//$FORMAT 2\n//$SYSCOORD {Type:1}\n"
            + "//$FIELDS Class=Town; Subclass=Capital; Kind=1; Fields=Private#Identifier\t"
            + "Private#Class\tPrivate#Subclass\tName\tPrivate#X\tPrivate#Y\n"
            + "//$FIELDS Class=Town; Subclass=Village; Kind=1; Fields=Private#Identifier\tPrivate#X\tPrivate#Y\n"
            + "1\tTown\tCapital\tParis\t1\t2\n").getBytes());
        GCFile gcf = new GCFile(source, 2);
        // Properties, schemas and indexes are read in this order before the copy is made.
        gcf.readGCFileProperties();
        gcf.readGCFileFeatureSchemas();
        gcf.indexes();
        File copy = new File(tmp.getRoot(), "copy.txt");
        // The target already holds 5000 zero bytes, longer than the copy, so leftover bytes would
        // show up as extra content when it is read back.
        Files.write(copy.toPath(), new byte[5000]);
        // The consumer moves every coordinate by (100, 200) in place, and "{Type:2}" replaces the
        // source's coordinate system.
        gcf.createFilteredGCFile(copy, c -> { c.x += 100; c.y += 200; }, "{Type:2}");

        GCFile shifted = new GCFile(copy, 2);
        shifted.readGCFileProperties();
        // Both class definitions are kept, the Village one included, although only Town/Capital
        // has an object.
        assertEquals(2, shifted.readGCFileFeatureSchemas().size());
        assertEquals(1, shifted.indexes().size()); // no bytes of the older file left after the copy
        assertEquals("{Type:2}", shifted.getSyscoord());
        Feature paris = shifted.getFeature("Town/Capital", 0);
        assertEquals("Paris", paris.getAttribute(1));
        // Paris was at (1, 2), so the shift gives (101, 202).
        assertEquals(new Coordinate(101, 202), paris.getGeometry().getCoordinate());
    }
}
