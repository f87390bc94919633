package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** The command line's own commands (registered by SqlClCommandsInitializer), run through the start. */
class CommandsTest {

    private int code;

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        code = new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        // the console's HELP styles (bold, underlined) the commands that are not SQL*Plus's
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
    }

    @Test
    void helpListsTheTopicsAndExplainsOne() {
        String out = run("help\nhelp change\nhelp nosuch\nhelp set\nhelp set codescan\nhelp pwd\n", "-s", "/nolog");
        // the index holds the initializer's commands, in columns filling the console's width (the
        // dumb terminal over the given streams is 200 wide)
        assertTrue(out.matches("(?s).*Help topics:\nACCEPT +.*APPEND +.*CHANGE +.*DEL .*REPEAT.*VERSION.*"), out);
        String first = out.split("Help topics:\n")[1].split("\n")[0];
        assertTrue(first.length() <= 200 && first.length() > 82, first);
        assertTrue(out.contains("\nCHANGE\nChanges the first occurrence"), out);
        assertTrue(out.contains("No help found for \"NOSUCH\".\n\nFor help on a topic"), out);
        // HELP SET lists the SET commands with help, HELP SET name prints one
        assertTrue(out.matches("(?s).*\\(HELP SET variable\\):\n( [A-Z_]+\n)* CODESCAN\n.*"), out);
        assertTrue(out.contains("\nSET CODESCAN\nSwitches the warnings"), out);
        // the console's PWD (and PROMPT, CD) had no topic
        assertTrue(out.contains("\nPWD\nShows the working folder"), out);
    }

    @Test
    void changeAndDelEditTheBuffer() {
        String out = run("select 1 from sysibm.sysdummy1\nwhere 1 = 1\nand 2 = 2;\n"
                + "c/2 = 2/3 = 3\nc/nosuch/x\ndel 1\nlist\ndel 5\ndel\ndel\nlist\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("  3* and 3 = 3\nSP2-0023: String not found.\n  3* and 3 = 3\n"), out);
        // DEL 1 makes the line after it current
        assertTrue(out.contains("  1* where 1 = 1\n  2  and 3 = 3\nSP2-0226: Invalid line number\n"), out);
        assertTrue(out.endsWith("SP2-0223: No lines in SQL buffer.\n"), out);
    }

    @Test
    void setSuffixIsTheExtensionSaveAdds(@TempDir Path dir) {
        String out = run("select 7 from sysibm.sysdummy1;\nset suffix txt\nsave " + dir.resolve("q") + "\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Created file " + dir.resolve("q.txt")), out);
        assertTrue(Files.exists(dir.resolve("q.txt")), out);
    }

    /** SAVE's modes abbreviated (APP, REP) append to and replace the file (they were taken for no mode: the file exists). */
    @Test
    void saveTakesItsModesAbbreviated(@TempDir Path dir) {
        String q = dir.resolve("q").toString();
        String out = run("select 7 from sysibm.sysdummy1;\nsave " + q + "\nsave " + q + " app\nsave " + q + " rep\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Appended file to " + q + ".sql\nWrote file " + q + ".sql\n"), out);
    }

    @Test
    void sqlformatInsertPrintsTheRowsAsInsertStatements() {
        String t = "ti" + System.nanoTime();
        String out = run("create table " + t + " (id int, name varchar2(10));\n"
                + "insert into " + t + " values (1, 'O''Hara');\n"
                + "set sqlformat insert\nselect id, name from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        // the table's name is read from the query by the SQL grammar, as the database keeps it
        assertTrue(out.matches("(?s).*SET DEFINE OFF;\nInsert into " + t.toUpperCase()
                + " \\(ID,NAME\\) values \\(1,'O''Hara'\\);\n.*"), out);
    }

    @Test
    void versionPrintsAndChecksTheRelease() {
        String out = run("version\nv -chmin 1.0\nversion -check-max 1.0\nversion -bogus\nversion -ch 1 -chmin 2\n"
                + "whenever sqlerror exit failure\nversion -check-in 1.0,2.0\nprompt not reached\n", "-s", "/nolog");
        assertTrue(out.startsWith("SQL command line: Release "), out);
        assertTrue(out.contains("\nVersion check passed\nVersion "), out);
        assertTrue(out.contains(" is higher than 1.0\n"), out);
        assertTrue(out.contains("syntax error at \"-bogus\" (8): unrecognized option\nVERSION|V [-check|-ch <string>]"), out);
        assertTrue(out.contains("\nGive one of -check"), out);
        // a failed check is an error for WHENEVER SQLERROR
        assertTrue(out.contains(" is not one of 1.0,2.0\n"), out);
        assertFalse(out.contains("not reached") || out.contains("SP2-0734"), out);
        assertEquals(1, code);
    }

    /** A version that is no number is an error for WHENEVER SQLERROR (the script went on) */
    @Test
    void aVersionThatIsNoNumberStopsTheScriptUnderWhenever() {
        String out = run("whenever sqlerror exit failure\nversion -check-min 99999999999999\nprompt not reached\n", "-s", "/nolog");
        assertTrue(out.contains("A version is numbers separated by dots"), out);
        assertFalse(out.contains("not reached"), out);
        assertEquals(1, code);
    }

    /** An extension as a part would bring one (named in src/test/resources/META-INF/services). */
    public static class Greeting implements SQLCLService {
        @Override
        public Class<? extends CommandListener> getCommandListener() {
            return GreetingCommand.class;
        }

        @Override
        public String getExtensionName() {
            return "greeting";
        }

        @Override
        public String getExtensionVersion() {
            return "1.0";
        }

        @Override
        public String getExtensionDescription() {
            return "Says hello";
        }
    }

    public static class GreetingCommand extends CommandListener {
        @Override
        public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
            if (!cmd.getSQLOrig().trim().equalsIgnoreCase("hello")) {
                return false;
            }
            ctx.write("hello from an extension\n");
            return true;
        }

        @Override
        public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        }

        @Override
        public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        }
    }

    @Test
    void anExtensionsCommandRunsAndShowExtensionsListsIt() {
        String out = run("hello\nshow extensions\n", "-s", "/nolog");
        assertTrue(out.startsWith("hello from an extension\n"), out);
        assertTrue(out.matches("(?s).*Name +Version +Description\n-+\n(.*\n)?greeting {16}1.0 {10}Says hello\n.*"), out);
    }

    @Test
    void repeatRunsTheBufferAgain() {
        String out = run("select 7 from sysibm.sysdummy1;\nrepeat 2 0\nrepeat 0 1\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*Run 1 of 2\n.*\n +7 *\n.*Run 2 of 2\n.*\n +7 *\n.*"), out);
        assertFalse(out.contains("Run 3"), out);
        assertTrue(out.contains("REPEAT count seconds"), out);
        assertTrue(run("repeat 1 0\n", "-s", "/nolog").contains("SP2-0223"), "empty buffer");
    }
}
