/*
 * Checks the trace parser end to end: each test writes trace lines to a temporary file, parses it
 * with Parser.parseFile and reads the resulting TraceFile and its SqlCursor objects. The
 * assertions pin how executions are timed and merged, how cursors are ordered and nested by parse
 * time and depth, and how waits in both line layouts keep their parameters. They also pin what
 * TemplateBasedPrinter.printCursor writes for one cursor. The shared TRACE array serves both the
 * statistics test and the row-source header test.
 */
package area.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.sqltrace.parser.Parser;
import oracle.dbtools.raptor.sqltrace.parser.SqlCursor;
import oracle.dbtools.raptor.sqltrace.parser.TraceFile;
import oracle.dbtools.raptor.sqltrace.printers.TemplateBasedPrinter;

/** Job 1: a trace file parsed by Parser.parseFile, and the rules the parser and printers rest on. */
class TraceFileParserTest {

    /**
     * JUnit injects a fresh directory for each test method, so the fixed name t.trc in parse never
     * meets another test's file.
     */
    @TempDir
    Path dir;

    /**
     * Writes the lines in UTF-8, one per line, and hands the parser the file rather than the text,
     * so the parser's file reading is exercised too.
     */
    private TraceFile parse(String... lines) throws IOException {
        Path f = dir.resolve("t.trc");
        Files.write(f, List.of(lines), StandardCharsets.UTF_8);
        return Parser.parseFile(f.toFile());
    }

    /** Cursor #1 runs three times, cursor #2 four times over two PARSING sections (merged). */
    private static final String[] TRACE = {
        "PARSING IN CURSOR #1 len=17 dep=0 uid=5 oct=3 lid=5 tim=900 hv=111 ad='a1'",
        "select * from emp",
        "END OF STMT",
        "PARSE #1:c=0,e=10,p=0,cr=0,cu=0,mis=1,r=0,dep=0,og=1,tim=900",
        "EXEC #1:c=0,e=5,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,plh=42,tim=1000",
        "WAIT #1: nam='SQL*Net message to client' ela= 2 p1=1 p2=1 p3=0",
        "FETCH #1:c=0,e=20,p=0,cr=3,cu=0,mis=0,r=2,dep=0,og=1,tim=1010",
        "EXEC #1:c=0,e=10,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=2000",
        "FETCH #1:c=0,e=50,p=0,cr=3,cu=0,mis=0,r=2,dep=0,og=1,tim=2050",
        "EXEC #1:c=0,e=10,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=3000",
        "FETCH #1:c=0,e=5,p=0,cr=3,cu=0,mis=0,r=2,dep=0,og=1,tim=3005",
        "=====================",
        "PARSING IN CURSOR #2 len=17 dep=0 uid=5 oct=3 lid=5 tim=5000 hv=222 ad='b2'",
        "select * from dept",
        "END OF STMT",
        "EXEC #2:c=0,e=1,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=5000",
        "EXEC #2:c=0,e=9,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=5100",
        "=====================",
        "PARSING IN CURSOR #3 len=17 dep=0 uid=5 oct=3 lid=5 tim=6000 hv=222 ad='b2'",
        "select * from dept",
        "END OF STMT",
        "EXEC #3:c=0,e=5,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=6000",
        "EXEC #3:c=0,e=2,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=6100",
        "=====================",
        "EXEC #9:c=0,e=7,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=7000",
    };

    @Test
    void parseFileGivesEachCursorsExecuteCountAndTimes() throws IOException {
        TraceFile tf = parse(TRACE);
        // #9 has no PARSING line and so no hash: dropped; #3 is #2 again (same hv and ad): merged.
        assertEquals(2, tf.getCursors().size());
        SqlCursor c1 = tf.getCursors().get(0);
        assertEquals(1, c1.getCursorNumber());
        // Three EXEC lines give three executions; the PARSE line adds none.
        assertEquals(3, c1.getExecuteCount());
        // Execution time runs from the EXEC's tim to the end (tim + e) of its last FETCH.
        assertEquals(10, c1.getMinTime());
        assertEquals(100, c1.getMaxTime());
        assertEquals(140, c1.getTotalTime());
        assertEquals(140 / 3.0, c1.getMean(), 1e-9);
        assertEquals(30, c1.getMedian());
        // getTimes comes back sorted ascending, not in run order (10 ran last).
        assertArrayEquals(new double[] {10, 30, 100}, c1.getTimes());

        SqlCursor c2 = tf.getCursors().get(1);
        // The four runs are #2's two EXECs plus #3's two; with no FETCH after them, each time is
        // the EXEC's own e: 1, 9, 5, 2.
        assertEquals(4, c2.getExecuteCount());
        // With an even count the upper middle value is taken.
        assertEquals(5, c2.getMedian());
        assertArrayEquals(new double[] {1, 2, 5, 9}, c2.getTimes());
        assertEquals(17, c2.getTotalTime());
        assertEquals(1, c2.getMinTime());
        assertEquals(9, c2.getMaxTime());
    }

    @Test
    void aMissingTraceFileGivesNoCursors() {
        // A file that does not exist yields a TraceFile with an empty cursor list rather than an
        // exception.
        assertEquals(0, Parser.parseFile(dir.resolve("missing.trc").toFile()).getCursors().size());
    }

    @Test
    void aCursorThatNeverRanHasNoTimes() throws IOException {
        SqlCursor c = parse(
            "PARSING IN CURSOR #1 len=17 dep=0 uid=5 oct=3 lid=5 tim=900 hv=111 ad='a1'",
            "select * from emp",
            "END OF STMT",
            "PARSE #1:c=0,e=10,p=0,cr=0,cu=0,mis=1,r=0,dep=0,og=1,tim=900").getCursors().get(0);
        // With a PARSE but no EXEC, the count is 0 and the minimum time falls back to 0.
        assertEquals(0, c.getExecuteCount());
        assertEquals(0, c.getMinTime());
    }

    @Test
    void cursorsAreSortedByParseTimeAndNestedByDepth() throws IOException {
        TraceFile tf = parse(
            "PARSING IN CURSOR #4 len=8 dep=0 uid=5 oct=47 lid=5 tim=300 hv=444 ad='d4'",
            "begin p; end;",
            "END OF STMT",
            "PARSING IN CURSOR #5 len=8 dep=1 uid=5 oct=3 lid=5 tim=200 hv=555 ad='e5'",
            "select 1 from dual",
            "END OF STMT",
            "PARSING IN CURSOR #6 len=8 dep=2 uid=5 oct=3 lid=5 tim=100 hv=666 ad='f6'",
            "select 2 from dual",
            "END OF STMT",
            "PARSING IN CURSOR #7 len=8 dep=1 uid=5 oct=3 lid=5 tim=400 hv=777 ad='a7'",
            "select 3 from dual",
            "END OF STMT");
        // Cursor numbers are doubles, hence mapToDouble here and the 5.0, 7.0 list below.
        double[] order = tf.getCursors().stream().mapToDouble(SqlCursor::getCursorNumber).toArray();
        // The parse times 100, 200, 300 and 400 belong to #6, #5, #4 and #7, so the list follows
        // tim, not the order of the PARSING lines.
        assertArrayEquals(new double[] {6, 5, 4, 7}, order);
        // #4 is the only dep=0 cursor in this input.
        SqlCursor top = tf.getNonRecursiveCursors().get(0);
        assertEquals(4, top.getCursorNumber());
        // #7 (dep 1) closes #6's level and hangs under #4, beside #5.
        assertEquals(List.of(5.0, 7.0),
            top.getRecursiveCursors().stream().map(SqlCursor::getCursorNumber).toList());
        // #6 at dep 2 follows #5 at dep 1, so it nests under #5.
        assertEquals(6, top.getRecursiveCursors().get(0).getRecursiveCursors().get(0).getCursorNumber());
        // A cursor with no children gives null, not an empty list.
        assertNull(top.getRecursiveCursors().get(1).getRecursiveCursors());
        // Every cursor with dep above 0 (#5, #6, #7) is counted here, whatever its level.
        assertEquals(3, tf.getRecursiveCursors().size());
    }

    @Test
    void reportShowsBindsCallRowsRowSourceAndWaits() throws IOException {
        TraceFile tf = parse(
            "PARSING IN CURSOR #1 len=30 dep=0 uid=5 oct=3 lid=5 tim=900 hv=111 ad='a1'",
            "select * from emp where id = :1",
            "END OF STMT",
            "PARSE #1:c=1000,e=2000,p=0,cr=0,cu=0,mis=1,r=0,dep=0,og=1,tim=900",
            "BINDS #1:",
            " Bind#0",
            "  oacdty=02 mxl=22(22) mxlc=00 mal=00 scl=00 pre=00",
            "  value=7839",
            "EXEC #1:c=0,e=5,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=1000",
            "WAIT #1: nam='db file sequential read' ela= 1500 p1=4 p2=130 p3=1",
            "WAIT #1: nam='db file sequential read' ela= 500 p1=4 p2=131 p3=1",
            "FETCH #1:c=0,e=20,p=2,cr=3,cu=0,mis=0,r=1,dep=0,og=1,tim=1010",
            "STAT #1 id=1 cnt=1 pid=0 pos=1 obj=0 op='TABLE ACCESS BY INDEX ROWID EMP'",
            "STAT #1 id=2 cnt=1 pid=1 pos=1 obj=0 op='INDEX UNIQUE SCAN PK_EMP'");
        SqlCursor c = tf.getCursors().get(0);
        // og=1 on the PARSE line comes out as the goal name ALL_ROWS.
        assertEquals("ALL_ROWS", c.getOptimizerGoal());
        // Events keep trace order and the BINDS block is not one of them: the PARSE is 0, the EXEC
        // 1 and the first WAIT 2, whose first parameter is named file#.
        assertEquals("file#", ((oracle.dbtools.raptor.sqltrace.parser.EventWait) c.getEvents().get(2)).getP1Name());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new TemplateBasedPrinter().printCursor(new PrintStream(bytes, true, StandardCharsets.UTF_8), c);
        String report = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(report.contains("Bind#0=7839"), report);
        // Worked: one PARSE call with c=1000 and e=2000 prints cpu 0.001 and elapsed 0.002, the
        // raw values divided by a million, and the last four columns print 0.
        assertTrue(report.contains(String.format("%-10s%5.0f%10.2f%10.2f%10.0f%10.0f%10.0f%10.0f",
            "Parse", 1.0, 0.001, 0.002, 0.0, 0.0, 0.0, 0.0)), report);
        assertTrue(report.contains("Misses in library cache during parse: 1"), report);
        assertTrue(report.contains("Optimizer mode: ALL_ROWS"), report);
        // Each STAT row prints its cnt at width 7 and then its op text; the row with pid=1 gets
        // one more leading blank, placing it under id 1.
        assertTrue(report.contains("      1  TABLE ACCESS BY INDEX ROWID EMP"), report);
        assertTrue(report.contains("      1   INDEX UNIQUE SCAN PK_EMP"), report);
        // The two waits share one row with count 2; their ela total of 1500+500=2000 and maximum
        // of 1500, scaled like the PARSE times, both round to 0.00.
        assertTrue(report.contains(String.format("%-38s%11d%12.2f%12.2f", "db file sequential read", 2, 0.0, 0.0)), report);
    }

    @Test
    void rowSourceHeaderLinesUpWithItsRows() throws IOException {
        // TRACE has no STAT lines, yet the header is still expected at the start of a line.
        SqlCursor c = parse(TRACE).getCursors().get(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new TemplateBasedPrinter().printCursor(new PrintStream(bytes, true, StandardCharsets.UTF_8), c);
        // Rows right-aligned over "%7.0f  %s": the header keeps its leading blanks.
        assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("\n   Rows  Row Source Operation"));
    }

    @Test
    void aWaitOnNoObjectKeepsItsParameters() throws IOException {
        // The newer layout names its parameters with blanks and symbols (driver id, #bytes), adds
        // obj#=-1 and tim, and ends in a carriage return; p1 must still come from the driver id
        // value.
        SqlCursor c = parse(
            "PARSING IN CURSOR #1 len=17 dep=0 uid=5 oct=3 lid=5 tim=900 hv=111 ad='a1'",
            "select * from emp",
            "END OF STMT",
            "EXEC #1:c=0,e=5,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=1000",
            "WAIT #1: nam='SQL*Net message to client' ela= 3 driver id=1413697536 #bytes=1 p3=0 obj#=-1 tim=1010\r")
            .getCursors().get(0);
        oracle.dbtools.raptor.sqltrace.parser.EventWait w =
            (oracle.dbtools.raptor.sqltrace.parser.EventWait) c.getEvents().get(1);
        assertEquals(1413697536, w.getP1());
    }

    @Test
    void anOlderLayoutWaitWithAHyphenInItsNameKeepsItsParameters() throws IOException {
        // The hyphen inside the quoted event name must not split the line: all three p values
        // after it are still parsed, checked here on the last one.
        SqlCursor c = parse(
            "PARSING IN CURSOR #1 len=17 dep=0 uid=5 oct=3 lid=5 tim=900 hv=111 ad='a1'",
            "select * from emp",
            "END OF STMT",
            "EXEC #1:c=0,e=5,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=1,tim=1000",
            "WAIT #1: nam='enq: TX - row lock contention' ela= 3 p1=1415053318 p2=65545 p3=917")
            .getCursors().get(0);
        oracle.dbtools.raptor.sqltrace.parser.EventWait w =
            (oracle.dbtools.raptor.sqltrace.parser.EventWait) c.getEvents().get(1);
        assertEquals(917, w.getP3());
    }
}
