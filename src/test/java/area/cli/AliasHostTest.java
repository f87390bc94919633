/*
 * Runs ALIAS and HOST scripts through SqlCli, against the emulator or with no connection, and
 * checks the printed text. A shared run helper feeds the script on standard input and returns all
 * output as UTF-8. Table and alias names end in System.nanoTime so that tests sharing one database
 * don't collide. The cases cover defining, listing, running and dropping an alias, bind arguments,
 * multi-statement and NULLDEFAULTS aliases, saving and loading, the built-in sessions alias, and
 * HOST exit codes.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** ALIAS and HOST through the command line's start. */
class AliasHostTest {

    /**
     * Runs one CLI session with args as its command-line arguments and stdin as the typed script,
     * returning everything written to the output stream.
     */
    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void anAliasRunsItsStatementAndIsListedWithTheBuiltInOnesUntilDropped() {
        // A unique table name keeps this test's rows apart from other runs in the same database.
        String t = "al" + System.nanoTime();
        // After the first drop, fruits is an unknown command; the second drop finds no alias, and
        // desc with no description gives the not-enough-arguments message.
        String out = run("create table " + t + " (name varchar2(20));\ninsert into " + t + " values ('apple');\n"
                + "alias fruits=select name from " + t + ";\nfruits\nalias\nalias list fruits\nalias drop fruits\n"
                + "fruits\nalias drop fruits\nalias desc fruits\n", "-s", "scott/tiger@jdbc:emulator");
        // (?s) lets . cross lines; the pattern wants the NAME heading, a dash underline and then
        // the inserted value.
        assertTrue(out.matches("(?s).*NAME\\s*\\n-+\\s*\\napple.*"), out);
        // the built-in aliases of aliases.xml are listed beside the user's
        assertTrue(out.matches("(?s).*fruits +sessions +tables.*"), out);
        // alias list with a name prints the name, a six-dash underline, a blank line and the
        // alias's statement.
        assertTrue(out.contains("fruits\n------\n\nselect name from " + t), out);
        assertTrue(out.contains("Alias fruits dropped"), out);
        assertTrue(out.contains("SP2-0734: unknown command beginning \"fruits\""), out);
        assertTrue(out.contains("ALIAS-011 fruits is not an alias"), out);
        // DESC without a description: its message alone, on its line
        assertTrue(out.endsWith("ALIAS-22: fruits Not enough arguments\n"), out);
    }

    /** The built-in alias sessions reads V$SESSION: the emulator's open sessions, the asking one ACTIVE, another with the program its connection named */
    @Test
    void theSessionsAliasListsTheOpenSessions() throws SQLException {
        // A second connection with its own v$session.program value stays open in the try block, so
        // the sessions alias has another session to list.
        Properties info = new Properties();
        info.setProperty("v$session.program", "alias-test");
        try (Connection other = DriverManager.getConnection("jdbc:emulator", info)) {
            // The script first selects its own SID, so the test knows which row of sessions is the
            // asking one; linesize 300 keeps each row on one line.
            String out = run("select sys_context('USERENV', 'SID') as me from dual;\nset linesize 300\nsessions\n", "-s", "scott/tiger@jdbc:emulator");
            // Group 1 captures the digits printed under the ME heading.
            Matcher me = Pattern.compile("\nME *\n-+ *\n(\\d+)").matcher(out);
            assertTrue(me.find(), out);
            // The asking session's row has its SID, a number, APP and ACTIVE.
            assertTrue(out.matches("(?s).*\n *" + me.group(1) + " +\\d+ +APP +ACTIVE *\n.*"), out);
            // The other connection's row is INACTIVE and ends with the program name given in its
            // properties.
            assertTrue(out.matches("(?s).*\n *\\d+ +\\d+ +APP +INACTIVE +alias-test *\n.*"), out);
        }
    }

    @Test
    void theWordsAfterAnAliasAreTheValuesOfItsBinds() {
        // byid 3 binds :id to 3 and finds plum; byid 3 4 has one word too many; print id
        // afterwards shows the bind was not left declared.
        String t = "ab" + System.nanoTime();
        String out = run("create table " + t + " (id int, name varchar2(20));\ninsert into " + t + " values (3, 'plum');\n"
                + "alias byid=select name from " + t + " where id = :id;\nbyid 3\nbyid 3 4\nprint id\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*NAME\\s*\\n-+\\s*\\nplum.*"), out);
        assertTrue(out.contains("Too many arguments for alias byid: it takes 1"), out);
        // bound for the run only
        assertTrue(out.contains("SP2-0552: Bind variable \"ID\" not declared."), out);
    }

    /** Each statement of an alias runs, not only its first */
    @Test
    void aMultiStatementAliasRunsEachStatement() {
        String a = "two" + System.nanoTime();
        // The q'[...]' quoting keeps the two inner semicolons inside the alias text, so both
        // selects belong to the alias.
        String out = run("alias " + a + "=q'[select 1 as first_one from dual; select 2 as second_one from dual;]';\n" + a
                + "\nalias drop " + a + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("FIRST_ONE") && out.contains("SECOND_ONE"), out);
    }

    /** ALIAS NULLDEFAULTS: the binds no argument is given for are null, not refused */
    @Test
    void aNulldefaultsAliasTakesTheMissingArgumentsAsNull() {
        String t = "an" + System.nanoTime();
        // With only one argument, :a is 3 and :b is null, so the where clause matches the single
        // row and the count is 1.
        String out = run("create table " + t + " (id int, name varchar2(20));\ninsert into " + t + " values (3, 'plum');\n"
                + "alias nulldefaults nd" + t + "=select count(*) as n from " + t + " where (:a is null or id = :a) and (:b is null or name = :b);\n"
                + "nd" + t + " 3\nalias drop nd" + t + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("Not enough arguments"), out);
        assertTrue(out.matches("(?s).*N\\s*\\n-+\\s*\\n +1\\s.*"), out);
    }

    /** ALIAS SAVE and LOAD keep an alias's group and NULLDEFAULTS */
    @Test
    void aSavedAliasIsLoadedWithItsGroupAndNulldefaults(@TempDir Path dir) {
        // /nolog is enough, since defining, saving and loading aliases needs no database.
        String file = dir.resolve("mine.xml").toString();
        String out = run("alias nulldefaults group=grp mine=select 1 as one from dual;\nalias save " + file + "\nalias drop mine\n"
                + "alias load " + file + "\nalias list mine\nalias drop mine\n", "-s", "/nolog");
        assertTrue(out.contains("Aliases Loaded"), out);
        // The listing shows the name, then NULLDEFAULTS, then the group, so both were kept through
        // the file.
        assertTrue(out.contains("mine NULLDEFAULTS grp\n"), out);
    }

    @Test
    void hostRunsAShellCommandAndKeepsItsExitCode(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("hi.txt");
        // &_RC is replaced by the exit code of the last host command: 0 after echo, 3 after !exit
        // 3, where ! is the short form of HOST.
        String out = run("host echo hi > \"" + file + "\"\nprompt rc=&_RC\n!exit 3\nprompt rc=&_RC\n", "-s", "/nolog");
        assertTrue(out.contains("rc=0") && out.contains("rc=3"), out);
        // No SP2-0734 shows that both host and ! were taken as commands.
        assertFalse(out.contains("SP2-0734"), out);
        assertTrue(Files.readString(file).startsWith("hi"));
    }
}
