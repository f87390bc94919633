package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import oracle.dbtools.db.SQLPLUSCmdFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * AWR (022, with 099's grammar and actions): registered by 022's services file, parsed on the
 * command parser's grammar (each form's rule hands its node to the action's constructor), it
 * needs a connection and checks the user's AWR privileges (AwrCommandQueries.xml) before it runs.
 */
class AwrTest {

    @Test
    void awrParsesItsFormsAndChecksPrivileges() {
        String in = "awr list snapshots\nconnect scott/tiger@jdbc:emulator\nawr create snapshot lite\n"
                + "awr create text 1 2\nawr drop\nshow extensions\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Error: AWR command requires a connection"), text);
        // the emulator has no DBMS_WORKLOAD_REPOSITORY: the privilege checks fail
        assertTrue(text.contains("You do not have the privileges to read the AWR snapshots\nNo snapshot was created"), text);
        assertTrue(text.contains("You do not have the privileges to run the AWR package"), text);
        assertTrue(text.contains("unexpected \"drop\" at 4, expected <create_snapshot>|<create_report>|<list_snapshots>"), text);
        assertTrue(text.matches("(?s).*\nAWR +1.0 +Creates and retrieves AWR reports.*"), text);
    }

    /**
     * The snapshot list is printed by SQLPLUSCmdFormatter, which reads the query's select columns
     * through SqlRecognizer (its recognizer program).
     */
    @Test
    void formatterPrintsTheRowsOfTheSnapshotQuery() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:emulator", "scott", "tiger")) {
            conn.createStatement().execute("create table awr_snaps (snap_id int, begin_interval_time varchar(20))");
            conn.createStatement().execute("insert into awr_snaps values (7, '2026-01-01 10:00')");
            oracle.dbtools.db.ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.setBaseConnection(conn);
            ctx.setCurrentConnection(conn);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ctx.setOutputStreamWrapper(new java.io.BufferedOutputStream(out));
            String sql = "select snap_id, begin_interval_time from awr_snaps order by snap_id";
            // the emulator's forward-only rows can't tell whether they are before the first
            ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
            new SQLPLUSCmdFormatter(ctx).formatResults(ctx.getOutputStream(), rs, sql);
            ctx.getOutputStream().flush();
            String text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.matches("(?s)\\s*SNAP_ID BEGIN_INTERVAL_TIME.*\n +7 2026-01-01 10:00.*"), text);
            // no rows: the formatter's message (its key was missing from the bundle)
            out.reset();
            rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("select snap_id from awr_snaps where snap_id < 0");
            new SQLPLUSCmdFormatter(ctx).formatResults(ctx.getOutputStream(), rs, sql);
            ctx.getOutputStream().flush();
            assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("no rows selected"), out.toString(StandardCharsets.UTF_8));
        }
    }
}
