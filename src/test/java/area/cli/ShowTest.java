package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** SHOW options of the script engine (ShowRegistry), run through the command line's start. */
class ShowTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void showPrintsWhatSetChanged() {
        String out = run("set feedback 3\nshow feedback\nset linesize 120\nshow lin\nset pagesize 50\nshow pagesize\n"
                + "show wrap\nshow heading\nshow null\nset arraysize 50\nshow arraysize\n", "-s", "/nolog");
        assertTrue(out.contains("FEEDBACK ON for 3 or more rows"), out);
        assertTrue(out.contains("linesize 120"), out);
        assertTrue(out.contains("pagesize 50"), out);
        assertTrue(out.contains("wrap : lines will be wrapped"), out);
        assertTrue(out.contains("heading ON") && out.contains("null OFF"), out);
        assertTrue(out.contains("arraysize 50"), out);
    }

    @Test
    void setNullConcatDdlAndBlockterminatorAreTakenAndShown() {
        String out = run("set null XX\nshow null\nselect cast(null as int) a from sysibm.sysdummy1;\nset concat +\nshow concat\n"
                + "define v=ab\nselect '&v+cd' x from sysibm.sysdummy1;\nshow con_name\nset ddl storage off\nshow ddl\nddl nosuch\nset blockterminator !\nshow blo\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("null \"XX\"") && out.matches("(?s).*\n +XX\n.*"), out);
        assertTrue(out.contains("concat \"+\" (hex 2b)") && out.contains("\nabcd\n"), out);
        assertTrue(out.contains("too low for this command\n"), out);
        assertTrue(out.contains("STORAGE : OFF") && out.contains("Object nosuch was not found."), out);
        assertTrue(out.contains("blockterminator \"!\" (hex 21)"), out);
    }

    @Test
    void showConnectionAndErrorsAgainstTheEmulator() {
        String out = run("show connection\nshow errors\nshow errors procedure\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)CONNECTION:\n \\S+@jdbc:derby:memory:orcl .*NOLOG:\n false\n.*"), out);
        assertTrue(out.contains("No Errors."), out);
        assertTrue(out.contains("Usage: SHOW ERRORS"), out);
    }

    /**
     * SHOW ERRORS of a named unit lists its rows of ALL_ERRORS (a table of the schema, read in place of the emulator's, which
     * has none), warnings left out, of that unit named bare or with its schema: it said "No Errors." (the name was never
     * resolved) and then printed nothing (the query's SUBSTR from place 0 of line||'/'||position was refused).
     */
    @Test
    void showErrorsOfANamedUnitListsItsErrorsWithLineAndColumn() {
        String out = run("create or replace procedure se_p as\nbegin\n  null\nend;\n/\n"
                + "create table all_errors (owner varchar(128), name varchar(128), type varchar(30), sequence int, line int,"
                + " position int, text varchar(400), attribute varchar(9), message_number int);\n"
                + "insert into all_errors values ('APP', 'SE_P', 'PROCEDURE', 1, 4, 1, 'PLS-00103: Encountered the symbol \"END\"', 'ERROR', 103);\n"
                + "insert into all_errors values ('APP', 'SE_P', 'PROCEDURE', 2, 2, 1, 'PLW-06010: a warning', 'WARNING', 6010);\n"
                + "show errors procedure se_p\nshow errors procedure app.se_p\ndrop table all_errors;\ndrop procedure se_p;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Errors for PROCEDURE se_p:\n\nLINE/COL ERROR\n-------- ---------------------------------------\n"
                + "4/1      PLS-00103: Encountered the symbol \"END\"\n"), out);
        assertTrue(out.contains("Errors for PROCEDURE app.se_p:\n"), out);
        assertFalse(out.contains("PLW-06010") || out.contains("No Errors."), out);
    }

    /**
     * With SET ERRORSWITHLINES ON, SHOW ERRORS of a unit whose source is found lists each error under its source line:
     * it parsed the heading row (LINE/COL) as a line number, threw, and printed no error row.
     */
    @Test
    void showErrorsWithLinesOnListsTheErrorsUnderTheirSourceLines() {
        String out = run("create or replace procedure sl_p as\nbegin\n  null\nend;\n/\n"
                + "create table all_errors (owner varchar(128), name varchar(128), type varchar(30), sequence int, line int,"
                + " position int, text varchar(400), attribute varchar(9), message_number int);\n"
                + "insert into all_errors values ('APP', 'SL_P', 'PROCEDURE', 1, 4, 1, 'PLS-00103: Encountered the symbol \"END\"', 'ERROR', 103);\n"
                + "set errorswithlines on\nshow errors procedure sl_p\ndrop table all_errors;\ndrop procedure sl_p;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("4/1      PLS-00103: Encountered the symbol \"END\"\n"), out);
        assertTrue(out.contains("4* end;\n"), out);
    }

    /** SET ERRORSWITHLINES ON|OFF is taken without a word (it was answered SP2-0734 though SHOW ERRORS read it) */
    @Test
    void setErrorsWithLinesIsKnown() {
        String out = run("set errorswithlines on\nset errorswithlines off\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("SP2-0734"), out);
    }

    /** _CONNECT_IDENTIFIER is the session's service, asked of the database (SYS_CONTEXT), as SHOW CONNECTION's database */
    @Test
    void connectIdentifierIsTheDatabasesService() {
        String out = run("prompt id=&_CONNECT_IDENTIFIER.\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("id=orcl\n"), out);
    }

    @Test
    void unknownOptionsAndOptionsThatNeedADatabase() {
        String out = run("show nosuchoption\nshow connection\nshow _restrict\n", "-s", "/nolog");
        assertTrue(out.contains("SP2-0158: unknown SHOW option \"nosuchoption\""), out);
        assertTrue(out.contains("SP2-0640: Not connected"), out);
        // an option that answers false is still the SHOW command's answer
        assertTrue(out.contains("_restrict 0"), out);
        assertFalse(out.contains("SP2-0734"), out);
    }

    @Test
    void serveroutputIsShownPerConnectionAfterSetServeroutputOn() {
        String out = run("show serveroutput\nset serveroutput on size 5000\nshow serveroutput\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.startsWith("serveroutput OFF\n"), out);
        assertTrue(out.contains("serveroutput ON SIZE 5000 FORMAT WORD_WRAPPED"), out);
    }

    @Test
    void showAllListsTheOptionsInIt() {
        String out = run("show all\n", "-s", "/nolog");
        assertTrue(out.matches("(?s).*arraysize 15\n.*FEEDBACK ON for 6 or more rows\n.*linesize 80\n.*pagesize 14\n"
                + ".*sqlprompt \"SQL> ?\"?.*termout ON\n.*"), out);
        // options left out of SHOW ALL
        assertFalse(out.contains("Show tables handled") || out.contains("lno") || out.contains("CONNECTION:"), out);
    }

    @Test
    void showTnsListsTheEntriesOfTheTnsnamesFileInTheHomeFolder(@TempDir Path home) throws IOException {
        Files.writeString(home.resolve("tnsnames.ora"), "# test entries\nORCLPDB =\n  (DESCRIPTION =\n"
                + "    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1521))\n"
                + "    (CONNECT_DATA = (SERVICE_NAME = orclpdb)))\nreport = orclpdb\n");
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("show tns\n", "-s", "/nolog");
            assertTrue(out.contains("Location used:\n-------------\n\t" + home + "\n"), out);
            assertTrue(out.contains("Available TNS Entries\n---------------------\nORCLPDB\nreport\n"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** -tnsadmin names the folder SHOW TNS reads (its IFILE, comments and odd spacing too). */
    @Test
    void showTnsReadsTheFolderOfTnsadmin(@TempDir Path dir) throws IOException {
        Path tns = Files.createDirectories(dir.resolve("tns"));
        Files.writeString(tns.resolve("tnsnames.ora"), "# admin\n  pdb1=(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521)) # c\n"
                + "(CONNECT_DATA=(SID=pdb1)))\nIFILE = more.ora\n");
        Files.writeString(tns.resolve("more.ora"), "MORE.WORLD =\n (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = h4)(PORT = 1524)))\n");
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
        try {
            String out = run("show tns\n", "-s", "-tnsadmin", tns.toString(), "/nolog");
            assertTrue(out.contains("Location used:\n-------------\n\t" + tns + "\n"), out);
            assertTrue(out.contains("Available TNS Entries\n---------------------\nMORE.WORLD\npdb1\n"), out);
        } finally {
            System.setProperty("user.home", userHome);
            System.clearProperty("oracle.net.tns_admin");
        }
    }

    @Test
    void setEchoOnListsTheStatementsOfAScriptAndSetAutoprintIsShown(@TempDir Path dir) throws IOException {
        Path script = dir.resolve("echo.sql");
        Files.writeString(script, "set echo on\nselect 1 from sysibm.sysdummy1;\nset echo off\nprompt quiet\n");
        String out = run("@\"" + script + "\"\nset autoprint on\nshow autoprint\nset autoprint maybe\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("SQL> select 1 from sysibm.sysdummy1;\n"), out);
        assertFalse(out.contains("prompt quiet"), out);
        assertTrue(out.contains("autoprint ON") && out.contains("SP2-0265: autoprint must be set to ON or OFF"), out);
    }

    @Test
    void showUserParametersAndHistoryAndStoreSetWritesTheOptionsThatStoreThemselves(@TempDir Path dir) throws IOException {
        Path stored = dir.resolve("settings.sql");
        String out = run("show parameters\nconnect scott/tiger@jdbc:emulator\nshow user\nshow parameters date\n"
                + "set linesize 123\nset history limit 40\nshow history\nstore set \"" + stored + "\"\nstore set \"" + stored + "\"\n", "-s", "/nolog");
        assertTrue(out.startsWith("SP2-0640: Not connected\n"), out);
        assertTrue(out.matches("(?s).*USER is \"\\w+\"\n.*"), out);
        // the emulator's parameters: its NLS settings and the database's name
        assertTrue(out.matches("(?s).*NAME +TYPE +VALUE *\n[- ]+\nnls_date_format +string DD-MON-RR *\nnls_date_language +string AMERICAN *\n.*"), out);
        assertTrue(out.contains("HISTORY\n\tenabled\n") && out.contains("Max Size: 40"), out);
        assertTrue(out.endsWith("already exists.\nUse another name or \"STORE {SET} filename[.ext] REPLACE\"\n"), out);
        String script = Files.readString(stored);
        assertTrue(script.contains("set linesize 123\n") && script.contains("set history limit 40\n"), script);
    }

    @Test
    void theSettingsStoreSetWritesRunAgain(@TempDir Path dir) throws IOException {
        Path stored = dir.resolve("settings.sql");
        run("set heading off\nset wrap off\nset long 200\nset numwidth 12\nset sqlblanklines on\nset history filter conn,connect\n"
                + "store set \"" + stored + "\"\n", "-s", "/nolog");
        String out = run("@\"" + stored + "\"\nshow heading\nshow wrap\nshow long\nshow numwidth\nshow sqlblanklines\n", "-s", "/nolog");
        assertFalse(out.contains("SP2-0734") || out.contains("Invalid"), out);
        assertTrue(out.contains("heading OFF\nwrap : lines will be truncated\nlong 200\nnumwidth 12\nsqlblanklines ON\n"), out);
    }

    /** STORE SET of a block terminator set OFF writes SET BLOCKTERMINATOR OFF (it wrote the SHOW text: "set blockterminator blockterminator OFF") */
    @Test
    void storeSetWritesABlockterminatorSetOffAsOff(@TempDir Path dir) throws IOException {
        Path stored = dir.resolve("settings.sql");
        run("set blockterminator OFF\nstore set \"" + stored + "\"\n", "-s", "/nolog");
        String script = Files.readString(stored);
        assertTrue(script.contains("set blockterminator OFF\n"), script);
    }

    @Test
    void storeSetIntoAMissingFolderSaysWhyAndCreatesNothing(@TempDir Path dir) {
        String out = run("store set \"" + dir.resolve("none/settings.sql") + "\"\n", "-s", "/nolog");
        // it said "Created file" after the error (on standard error)
        assertTrue(out.startsWith("Error: ") && out.contains("(No such file or directory)") && !out.contains("Created"), out);
    }

    /** STORE SET whose file can't take the settings (a link to /dev/full, always full) answers the error alone (it was "Appended file to") */
    @Test
    void storeSetOntoAFullDeviceSaysWhyAlone(@TempDir Path dir) throws IOException {
        org.junit.jupiter.api.Assumptions.assumeTrue(Files.exists(Path.of("/dev/full")), "no /dev/full");
        Path full = Files.createSymbolicLink(dir.resolve("full.sql"), Path.of("/dev/full"));
        String out = run("store set " + full + " append\n", "-s", "/nolog");
        assertTrue(out.startsWith("Error: ") && !out.contains("Appended"), out);
    }

    @Test
    void aSetValueOutOfRangeIsReportedInWords() {
        String out = run("set numwidth 99\nset copycommit 99999\nset concat ab\nset sqlblanklines maybe\nset pause\nset feedback abc\n", "-s", "/nolog");
        assertFalse(out.contains("!"), out);
        assertTrue(out.contains("numwidth 99 is out of range") && out.contains("copycommit 99999 is out of range"), out);
        // the command's own refusal alone: the statement kind is a known one
        assertTrue(out.endsWith("SP2-0265: feedback must be set to ON, OFF or a number\n"), out);
    }

    /** The range texts name the value as typed and their upper bound (feedback's read "(0 through {1})", pagesize's "50,001") */
    @Test
    void aFeedbackOrPagesizeOutOfRangeNamesTheValueAndTheRange() {
        String out = run("set feedback 50001\nset pagesize 50001\n", "-s", "/nolog");
        assertTrue(out.contains("SP2-0267: feedback option 50001 out of range (0 through 50000)\n"), out);
        assertTrue(out.contains("SP2-0267: pagesize option 50001 out of range (0 through 50000)\n"), out);
    }

    /** SET LINESIZE 0 and an illegal SET NUMFORMAT print their texts (they printed !ZERO_LNSIZE! and !NUMFORMAT_ILLEGAL!) */
    @Test
    void aLinesizeOrNumformatRefusedIsReportedInWords() {
        String out = run("set linesize 0\nset numformat abc\nshow numformat\n", "-s", "/nolog");
        assertTrue(out.startsWith("SP2-0267: linesize option 0 out of range (1 through 32767)\nSP2-0246: Illegal FORMAT string \"abc\"\nnumformat \"\"\n"), out);
    }

    /** SET LONGCHUNKSIZE is kept (it was SP2-0734: nothing registered 041's SetLongChunkSizeCommand), a word refused */
    @Test
    void setLongchunksizeIsKnown() {
        assertEquals("SP2-0268: longchunksize option not a valid number\nok\n", run("set longchunksize 5\nset longc x\nprompt ok\n", "-s", "/nolog"));
    }

    /** SET SUFFIX without a value ends its refusal's line (SHOW SUFFIX ran into it) */
    @Test
    void setSuffixWithoutAValueEndsItsLine() {
        assertTrue(run("set suffix\nshow suffix\n", "-s", "/nolog").startsWith("SP2-0545: SET command requires an argument.\nsuffix \"sql\""));
    }

    /** A SET command that watches every statement answers its own refusal alone, and its /nolog silence, with no SP2-0734 after it */
    @Test
    void aRefusedSetServeroutputIsNotAlsoAnUnknownCommand() {
        String out = run("set serveroutput maybe\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.endsWith("SP2-0265: serveroutput must be set to ON or OFF: set serveroutput maybe\n"), out);
        assertFalse(run("set serveroutput on\n", "-s", "/nolog").contains("SP2-0734"));
    }

    @Test
    void showNlsListsTheSessionsSettingsTheCharacterSetAndTheJvmsZone() {
        String zone = java.util.TimeZone.getDefault().getID();
        String out = run("show nls\nselect tz_offset('Asia/Kolkata') o from dual;\nselect tz_offset('Nowhere/Else') from dual;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)DB_TIMEZONE [+-]\\d\\d:\\d\\d\n.*"), out);
        assertTrue(out.contains("\nNLS_CHARACTERSET AL32UTF8\nNLS_COMP BINARY\n") && out.contains("\nNLS_DATE_FORMAT DD-MON-RR\n"), out);
        assertTrue(out.contains("\nSESSION_TIMEZONE " + zone + "\nSESSION_TIMEZONE_OFFSET " + out.split("\n")[0].substring(12) + "\n"), out);
        assertTrue(out.contains("\n+05:30\n") && out.contains("ORA-01882: timezone region not found"), out);
    }
}
