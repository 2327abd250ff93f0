/*
 * Parses the delimiter-separated geometry values of one GeoConcept object into a JTS point, line
 * string or polygon. It reads them through a cursor over the split tokens. getGeometry picks the
 * layout from the kind, and ring, counted and vertex take tokens in the order that layout lays
 * down. Each parsed vertex is rounded with the given PrecisionModel. The first vertex read is kept
 * in a field so that, in 2.5D, every later vertex of the object, holes included, shares its z.
 * Parse errors surface as IllegalArgumentException, NumberFormatException included.
 */
package fr.solrenor.formats.geoconcept;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** <p>Reads the geometry part of a GeoConcept object line, the values that follow the
 * attributes (Private#X, Private#Y, then Private#XP, Private#YP, Private#Graphics for a line and
 * Private#Graphics for a polygon), into a JTS Geometry.
 *
 * <p>A vertex is "x y", "x y z" in 3D (NOZ for a missing z). In 2.5D only the first vertex of the
 * object carries a z, which every vertex takes. A point is one vertex; a line is its first vertex,
 * its last vertex, then the count of the vertices in between and those vertices; a polygon is
 * its outer ring's first vertex, the count of its following vertices (the closing one left out)
 * and those vertices, then, if it has holes, the count of holes and each hole the same way. In
 * the relative format (1) every counted vertex is given as its offset from the vertex before it.
 */
public class GCGeometryReader {

    /**
     * All values of the object; next is the index of the one token() returns next, and it only
     * moves forward.
     */
    private final String[] tokens;
    private int next = 0;
    private final float dim;
    private final boolean quoted;
    private final boolean relative;
    private final PrecisionModel pm;
    private Coordinate first = null; // the object's first vertex, whose z a 2.5D object takes

    private GCGeometryReader(String text, float dim, char delimiter, boolean quoted, int format,
                             PrecisionModel pm) {
        // Pattern.quote makes a delimiter such as '|' or '.' split literally rather than as a
        // regex; String.split also drops trailing empty tokens, so a trailing delimiter adds no
        // value.
        tokens = text.split(Pattern.quote(String.valueOf(delimiter)));
        this.dim = dim;
        this.quoted = quoted;
        // Every other format value reads vertices as absolute coordinates.
        this.relative = format == 1;
        this.pm = pm;
    }

    /** Builds the geometry of the given kind (1 point, 2 line, 3 text, 4 polygon) from text.
     * @throws IllegalArgumentException if the text does not parse or the kind is unknown
     */
    public static Geometry getGeometry(String text, int kind, float dim, char delimiter,
                                       boolean quoted, int format, PrecisionModel pm, int srid) {
        GCGeometryReader reader = new GCGeometryReader(text, dim, delimiter, quoted, format, pm);
        GeometryFactory factory = new GeometryFactory(pm, srid);
        if (kind == 1 || kind == 3) {
            // A text object (kind 3) is placed by a single vertex, so it is read as a point too.
            return factory.createPoint(reader.vertex(null));
        } else if (kind == 2) {
            // The text gives the last vertex before the middle ones, so it is held aside and
            // appended after counted() to restore the drawing order.
            List coords = new ArrayList();
            coords.add(reader.vertex(null));
            Coordinate last = reader.vertex(null);
            reader.counted(coords);
            coords.add(last);
            return factory.createLineString(toArray(coords));
        } else if (kind == 4) {
            LinearRing shell = reader.ring(factory);
            LinearRing[] holes = new LinearRing[
                reader.next < reader.tokens.length ? Integer.parseInt(reader.token()) : 0];
            for (int i = 0; i < holes.length; i++) holes[i] = reader.ring(factory);
            return factory.createPolygon(shell, holes);
        }
        throw new IllegalArgumentException("Unknown kind: " + kind);
    }

    private LinearRing ring(GeometryFactory factory) {
        List coords = new ArrayList();
        coords.add(vertex(null));
        counted(coords);
        // The closing vertex is not in the text, so a copy of the ring's first vertex closes it as
        // createLinearRing requires.
        coords.add(new Coordinate((Coordinate)coords.get(0)));
        return factory.createLinearRing(toArray(coords));
    }

    /** Reads a count, then that many vertices, appended to coords. */
    private void counted(List coords) {
        // A count of 0 adds no vertices; a count larger than the remaining tokens ends in
        // "Geometry ends too early".
        int n = Integer.parseInt(token());
        for (int i = 0; i < n; i++) {
            // In relative format each offset applies to the vertex appended just before, so for a
            // line the first middle vertex is offset from the line's first vertex, not its last.
            coords.add(vertex(relative ? (Coordinate)coords.get(coords.size()-1) : null));
        }
    }

    /** Reads a vertex, absolute when previous is null, else an offset from previous. */
    private Coordinate vertex(Coordinate previous) {
        double x = Double.parseDouble(token());
        double y = Double.parseDouble(token());
        // The offset is added before rounding, e.g. previous (10, 0) and offset (0, 10) give (10,
        // 10), then makePrecise rounds it to the model's grid.
        if (previous != null) {
            x += previous.x;
            y += previous.y;
        }
        Coordinate c = new Coordinate(pm.makePrecise(x), pm.makePrecise(y));
        // 3D reads a z token for every vertex, and 2.5D only for the object's first vertex; in 2D
        // no z is read and the coordinate keeps the z it was built with.
        if (dim == 3 || (dim == 2.5f && first == null)) {
            String z = token();
            c.z = z.equals("NOZ") ? Double.NaN : Double.parseDouble(z);
        } else if (dim == 2.5f) {
            // first is already set here, because this branch needs first != null.
            c.z = first.z;
        }
        if (first == null) first = c;
        return c;
    }

    private String token() {
        if (next >= tokens.length) throw new IllegalArgumentException("Geometry ends too early");
        String token = tokens[next++].trim();
        // Only a token wrapped at both ends loses its quotes, so "abc" becomes abc while a lone "
        // or "abc stays as is.
        if (quoted && token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
            token = token.substring(1, token.length()-1);
        }
        return token;
    }

    private static Coordinate[] toArray(List coords) {
        return (Coordinate[])coords.toArray(new Coordinate[coords.size()]);
    }
}
