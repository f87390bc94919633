package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;

/**
 * A script run by the script engine as the command line's start sets it up (context, buffer,
 * output without the runner's flush markers), against the program's jdbc:emulator database.
 */
class ScriptRunTest {

    private static String run(ScriptRunnerContext ctx, String script) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
        ctx.consumerRuning(true);
        ctx.setOutputStreamWrapper(new BufferedOutputStream(bytes));
        ctx.getOutputStream().setRemoveForcePrint(true);
        ctx.setSQLPlusBuffer(new Buffer());
        ctx.setTopLevel(true);
        ScriptExecutor executor = new ScriptExecutor(new StringReader(script), null);
        executor.setScriptRunnerContext(ctx);
        executor.setOut(ctx.getOutputStream());
        executor.run();
        ctx.getOutputStream().flush();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void scriptConnectsCreatesInsertsCommitsAndSelects() throws IOException {
        String out = run(new ScriptRunnerContext(), "connect scott/tiger@jdbc:emulator\n"
                + "create table cli_emp (id int, name varchar2(20));\n"
                + "insert into cli_emp values (7839, 'KING');\n"
                + "commit;\n"
                + "select id, name from cli_emp;\n");
        assertTrue(out.contains("Connected."), out);
        assertTrue(out.contains("Table created."), out);
        assertTrue(out.contains("1 row inserted."), out);
        assertTrue(out.contains("Commit complete."), out);
        // the result set formatter's layout: headings, a rule under each, the row
        assertTrue(out.matches("(?s).*ID\\s+NAME\\s*\\n-+ -+\\s*\\n7839\\s+KING.*"), out);
        assertFalse(out.contains("force_print"), out);
    }

    @Test
    void failingStatementReportsAndWheneverSqlerrorExitEndsTheRun() throws IOException {
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        String out = run(ctx, "connect scott/tiger@jdbc:emulator\n"
                + "select * from cli_nosuch;\n"
                + "whenever sqlerror exit failure\n"
                + "select * from cli_nosuch;\n"
                + "prompt not reached\n");
        assertTrue(out.contains("Error starting at line : 2"), out);
        assertTrue(out.contains("CLI_NOSUCH"), out);
        assertFalse(out.contains("not reached"), out);
        assertEquals(1, ctx.getProperty(ScriptRunnerContext.EXIT_INT));
    }

    @Test
    void settingsAndSubstitutionChangeWhatTheScriptPrints() throws IOException {
        String out = run(new ScriptRunnerContext(), "connect scott/tiger@jdbc:emulator\n"
                + "create table cli_dept (deptno int, dname varchar2(14));\n"
                + "set feedback off\n"
                + "insert into cli_dept values (10, 'ACCOUNTING');\n"
                + "define dept = 10\n"
                + "set timing on\n"
                + "select dname from cli_dept where deptno = &dept;\n"
                + "set sqlformat csv\n"
                + "show sqlformat\n"
                + "show all\n"
                + "disconnect\n"
                + "select dname from cli_dept;\n");
        assertTrue(out.contains("Table created."), out);
        assertFalse(out.contains("row inserted"), out);
        assertTrue(out.matches("(?s).*DNAME\\s*\\n-+\\s*\\nACCOUNTING.*"), out);
        assertTrue(out.contains("Elapsed: "), out);
        assertTrue(out.contains("SQL Format : csv"), out);
        assertTrue(out.contains("autocommit OFF"), out);
        assertTrue(out.contains("SP2-0640: Not connected"), out);
    }
}
