package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** The initializer's commands that were missing from the tree, run through the start. */
class MoreCommandsTest {

    private int code;

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        code = new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        // INFO styles its output for the terminal
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
    }

    @Test
    void infoDescribesATable() {
        String t = "TI" + System.nanoTime();
        String out = run("create table " + t + " (id int primary key, name varchar(20) not null, amt decimal(10,2));\n"
                + "create index " + t + "_N on " + t + " (name);\ninfo " + t + "\ninformation nosuch\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("TABLE: APP." + t + "\n"), out);
        assertTrue(out.contains("\n*ID    INTEGER        No\n NAME  VARCHAR(20)    No\n AMT   DECIMAL(10,2)  Yes\n"), out);
        assertTrue(out.contains("Primary key: ID\n"), out);
        assertTrue(out.matches("(?s).*\n" + t + "_N +NONUNIQUE +NAME\n.*"), out);
        assertTrue(out.contains("Object NOSUCH not found.\n"), out);
    }

    /** INFO shows the table's and its columns' comments (the emulator's metadata reports none: they are the dictionary's). */
    @Test
    void infoShowsTheTablesAndColumnsComments() {
        String t = "TC" + System.nanoTime();
        String out = run("create table " + t + " (id int, name varchar(20));\ncomment on table " + t + " is 'the lots';\n"
                + "comment on column " + t + ".name is 'lot name';\ninfo " + t + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("TABLE: APP." + t + "\nthe lots\n"), out);
        assertTrue(out.contains("\n ID    INTEGER      Yes\n NAME  VARCHAR(20)  Yes            lot name\n"), out);
    }

    /** INFO of T_1 lists T_1's columns alone (the name went to the metadata as a pattern: T_1 matched TX1 too). */
    @Test
    void infoOfANameWithAnUnderscoreListsThatTableAlone() {
        String t = "TU" + System.nanoTime();
        String out = run("create table " + t + "_1 (a int);\ncreate table " + t + "X1 (y int);\ninfo " + t + "_1\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("\n A    INTEGER    Yes\n") && !out.contains(" Y "), out);
    }

    /** INFO of a quoted name holding a dot reports that table (it took the dot for the schema's: Object B" not found). */
    @Test
    void infoOfAQuotedNameHoldingADotReportsThatTable() {
        String t = "TD" + System.nanoTime();
        String out = run("create table \"a." + t + "\" (k int);\ninfo \"a." + t + "\"\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("TABLE: APP.a." + t + "\n"), out);
    }

    /** INFO of a binary column puts its size in its type's parentheses (it printed VARCHAR () FOR BIT DATA(16)). */
    @Test
    void infoOfABinaryColumnPutsItsSizeInTheTypesParentheses() {
        String t = "TR" + System.nanoTime();
        String out = run("create table " + t + " (r raw(16));\ninfo " + t + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("\n R    VARCHAR (16) FOR BIT DATA  Yes\n"), out);
    }

    @Test
    void showDriversListsTheLoadedDrivers() {
        String out = run("show drivers\n", "-s", "/nolog");
        assertTrue(out.contains("oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator "), out);
    }

    @Test
    void setSqlplusCompatibilityTakesAVersionFrom734() {
        String out = run("set sqlpluscompatibility 19.0\nset sqlpluscompat 7.3.3\nset sqlpluscompatibility x\n"
                + "set _12.1_longident on\nset _12.1_longident maybe\n", "-s", "/nolog");
        assertEquals("Compatibility must be 7.3.4 or later: 7.3.3\nInvalid compatibility option: x\n"
                + "Usage: SET _12.1_LONGIDENT ON|OFF\n", out);
    }

    @Test
    void sshtunnelReportsAFailedConnection() throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String out = run("sshtunnel me@localhost\nsshtunnel me@localhost:" + port + " -L 15210:db:1521\n", "-s", "/nolog");
        assertTrue(out.startsWith("Usage: SSHTUNNEL user@host[:port]"), out);
        assertTrue(out.contains("Connection refused") && out.contains("SSH tunnel failed\n"), out);
    }

    @Test
    void startupReportsTheDatabasesError() {
        String out = run("startup\nwhenever sqlerror exit failure\nshutdown immediate\nprompt not reached\n",
                "-s", "scott/tiger@jdbc:emulator");
        // the emulator knows no ALTER DATABASE
        assertTrue(out.startsWith("ORACLE instance started.\nSyntax error: Encountered \"DATABASE\""), out);
        assertFalse(out.contains("Database mounted") || out.contains("Database closed") || out.contains("not reached"), out);
        assertEquals(1, code);
    }
}
