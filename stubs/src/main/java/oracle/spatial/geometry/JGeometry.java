/*
 * Stand-in for the maker's geometry type JGeometry (not served by any registry): an SDO_GEOMETRY
 * value in Java (geometry type, SRID, element info, ordinates), read from and written to the
 * database's SDO_GEOMETRY object as a java.sql.Struct. Only the members the project calls.
 */
package oracle.spatial.geometry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Path2D;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

public class JGeometry implements Cloneable {
    /** Geometry types, the last two digits of SDO_GTYPE. */
    public static final int GTYPE_POINT = 1;
    public static final int GTYPE_CURVE = 2;
    public static final int GTYPE_POLYGON = 3;
    public static final int GTYPE_MULTIPOINT = 5;
    public static final int GTYPE_MULTICURVE = 6;
    public static final int GTYPE_MULTIPOLYGON = 7;

    private final int gtype;
    private final int srid;
    private final double[] point;
    private final int[] elemInfo;
    private final double[] ordinates;

    /**
     * A geometry of SDO_GTYPE gtype (dimension * 1000 + measure position * 100 + type); point holds
     * the SDO_POINT ordinates or is null, elemInfo and ordinates the element arrays or null.
     */
    public JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates) {
        this.gtype = gtype;
        this.srid = srid;
        this.point = point;
        this.elemInfo = elemInfo;
        this.ordinates = ordinates;
    }

    /** The geometry type: 1 point, 2 line, 3 polygon, 5-7 their multi forms. */
    public int getType() {
        return gtype % 100;
    }

    public int getDimensions() {
        return gtype / 1000;
    }

    public int getSRID() {
        return srid;
    }

    public double[] getPoint() {
        return point;
    }

    public int[] getElemInfo() {
        return elemInfo;
    }

    public double[] getOrdinatesArray() {
        return ordinates;
    }

    /** Whether the other is a geometry of the same type, SRID, point, element info and ordinates (the map view finds a shape by it). */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof JGeometry)) {
            return false;
        }
        JGeometry g = (JGeometry) other;
        return gtype == g.gtype && srid == g.srid && java.util.Arrays.equals(point, g.point) && java.util.Arrays.equals(elemInfo, g.elemInfo)
                && java.util.Arrays.equals(ordinates, g.ordinates);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(gtype, srid, java.util.Arrays.hashCode(point), java.util.Arrays.hashCode(ordinates));
    }

    /** Reads an SDO_GEOMETRY object, as {@link #loadJS(Struct)}. */
    public static JGeometry load(oracle.sql.STRUCT st) throws SQLException {
        return loadJS(st);
    }

    /** Reads an SDO_GEOMETRY object (SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO, SDO_ORDINATES). */
    public static JGeometry loadJS(Struct st) throws SQLException {
        if (st == null) {
            return null;
        }
        Object[] a = st.getAttributes();
        double[] point = null;
        if (a[2] instanceof Struct) {
            Object[] p = ((Struct) a[2]).getAttributes();
            point = new double[p[2] == null ? 2 : 3];
            for (int i = 0; i < point.length; i++) {
                point[i] = ((Number) p[i]).doubleValue();
            }
        }
        double[] ords = a[4] == null ? null : toDoubles((Array) a[4]);
        int[] elems = null;
        if (a[3] != null) {
            double[] e = toDoubles((Array) a[3]);
            elems = new int[e.length];
            for (int i = 0; i < e.length; i++) {
                elems[i] = (int) e[i];
            }
        }
        return new JGeometry(((Number) a[0]).intValue(), a[1] == null ? 0 : ((Number) a[1]).intValue(),
                point, elems, ords);
    }

    private static double[] toDoubles(Array array) throws SQLException {
        Object[] values = (Object[]) array.getArray();
        double[] d = new double[values.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = ((Number) values[i]).doubleValue();
        }
        return d;
    }

    /** Makes the SDO_GEOMETRY object of geom on the connection, to bind as a parameter. */
    public static Struct store(Connection conn, JGeometry geom) throws SQLException {
        Object pt = null;
        if (geom.point != null) {
            pt = conn.createStruct("MDSYS.SDO_POINT_TYPE", new Object[] {
                    BigDecimal.valueOf(geom.point[0]), BigDecimal.valueOf(geom.point[1]),
                    geom.point.length > 2 ? BigDecimal.valueOf(geom.point[2]) : null });
        }
        Object elems = null;
        if (geom.elemInfo != null) {
            BigDecimal[] e = new BigDecimal[geom.elemInfo.length];
            for (int i = 0; i < e.length; i++) {
                e[i] = BigDecimal.valueOf(geom.elemInfo[i]);
            }
            elems = conn.createArrayOf("MDSYS.SDO_ELEM_INFO_ARRAY", e);
        }
        Object ords = null;
        if (geom.ordinates != null) {
            BigDecimal[] o = new BigDecimal[geom.ordinates.length];
            for (int i = 0; i < o.length; i++) {
                o[i] = BigDecimal.valueOf(geom.ordinates[i]);
            }
            ords = conn.createArrayOf("MDSYS.SDO_ORDINATE_ARRAY", o);
        }
        return conn.createStruct("MDSYS.SDO_GEOMETRY", new Object[] {
                BigDecimal.valueOf(geom.gtype), geom.srid == 0 ? null : BigDecimal.valueOf(geom.srid), pt, elems, ords });
    }

    /** True for a single point geometry. */
    public boolean isPoint() {
        return getType() == GTYPE_POINT;
    }

    public boolean isMultiPoint() {
        return getType() == GTYPE_MULTIPOINT;
    }

    /** A copy of this geometry, its arrays copied. */
    @Override
    public Object clone() {
        return new JGeometry(gtype, srid, point == null ? null : point.clone(),
                elemInfo == null ? null : elemInfo.clone(), ordinates == null ? null : ordinates.clone());
    }

    private int dims() {
        return Math.max(2, getDimensions());
    }

    /** The number of vertices: 1 for an SDO_POINT, else the ordinates over the dimension. */
    public int getNumPoints() {
        if (ordinates == null) {
            return point == null ? 0 : 1;
        }
        return ordinates.length / dims();
    }

    /** The minimum bounding rectangle of the first two dimensions: minX, minY, maxX, maxY (an arc's or circle's whole curve in it). */
    public double[] getMBR() {
        double[] mbr = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        if (ordinates == null && point != null) {
            return new double[] { point[0], point[1], point[0], point[1] };
        }
        double[] c = new double[6];
        for (PathIterator i = createShape(null, false).getPathIterator(null, 1e-6); ordinates != null && !i.isDone(); i.next()) {
            if (i.currentSegment(c) != PathIterator.SEG_CLOSE) {
                mbr[0] = Math.min(mbr[0], c[0]);
                mbr[1] = Math.min(mbr[1], c[1]);
                mbr[2] = Math.max(mbr[2], c[0]);
                mbr[3] = Math.max(mbr[3], c[1]);
            }
        }
        return mbr;
    }

    /**
     * The geometry as a Java2D shape through the transform: each element of the element info
     * (offset, type, interpretation) is a path of its vertices, rings (types 1003/2003) closed,
     * points small circles, a rectangle's two corners its four, arcs (interpretation 2) and circles
     * (4) drawn as such, a compound line or ring (4, 1005/2005) one path of its parts; the path is
     * filled by the even-odd rule. The flag (the maker's simplification switch) is not used here.
     */
    public Shape createShape(AffineTransform t, boolean simplify) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD); // an inner ring is a hole, whichever way it runs
        if (ordinates == null) {
            if (point != null) {
                path.append(new Ellipse2D.Double(point[0], point[1], 0, 0), false);
            }
            return t == null ? path : t.createTransformedShape(path);
        }
        int d = dims();
        int[] elems = elemInfo == null ? new int[] { 1, 2, 1 } : elemInfo;
        int compound = -1; // the last part of the compound line or ring being drawn
        boolean ring = false;
        for (int e = 0; e + 2 < elems.length; e += 3) {
            int start = elems[e] - 1;
            int end = e + 3 < elems.length ? elems[e + 3] - 1 : ordinates.length;
            int etype = elems[e + 1] % 1000;
            int interpretation = elems[e + 2];
            if (etype == 4 || etype == 5) {
                compound = e + 3 * interpretation;
                ring = etype == 5;
                path.moveTo(ordinates[start], ordinates[start + 1]);
                continue;
            }
            boolean part = e <= compound;
            end += part && e < compound ? d : 0; // a part ends on the next part's first vertex
            if (etype == 0 || end <= start) {
                continue;
            }
            if (etype == 1) {
                for (int i = start; i + 1 < end; i += d) {
                    path.moveTo(ordinates[i], ordinates[i + 1]);
                    path.lineTo(ordinates[i], ordinates[i + 1]);
                }
                continue;
            }
            if (etype == 3 && interpretation == 4 && end - start >= 3 * d) {
                arc(path, start, start + d, start + 2 * d, true);
                continue;
            }
            if (!part) {
                path.moveTo(ordinates[start], ordinates[start + 1]);
            }
            if (etype == 3 && interpretation == 3) {
                path.lineTo(ordinates[start + d], ordinates[start + 1]);
                path.lineTo(ordinates[start + d], ordinates[start + d + 1]);
                path.lineTo(ordinates[start], ordinates[start + d + 1]);
            } else if (interpretation == 2) {
                for (int i = start; i + 2 * d + 1 < end; i += 2 * d) {
                    arc(path, i, i + d, i + 2 * d, false);
                }
            } else {
                for (int i = start + d; i + 1 < end; i += d) {
                    path.lineTo(ordinates[i], ordinates[i + 1]);
                }
            }
            if (etype == 3 || ring && e == compound) {
                path.closePath();
            }
        }
        return t == null ? path : t.createTransformedShape(path);
    }

    /** Draws the arc of the circle through the vertices at a, b and c from a through b to c (the whole circle where asked); on one line, the line. */
    private void arc(Path2D.Double path, int a, int b, int c, boolean circle) {
        double ax = ordinates[a], ay = ordinates[a + 1], bx = ordinates[b], by = ordinates[b + 1], cx = ordinates[c], cy = ordinates[c + 1];
        double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        if (d == 0) {
            path.lineTo(bx, by);
            path.lineTo(cx, cy);
            return;
        }
        double aa = ax * ax + ay * ay, bb = bx * bx + by * by, cc = cx * cx + cy * cy;
        double x = (aa * (by - cy) + bb * (cy - ay) + cc * (ay - by)) / d;
        double y = (aa * (cx - bx) + bb * (ax - cx) + cc * (bx - ax)) / d;
        double r = Math.hypot(ax - x, ay - y);
        double from = Math.atan2(ay - y, ax - x);
        double toB = (Math.atan2(by - y, bx - x) - from + 4 * Math.PI) % (2 * Math.PI);
        double toC = (Math.atan2(cy - y, cx - x) - from + 4 * Math.PI) % (2 * Math.PI);
        double sweep = circle ? 2 * Math.PI : toB < toC ? toC : toC - 2 * Math.PI;
        // Java2D's angles run clockwise in these coordinates (y up), so both are negated
        path.append(new Arc2D.Double(x - r, y - r, 2 * r, 2 * r, -Math.toDegrees(from), -Math.toDegrees(sweep), circle ? Arc2D.CHORD : Arc2D.OPEN), !circle);
    }
}
