/*
 * Exercises SqlClCommandsRunner, built from a connection and a context, on the emulator driver;
 * each run takes one statement and returns what it printed as a string. The tests check the output
 * of DDL, DML, queries and a failing query. They also check that a run leaves the given context's
 * output property and stream untouched.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

/** SqlClCommandsRunner runs each command on its connection with a copy of the given context. */
class CommandsRunnerTest {

    @Test
    void runsStatementsOnTheConnectionWithACopiedContext() throws Exception {
        // the host sets the row limit, as the start SqlCli does
        ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        // The nanoTime suffix gives the table a name unlikely to exist already.
        String t = "r" + System.nanoTime();
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        try (Connection conn = DriverManager.getConnection("jdbc:emulator")) {
            SqlClCommandsRunner runner = SqlClCommandsRunner.builder().connection(conn).context(ctx).build();
            String out = runner.run("create table " + t + " (id int)");
            assertTrue(out.contains("Table created."), out);
            out = runner.run("insert into " + t + " values (42)");
            assertTrue(out.contains("1 row inserted."), out);
            out = runner.run("select id from " + t);
            assertTrue(out.contains("42"), out);
            // A failing query returns its error as output; it is upper-cased because the test does
            // not fix the case of the table's name in the message.
            out = runner.run("select * from runner_nosuch");
            assertTrue(out.toUpperCase().contains("RUNNER_NOSUCH"), out);
        }
        // The context had no output wrapper before the runs and still has none after, so the runs
        // set their stream on a copy.
        assertNull(ctx.getProperty(ScriptRunnerContext.OUT_STREAM_WRAPPER));
    }

    /** A run writes to its own output: the given context's stream stays open and its own. */
    @Test
    void theGivenContextKeepsItsOutput() throws Exception {
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Buffered, so bytes receive what is written only after the flush below.
        ctx.setOutputStreamWrapper(new java.io.BufferedOutputStream(bytes));
        try (Connection conn = DriverManager.getConnection("jdbc:emulator")) {
            String out = SqlClCommandsRunner.builder().connection(conn).context(ctx).build().run("select 4242 from sysibm.sysdummy1");
            assertTrue(out.contains("4242"), out);
        }
        ctx.getOutputStream().write("outer\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ctx.getOutputStream().flush();
        String text = bytes.toString(java.nio.charset.StandardCharsets.UTF_8);
        // "outer" present and 4242 absent shows the run wrote to its own stream, while the
        // context's stream stayed open and usable.
        assertTrue(text.contains("outer") && !text.contains("4242"), text);
    }
}
