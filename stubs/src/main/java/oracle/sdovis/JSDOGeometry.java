/* Stand-in for the maker's geometry drawing library (not served by any registry): a JGeometry
   the drawing code works with, read from a geometry column's bytes. The stand-in reads those
   bytes as OGC well-known binary (WKB: points, line strings, polygons and their multi forms; the
   extended form's SRID, flag 0x20000000, is read too, and a type's thousands, 1000 to 3000, as
   vertices of three or four ordinates). */
package oracle.sdovis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

public class JSDOGeometry extends JGeometry {

    public JSDOGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates) {
        super(gtype, srid, point, elemInfo, ordinates);
    }

    /** The same geometry as a JSDOGeometry. */
    public static JSDOGeometry recast(JGeometry g) {
        if (g == null || g instanceof JSDOGeometry) {
            return (JSDOGeometry) g;
        }
        return new JSDOGeometry(g.getDimensions() * 1000 + g.getType(), g.getSRID(), g.getPoint(),
                g.getElemInfo(), g.getOrdinatesArray());
    }

    /** Reads a geometry from its WKB bytes; a NULL column's (null) is none, as loadJS reads it. */
    public static JGeometry load(byte[] wkb) {
        if (wkb == null) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(wkb);
        List<Integer> elems = new ArrayList<>();
        List<Double> ords = new ArrayList<>();
        int[] srid = { 0, 2 }; // and the ordinates of a vertex
        int type = read(b, elems, ords, srid);
        double[] o = ords.stream().mapToDouble(Double::doubleValue).toArray();
        if (type == 1) {
            return new JSDOGeometry(srid[1] * 1000 + 1, srid[0], o, null, null);
        }
        // a multipoint is one element of its points (offset 1, type 1, their count), as SDO_GEOMETRY holds it
        int[] e = type == 4 ? new int[] { 1, 1, ords.size() / srid[1] } : elems.stream().mapToInt(Integer::intValue).toArray();
        return new JSDOGeometry(srid[1] * 1000 + (type == 7 ? 4 : type > 3 ? type + 1 : type), srid[0], null, e, o); // WKB 4-6 are SDO 5-7, 7 (a collection) SDO 4
    }

    private static int read(ByteBuffer b, List<Integer> elems, List<Double> ords, int[] srid) {
        b.order(b.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int type = b.getInt();
        if ((type & 0x20000000) != 0) {
            srid[0] = b.getInt();
        }
        srid[1] = (type & 0xFFFF) / 1000 == 3 ? 4 : (type & 0xFFFF) / 1000 > 0 ? 3 : 2;
        type = (type & 0xFFFF) % 1000;
        switch (type) {
        case 1:
            elems.add(ords.size() + 1); elems.add(1); elems.add(1);
            points(b, 1, ords, srid[1]);
            break;
        case 2:
            elems.add(ords.size() + 1); elems.add(2); elems.add(1);
            points(b, b.getInt(), ords, srid[1]);
            break;
        case 3:
            for (int r = 0, n = b.getInt(); r < n; r++) {
                elems.add(ords.size() + 1); elems.add(r == 0 ? 1003 : 2003); elems.add(1);
                points(b, b.getInt(), ords, srid[1]);
            }
            break;
        default:
            for (int p = 0, n = b.getInt(); p < n; p++) {
                read(b, elems, ords, srid);
            }
        }
        return type;
    }

    private static void points(ByteBuffer b, int n, List<Double> ords, int dims) {
        for (int i = 0; i < dims * n; i++) {
            ords.add(b.getDouble());
        }
    }
}
