/*
 * Runs the spatial command-line tools and some of their helpers on input the tests create. The
 * input is sample data built into a tool, LAS, shapefile and DBF files written byte by byte into
 * the JUnit temporary directory, or database rows scripted through FakeOracleDb. runMain swaps
 * System.out for a buffer around a main call and returns what was printed, so output can be
 * compared exactly. Tests that need a database register a FakeOracleDb for the URL the tool opens,
 * read back the recorded SQL, bound parameters and commits, and deregister it in finally.
 * writeParcels and header build the shapefile set shared by the loader and DBF reader tests.
 */
package area.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Struct;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.ClipFlatPcIntoTxt;
import oracle.spatial.util.ClipPcFlatCells;
import oracle.spatial.util.DBFReaderJGeom;
import oracle.spatial.util.Las2SqlLdrIndep;
import oracle.spatial.util.MergeLaszFilesIntoPc;
import oracle.spatial.util.PcBlockSortByLrs;
import oracle.spatial.util.PcDiff;
import oracle.spatial.util.SampleShapefileToJGeomFeature;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Job 2: the spatial command-line tools run from their main() on input made here; those that need
 * a database reach it through the JDBC URL they are given (FakeOracleDb).
 */
class SpatialToolsTest {

    /**
     * JUnit gives each test a fresh folder, so files such as points.las and parcels.* never carry
     * over from one test to the next.
     */
    @TempDir
    Path dir;

    /**
     * System.out is restored in finally even if main throws. The buffer is written as UTF-8 with
     * autoflush and decoded the same way.
     */
    private static String runMain(ThrowingRunnable main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Works like Runnable but may throw checked exceptions, which the main methods declare.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    // --- ClipPcFlatCells -------------------------------------------------------------------------

    @Test
    void clipPcFlatCellsMainMergesTheSampleCellsWithoutLosingArea() throws Exception {
        // With no arguments, the tool merges its built-in sample and prints one box per line as
        // minX, minY, maxX, maxY.
        String out = runMain(() -> ClipPcFlatCells.main(new String[0]));
        double area = 0;
        int boxes = 0;
        for (String line : out.trim().split("\\R")) {
            String[] v = line.split(",\\s*");
            // Each line's box adds (v[2]-v[0]) * (v[3]-v[1]) to the total; for example, 0, 0, 2, 2
            // adds 4.
            area += (Double.parseDouble(v[2]) - Double.parseDouble(v[0])) * (Double.parseDouble(v[3]) - Double.parseDouble(v[1]));
            boxes++;
        }
        // The sample is 4 cells of 2x2 and 40 unit cells: area 56, merged into far fewer boxes.
        assertEquals(56.0, area, 1e-9);
        // 44 input cells ending up as fewer than 20 boxes shows that merging took place.
        assertTrue(boxes < 20, out);
    }

    @Test
    void mergeCellsJoinsBoxesSharingAWholeEdgeAcrossPasses() {
        // The input is flat, four values per box in the order minX, minY, maxX, maxY.
        BigDecimal[] cells = bd(0, 0, 1, 1, 1, 0, 2, 1, 0, 1, 2, 2, 5, 5, 6, 6, 9);
        Double[] merged = ClipPcFlatCells.mergeCells(cells);
        // (0,0,1,1)+(1,0,2,1) side by side, then with (0,1,2,2) on top; (5,5,6,6) stays; the
        // trailing 9 is no whole box and is dropped.
        assertArrayEquals(new Double[] {0.0, 0.0, 2.0, 2.0, 5.0, 5.0, 6.0, 6.0}, merged);
        // Boxes touching at a corner or along part of an edge stay apart.
        assertEquals(8, ClipPcFlatCells.mergeCells(bd(0, 0, 1, 1, 1, 1, 2, 2)).length);
        // The first pair meets only at the corner (1,1). In the second pair, (0,0,1,2) and
        // (1,0,2,1) share only half of the edge x=1. Both pairs stay unmerged, so 8 values remain.
        assertEquals(8, ClipPcFlatCells.mergeCells(bd(0, 0, 1, 2, 1, 0, 2, 1)).length);
    }

    private static BigDecimal[] bd(double... v) {
        BigDecimal[] b = new BigDecimal[v.length];
        for (int i = 0; i < v.length; i++) {
            // valueOf uses the double's shortest decimal text, so 0.1 stays 0.1 rather than its
            // full binary expansion.
            b[i] = BigDecimal.valueOf(v[i]);
        }
        return b;
    }

    // --- ClipFlatPcIntoTxt -----------------------------------------------------------------------

    @Test
    void clipFlatPcIntoTxtQueriesTheBoxAndPrintsThePoints() throws Exception {
        // The URL given to the tool must start with this prefix for the registered driver to take
        // it.
        FakeOracleDb db = FakeOracleDb.register("jdbc:fakeoracle:clip");
        try {
            // Every query gets these two rows of x, y, z.
            db.rows = sql -> List.of(new Object[] {1.5, 20.25, 3.0}, new Object[] {99.0, 150.0, -2.125});
            String out = runMain(() -> ClipFlatPcIntoTxt.main(
                new String[] {"jdbc:fakeoracle:clip", "pc points", "0", "10", "100", "200"}));
            FakeOracleDb.Execution q = db.executions.get(0);
            // The table name appears in the query in double quotes, with its space kept.
            assertTrue(q.sql().contains("from\n  \"pc points\"\nwhere"), q.sql());
            // val_d1 between args[2] and args[4], val_d2 between args[3] and args[5]
            assertEquals(List.of(0.0, 100.0, 10.0, 200.0), new ArrayList<>(q.params().values()));
            // Each point is printed as three right-aligned fields, 18 wide with three decimals,
            // one line per row.
            assertEquals(String.format("%18.3f %18.3f %18.3f\n%18.3f %18.3f %18.3f\n", 1.5, 20.25, 3.0, 99.0, 150.0, -2.125), out);
        } finally {
            db.deregister();
        }
    }

    // --- MergeLaszFilesIntoPc --------------------------------------------------------------------

    @Test
    void mergeLaszFilesIntoPcCreatesTheTablesAndMergesThem() throws Exception {
        FakeOracleDb db = FakeOracleDb.register("jdbc:fakeoracle:merge");
        try {
            // The arguments are the URL, two table names, the four values that appear inside
            // get_pc, three names of which EXE_DIR holds the preprocessor, and then the LAZ files.
            String out = runMain(() -> MergeLaszFilesIntoPc.main(new String[] {"jdbc:fakeoracle:merge", "LAS_EXT", "LAS_FINAL",
                "PCS", "PC", "ID", "1", "LAS_DIR", "EXE_DIR", "LOG_DIR", "a.laz", "it's.laz"}));
            // Nothing is printed when the run succeeds.
            assertEquals("", out);
            // Three statements are expected: creating the external table, a statement with the
            // four get_pc values written inline, and one with those values and LAS_FINAL bound as
            // parameters.
            assertEquals(3, db.executions.size());
            String ext = db.executions.get(0).sql();
            assertTrue(ext.startsWith("create table LAS_EXT("), ext);
            assertTrue(ext.contains("preprocessor EXE_DIR:'preprocessor.sh'"), ext);
            // Each file name is quoted in the location list, and a quote inside a name is doubled,
            // so it's.laz becomes 'it''s.laz'.
            assertTrue(ext.contains("location (\n  'a.laz',\n  'it''s.laz'))"), ext);
            assertTrue(db.executions.get(1).sql().contains("sdo_pc_pkg.get_pc(\n         'PCS',\n         'PC',\n         'ID',\n         '1')"));
            assertEquals(List.of("PCS", "PC", "ID", "1", "LAS_FINAL"), new ArrayList<>(db.executions.get(2).params().values()));
        } finally {
            db.deregister();
        }
    }

    @Test
    void mergeLaszFilesIntoPcHelpPrintsTheUsageAndStops() throws Exception {
        String out = runMain(() -> MergeLaszFilesIntoPc.main(new String[] {"-help"}));
        // With -help the tool prints a usage text that starts with Use: and names LAS_FILE_NAMEn
        // for the trailing file arguments.
        assertTrue(out.startsWith("Use:\n") && out.contains("LAS_FILE_NAMEn"), out);
    }

    // --- Las2SqlLdrIndep -------------------------------------------------------------------------

    @Test
    void las2SqlLdrIndepWritesBlocksOfPointsInHilbertOrder() throws Exception {
        // Five raw points, each {X, Y, Z}. With scale 0.01 and offset 100, the first becomes
        // (103.0, 100.4, 100.07).
        int[][] raw = {{300, 40, 7}, {0, 0, 1}, {301, 41, 8}, {5, 900, 2}, {2, 1, 3}};
        Path las = writeLas(raw, 0.01, 100.0);
        FakeOracleDb db = FakeOracleDb.register("jdbc:fakeoracle:las");
        try {
            AtomicInteger seq = new AtomicInteger(40);
            // Each NEXTVAL query returns the next number from 41 up, so the blocks get ids 41, 42
            // and 43 in order. Other queries get no rows.
            db.rows = sql -> sql.contains("NEXTVAL") ? List.<Object[]>of(new Object[] {seq.incrementAndGet()}) : List.of();
            // The 2 matches the block sizes checked below, where five points make blocks of 2, 2
            // and 1.
            String out = runMain(() -> Las2SqlLdrIndep.main(new String[] {"7", "PC_BLK", "BLK_SEQ", las.toString(), "2",
                "jdbc:fakeoracle:las", "u", "p", "100", "1"}));
            assertTrue(out.startsWith("Connecting to jdbc:fakeoracle:las..."), out);

            List<FakeOracleDb.Execution> inserts = db.executions.stream().filter(e -> e.sql().contains("insert into")).toList();
            assertEquals(3, inserts.size());
            // Three blocks make three commits, and there is one more commit besides.
            assertEquals(3, db.commits - 1);
            List<double[]> points = new ArrayList<>();
            for (int b = 0; b < inserts.size(); b++) {
                var p = inserts.get(b).params();
                // Parameter 1 is the 7 given as the first argument, and parameter 2 is the block
                // id taken from the sequence.
                assertEquals(7, p.get(1));
                assertEquals(41 + b, p.get(2));
                int n = (Integer) p.get(7);
                // Parameter 7 is the point count: 2, then 2, then 1 for the fifth point.
                assertEquals(b < 2 ? 2 : 1, n);
                // Parameter 9 is the points blob, 32 bytes per point: x, y and z as doubles, then
                // the block id and the 1-based point number as ints. They are read in the
                // ByteBuffer's default big-endian order.
                ByteBuffer blob = ByteBuffer.wrap((byte[]) p.get(9));
                assertEquals(32 * n, blob.remaining());
                double minX = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (int i = 0; i < n; i++) {
                    double[] pt = {blob.getDouble(), blob.getDouble(), blob.getDouble()};
                    assertEquals(41 + b, blob.getInt());
                    assertEquals(i + 1, blob.getInt());
                    points.add(pt);
                    minX = Math.min(minX, pt[0]);
                    maxY = Math.max(maxY, pt[1]);
                }
                // Parameters 3 and 6 must equal the smallest x and the largest y among the block's
                // points.
                assertEquals(minX, (Double) p.get(3), 1e-9);
                assertEquals(maxY, (Double) p.get(6), 1e-9);
            }
            // every point once, scaled and offset, in ascending Hilbert order of its grid cell
            assertEquals(raw.length, points.size());
            long prev = -1;
            for (double[] pt : points) {
                // Undoing the scale and offset gives back the raw grid value: (103.0 - 100) / 0.01
                // rounds to 300. Rounding absorbs floating-point error.
                long x = Math.round((pt[0] - 100.0) / 0.01), y = Math.round((pt[1] - 100.0) / 0.01);
                // The Hilbert index on a grid of side 2^31 must never fall from one point to the
                // next, across block boundaries too.
                long h = PcBlockSortByLrs.BlockedPoint.hilbert_xy2d(1L << 31, x, y);
                assertTrue(h >= prev);
                prev = h;
            }
        } finally {
            db.deregister();
        }
    }

    /** A LAS 1.2 file of point format 0 with the given raw X, Y, Z, one scale and offset for all. */
    private Path writeLas(int[][] raw, double scale, double offset) throws IOException {
        // The header is 227 bytes and each format-0 record 20 bytes, all little-endian. Fields are
        // written at absolute offsets, so any byte not written stays zero.
        ByteBuffer b = ByteBuffer.allocate(227 + 20 * raw.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("LASF".getBytes(StandardCharsets.US_ASCII));
        b.put(24, (byte) 1).put(25, (byte) 2);
        // The header size and the start of the point data are both 227, followed by the 20-byte
        // record length and the point count.
        b.putShort(94, (short) 227).putInt(96, 227).putShort(105, (short) 20).putInt(107, raw.length);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        for (int[] p : raw) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
        }
        b.putDouble(131, scale).putDouble(139, scale).putDouble(147, scale);
        b.putDouble(155, offset).putDouble(163, offset).putDouble(171, offset);
        // Only the minimum X and Y bounds are filled, from the smallest raw values: 0 * 0.01 + 100
        // = 100.0 for both here. The other bounds stay 0.
        b.putDouble(187, minX * scale + offset).putDouble(203, minY * scale + offset);
        for (int i = 0; i < raw.length; i++) {
            // Record i starts at byte 227 + 20 i and holds raw X, Y and Z as ints; the remaining 8
            // of its 20 bytes stay zero.
            b.putInt(227 + 20 * i, raw[i][0]).putInt(231 + 20 * i, raw[i][1]).putInt(235 + 20 * i, raw[i][2]);
        }
        Path f = dir.resolve("points.las");
        Files.write(f, b.array());
        return f;
    }

    // --- PcDiff ----------------------------------------------------------------------------------

    /**
     * Once B had run out while A's point lay ahead of B's last, the merge looped forever; and the
     * unmatched points still in the rings at the end were never written.
     */
    @Test
    void pcDiffEndsAndWritesThePointsWithoutPartner() throws Exception {
        FakeOracleDb db = FakeOracleDb.register("jdbc:fakeoracle:pcdiff");
        try {
            // The dbms_assert queries are answered with these four names, one per query, in this
            // order.
            Iterator<String> names = List.of("OUT_A", "OUT_B", "PC_A", "PC_B").iterator();
            // Count queries answer 3. PC_A queries give one point, (5, 5, 5) with id 5, and the
            // other point queries give ids 1 and 2.
            db.rows = sql -> sql.contains("dbms_assert") ? List.<Object[]>of(new Object[] {names.next()})
                : sql.contains("count(*)") ? List.<Object[]>of(new Object[] {3L})
                : sql.contains("PC_A") ? List.<Object[]>of(new Object[] {5.0, 5.0, 5.0, 5L})
                : List.<Object[]>of(new Object[] {1.0, 1.0, 1.0, 1L}, new Object[] {2.0, 2.0, 2.0, 2L});
            Connection c = DriverManager.getConnection("jdbc:fakeoracle:pcdiff");
            // Both clouds are the same STRUCT on a connection from the registered driver. What
            // sets them apart is the rows that the PC_A and PC_B queries return.
            STRUCT pc = new STRUCT(new StructDescriptor("SDO_PC", c), c, null);
            // assertTimeoutPreemptively runs the call on another thread and fails after 10
            // seconds, so a call that never returns fails the test instead of blocking the run.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> PcDiff.generatePcDiff(pc, pc, 1, 2, "Flat", "Flat",
                "PC_A", "PC_B", "OUT_A", "OUT_B", 0.1, 4));
            // Parameter 4 of each insert is the point id: A's point 5 goes to OUT_A, and B's
            // points 1 and 2 go to OUT_B, since no point of one cloud matches a point of the
            // other.
            assertEquals(List.of(5L), db.executions.stream().filter(e -> e.sql().startsWith("insert into OUT_A"))
                .map(e -> e.params().get(4)).toList());
            assertEquals(List.of(1L, 2L), db.executions.stream().filter(e -> e.sql().startsWith("insert into OUT_B"))
                .map(e -> e.params().get(4)).toList());
        } finally {
            db.deregister();
        }
    }

    // --- SampleShapefileToJGeomFeature ------------------------------------------------------------

    @Test
    void sampleShapefileToJGeomFeatureLoadsTheFeaturesIntoATable() throws Exception {
        String base = writeParcels();
        // Registering for the thin URL prefix makes the connection the tool builds reach this
        // driver.
        FakeOracleDb db = FakeOracleDb.register("jdbc:oracle:thin:");
        try {
            String out = runMain(() -> SampleShapefileToJGeomFeature.main(new String[] {"-h", "dbhost", "-p", "1521", "-s", "orcl",
                "-u", "scott", "-d", "tiger", "-t", "PARCELS", "-f", base, "-i", "ID", "-n", "10", "-v", "1"}));
            // The URL is built from -h, -p and -s, and the space after the @ is kept as the tool
            // writes it.
            assertEquals(List.of("jdbc:oracle:thin:@ dbhost:1521:orcl"), db.urls);
            assertTrue(out.contains("Features converted: 1"), out);
            // The -i id column comes first, then the DBF fields with their C lengths and N
            // precision and scale, then the geometry column.
            assertEquals("CREATE TABLE PARCELS (ID NUMBER, NAME VARCHAR2(10), POP NUMBER(8), AREA NUMBER(10, 2), geometry MDSYS.SDO_GEOMETRY)",
                db.executions.get(0).sql());
            FakeOracleDb.Execution meta = db.executions.get(2);
            // The extents 0 to 10 match the x and y bounds that header writes into the shapefile.
            assertTrue(meta.sql().contains("MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X', 0.0, 10.0, 0.05), "
                + "MDSYS.SDO_DIM_ELEMENT('Y', 0.0, 10.0, 0.05))"), meta.sql());
            // The metadata insert binds the table name and the geometry column name in upper case.
            assertEquals("PARCELS", meta.params().get(1));
            assertEquals("GEOMETRY", meta.params().get(2));

            // the second DBF record is deleted, so one row: id, the fields, the polygon
            FakeOracleDb.Execution row = db.executions.get(3);
            // Only one row insert follows the three earlier statements, because the deleted DBF
            // record yields no row.
            assertEquals(4, db.executions.size());
            assertTrue(row.sql().endsWith("MDSYS.SDO_MIGRATE.TO_CURRENT(?, MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X', 0.0, 10.0, 0.000000005), "
                + "MDSYS.SDO_DIM_ELEMENT('Y', 0.0, 10.0, 0.000000005))))"), row.sql());
            // The id bound is 10, the value given with -n.
            assertEquals(10, row.params().get(1));
            assertEquals("Alpha", row.params().get(2));
            // DBF numbers are bound as BigDecimal and compared by value, so 1200 and 3.25 match
            // whatever their scale.
            assertEquals(0, new BigDecimal("1200").compareTo((BigDecimal) row.params().get(3)));
            assertEquals(0, new BigDecimal("3.25").compareTo((BigDecimal) row.params().get(4)));
            // The geometry is bound as a Struct made through the driver's createStruct, and loadJS
            // reads it back into a JGeometry.
            JGeometry g = JGeometry.loadJS((Struct) row.params().get(5));
            // getType gives the geometry kind without the dimension; adding 2000 makes it 2003, a
            // two-dimensional polygon.
            assertEquals(2003, 2000 + g.getType());
            // outer ring (clockwise in the shapefile) turned counterclockwise, the hole clockwise
            assertArrayEquals(new int[] {1, 1003, 1, 11, 2003, 1}, g.getElemInfo());
            // The outer ring 0,0 0,10 10,10 10,0 comes back as 0,0 10,0 10,10 0,10, and the hole
            // 2,2 4,2 4,4 2,4 as 2,2 2,4 4,4 4,2. The 11 in elemInfo is the 1-based ordinate
            // position where the hole starts, just after the outer ring's ten values.
            assertArrayEquals(new double[] {0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2}, g.getOrdinatesArray(), 1e-12);
        } finally {
            db.deregister();
        }
    }

    @Test
    void sampleShapefileToJGeomFeatureLoadsAPointZWithoutMeasuresAsA3DPoint() throws Exception {
        String base = writeParcels();
        ByteBuffer shp = header(100 + 8 + 28);
        // Record 1 has 28 bytes of content, a shape type int followed by three doubles, which is
        // 14 in 16-bit words.
        shp.order(ByteOrder.BIG_ENDIAN).putInt(100, 1).putInt(104, 14);
        // The shape type becomes 11 both in the header and in the record, followed by x, y, z = 1,
        // 2, 3.
        shp.order(ByteOrder.LITTLE_ENDIAN).putInt(32, 11).putInt(108, 11).putDouble(112, 1).putDouble(120, 2).putDouble(128, 3);
        ByteBuffer shx = header(108);
        // The index entry gives offset 50 words, byte 100, where the record begins.
        shx.order(ByteOrder.BIG_ENDIAN).putInt(100, 50).putInt(104, 14);
        Files.write(Path.of(base + ".shp"), shp.array());
        Files.write(Path.of(base + ".shx"), shx.array());
        FakeOracleDb db = FakeOracleDb.register("jdbc:oracle:thin:");
        try {
            runMain(() -> SampleShapefileToJGeomFeature.main(new String[] {"-h", "dbhost", "-p", "1521", "-s", "orcl",
                "-u", "scott", "-d", "tiger", "-t", "POINTS", "-f", base}));
            // With Z present, the metadata gains a third dimension, Z, whose extent is 0 to 0.
            assertTrue(db.executions.get(2).sql().contains("MDSYS.SDO_DIM_ELEMENT('Z', 0.0, 0.0, 0.05))"), db.executions.get(2).sql());
            Struct g = (Struct) db.executions.get(3).params().lastEntry().getValue();
            // The first attribute of the geometry struct is its type, 3001, a three-dimensional
            // point.
            assertEquals(3001, ((Number) g.getAttributes()[0]).intValue());
        } finally {
            db.deregister();
        }
    }

    /** parcels.shp/.shx/.dbf: one square with a hole; the DBF's second record is deleted. */
    private String writeParcels() throws IOException {
        // Rings are given as x, y pairs. The outer square runs clockwise, going up the y axis
        // first, and the hole runs counterclockwise.
        double[][] rings = {{0, 0, 0, 10, 10, 10, 10, 0, 0, 0}, {2, 2, 4, 2, 4, 4, 2, 4, 2, 2}};
        // The record content is 44 bytes of type, box and counts, plus 4 bytes per part start and
        // 16 per point: 44 + 8 + 160 = 212.
        int content = 44 + 4 * 2 + 16 * 10;
        ByteBuffer rec = ByteBuffer.allocate(content).order(ByteOrder.LITTLE_ENDIAN);
        // Shape type 5, box 0,0 to 10,10, 2 parts, 10 points, and parts starting at points 0 and
        // 5.
        rec.putInt(5).putDouble(0).putDouble(0).putDouble(10).putDouble(10).putInt(2).putInt(10).putInt(0).putInt(5);
        for (double[] ring : rings) {
            for (double v : ring) {
                rec.putDouble(v);
            }
        }
        ByteBuffer shp = header(100 + 8 + content);
        // The big-endian record header holds record number 1 and the content length in 16-bit
        // words, 212 / 2 = 106.
        shp.order(ByteOrder.BIG_ENDIAN).putInt(100, 1).putInt(104, content / 2);
        shp.position(108);
        shp.put(rec.array());
        ByteBuffer shx = header(108);
        // The index entry gives offset 50 words, which is byte 100, just past the header, and the
        // same length.
        shx.order(ByteOrder.BIG_ENDIAN).putInt(100, 50).putInt(104, content / 2);
        Path base = dir.resolve("parcels");
        Files.write(Path.of(base + ".shp"), shp.array());
        Files.write(Path.of(base + ".shx"), shx.array());

        // Each field is given as name, type, length and decimal count. A record is 1 deletion flag
        // byte plus 10 + 8 + 10 = 29 bytes.
        String[][] fields = {{"NAME", "C", "10", "0"}, {"POP", "N", "8", "0"}, {"AREA", "N", "10", "2"}};
        // The size is the 32-byte header, 32 bytes per field descriptor, the 0x0D terminator, two
        // 29-byte records and the closing 0x1A.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 * 3 + 1 + 2 * 29 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 0 holds the version, 4 the record count of 2, 8 the header length of 129, and 10
        // the record length of 29.
        dbf.put(0, (byte) 3).putInt(4, 2).putShort(8, (short) (32 + 32 * 3 + 1)).putShort(10, (short) 29);
        for (int i = 0; i < fields.length; i++) {
            int at = 32 + 32 * i;
            byte[] name = fields[i][0].getBytes(StandardCharsets.US_ASCII);
            dbf.put(at, name, 0, name.length);
            dbf.put(at + 11, (byte) fields[i][1].charAt(0));
            dbf.put(at + 16, (byte) Integer.parseInt(fields[i][2])).put(at + 17, (byte) Integer.parseInt(fields[i][3]));
        }
        dbf.put(32 + 32 * 3, (byte) 0x0D);
        // A leading space marks a live record and an asterisk a deleted one, so Beta is the
        // deleted record.
        dbf.put(32 + 32 * 3 + 1, (" Alpha         1200      3.25" + "*Beta            17      1.00").getBytes(StandardCharsets.US_ASCII));
        dbf.put(dbf.capacity() - 1, (byte) 0x1A);
        Files.write(Path.of(base + ".dbf"), dbf.array());
        return base.toString();
    }

    /**
     * Builds a main shapefile header of the given byte length, with shape type 5 and x and y
     * bounds 0 to 10. The fields at 0 and 24 are big-endian, and 24 holds length / 2 because
     * lengths are counted in 16-bit words; the rest is little-endian. The buffer is returned in
     * little-endian order, so callers set the order before each group of puts.
     */
    private static ByteBuffer header(int length) {
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putInt(0, 9994).putInt(24, length / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
        b.putDouble(36, 0).putDouble(44, 0).putDouble(52, 10).putDouble(60, 10);
        return b;
    }

    @Test
    void dbfReaderTakesTheCharsetOfTheCpgFileAndHidesDeletedRecords() throws Exception {
        String base = writeParcels();
        // The .cpg file beside the DBF names its charset.
        Files.writeString(Path.of(base + ".cpg"), "UTF-8\n");
        try (DBFReaderJGeom dbf = new DBFReaderJGeom(base + ".dbf")) {
            assertEquals(StandardCharsets.UTF_8, dbf.getCharset());
            // numRecords counts the deleted record too, while getRecord(1) returns null for it.
            assertEquals(2, dbf.numRecords());
            // Field names come back in lower case.
            assertArrayEquals(new String[] {"name", "pop", "area"}, dbf.getFieldNames());
            // N with no decimals reads as an integer field
            assertArrayEquals(new byte[] {'C', 'I', 'N'}, dbf.getFieldTypes());
            // The field's padding is trimmed, so "      3.25" reads as 3.25.
            assertEquals("3.25", dbf.getFieldData(2, dbf.getRecord(0)));
            assertNull(dbf.getRecord(1));
        }
    }

    /**
     * A base name found no .cpg file, and records were read right after the descriptors although
     * the header declares more bytes (here a 263-byte backlink), giving garbled fields.
     */
    @Test
    void dbfReaderTakesTheCpgOfABaseNameAndTheDeclaredHeaderSize() throws Exception {
        String base = writeParcels();
        Files.writeString(Path.of(base + ".cpg"), "UTF-8\n");
        byte[] dbf = Files.readAllBytes(Path.of(base + ".dbf"));
        ByteBuffer longer = ByteBuffer.allocate(dbf.length + 263).order(ByteOrder.LITTLE_ENDIAN);
        // Inserts 263 zero bytes after the 129-byte header and raises the header length at byte 8
        // to 392. Records therefore start 263 bytes after the descriptors end.
        longer.put(dbf, 0, 129).position(129 + 263);
        longer.put(dbf, 129, dbf.length - 129).putShort(8, (short) (129 + 263));
        Files.write(Path.of(base + ".dbf"), longer.array());
        // The reader is opened by the base name without .dbf, and must find parcels.dbf and
        // parcels.cpg from it.
        try (DBFReaderJGeom reader = new DBFReaderJGeom(base)) {
            assertEquals(StandardCharsets.UTF_8, reader.getCharset());
            assertEquals(3, reader.numFields());
            assertEquals("Alpha", reader.getFieldData(0, reader.getRecord(0)));
            assertEquals("3.25", reader.getFieldData(2, reader.getRecord(0)));
        }
    }
}
