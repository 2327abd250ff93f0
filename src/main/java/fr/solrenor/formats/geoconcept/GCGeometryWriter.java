/*
 * Turns a JTS geometry back into the value strings GCGeometryReader parses, with the same
 * delimiter, quoting, dimension and relative or absolute format. A collection is flattened part by
 * part into one string each. Each point, line or polygon gets its own writer, whose buffer
 * collects the values of that single object. The order of the vertex, counted and ring calls is
 * the order the reader consumes tokens, so the two must stay in step.
 */
package fr.solrenor.formats.geoconcept;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writes a JTS Geometry as the geometry part of GeoConcept object lines, the conventions of
 * GCGeometryReader: one string for each point, line or polygon, the parts of a Multi* geometry
 * or of a GeometryCollection each in its own string.
 */
public class GCGeometryWriter {

    private final StringBuffer sb = new StringBuffer();
    private final float dim;
    private final char delimiter;
    private final boolean quoted;
    private final boolean relative;
    private boolean first = true; // a 2.5D object gives its z on its first vertex only

    private GCGeometryWriter(float dim, char delimiter, boolean quoted, int format) {
        this.dim = dim;
        this.delimiter = delimiter;
        this.quoted = quoted;
        this.relative = format == 1;
    }

    public static String[] toGeoConcept(Geometry geometry, float dim, char delimiter,
                                        boolean quoted, int format) {
        // Multi* geometries are GeometryCollection subclasses in JTS, so they are split here too,
        // and nested collections recurse; an empty collection yields an empty array.
        if (geometry instanceof GeometryCollection) {
            List parts = new ArrayList();
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                parts.addAll(Arrays.asList(
                    toGeoConcept(geometry.getGeometryN(i), dim, delimiter, quoted, format)));
            }
            return (String[])parts.toArray(new String[parts.size()]);
        }
        // A new writer per part restarts the buffer and the 2.5D first-vertex flag, so each part
        // writes its own z.
        GCGeometryWriter writer = new GCGeometryWriter(dim, delimiter, quoted, format);
        if (geometry instanceof Point) {
            writer.vertex(geometry.getCoordinate(), null);
        } else if (geometry instanceof LineString) { // a LinearRing too
            Coordinate[] cs = geometry.getCoordinates();
            // A closed LinearRing is written this way as a line, with its closing vertex as the
            // last one.
            writer.vertex(cs[0], null);
            writer.vertex(cs[cs.length-1], null);
            // end = cs.length-1 excludes the last vertex, already written, so only the middle ones
            // are counted: 4 vertices give a count of 2.
            writer.counted(cs, cs.length-1);
        } else {
            Polygon polygon = (Polygon)geometry;
            writer.ring(polygon.getExteriorRing());
            if (polygon.getNumInteriorRing() > 0) {
                writer.value(Integer.toString(polygon.getNumInteriorRing()));
                for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                    writer.ring(polygon.getInteriorRingN(i));
                }
            }
        }
        return new String[] {writer.sb.toString()};
    }

    /** The first vertex, then the others but the closing one. */
    private void ring(LineString ring) {
        Coordinate[] cs = ring.getCoordinates();
        vertex(cs[0], null);
        // The ring's closing vertex is left out and the reader adds it back.
        counted(cs, cs.length-1);
    }

    /** The count of the vertices from 1 to end (excluded), then those vertices. */
    private void counted(Coordinate[] cs, int end) {
        // The count is end-1 because index 0 is written separately; for a closed 5-vertex ring end
        // is 4 and the count is 3.
        value(Integer.toString(end-1));
        // Relative offsets are taken from the original neighbour cs[i-1], so vertex 1 is an offset
        // from the first vertex even for a line whose last vertex was written in between.
        for (int i = 1; i < end; i++) vertex(cs[i], relative ? cs[i-1] : null);
    }

    /** A vertex, absolute when previous is null, else its offset from previous. */
    private void vertex(Coordinate c, Coordinate previous) {
        value(number(previous == null ? c.x : c.x-previous.x));
        value(number(previous == null ? c.y : c.y-previous.y));
        if (dim == 3 || (dim == 2.5f && first)) {
            // A missing or infinite z is written as NOZ, since BigDecimal cannot hold NaN or
            // infinity and the reader maps NOZ back to NaN.
            value(Double.isNaN(c.z) || Double.isInfinite(c.z) ? "NOZ" : number(c.z));
        }
        first = false;
    }

    private void value(String value) {
        // A delimiter goes before every value but the first, so the string neither starts nor ends
        // with one.
        if (sb.length() > 0) sb.append(delimiter);
        sb.append(quoted ? "\""+value+"\"" : value);
    }

    /** Plain decimal notation, without exponent. */
    private static String number(double d) {
        // BigDecimal.valueOf goes through Double.toString, so 0 gives "0.0" and 1e10 gives
        // "10000000000" instead of "1.0E10".
        return BigDecimal.valueOf(d).toPlainString();
    }
}
