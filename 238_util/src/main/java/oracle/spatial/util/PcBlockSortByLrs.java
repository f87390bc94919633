/*
 * Reorders the fixed-size point records of a point-cloud block BLOB and writes them to a new
 * temporary BLOB on the server-side default connection. reSortPcBlock splits the input into
 * nbr_points records and wraps each one in a BlockedPoint, which reads X and Y as big-endian
 * doubles from bytes 0 and 8. It sorts the array with a comparator chosen by orderType, then
 * copies each record back out, optionally replacing its last two 4-byte ints. For linear-reference
 * ordering it asks the database for each point's measure along a line geometry in batches, stores
 * that measure on the point and can also write it into the point's bytes.
 */
package oracle.spatial.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Comparator;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ARRAY;
import oracle.sql.BLOB;

public class PcBlockSortByLrs {
    /**
     * Immutable bounds of a space-filling-curve domain; every BlockedPoint built in one call
     * shares a single instance.
     */
    private static class SFCInfo {
        private final double m_sfcDomainMinX;
        private final double m_sfcDomainMinY;
        private final double m_sfcDomainMaxX;
        private final double m_sfcDomainMaxY;

        public SFCInfo(double sfcDomainMinX, double sfcDomainMinY, double sfcDomainMaxX, double sfcDomainMaxY) {
            m_sfcDomainMinX = sfcDomainMinX;
            m_sfcDomainMinY = sfcDomainMinY;
            m_sfcDomainMaxX = sfcDomainMaxX;
            m_sfcDomainMaxY = sfcDomainMaxY;
        }

        public double getSfcDomainMinX() {
            return m_sfcDomainMinX;
        }

        public double getSfcDomainMinY() {
            return m_sfcDomainMinY;
        }

        public double getSfcDomainMaxX() {
            return m_sfcDomainMaxX;
        }

        public double getSfcDomainMaxY() {
            return m_sfcDomainMaxY;
        }
    }

    /**
     * One point record: its original position in the block, its raw bytes and a sort key (measure)
     * that some orderings set. The byte array is held as given, so writeDoubleToDim changes what
     * is written out later.
     */
    public static class BlockedPoint {
        /**
         * Index in the input block; it is the last comparator key, so points with equal keys keep
         * their input order.
         */
        private final int m_ptPos;
        private final byte[] m_encoding;
        /**
         * Stays 0.0 until setMeasure is called; only the two LRS orderings set it.
         */
        private double m_measure;
        private final SFCInfo m_sfcInfo;

        public BlockedPoint(int ptPos, byte[] encoding, SFCInfo sfcInfo) {
            m_ptPos = ptPos;
            m_encoding = encoding;
            m_sfcInfo = sfcInfo;
        }

        public int getPos() {
            return m_ptPos;
        }

        public double getX() {
            return readDoubleFromByteArray(m_encoding, 0);
        }

        public double getY() {
            return readDoubleFromByteArray(m_encoding, 8);
        }

        /**
         * Dimension idx occupies bytes idx*8 to idx*8+7, so idx 0 overwrites X, idx 1 overwrites Y
         * and idx 2 overwrites bytes 16..23.
         */
        public void writeDoubleToDim(int idx, double val) {
            writeDoubleToByteArray(m_encoding, idx * 8, val);
        }

        public double getMeasure() {
            return m_measure;
        }

        public void setMeasure(double measure) {
            m_measure = measure;
        }

        public byte[] getEncoding() {
            return m_encoding;
        }

        // maps (x, y) on an n x n grid to its distance along the Hilbert curve
        public static long hilbert_xy2d(long n, long x_init, long y_init) {
            // Walks the bits of x and y from the top (s = n/2) down to 1. Each level adds s*s
            // times the quadrant's rank (0..3) from (3*rx)^ry. n must be a power of two and x, y
            // must lie in [0, n). Example with n=2: (0,0)→0, (0,1)→1, (1,1)→2, (1,0)→3; for (1,0),
            // rx=1 and ry=0 give 1*1*(3^0)=3.
            long rx, ry, s, d = 0L;
            long x = x_init;
            long y = y_init;
            for (s = n >> 1; s >= 1; s = s >> 1) {
                rx = ((x & s) > 0) ? 1 : 0;
                ry = ((y & s) > 0) ? 1 : 0;
                d += s * s * ((3 * rx) ^ ry);
                // When ry is 0 the quadrant is rotated: with rx=1 both coordinates are mirrored
                // inside the s-sized square, then x and y are swapped, so the next, finer bit is
                // read in the curve's local orientation.
                if (ry == 0) {
                    if (rx == 1) {
                        x = s - 1 - x;
                        y = s - 1 - y;
                    }

                    //Swap x and y
                    long t = x;
                    x = y;
                    y = t;
                }
            }
            return (d);
        }

        /*
            The SFC domain is not used; the point coordinates are taken directly.
        */
        public long getSFCValue() {
            // With n = 2^31 the top level is s = 2^30, and d can reach n*n - 1 = 2^62 - 1, which
            // still fits in a long. The value is recomputed on every comparator call rather than
            // cached. Flooring drops fractions, so points in the same unit cell get equal values
            // and are ordered by the later X, Y and pos keys.
            return hilbert_xy2d(
                (long) Math.pow(2.0, 31.0), //hard coded for the 31-bit version
                (long) Math.floor(getX()),
                (long) Math.floor(getY()));
        }
    }


    /**
     * Assembles eight bytes starting at i into a big-endian long. Each byte is masked with 0xFF so
     * its sign is not extended into the higher bits. Requires i+7 < b.length.
     */
    private static long readLongFromByteArray(byte[] b, int i) {
        return ((long) (b[i] & 0xFF) << 56) +
            ((long) (b[i + 1] & 0xFF) << 48) +
            ((long) (b[i + 2] & 0xFF) << 40) +
            ((long) (b[i + 3] & 0xFF) << 32) +
            ((long) (b[i + 4] & 0xFF) << 24) +
            ((long) (b[i + 5] & 0xFF) << 16) +
            ((long) (b[i + 6] & 0xFF) << 8) +
            (b[i + 7] & 0xFF);
    }

    /**
     * Example: bytes 3F F0 00 00 00 00 00 00 give the bits 0x3FF0000000000000, which is 1.0.
     */
    private static double readDoubleFromByteArray(byte[] b, int i) {
        return Double.longBitsToDouble(readLongFromByteArray(b, i));
    }

    /**
     * Delegates to Las2SqlLdrIndep, so measures written into a record use that class's byte
     * layout.
     */
    private static void writeDoubleToByteArray(byte[] b, int i, double v) {
        Las2SqlLdrIndep.writeDoubleToByteArray(b, i, v);
    }


    /**
     * Returns a new session-duration temporary BLOB holding the same records in the requested
     * order. nbr_points must be positive, since zero makes the size division throw
     * ArithmeticException. The blob length should be a multiple of nbr_points, because leftover
     * bytes are not copied. Records need at least 16 bytes for X and Y and end in two 4-byte ints;
     * cst_value >= 0 and startId >= 0 replace those ints, and negative values keep the originals.
     * measureDim > -1 writes the LRS measure into that dimension.
     */
    public static Blob reSortPcBlock(
        Blob blkIn,
        int nbr_points,
        String orderType,
        Struct geom,
        int cst_value,
        int startId,
        double sfcMinX,
        double sfcMinY,
        double sfcMaxX,
        double sfcMaxY,
        int measureDim) throws IOException, SQLException {
        SFCInfo sfcInfo = new SFCInfo(
            sfcMinX,
            sfcMinY,
            sfcMaxX,
            sfcMaxY);
        // Server-side JDBC default connection: the method runs inside a database session, and the
        // temporary BLOB belongs to that session.
        Connection oracleConnection = DriverManager.getConnection("jdbc:default:connection:");

        // Example: a 3200-byte block with 100 points gives 32-byte records.
        int pointSize = (int) (blkIn.length() / nbr_points); //byte size of a point (x,y,v)
        JGeometry jgeom = null;
        // The geometry is parsed before any stream is opened, so a bad geometry fails without
        // allocating a temporary BLOB.
        try {
            if (geom != null) {
                jgeom = JGeometry.loadJS(geom);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        InputStream inStream = blkIn.getBinaryStream();
        BufferedInputStream bis = new BufferedInputStream(inStream);
        DataInputStream dis = new DataInputStream(bis);
        BLOB blkOut = null;
        try {
        // The temporary BLOB is freed in the catch below if a later step fails; on success it is
        // returned still allocated, for the caller.
        blkOut = BLOB.createTemporary(oracleConnection, true, BLOB.DURATION_SESSION);
        blkOut.open(BLOB.MODE_READWRITE);
        OutputStream os = blkOut.getBinaryOutputStream();
        // 1 MiB buffer; ds.close() below flushes it through os before blkOut is closed.
        BufferedOutputStream bos = new BufferedOutputStream(os, 1 << 20);
        DataOutputStream ds = new DataOutputStream(bos);

        BlockedPoint[] pts = new BlockedPoint[nbr_points];
        // readFully throws EOFException if the blob holds fewer than nbr_points * pointSize bytes.
        for (int i = 0; i < nbr_points; i++) {
            byte[] buf = new byte[pointSize];
            dis.readFully(buf);
            pts[i] = new BlockedPoint(
                i,
                buf,
                sfcInfo);
        }

        // Every ordering ends with getPos, which is distinct per point, so the result is fully
        // determined. A null orderType makes this switch throw NullPointerException, and every
        // thrown case ends in the catch that frees the output BLOB.
        switch (orderType) {
            // Uses the same X, Y, pos comparator as "Sorted by X".
            case "R-tree-blocked":
                Arrays.sort(pts, Comparator
                    .comparing(BlockedPoint::getX)
                    .thenComparing(BlockedPoint::getY)
                    .thenComparing(BlockedPoint::getPos));
                break;
            case "Sorted by X":
                Arrays.sort(pts, Comparator
                    .comparing(BlockedPoint::getX)
                    .thenComparing(BlockedPoint::getY)
                    .thenComparing(BlockedPoint::getPos));
                break;
            case "Sorted by Y":
                Arrays.sort(pts, Comparator
                    .comparing(BlockedPoint::getY)
                    .thenComparing(BlockedPoint::getX)
                    .thenComparing(BlockedPoint::getPos));
                break;
            case "Sorted by Hilbert":
                // Points with the same Hilbert value fall back to X, then Y, then pos.
                Arrays.sort(pts, Comparator
                    .comparing(BlockedPoint::getSFCValue)
                    .thenComparing(BlockedPoint::getX)
                    .thenComparing(BlockedPoint::getY)
                    .thenComparing(BlockedPoint::getPos));
                break;
            case "Sorted by Hilbert (Hybrid)":
                throw new RuntimeException("Sort order \"" + orderType + "\" not supported for blocked model.");
            case "Sorted by Linear Feature LRS/LOD":
                // assuming the original tile pt-cloud preserves the order of the input pt-cloud tile
                for (int i = 0; i < pts.length; i++) {
                    pts[i].setMeasure(i);
                }
                Arrays.sort(pts, Comparator
                    .comparing(BlockedPoint::getMeasure)
                    .thenComparing(BlockedPoint::getX)
                    .thenComparing(BlockedPoint::getY)
                    // not necessary to compare by pos,
                    // as long as it's comparable and strictly larger on later points
                    // (like on a tie w/ prefix)
                    .thenComparing(BlockedPoint::getPos));
                break;
            case "Sorted by Linear Feature LRS":
                try {
                    // Only a line-string geometry is measured; with a null or other geometry the
                    // case just breaks, leaving the points in input order with their measures
                    // unset.
                    if (jgeom != null && jgeom.getType() == JGeometry.GTYPE_CURVE) { // line string
                        // query each pt as a point against the geom
                        PreparedStatement lrsStmt = oracleConnection.prepareStatement(
                            "select\n" +
                            "  id,\n" +
                            "  Measure\n" +
                            "from (\n" +
                            "  select\n" +
                            "    p.id,\n" +
                            "    sdo_lrs.find_measure(\n" +
                            "      sdo_lrs.convert_to_lrs_geom(\n" +
                            "        ?,\n" + // param 1 geom
                            "        0,\n" +
                            "        1.0),\n" +
                            "      p.pt) Measure\n" +
                            "  from (\n" +
                            "    select\n" +
                            "      it.z id,\n" +
                            "      sdo_geometry(\n" +
                            "        2001,\n" +
                            "        null,\n" +
                            "        sdo_point_type(\n" +
                            "          it.x,\n" +
                            "          it.y,\n" +
                            "          null),\n" +
                            "        null,\n" +
                            "        null) pt\n" +
                            "    from\n" +
                            "      table(?) it\n" +
                            "    ) p)\n" +
                            "order by\n" +
                            "  id");
                        try {
                        int BATCH_SIZE = 10000;
                        int minIt = -1;
                        int maxIt = -1;
                        // Example: 25000 points make 3 batches. Because maxIt starts at -1, they
                        // cover 0..9999, 10000..19999 and 20000..24999, the last one after maxIt
                        // 29999 is clamped to pts.length - 1.
                        int nbrBatches = (pts.length + BATCH_SIZE - 1) / BATCH_SIZE;
                        for (int ti = 0; ti < nbrBatches; ti++) {
                            minIt = maxIt + 1;
                            maxIt = maxIt + BATCH_SIZE;
                            maxIt = maxIt < pts.length ? maxIt : pts.length - 1;
                            Object[] ptsAr = new Object[maxIt - minIt + 1];
                            for (int i = minIt; i <= maxIt; i++) {
                                // Passing i, the index into pts, as the vertex's third value lets
                                // the query return it and order by it.
                                ptsAr[i - minIt] = oracleConnection.createStruct(
                                    "MDSYS.VERTEX_TYPE",
                                    new Object[]{ pts[i].getX(), pts[i].getY(), i });
                            }
                            ARRAY vertexAr = ((OracleConnection) oracleConnection).createARRAY("MDSYS.VERTEX_SET_TYPE", ptsAr);

                            ((OraclePreparedStatement) lrsStmt).setObject(1, geom);
                            ((OraclePreparedStatement) lrsStmt).setARRAY(2, vertexAr);
                            ResultSet rs = lrsStmt.executeQuery();
                            try {
                            int it = 0;
                            int minI = minIt;
                            // Rows come back ordered by id, so the n-th row belongs to pts[minIt +
                            // n]; the check below throws if a row is missing or out of order.
                            while (rs.next()) {
                                pts[minI].setMeasure(rs.getDouble(2));
                                if (measureDim > -1) {
                                    // Overwrites bytes measureDim*8 to measureDim*8+7 of the
                                    // record, so the measure is carried into the output block.
                                    pts[minI].writeDoubleToDim(measureDim, rs.getDouble(2));
                                }
                                if (minI != rs.getInt(1)) {
                                    throw new RuntimeException("Internal count off (" + minI + " != " + rs.getInt(1) + ").");
                                }
                                it++;
                                minI++;
                            }
                            } finally {
                            rs.close();
                            }
                        }
                        } finally {
                        lrsStmt.close();
                        }

                        // Ties in measure, such as several points projecting onto the same spot,
                        // fall back to X, then Y, then pos.
                        Arrays.sort(pts, Comparator
                            .comparing(BlockedPoint::getMeasure)
                            .thenComparing(BlockedPoint::getX)
                            .thenComparing(BlockedPoint::getY)
                            .thenComparing(BlockedPoint::getPos));
                    }
                    break;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            case "Sorted by LOD":
                throw new RuntimeException("Sort order \"" + orderType + "\" not YET supported.");
            case "No Blocking":
                throw new RuntimeException("Sort order \"" + orderType + "\" not YET supported.");
            default:
                throw new RuntimeException("Sort order \"" + orderType + "\" not supported.");
        }

        // Writes each record in sorted order: all but its last 8 bytes unchanged, then two
        // big-endian ints. Example with 32-byte records, cst_value 5 and startId 100: bytes 0..23
        // are copied, then 5, then 100 for the first sorted point, 101 for the next, and so on.
        for (int i = 0; i < nbr_points; i++) {
            ds.write(pts[i].getEncoding(), 0, pointSize - 8);
            if (cst_value >= 0) {
                ds.writeInt(cst_value);
            } else {
                // A negative cst_value keeps the record's own bytes at pointSize-8 to pointSize-5.
                ds.write(pts[i].getEncoding(), pointSize - 8, 4);
            }
            if (startId >= 0) {
                ds.writeInt(startId + i);
            } else {
                ds.write(pts[i].getEncoding(), pointSize - 4, 4);
            }
        }

        // Closing ds flushes the buffered bytes into the BLOB, which has to happen before
        // blkOut.close().
        ds.close();
        os.close();
        blkOut.close();
        dis.close();
        bis.close();
        inStream.close();
        return blkOut;
        } catch (IOException | SQLException | RuntimeException e) {
            // Frees the temporary BLOB so a failed call does not leave it allocated for the
            // session; blkOut is null only if createTemporary itself failed.
            if (blkOut != null) {
                blkOut.freeTemporary();
            }
            dis.close();
            throw e;
        }
    }
}
