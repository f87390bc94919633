/*
 * Compares two point clouds and, for each side, writes the points that have no counterpart in the
 * other cloud within a tolerance to that side's output table. Each input is read through a
 * MyPCResultSet cursor, either from a flat table of (val_d1, val_d2, val_d3, d) rows or from BLOB
 * blocks decoded point by point, in both cases in ascending d. generatePcDiff merges the two
 * streams by d and keeps the latest memBuffer points of each side in ring buffers. Each newly read
 * point is compared with every buffered point of the other side, and a point leaving its ring
 * still unmatched is inserted into its side's output table. Progress goes to the session
 * long-operations view through DBMS_APPLICATION_INFO.set_session_longops.
 */
package oracle.spatial.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.STRUCT;

public class PcDiff {
    /**
     * Progress is published each time the count of points read reaches a multiple of this value,
     * so once per million points.
     */
    private static final long LONG_RUNNING_OP_PUBLISH_INTERVAL = 1000000L;

    /**
     * Passes a name through DBMS_ASSERT.QUALIFIED_SQL_NAME, which returns it if it is a valid
     * qualified SQL name and raises an error otherwise, before the name is concatenated into SQL
     * text.
     */
    private static String qualifiedSqlName(Connection c, String name) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("select sys.dbms_assert.qualified_sql_name(?) from dual")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    /**
     * Prepared once per output table and reused for every insert; the named binds are set by
     * position, 1 to 4, in the order they appear.
     */
    private static OraclePreparedStatement prepareOutputTable(OracleConnection c, String tab) throws SQLException {
        return (OraclePreparedStatement) c.prepareStatement(
            "insert into " + qualifiedSqlName(c, tab) + " (\n" +
            "  val_d1,\n" +
            "  val_d2,\n" +
            "  val_d3,\n" +
            "  d)\n" +
            "values (\n" +
            "  :val_d1,\n" +
            "  :val_d2,\n" +
            "  :val_d3,\n" +
            "  :d)");
    }

    /**
     * Any failure is rethrown as a RuntimeException whose message holds the four values of the
     * failed row.
     */
    private static void insertIntoOutputTable(OraclePreparedStatement stmt, double v1, double v2, double v3, long d) throws SQLException {
        try {
            stmt.setDouble(1, v1);
            stmt.setDouble(2, v2);
            stmt.setDouble(3, v3);
            stmt.setLong(4, d);
            stmt.executeUpdate();
        } catch (Exception e) {
            throw new RuntimeException("(" + v1 + ", " + v2 + ", " + v3 + ", " + d + ")", e);
        }
    }

    /**
     * Forward-only cursor over a point cloud: next() advances, then readPtIntoBuffers copies the
     * current point into slot idx of the caller's arrays. getResultSize is the point count, fixed
     * when the cursor is built.
     */
    private static interface MyPCResultSet {
        boolean next() throws SQLException;

        void close() throws SQLException;

        long getResultSize();

        void readPtIntoBuffers(double[] dv1, double[] dv2, double[] dv3, long[] d, int idx) throws SQLException;
    }

    // returns only point attributes dim 1..3 and the d value
    private static class MyFlatPCResultSet implements MyPCResultSet {
        private final ResultSet m_rs;
        private final long m_resultSize;

        @Override
        public boolean next() throws SQLException {
            return m_rs.next();
        }

        @Override
        public void close() throws SQLException {
            m_rs.close();
        }

        @Override
        public long getResultSize() {
            return m_resultSize;
        }

        /**
         * Runs two queries on the same statement, closing the count result before the ordered
         * query is opened. objId is not used here, so the whole table is read. Ordering by d gives
         * the ascending key that the merge in generatePcDiff relies on.
         */
        private MyFlatPCResultSet(Statement stmt, String tab, long objId) throws SQLException {
            String tabName = qualifiedSqlName(stmt.getConnection(), tab);
            ResultSet rs;
            rs = stmt.executeQuery("select count(*) from " + tabName);
            rs.next();
            m_resultSize = rs.getLong(1);
            rs.close();

            rs = stmt.executeQuery("select val_d1, val_d2, val_d3, d from " + tabName + " order by d");
            // Fetches 10000 rows per round trip.
            rs.setFetchSize(10000);
            m_rs = rs;
        }

        @Override
        public void readPtIntoBuffers(double[] dv1, double[] dv2, double[] dv3, long[] d, int idx) throws SQLException {
            dv1[idx] = m_rs.getDouble(1);
            dv2[idx] = m_rs.getDouble(2);
            dv3[idx] = m_rs.getDouble(3);
            d[idx] = m_rs.getLong(4);
        }
    }

    /**
     * Reads one object's points from BLOB blocks taken in blk_id order; a point's bytes are
     * consumed from the current block's stream only when readPtIntoBuffers is called.
     */
    private static class MyBlockedPCResultSet implements MyPCResultSet {
        private final long m_resultSize;
        /**
         * Points of the current block still to hand out; 0 makes next() load the following block.
         */
        private long m_ptsRemainingInBlock = 0;
        private byte[] m_ptByteArray = null;
        private DataInputStream m_ptIS = null;
        private final ResultSet m_rs;

        @Override
        public long getResultSize() {
            return m_resultSize;
        }

        /**
         * The point count is the sum of num_points over the object's blocks; objId is a long, so
         * concatenating it yields a numeric literal.
         */
        private MyBlockedPCResultSet(Statement stmt, String tab, long objId) throws SQLException {
            String tabName = qualifiedSqlName(stmt.getConnection(), tab);
            ResultSet rs;
            rs = stmt.executeQuery("select sum(num_points) from " + tabName + " where obj_id = " + objId);
            rs.next();
            m_resultSize = rs.getLong(1);
            rs.close();

            m_rs = stmt.executeQuery("select blk_id, points, num_points from " + tabName + " where obj_id = " + objId + " order by blk_id");
        }

        @Override
        public boolean next() throws SQLException {
            // next() only counts points. readPtIntoBuffers reads the bytes, so callers must call
            // it exactly once after each true next(), or the stream drifts out of step with the
            // count.
            if (m_ptsRemainingInBlock == 0) {
                if (!readNextBlock()) {
                    return false;
                }
            }
            return readNextPt();
        }

        private boolean readNextPt() throws SQLException {
            m_ptsRemainingInBlock--;
            return true;
        }

        private boolean readNextBlock() throws SQLException {
            boolean more = m_rs.next();
            if (!more) {
                return more;
            }
            // num_points sets how many next() calls this block serves.
            m_ptsRemainingInBlock = m_rs.getLong(3);
            try {
                // The previous block's stream is closed before the next block's BLOB stream
                // replaces it.
                if (m_ptIS != null) {
                    m_ptIS.close(); // on top of: bis --> blob
                }
            } catch (IOException e) {
                // re-throwing the checked exception, since next() does not declare it
                throw new RuntimeException(e);
            }

            BLOB inBlb = (BLOB) m_rs.getBlob(2);
            BufferedInputStream bis = new BufferedInputStream(inBlb.getBinaryStream());
            m_ptIS = new DataInputStream(bis);
            long blkId = m_rs.getLong(1);
            System.out.println("qwerty read next block " + blkId + " with " + m_ptsRemainingInBlock + " points");
            return more;
        }

        @Override
        public void readPtIntoBuffers(double[] dv1, double[] dv2, double[] dv3, long[] d, int idx) throws SQLException {
            try {
                dv1[idx] = m_ptIS.readDouble();
                dv2[idx] = m_ptIS.readDouble();
                dv3[idx] = m_ptIS.readDouble();
                m_ptIS.skipBytes(8);
                d[idx] = Hilbert.hilbert_xy2d(Math.round(Math.pow(2.0, 31.0)), Math.round(dv1[idx]), Math.round(dv2[idx]));
            } catch (IOException e) {
                // re-throwing the checked exception, since readPtIntoBuffers() does not declare it
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() throws SQLException {
            // Closes the current block's stream first, then the block query's result set.
            try {
                if (m_ptIS != null) {
                    m_ptIS.close(); // on top of: bis --> blob
                }
            } catch (IOException e) {
                // re-throwing the checked exception, since close() does not declare it
                throw new RuntimeException(e);
            }
            m_rs.close();
        }
    }

    /**
     * Finds the points of A with no point of B within tolerance, measured as 3-D Euclidean
     * distance over the three values, and the points of B with none in A. Matching is only tried
     * between points near each other in d: each point meets just the memBuffer most recently read
     * points of the other side, so memBuffer must be positive and large enough to span nearby d
     * values. Unsupported scheme names throw before any point is read.
     */
    public static void generatePcDiff(
      STRUCT pcA, STRUCT pcB, long objIdA, long objIdB, String smSchemeA, String smSchemeB, 
      String blobTabA, String blobTabB, String outTabA, String outTabB, 
      double tolerance, int memBuffer) throws SQLException {

        // Ring position of the newest point on each side; -1 means nothing has been read yet, so
        // the first point lands in slot 0.
        int osA = -1;
        int osB = -1;
        OracleConnection c = pcA.getInternalConnection();
        OraclePreparedStatement diffPtStmtA = prepareOutputTable(c, outTabA);
        OraclePreparedStatement diffPtStmtB = prepareOutputTable(c, outTabB);

        oracle.sql.Datum[] ptAttrsA = null;
        oracle.sql.Datum[] ptAttrsB = null;

        // Both scheme checks run before the throw, so one message names every unsupported input.
        Vector errors = new Vector();

        Statement diffPtStmtA_qry = c.createStatement();
        diffPtStmtA_qry.setFetchSize(10000);
        Statement diffPtStmtB_qry = c.createStatement();
        diffPtStmtB_qry.setFetchSize(10000);

        MyPCResultSet diffPtRsA = null;
        MyPCResultSet diffPtRsB = null;
        OracleCallableStatement statusStmt = null;
        try {

        switch (smSchemeA) {
            case "Flat":
                diffPtRsA = new MyFlatPCResultSet(diffPtStmtA_qry, blobTabA, objIdA);
                break;
            case "Hybrid Hilbert R-tree":
                // The hybrid scheme reads the flat table named with a "$final" suffix.
                String blobTabA_final = blobTabA + "$final";
                diffPtRsA = new MyFlatPCResultSet(diffPtStmtA_qry, blobTabA_final, objIdA);
            break;
            case "Hilbert R-tree":
                diffPtRsA = new MyBlockedPCResultSet(diffPtStmtA_qry, blobTabA, objIdA);
                break;
            default:
                errors.add(smSchemeA + " (pc A) not yet supported for PcDiff");
        }
        switch (smSchemeB) {
            case "Flat":
                diffPtRsB = new MyFlatPCResultSet(diffPtStmtB_qry, blobTabB, objIdB);
            break;
            case "Hybrid Hilbert R-tree":
                String blobTabB_final = blobTabB + "$final";
                diffPtRsB = new MyFlatPCResultSet(diffPtStmtB_qry, blobTabB_final, objIdB);
            break;
            case "Hilbert R-tree":
                diffPtRsB = new MyBlockedPCResultSet(diffPtStmtB_qry, blobTabB, objIdB);
            break;
            default:
                errors.add(smSchemeB + " (pc B) not yet supported for PcDiff");
        }

        if (errors.size() > 0) {
            throw new RuntimeException("Errors: " + errors.toString());
        }

        long resultSizeA = diffPtRsA.getResultSize();
        long resultSizeB = diffPtRsB.getResultSize();

        // obtain next pt from A (or not depending), remember A until distA >= distB
        // obtain next pt from B (or not depending),
        //   if encountered B pt was matched to all of remembered A pts, mark in memory A buff
        //   add non-matched B pts to res
        // insert res
        //   if A pt is added match we can now squeeze in more pts 
        boolean moreA = true;
        boolean moreB = true;
        // Ring buffers: slot i of the A arrays holds one A point's three values, its d and whether
        // it has matched a B point, and the B arrays do the same for B. Slots start marked as
        // matched, so slots never filled are never written out.
        boolean[] bufAMatched = new boolean[memBuffer];
        boolean[] bufBMatched = new boolean[memBuffer];
        long[] bufADist = new long[memBuffer];
        long[] bufBDist = new long[memBuffer];
        double[] bufAVal1 = new double[memBuffer];
        double[] bufAVal2 = new double[memBuffer];
        double[] bufAVal3 = new double[memBuffer];
        double[] bufBVal1 = new double[memBuffer];
        double[] bufBVal2 = new double[memBuffer];
        double[] bufBVal3 = new double[memBuffer];
        for (int i = 0; i< memBuffer; i++) {
            bufAVal1[i] = bufAVal2[i] = bufAVal3[i] = 0.0;
            bufBVal1[i] = bufBVal2[i] = bufBVal3[i] = 0.0;
            bufADist[i] = 0L;
            bufBDist[i] = 0L;
            bufBMatched[i] = true;
            bufAMatched[i] = true;
        }

        // Its sign decides which side advances: >= 0 reads the next A point, <= 0 the next B
        // point, and 0 reads both.
        long distDiff = 0l;
        long totalDone = 0l;
        long totalPts = resultSizeA + resultSizeB;
        // Starts as {-1, 0}; publishLongRunningOp replaces it with the rindex and slno each call
        // returns, so later calls update the same long-operations row.
        long[] lrStatus = prepareStatus(c);
        statusStmt = prepareLongOpPublishingCall(c, outTabA + " & " + outTabB);
        publishLongRunningOp(statusStmt, totalDone, totalPts, lrStatus);
        while (moreA || moreB) {
            if (distDiff >= 0) {
                if (moreA) {
                    moreA = diffPtRsA.next();
                    if (moreA) {
                        totalDone++;
                    }
                    // Example: with 2,500,000 points in all, progress is published at 1,000,000
                    // and 2,000,000, besides the calls before and after the loop.
                    if (totalDone % LONG_RUNNING_OP_PUBLISH_INTERVAL == 0) {
                        publishLongRunningOp(statusStmt, totalDone, totalPts, lrStatus);
                    }
                }
                if (moreA) {
                    // Example with memBuffer 3: osA runs 0, 1, 2, 0, ..., so the fourth A point
                    // evicts the first, which goes to outTabA if it is still unmatched.
                    osA = (osA + 1) % memBuffer;
                    if (!bufAMatched[osA]) {
                        // if matched do nothing, otherwise write-through to output temp. table
                        insertIntoOutputTable(diffPtStmtA, bufAVal1[osA], bufAVal2[osA], bufAVal3[osA],  bufADist[osA]);
                    }
                    // The new point starts unmatched; the comparison below may mark it.
                    diffPtRsA.readPtIntoBuffers(bufAVal1, bufAVal2, bufAVal3, bufADist, osA);
                    bufAMatched[osA] = false;
                }
            }

            if (distDiff <= 0) {
                if (moreB) {
                    moreB = diffPtRsB.next();
                    if (moreB) {
                        totalDone++;
                    }
                    if (totalDone % LONG_RUNNING_OP_PUBLISH_INTERVAL == 0) {
                        publishLongRunningOp(statusStmt, totalDone, totalPts, lrStatus);
                    }
                }
                if (moreB) {
                    osB = (osB + 1) % memBuffer;
                    if (!bufBMatched[osB]) {
                        insertIntoOutputTable(diffPtStmtB, bufBVal1[osB], bufBVal2[osB], bufBVal3[osB],  bufBDist[osB]);
                    }
                    diffPtRsB.readPtIntoBuffers(bufBVal1, bufBVal2, bufBVal3, bufBDist, osB);
                    bufBMatched[osB] = false;
                }
            }

            // update differences for next iteration(s)
            if (!moreA && !moreB) {
                // Leaving here also stops the code below from indexing with osA or osB, which stay
                // -1 for a side that yielded no points.
                break;
            }
            // When one side is exhausted the sign is forced so that only the other side advances.
            // Otherwise, with the current A at d = 10 and the current B at d = 7, the result is
            // -3, so only B advances; if B then reads d = 12, the result is 2 and A advances.
            distDiff = !moreA ? -1L : !moreB ? 1L : bufBDist[osB] - bufADist[osA];

            // compare the current A point against all buffered B points
            if (distDiff >= 0) {
                for (int i = 0; i < memBuffer; i++) {
                    if (Math.sqrt((bufAVal1[osA] - bufBVal1[i]) * (bufAVal1[osA] - bufBVal1[i])
                        + (bufAVal2[osA] - bufBVal2[i]) * (bufAVal2[osA] - bufBVal2[i])
                        + (bufAVal3[osA] - bufBVal3[i]) * (bufAVal3[osA] - bufBVal3[i])) <= tolerance) {
                        // A match marks both points, so neither is written out; one point may
                        // match several points of the other side.
                        bufBMatched[i] = true;
                        bufAMatched[osA] = true;
                    }
                }
            }
            // compare the current B point against all buffered A points
            if (distDiff <= 0) {
                for (int i = 0; i < memBuffer; i++) {
                    if (Math.sqrt((bufAVal1[i] - bufBVal1[osB]) * (bufAVal1[i] - bufBVal1[osB])
                        + (bufAVal2[i] - bufBVal2[osB]) * (bufAVal2[i] - bufBVal2[osB])
                        + (bufAVal3[i] - bufBVal3[osB]) * (bufAVal3[i] - bufBVal3[osB])) <= tolerance) {
                        bufAMatched[i] = true;
                        bufBMatched[osB] = true;
                    }
                }
            }
        }
        // Unmatched points still in the rings are written out after the loop.
        for (int i = 0; i < memBuffer; i++) {
            if (!bufAMatched[i]) {
                insertIntoOutputTable(diffPtStmtA, bufAVal1[i], bufAVal2[i], bufAVal3[i], bufADist[i]);
            }
            if (!bufBMatched[i]) {
                insertIntoOutputTable(diffPtStmtB, bufBVal1[i], bufBVal2[i], bufBVal3[i], bufBDist[i]);
            }
        }
        // The final publish reports the full count read.
        publishLongRunningOp(statusStmt, totalDone, totalPts, lrStatus);
        } finally {
        // Cursors, query statements and insert statements are closed whether the diff succeeds or
        // throws; statusStmt is still null if the failure came before it was prepared.
        if (diffPtRsA != null) {
            diffPtRsA.close();
        }
        diffPtStmtA_qry.close();
        if (diffPtRsB != null) {
            diffPtRsB.close();
        }
        diffPtStmtB_qry.close();
        diffPtStmtA.close();
        diffPtStmtB.close();
        if (statusStmt != null) {
            statusStmt.close();
        }
        }
    }

    /**
     * A rindex of -1 asks set_session_longops for a new row, and slno starts at 0.
     */
    private static long[] prepareStatus(OracleConnection c) {
        return new long[]{-1l, 0l};
    }

    /**
     * The positional binds follow the named placeholders: 1 rindex, 2 slno, 3 sofar, 4 totalwork,
     * 5 target_desc. rindex and slno are also registered as outputs because the procedure hands
     * them back; target_desc is set here once for every later call.
     */
    private static OracleCallableStatement prepareLongOpPublishingCall(OracleConnection c, String tdesc) {
        try {
            OracleCallableStatement stmt = (OracleCallableStatement) c.prepareCall(
                "call DBMS_APPLICATION_INFO.set_session_longops(\n" +
                "  rindex      => :l_rindex,\n" +
                "  slno        => :l_slno,\n" +
                "  op_name     => 'PC_DIFF',\n" +
                "  target      => 0,\n" +
                "  context     => 0,\n" +
                "  sofar       => :l_sofar,\n" +
                "  totalwork   => :l_totalwork,\n" +
                "  target_desc => :target_desc,\n" +
                "  units       => 'rows')");
            stmt.registerOutParameter(1, java.sql.Types.INTEGER);
            stmt.registerOutParameter(2, java.sql.Types.INTEGER);
            stmt.setString(5, tdesc);
            return stmt;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the current progress, then copies the returned rindex and slno into lrStatus for the
     * next call. Any SQLException is rethrown as a RuntimeException.
     */
    private static void publishLongRunningOp(OracleCallableStatement stmt, long doneNow, long totalWork, long[] lrStatus) {
        try {
            stmt.setLong(1, lrStatus[0]);
            stmt.setLong(2, lrStatus[1]);
            stmt.setLong(3, doneNow);
            stmt.setLong(4, totalWork);
            System.out.print("qwerty publish ["+lrStatus[0]+", "+lrStatus[1]+"] work done "+doneNow+" total "+totalWork+"... ");
            stmt.execute();
            lrStatus[0] = stmt.getLong(1);
            lrStatus[1] = stmt.getLong(2);
            System.out.println("["+lrStatus[0]+", "+lrStatus[1]+"]");

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
