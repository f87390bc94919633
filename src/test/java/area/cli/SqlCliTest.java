package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** The SQL command line run through its start, with arguments and standard input. */
class SqlCliTest {

    private int code;
    /** Table names of this run: the emulator's database lives as long as the test JVM. */
    private final String t = "t" + System.nanoTime();

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        code = new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void versionHelpAndUnknownOption() {
        assertTrue(run("", "-version").contains("Release"));
        assertEquals(0, code);
        String help = run("", "-help");
        assertTrue(help.contains("-version") && help.contains("/nolog"), help);
        String bad = run("", "-bogus");
        assertTrue(bad.contains("-bogus"), bad);
        assertEquals(1, code);
    }

    /** A restrict level out of range is reported as such, and a compatibility of n.* is taken (it threw) */
    @Test
    void restrictOutOfRangeAndCompatibilityWithAStar() {
        String bad = run("", "-R", "9", "-s", "/nolog");
        assertTrue(bad.startsWith("Invalid restrict level: -R 9\n"), bad);
        assertEquals(1, code);
        run("", "-c", "19.*", "-s", "/nolog");
        assertEquals(0, code);
    }

    @Test
    void scriptRunsAgainstTheEmulatorWithNologAndWithAConnectString(@TempDir Path dir) throws IOException {
        Path script = dir.resolve("emp.sql");
        Files.writeString(script, "create table " + t + " (id int, name varchar2(20));\n"
                + "insert into " + t + " values (7839, 'KING');\n"
                + "commit;\n"
                + "select id, name from " + t + ";\n"
                + "select * from cli_nosuch;\n"
                + "whenever sqlerror exit failure\n"
                + "select * from cli_nosuch;\n"
                + "prompt not reached\n");
        Path nolog = dir.resolve("nolog.sql");
        Files.writeString(nolog, "connect scott/tiger@jdbc:emulator\ndrop table " + t + ";\n@\"" + script + "\"\n");
        String out = run("", "-s", "scott/tiger@jdbc:emulator", "@" + script);
        assertTrue(out.contains("Table created."), out);
        assertTrue(out.contains("1 row inserted."), out);
        assertTrue(out.contains("Commit complete."), out);
        // the result set formatter's layout: headings, a rule under each, the row
        assertTrue(out.matches("(?s).*ID\\s+NAME\\s*\\n-+ -+\\s*\\n\\s*7839\\s+KING.*"), out);
        assertTrue(out.contains("Error starting at line : 5") && out.contains("CLI_NOSUCH"), out);
        assertFalse(out.contains("not reached") || out.contains("force_print"), out);
        assertEquals(1, code);

        out = run("", "/nolog", "@" + nolog);
        assertTrue(out.contains("Connected.") && out.contains("Table dropped.") && out.contains("7839"), out);
        assertEquals(1, code);
    }

    /** A generated script's CLEAR SCREEN (an unknown CLEAR option refused), and its CONNECT user/pw on the database connected to. */
    @Test
    void clearScreenIsKnownAndConnectWithoutADatabaseKeepsTheConnectedOne() {
        String out = run("clear screen\nclear bogus\nconnect shop/shop\nselect 'on ' || 'it' as here from dual;\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("clear screen"), out);
        assertTrue(out.contains("SP2-0734: unknown command beginning \"clear bogus\""), out);
        assertTrue(out.contains("on it") && !out.contains("Connection failed"), out);
    }

    /** a start whose connection failed is not logged in: a statement says SP2-0640 (it gave the missing connection's NPE text) */
    @Test
    void aStatementAfterAFailedStartConnectionIsNotConnected() {
        String out = run("select 1 from dual;\n", "-s", "scott/tiger@nosuchhost:1521/x");
        assertTrue(out.contains("Connection failed") && out.contains("SP2-0640: Not connected"), out);
    }

    @Test
    void settingsSubstitutionAndShowFromStandardInput() {
        String out = run("connect scott/tiger@jdbc:emulator\n"
                + "create table " + t + " (deptno int, dname varchar2(14));\n"
                + "set feedback off\n"
                + "insert into " + t + " values (10, 'ACCOUNTING');\n"
                + "define dept = 10\n"
                + "set timing on\n"
                + "select dname from " + t + " where deptno = &dept;\n"
                + "set sqlformat csv\n"
                + "show sqlformat\n"
                + "show all\n"
                + "disconnect\n"
                + "select dname from " + t + ";\n"
                + "exit 4\n"
                + "prompt after exit\n", "-s", "/nolog");
        assertTrue(out.contains("Table created."), out);
        assertFalse(out.contains("row inserted"), out);
        assertTrue(out.matches("(?s).*DNAME\\s*\\n-+\\s*\\nACCOUNTING.*"), out);
        assertTrue(out.contains("Elapsed: "), out);
        assertTrue(out.contains("SQL Format : csv"), out);
        assertTrue(out.contains("autocommit OFF"), out);
        assertTrue(out.contains("SP2-0640: Not connected"), out);
        assertFalse(out.contains("after exit"), out);
        assertEquals(4, code);
    }

    /** Under SET TIMING ON a failed statement and a failed PL/SQL block are timed too, after their errors. */
    @Test
    void timingIsShownAfterAFailedStatementAndBlock() {
        String out = run("set timing on\nselect * from cli_nosuch;\nbegin insert into cli_nosuch values (1); end;\n/\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertEquals(2, out.split("Error starting at line", -1).length - 1, out);
        assertEquals(2, out.split("Elapsed: ", -1).length - 1, out);
    }

    /** Under SET TIMING ON a failed EXECUTE shows its Elapsed line too (it printed none) */
    @Test
    void timingIsShownAfterAFailedExecute() {
        String out = run("set timing on\nexec cli_nosuch_proc\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Error starting at line") && out.contains("Elapsed: "), out);
    }

    @Test
    void spoolWritesTheOutputToAFileUntilSpoolOff(@TempDir Path dir) throws IOException {
        Path lst = dir.resolve("out.lst");
        String out = run("prompt before\nspool \"" + dir.resolve("out") + "\"\nprompt inside\n"
                + "spool off\nprompt after\n", "-s", "/nolog");
        assertTrue(out.contains("inside") && out.contains("after"), out);
        assertFalse(out.contains("not spooling"), out);
        String spooled = Files.readString(lst);
        assertTrue(spooled.contains("inside"), spooled);
        assertFalse(spooled.contains("before") || spooled.contains("after"), spooled);
        // a name without a folder is taken from the folder the program starts in
        String home = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
        try {
            run("spool rel\nprompt here\nspool off\n", "-s", "/nolog");
        } finally {
            System.setProperty("user.dir", home);
        }
        assertTrue(Files.readString(dir.resolve("rel.lst")).contains("here"));
    }

    /** SPOOL to the file it spools to already starts it again: the old stream's last bytes left NULs in it */
    @Test
    void spoolingAgainToTheSameFileReplacesIt(@TempDir Path dir) throws IOException {
        String name = "\"" + dir.resolve("same") + "\"";
        run("spool " + name + "\nprompt first run\nprompt more of it\nspool " + name + "\nprompt second\nspool off\n",
                "-s", "/nolog");
        String spooled = Files.readString(dir.resolve("same.lst"));
        assertFalse(spooled.contains("\0") || spooled.contains("first"), spooled);
        assertTrue(spooled.startsWith("SQL> prompt second"), spooled);
    }

    /** SPO and SPOO alone, as SPOOL alone, show whether and where the output is spooled */
    @Test
    void spoolAbbreviatedAloneShowsTheState(@TempDir Path dir) {
        String out = run("spo\nspool \"" + dir.resolve("s") + "\"\nspoo\nspool off\n", "-s", "/nolog");
        assertTrue(out.contains("not spooling currently"), out);
        assertTrue(out.contains("currently spooling to " + dir.resolve("s.lst")), out);
    }

    /** a command that fails (opm install of a package the registry has not) leaves the output open */
    @Test
    void theOutputStaysOpenAfterACommandFails() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // as standard output: what is written after it was closed is lost
        new SqlCli(new java.io.PrintStream(bytes, true)).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream("opm install -name none\nprompt still open\n".getBytes(StandardCharsets.UTF_8)));
        assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("still open"), bytes.toString(StandardCharsets.UTF_8));
    }

    @Test
    void variableGivesTheBindsThatStatementsAndPrintRead() {
        String out = run("variable x number = 2\nvariable n varchar2(10) = 'pear'\ncreate table " + t + " (id int, name varchar2(10));\n"
                + "insert into " + t + " values (:x, :n);\nselect name from " + t + " where id = :x;\nprint n\nselect * from " + t
                + " where id = :y;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*NAME +\n-+ *\npear +\n.*\nN   \n----\npear\n.*"), out);
        assertTrue(out.contains("SP2-0552: Bind variable \"Y\" not declared."), out);
    }

    @Test
    void printShowsSetNullsTextForAVariableWithoutValue() {
        // it printed an empty line
        assertTrue(run("variable x varchar2(10)\nset null ~\nprint x\n", "-s", "/nolog").endsWith("X\n-\n~\n"));
    }

    @Test
    void aVariableGivenAnEmptyTextIsNull() {
        String out = run("variable a varchar2(10) = ''\ncreate table " + t + " (v varchar2(10));\ninsert into " + t + " values (:a);\n"
                + "select count(*) from " + t + " where v is null;\n", "-s", "scott/tiger@jdbc:emulator");
        // the empty text was stored, which JavaDB keeps apart from NULL: 0
        assertTrue(out.matches("(?s).*\n *COUNT\\(\\*\\)\n-+\n +1\n.*"), out);
        // a quote doubled in the literal is one quote of the value
        assertTrue(run("variable q varchar2(10) = 'it''s'\nprint q\n", "-s", "/nolog").contains("\nit's\n"));
    }

    @Test
    void passwordAsksThroughTheStartsProviderAndChangesItInTheDatabase() {
        String out = run("password\nconnect scott/tiger@jdbc:emulator\npassword\ntiger\nab\ncd\npassword\ntiger\nnew1\nnew1\n", "-s", "/nolog");
        assertTrue(out.startsWith("SP2-0640: Not connected\n"), out);
        assertTrue(out.contains("The passwords do not match\n"), out);
        // the emulator has no SYS.DBMS_ASSERT: the change is sent, and the database's refusal is said
        assertTrue(out.matches("(?s).*Error starting at line : \\d+ in command -\npassword\nError report -\n.*DBMS_ASSERT.*"), out);
        assertFalse(out.contains("SP2-0734"), out);
    }

    @Test
    void setOwaOnLeavesTheStatementsToRun() {
        // SET OWA's block (an owa.vc_arr of the block's own) runs before each statement: it threw on the emulator and ended each
        String out = run("set owa on\nselect 41 + 1 as answer from dual;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)\\s*ANSWER *\n-+ *\n *42 *\n.*"), out);
    }

    @Test
    void execSendsItsStatementAsABlock() {
        String out = run("create procedure " + t + "() language java parameter style java external name 'java.lang.System.gc'\n/\n"
                + "exec " + t + "()\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("SP2-0734"), out);
        // the emulator runs the block BEGIN ...; END; (its call a JavaDB CALL); the unit's CREATE is named
        assertTrue(out.contains("Procedure created."), out);
        assertEquals(2, out.split("PL/SQL procedure successfully completed.", -1).length, out);
        // a bind variable set by the block, read back once however often it is named
        out = run("variable n number\nexec :n := 5\nexec :n := :n + 1\nprint n\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("N\n-\n6\n"), out);
    }

    @Test
    void aBlockTypedThenSlashRuns() {
        // its bind variables handed in and read back
        String out = run("variable n number\nbegin :n := 42; end;\n/\ncreate table " + t + " (id int);\n"
                + "begin insert into " + t + " values (:n); end;\n/\nselect id from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("PL/SQL procedure successfully completed."), out);
        assertTrue(out.matches("(?s).*\n +42\\s*\n.*"), out);
    }

    @Test
    void describeListsATablesColumns() {
        // DESCRIBE's query over the dictionary's ALL_TAB_COLUMNS, with the command's own binds; a synonym's is its table's
        String out = run("create table " + t + " (id number(5) not null, name varchar2(30));\ndesc " + t + "\ndescribe app." + t
                + "\ndesc " + t + "x\ncreate synonym s" + t + " for " + t + ";\ndesc s" + t + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("SP2-0734"), out);
        assertEquals(4, out.split("Name +Null\\? +Type *\n[- ]+\nID +NOT NULL BIGINT *\nNAME +VARCHAR\\(30\\)", -1).length, out);
        assertTrue(out.contains("ORA-04043: object " + t.toUpperCase() + "X does not exist"), out);
    }

    @Test
    void describeListsARoutinesArguments() {
        // the emulator's routines in ALL_OBJECTS, their arguments in ALL_ARGUMENTS (a function's return value at position 0)
        String java = " parameter style java no sql language java external name 'java.lang.Math.abs'\n/\n";
        String out = run("create procedure p" + t + "(in a int, out b varchar(10))" + java
                + "create function f" + t + "(x int) returns int" + java + "desc p" + t + "\ndesc app.f" + t + "\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*Argument Name +Type +In/Out +Default\\? *\n[- ]+\nA +INTEGER +IN *\nB +VARCHAR +OUT *\n.*"), out);
        assertTrue(out.matches("(?s).*Argument Name +Type +In/Out +Default\\? *\n[- ]+\n +INTEGER +OUT *\nX +INTEGER +IN *\n.*"), out);
    }

    @Test
    void ddlOfANamedTypeResolvesTheNameAndPrintsItsDdl() {
        // DDL resolves the name through DBMS_UTILITY.NAME_RESOLVE (the emulator's block, from ALL_OBJECTS), then GET_DDL
        String out = run("create table " + t + " (id int primary key);\ncreate or replace procedure p" + t
                + " as\nbegin\n  null;\nend;\n/\nddl " + t + " TABLE\nddl p" + t + " PROCEDURE\nddl " + t + " VIEW\n"
                + "create type y" + t + " as object (a number);\n/\nddl y" + t + " TYPE\n", // a type's part1_type is a number too
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("CREATE TABLE \"APP\".\"" + t.toUpperCase() + "\""), out);
        assertTrue(out.contains("CREATE OR REPLACE PROCEDURE \"APP\".\"P" + t.toUpperCase() + "\""), out);
        assertTrue(out.contains("Object " + t + " of type VIEW was not found."), out);
        assertTrue(out.contains("CREATE OR REPLACE TYPE \"APP\".\"Y" + t.toUpperCase() + "\" as object (a number)"), out);
    }

    @Test
    void ddlOfAPlainNameTokenizesItAndFindsItsType() {
        // no type: NAME_TOKENIZE (the emulator's block) splits the name, ALL_OBJECTS gives its type and number
        String out = run("create table " + t + " (id int);\ncreate table scott." + t + " (code int);\n"
                + "create or replace procedure p" + t + " as\nbegin\n  null;\nend;\n/\n"
                + "create or replace package k" + t + " as\n  procedure q;\nend;\n/\n"
                + "ddl " + t + "\nddl scott." + t + "\nddl p" + t + "\nddl k" + t + "\nddl n" + t + "\n",
                "-s", "scott/tiger@jdbc:emulator");
        String name = t.toUpperCase();
        assertTrue(out.contains("CREATE TABLE \"APP\".\"" + name + "\" \n   (\t\"ID\" INTEGER"), out);
        assertTrue(out.contains("CREATE TABLE \"SCOTT\".\"" + name + "\" \n   (\t\"CODE\" INTEGER"), out);
        assertTrue(out.contains("CREATE OR REPLACE PROCEDURE \"APP\".\"P" + name + "\""), out);
        assertTrue(out.contains("CREATE OR REPLACE PACKAGE \"APP\".\"K" + name + "\" as\n  procedure q;"), out);
        assertTrue(out.contains("Object n" + t + " was not found."), out);
    }

    @Test
    void ddlOfAQuotedMixedCaseSchemasObjectFindsIt() {
        // the schema NAME_TOKENIZE gave was upper-cased again: "Oth".t was not found
        String out = run("create table \"Sc" + t + "\".tq (k int);\nddl \"Sc" + t + "\".tq\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("CREATE TABLE \"Sc" + t + "\".\"TQ\""), out);
    }

    @Test
    void setDdlOfAnOptionThatIsASetWordIsOneCommand() {
        // SQLTERMINATOR and CONSTRAINTS are SET words too: the line was split into SET DDL and SET SQLTERMINATOR ON
        String out = run("create sequence s" + t + ";\ncreate table " + t + " (id int check (id > 0));\nset ddl sqlterminator on\n"
                + "set ddl constraints off\nddl s" + t + "\nddl " + t + "\nset ddl off\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("SP2-0734"), out);
        assertTrue(out.contains("DDL Option SQLTERMINATOR on") && out.contains("DDL Option CONSTRAINTS off"), out);
        assertTrue(out.contains("\"S" + t.toUpperCase() + "\" AS INTEGER START WITH 1 INCREMENT BY 1 MAXVALUE 2147483647 MINVALUE 1 NO CYCLE;"), out);
        assertTrue(out.contains("(\t\"ID\" INTEGER\n   );") && !out.contains("CHECK"), out);
    }

    @Test
    void setDdlOffPutsTheTransformsBack() {
        // DBMS_METADATA's DEFAULT (the emulator's) reset no option: the DDL stayed without its schema
        String out = run("create sequence s" + t + ";\nset ddl emit_schema off\nset ddl off\nddl s" + t + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("DDL default generation reset"), out);
        assertTrue(out.contains("CREATE SEQUENCE \"APP\".\"S" + t.toUpperCase() + "\""), out);
    }

    @Test
    void showDdlAfterSetDdlOffShowsTheDefaults() {
        // SET DDL OFF reset the database's transforms, but SHOW DDL kept the options set before
        String out = run("set ddl storage off\nset ddl off\nshow ddl\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("STORAGE : ON") && !out.contains("STORAGE : OFF"), out);
    }

    @Test
    void acceptTakesTheNextLineOfStandardInput() {
        String out = run("accept x prompt 'Value: '\nKING\nprompt got &x\n", "-s", "/nolog");
        assertTrue(out.contains("got KING"), out);
        assertFalse(out.contains("SP2-0734"), out);
    }

    @Test
    void aQueryUnderSqlformatCsvPrintsItsRowsAsCsv() {
        String out = run("create table " + t + " (id int, name varchar2(10));\n"
                + "insert into " + t + " values (1, 'A');\n"
                + "set sqlformat csv\nselect id, name from " + t + ";\nvariable n number = 1\nselect id, name from " + t + " where id = :n;\n"
                + "set sqlformat html\nselect id from " + t + ";\n"
                + "set sqlformat delimited | < >\nselect id, name from " + t + ";\nset sqlformat delimited\nselect id, name from " + t + ";\n"
                + "set sqlformat bogus\nselect name from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        // also with a bind: the emulator's rows are then read as the maker's values (getOracleObject)
        assertEquals(4, out.split("\"ID\",\"NAME\"" + System.lineSeparator() + "1,\"A\"", -1).length, out);
        // delimited takes the delimiter and the enclosures given, and the defaults again when none is
        assertTrue(out.contains("<ID>|<NAME>" + System.lineSeparator() + "1|<A>"), out);
        // the html page keeps its statement in a comment
        assertTrue(out.contains("<!-- SQL:\nselect id from " + t + "--></body></html>"), out);
        // a format no formatter has prints its rows in the default layout (it printed none)
        assertTrue(out.matches("(?s).*\nNAME +\n-+ *\nA +\n.*"), out);
    }

    /** A right enclosure that is a regex character is doubled as itself inside a value */
    @Test
    void sqlformatDelimitedDoublesARightEnclosureTakenLiterally() {
        String out = run("create table " + t + " (id int, name varchar2(10));\n"
                + "insert into " + t + " values (1, 'x|y');\n"
                + "set sqlformat delimited , | |\nselect id, name from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("|ID|,|NAME|" + System.lineSeparator() + "1,|x||y|" + System.lineSeparator()), out);
    }

    @Test
    void lobColumnsPrintTheirContentUnderSqlformat() throws IOException {
        // JavaDB's LOBs as the maker's LOB values, formatted by the Oracle provider of the emulator's connection:
        // a CLOB's text, a BLOB's bytes in hexadecimal (as a RAW's); under insert a BLOB's bytes uuencoded by the database (UTL_ENCODE), the RAW in hexadecimal
        String out = run("create table " + t + " (id int, body clob, pic blob);\n"
                + "insert into " + t + " values (1, 'it''s', cast(X'616263' as blob));\ninsert into " + t + " values (2, null, null);\n"
                + "variable n number = 1\nset null ~\n"
                + "set sqlformat csv\nselect * from " + t + ";\nselect * from " + t + " where id = :n;\n"
                + "set sqlformat json\nselect id, body from " + t + ";\nset sqlformat xml\nselect pic from " + t + ";\n"
                + "set sqlformat insert\nselect * from " + t + ";\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertEquals(3, out.split("1,\"it's\",616263" + System.lineSeparator(), -1).length, out);
        assertTrue(out.contains("<COLUMN NAME=\"PIC\"><![CDATA[616263]]></COLUMN>"), out);
        assertTrue(out.contains("{\"id\":1,\"body\":\"it's\"}"), out);
        // a null column is JSON's null, not the SET NULL text
        String json = out.substring(out.indexOf("{\"items\""), out.indexOf("]}") + 2);
        assertTrue(new ObjectMapper().readTree(json).at("/items/1/body").isNull(), json);
        assertTrue(out.contains("2,~,~" + System.lineSeparator()), out); // the session's SET NULL
        // "begin 0 uuencode.buf", the line of "abc" (its length 3 as '#'), an empty line, "end"
        assertTrue(out.contains("values (1,'it''s','626567696E2030207575656E636F64652E6275660A23383629430A600A656E640A');"), out);
    }

    @Test
    void computeStoresItsFunctionsAndListsThem() {
        String out = run("compute\ncompute sum of sal on deptno\ncompute max label Top of sal comm on report\ncompute\n"
                + "compute sum of\ncompute foo of sal on x\n", "-s", "/nolog");
        assertTrue(out.startsWith("no computes currently defined\n"), out);
        // one line a computed column, by what it is computed on; a function without a label gets its name
        assertTrue(out.contains("COMPUTE sum LABEL 'sum' OF sal ON deptno\n"
                + "COMPUTE max LABEL 'Top' OF sal ON report\nCOMPUTE max LABEL 'Top' OF comm ON report\n"), out);
        assertTrue(out.contains("COMPUTE: ON, BY or ACROSS and what to compute on are missing\n"
                + "COMPUTE: unknown function or keyword \"foo\"\n"), out);
        assertFalse(out.contains("SP2-0734"), out);
    }

    @Test
    void clearComputesForgetsTheStoredComputes() {
        String out = run("compute sum of sal on deptno\nclear computes\ncompute\n", "-s", "/nolog");
        assertEquals("no computes currently defined\n", out);
    }

    @Test
    void ttitleAndBtitleKeepTheirTitlesAndShowThem() {
        String out = run("ttitle 'Report'\nttitle\nbtitle off\nbtitle\n", "-s", "/nolog");
        assertTrue(out.contains("ttitle ON and is the following 8 characters:\n'Report'\n"
                + "btitle OFF and is the first few characters of the next SELECT statement\n"), out);
        assertFalse(out.contains("SP2-0734"), out);
    }

    /** A title whose text holds the letters OFF (payoff, office) is set, not switched off */
    @Test
    void aTitleWhoseTextHoldsOffIsSet() {
        String out = run("ttitle 'Payoff'\nttitle\nbtitle 'Head office'\nbtitle\n", "-s", "/nolog");
        assertTrue(out.contains("ttitle ON and is the following 8 characters:\n'Payoff'\n"
                + "btitle ON and is the following 13 characters:\n'Head office'\n"), out);
    }

    /** A query under a TTITLE holding BOLD, a word no title option takes, prints its title and rows (the title looped forever) */
    @Test
    void aQueryUnderATitleHoldingBoldPrintsItsRows() {
        String out = run("ttitle 'Sales' bold\nselect 41 + 1 as answer from dual;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*Sales.*ANSWER\\s*\\n-+\\s*\\n\\s*42.*"), out);
    }

    /** COMPUTE of a column whose name begins with OF, ON, ROW or REPORT is stored */
    @Test
    void computeOfAColumnNamedLikeAKeywordIsStored() {
        String out = run("compute sum of office rowcount on deptno\ncompute\n", "-s", "/nolog");
        assertTrue(out.contains("COMPUTE sum LABEL 'sum' OF office ON deptno\nCOMPUTE sum LABEL 'sum' OF rowcount ON deptno\n"), out);
    }

    @Test
    void listAndInputWorkOnTheBufferOfTheLastStatement() {
        String out = run("select 1 from sysibm.sysdummy1\nwhere 1 = 1;\nlist\nlist 1\ninput and 2 = 2\nlist\nlist 9\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("  1  select 1 from sysibm.sysdummy1\n  2* where 1 = 1\n"
                + "  1* select 1 from sysibm.sysdummy1\n"), out);
        // the console's INPUT takes the text after the one space that follows the command word
        assertTrue(out.contains("  1  select 1 from sysibm.sysdummy1\n  2* and 2 = 2\n  3  where 1 = 1\n"), out);
        assertTrue(out.contains("SP2-0226: Invalid line number"), out);
    }

    @Test
    void saveWritesTheBufferAndGetReadsItBack(@TempDir Path dir) throws IOException {
        String q = dir.resolve("q").toString();
        String out = run("select 7 from sysibm.sysdummy1;\nsave " + q + "\nsave " + q + "\n"
                + "input where 1 = 2\nget " + q + "\n/\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Created file " + q + ".sql"), out);
        assertTrue(out.contains("SP2-0540"), out);
        assertEquals("select 7 from sysibm.sysdummy1\n/\n", Files.readString(dir.resolve("q.sql")));
        assertTrue(run("save\n", "-s", "/nolog").contains("SP2-0105: Illegal, or missing, entity name\n\nSAVE\n"), "usage");
        // GET lists the file's statement and / runs it again
        assertTrue(out.matches("(?s).*  1\\* select 7 from sysibm.sysdummy1\n.*\n +7\\s*\n.*"), out);
    }

    @Test
    void theProgramLogsOnlyWithVerbose() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + java.io.File.separator + "bin" + java.io.File.separator + "java",
                "-cp", System.getProperty("java.class.path"), SqlCli.class.getName(), "-s", "scott/tiger@jdbc:emulator").start();
        try (java.io.OutputStream in = p.getOutputStream()) {
            in.write("select 1 from sysibm.sysdummy1;\nhelp version\nexit\n".getBytes(StandardCharsets.UTF_8));
        }
        // piped output holds the text alone: the help page's heading without its ANSI bold
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text.contains("VERSION\n") && !text.contains("\u001B"), text);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertFalse(err.contains("INFO: ") || err.contains("WARNING: "), err);
        assertEquals(0, p.waitFor());
    }

    /** The feedback names the type of the object a definition makes, past the words that say how (unique, or replace). */
    @Test
    void theFeedbackOfADefinitionNamesItsObjectsType() {
        String out = run("create table " + t + " (c int);\ncreate unique index " + t + "_u on " + t + " (c);\n"
                + "create or replace view " + t + "_v as select c from " + t + ";\ndrop index " + t + "_u;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Table created.\n\n\nIndex created.\n\n\nView created.\n\n\nIndex dropped."), out);
    }

    /** A new user's plain Oracle SQL runs on the emulator: a date literal, TO_CHAR in a format, a column and a table renamed */
    @Test
    void plainOracleSqlOfANewUserRuns() {
        String out = run("create table " + t + " (hired date, dept int);\ninsert into " + t + " values (date '2020-01-31', 10);\n"
                + "alter table " + t + " rename column dept to deptno;\nrename " + t + " to " + t + "_s;\n"
                + "select to_char(hired, 'DD Mon YYYY') h, deptno from " + t + "_s;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Table altered.\n\n\nTable renamed."), out);
        assertTrue(out.matches("(?s).*\\n31 Jan 2020\\s+10\\s*\\n.*"), out);
    }

    /** SET SERVEROUTPUT ON prints what a block, EXEC and a stored procedure put after each statement; OFF prints nothing. */
    @Test
    void serveroutputPrintsWhatDbmsOutputHolds() {
        String out = run("set serveroutput on\nbegin dbms_output.put_line('hi'); end;\n/\n"
                + "create or replace procedure " + t + "(n number) is begin for i in 1..n loop dbms_output.put_line('line ' || i); end loop; end;\n/\n"
                + "exec " + t + "(2)\nset serveroutput off\nexec dbms_output.put_line('hidden')\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("completed.\n\nhi\n"), out);
        assertTrue(out.contains("completed.\n\nline 1\nline 2\n"), out);
        assertFalse(out.contains("hidden") || out.contains("DBMS_OUTPUT"), out);
    }

    /** A connection made by CONNECT commits nothing itself: ROLLBACK undoes, COMMIT keeps, SET AUTOCOMMIT ON commits each. */
    @Test
    void aConnectionsChangesWaitForCommitUnlessAutocommitIsOn() {
        String count = "select count(*) as n from " + t + ";\n";
        String out = run("create table " + t + " (c int);\ninsert into " + t + " values (1);\nrollback;\n" + count
                + "insert into " + t + " values (2);\ncommit;\nrollback;\n" + count
                + "set autocommit on\ninsert into " + t + " values (3);\nrollback;\n" + count
                + "drop table " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)(.*?\n +N\n-+\n +0\n)(.*?\n +N\n-+\n +1\n)(.*?\n +N\n-+\n +2\n).*"), out);
    }

    /** EXIT, or the end of the input, commits what is pending (EXIT's default COMMIT); EXIT ROLLBACK undoes it. */
    @Test
    void exitCommitsWhatIsPendingUnlessItSaysRollback() {
        run("create table " + t + " (c int);\ninsert into " + t + " values (1);\nexit\n", "-s", "scott/tiger@jdbc:emulator");
        run("insert into " + t + " values (2);\n", "-s", "scott/tiger@jdbc:emulator");
        run("insert into " + t + " values (3);\nexit rollback\n", "-s", "scott/tiger@jdbc:emulator");
        String out = run("select sum(c) as s from " + t + ";\ndrop table " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*\n +S\n-+\n +3\n.*"), out);
    }

    /** WHENEVER SQLERROR EXIT n (in a script run by @) or SQL.SQLCODE ends with that code, not 1. */
    @Test
    void wheneverSqlerrorExitEndsWithTheCodeItNames(@TempDir Path dir) throws IOException {
        Path script = dir.resolve("fail.sql");
        Files.writeString(script, "whenever sqlerror exit 6\nbegin\n  raise_application_error(-20001, 'x');\nend;\n/\nprompt not reached\n");
        assertFalse(run("@\"" + script + "\"\nprompt not reached\n", "-s", "scott/tiger@jdbc:emulator").contains("not reached"));
        assertEquals(6, code);
        run("whenever sqlerror exit sql.sqlcode\nselect * from cli_nosuch;\n", "-s", "scott/tiger@jdbc:emulator");
        assertEquals(942, code);
    }

    /** EXIT SQL.SQLCODE ends with the last error's code, EXIT :bind with the variable's value (both ended with 0). */
    @Test
    void exitTakesTheLastErrorsCodeOrABindVariable() {
        run("select * from cli_nosuch;\nexit sql.sqlcode\n", "-s", "scott/tiger@jdbc:emulator");
        assertEquals(942, code);
        run("variable rc number\nexec :rc := 17\nexit :rc\n", "-s", "scott/tiger@jdbc:emulator");
        assertEquals(17, code);
    }

    /** WHENEVER OSERROR EXIT n ends with that code when @ finds no file (it ended with 1). */
    @Test
    void wheneverOserrorExitEndsWithTheCodeItNames() {
        String out = run("whenever oserror exit 7\n@cli_no_such_script\nprompt not reached\n", "-s", "/nolog");
        assertTrue(out.contains("SP2-0310") && !out.contains("not reached"), out);
        assertEquals(7, code);
    }

    /** SET VERIFY ON (the default) lists a statement's text before and after its substitution variables; OFF does not. */
    @Test
    void verifyListsTheOldAndNewTextOfASubstitutedStatement() {
        String out = run("define v = 'a.b'\nselect '&v.' as s from sysibm.sysdummy1;\nset verify off\nselect '&&v..' as s from sysibm.sysdummy1;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("old:select '&v.' as s from sysibm.sysdummy1\nnew:select 'a.b' as s from sysibm.sysdummy1\n"), out);
        assertTrue(out.contains("a.b.") && !out.contains("old:select '&&v"), out);
    }

    /** VERIFY lists no SQL*Plus command's text: a PROMPT's old and new text showed after SET VERIFY ON (not with VERIFY on by default). */
    @Test
    void verifyListsNoPromptsText() {
        String out = run("define v = 'x'\nprompt p=&v\nset verify on\nprompt q=&v\nselect '&v' as s from sysibm.sysdummy1;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("p=x\nq=x\nold:select '&v' as s"), out);
    }

    /** SET SQLFORMAT LOADER with no file: the rows are counted (the control file's name, from no file, failed and lost the count). */
    @Test
    void aQueryUnderSqlformatLoaderCountsItsRows() {
        StringBuilder in = new StringBuilder("create table " + t + " (id int);\n");
        for (int i = 1; i <= 6; i++) {
            in.append("insert into " + t + " values (" + i + ");\n");
        }
        String out = run(in + "set sqlformat loader\nselect id from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains(" 6|" + System.lineSeparator()) && out.contains("6 rows selected."), out);
    }

    /** @script's words after its name are the script's &1, &2 (a quoted one holding blanks); they were asked for. */
    @Test
    void aScriptsArgumentsAreItsNumberedSubstitutionVariables(@TempDir Path dir) throws IOException {
        Path script = Files.writeString(dir.resolve("args.sql"), "prompt one=&1 two=&2.\n");
        String out = run("@\"" + script + "\" first \"arg two\"\nprompt end\n", "-s", "/nolog");
        assertTrue(out.contains("one=first two=arg two\nend"), out);
    }

    /** A start script's argument holding a blank is its one &1 (the words were split into &1 and &2). */
    @Test
    void aStartScriptsArgumentWithABlankIsOneArgument(@TempDir Path dir) throws IOException {
        Path script = Files.writeString(dir.resolve("args.sql"), "prompt one=&1 two=&2.\nexit\n");
        assertTrue(run("", "-s", "/nolog", "@" + script, "arg one", "x").contains("one=arg one two=x"));
    }

    /** @name without .sql runs name.sql when a folder is called name (SP2-0310 before). */
    @Test
    void aScriptNamedWithoutSqlBesideAFolderOfThatNameRuns(@TempDir Path dir) throws IOException {
        Files.createDirectory(dir.resolve("install"));
        Files.writeString(dir.resolve("install.sql"), "prompt installed\n");
        String out = run("@\"" + dir.resolve("install") + "\"\n", "-s", "/nolog");
        assertTrue(out.contains("installed") && !out.contains("SP2-0310"), out);
    }

    /** SET SUFFIX names the extension @ adds to a name without one (it added .sql whatever was set). */
    @Test
    void setSuffixNamesTheExtensionAtAdds(@TempDir Path dir) throws IOException {
        Files.writeString(dir.resolve("s.txt"), "prompt txt ran\n");
        String out = run("set suffix txt\n@\"" + dir.resolve("s") + "\"\n", "-s", "/nolog");
        assertTrue(out.contains("txt ran"), out);
    }

    /** A script that calls itself stops at the nesting limit once, and the session goes on (a StackOverflowError ended it). */
    @Test
    void aScriptCallingItselfStopsAtTheNestingLimit(@TempDir Path dir) throws IOException {
        Path self = Files.writeString(dir.resolve("self.sql"), "@@self.sql\n");
        String out = run("@\"" + self + "\"\nprompt goes on\n", "-s", "/nolog");
        String limit = "SP2-0309: scripts may only be nested to a depth of 20.\n";
        assertTrue(out.contains(limit + "goes on") && out.indexOf(limit) == out.lastIndexOf(limit), out);
    }

    /** Under SET ECHO ON a script's HOST line is out before the command runs (its output, not through the program's stream, came first). */
    @Test
    void theEchoedLineIsOutBeforeAHostCommandRuns(@TempDir Path dir) throws IOException {
        Path ran = dir.resolve("ran");
        Path script = Files.writeString(dir.resolve("echo.sql"), "set echo on\nhost echo from-host > \"" + ran + "\"\n");
        StringBuilder before = new StringBuilder();
        new SqlCli(new OutputStream() {
            @Override
            public void write(int b) {
                if (!Files.exists(ran)) {
                    before.append((char) b);
                }
            }
        }).run(new String[] { "-s", "/nolog", "@" + script }, new ByteArrayInputStream(new byte[0]));
        assertTrue(before.toString().contains("host echo from-host"), before.toString());
    }

    /** A script saved with a byte order mark runs its first line (SP2-0734 before). */
    @Test
    void aScriptBeginningWithAByteOrderMarkRunsItsFirstLine(@TempDir Path dir) throws IOException {
        Path script = Files.writeString(dir.resolve("bom.sql"), "\uFEFFprompt first line\n");
        String out = run("@\"" + script + "\"\n", "-s", "/nolog");
        assertTrue(out.contains("first line") && !out.contains("SP2-0734"), out);
    }

    /** In a script, a statement ended by a '.' line is kept unrun until / (it ran at the '.' and again at the /). */
    @Test
    void aStatementEndedByADotLineInAScriptRunsOnlyAtTheSlash(@TempDir Path dir) throws IOException {
        Path script = Files.writeString(dir.resolve("dot.sql"), "select 'x' || 'y' as v from dual\n.\nprompt mid\n/\n");
        String out = run("@\"" + script + "\"\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.indexOf("xy") > out.indexOf("mid") && out.indexOf("xy") == out.lastIndexOf("xy"), out);
    }

    /** EXIT -1 ends with -1 (the process's 255); it ended with 0. */
    @Test
    void exitWithANegativeNumberEndsWithIt() {
        run("exit -1\n", "-s", "/nolog");
        assertEquals(-1, code);
    }

    /** A query's rows follow SET LINESIZE (a row wider than the line wraps), PAGESIZE (a new page repeats the heading), COLSEP and HEADING */
    @Test
    void aQuerysRowsFollowLinesizePagesizeColsepAndHeading() {
        String out = run("create table " + t + " (deptno int, dname varchar2(14));\ninsert into " + t + " values (10, 'ACCOUNTING');\n"
                + "insert into " + t + " values (20, 'RESEARCH');\ninsert into " + t + " values (30, 'SALES');\n"
                + "set linesize 20\nselect deptno, dname from " + t + " where deptno = 10;\nset linesize 80\n"
                + "set pagesize 5\nset colsep |\nselect deptno, dname from " + t + " order by deptno;\n"
                + "set heading off\nselect dname from " + t + " where deptno = 10;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("\n    DEPTNO\n----------\nDNAME\n--------------\n        10 \nACCOUNTING    \n"), out);
        String heading = "\n    DEPTNO|DNAME         \n----------|--------------\n";
        assertTrue(out.contains(heading + "        10|ACCOUNTING    \n        20|RESEARCH      \n" + heading + "        30|SALES         \n"), out);
        assertTrue(out.endsWith("SALES         \n\nACCOUNTING    \n"), out);
    }

    @Test
    void noRowsSelectedEndsItsLine() {
        String out = run("select 1 from sysibm.sysdummy1 where 1=0;\nprompt next\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("no rows selected\n\nnext\n"), out);
    }

    @Test
    void theProgramEndsAtTheEndOfItsRedirectedInput(@TempDir Path dir) throws Exception {
        Path input = Files.writeString(dir.resolve("in.sql"), "select 1 from sysibm.sysdummy1;\n");
        Process p = new ProcessBuilder(System.getProperty("java.home") + java.io.File.separator + "bin" + java.io.File.separator + "java",
                "-cp", System.getProperty("java.class.path"), SqlCli.class.getName(), "-s", "scott/tiger@jdbc:emulator")
                .redirectInput(input.toFile()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "still reading after the end of its input");
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }

    /** login.sql of the working folder runs after CONNECT (its commands, not its SQL), and not with -nologinfile */
    @Test
    void connectRunsTheLoginFileOfTheWorkingFolder(@TempDir Path dir) throws IOException {
        Files.writeString(dir.resolve("login.sql"), "prompt login ran\nselect 'sql ' || 'ran' from dual;\n");
        String in = "cd " + dir + "\nconnect scott/tiger@jdbc:emulator\n";
        String out = run(in, "-s", "/nolog");
        assertTrue(out.contains("login ran") && !out.contains("sql ran"), out);
        out = run(in, "-s", "-nologinfile", "/nolog");
        assertFalse(out.contains("login ran"), out);
    }

    /** CD takes a quoted folder whose name holds a blank (it answered "Directory not found."). */
    @Test
    void cdTakesAQuotedFolder(@TempDir Path dir) throws IOException {
        Path folder = Files.createDirectory(dir.resolve("a b"));
        String out = run("cd \"" + folder + "\"\npwd\n", "-s", "/nolog");
        assertTrue(out.contains(folder.toRealPath().toString()) && !out.contains("not found"), out);
    }

    /** A GRANT, REVOKE or COMMENT says it was done, as CREATE does (each printed nothing). */
    @Test
    void grantRevokeAndCommentSayTheyWereDone() {
        String out = run("create table fb_t (id int);\ncomment on table fb_t is 'x';\ngrant select on fb_t to public;\n"
            + "revoke select on fb_t from public;\ndrop table fb_t;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Comment created.") && out.contains("Grant succeeded.") && out.contains("Revoke succeeded."), out);
    }

    /** SET AUTOTRACE runs the AutoTrace command (it was an unknown command), SHOW AUTOTRACE reads what it set. */
    @Test
    void setAutotraceTurnsTracingOnAndOff() {
        String out = run("set autotrace on statistics\nshow autotrace\nselect 1 as x from dual;\nset autotrace off\n"
            + "show autotrace\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("unknown command"), out);
        assertTrue(out.contains("autotrace ON STATISTICS") && out.contains("Statistics\n---") && out.contains("autotrace OFF"), out);
    }

    /** DEFINE lists the predefined variables' values (it showed "null" for _DATE, _USER, _O_VERSION not yet read) */
    @Test
    void defineListsThePredefinedVariablesValues() {
        String out = run("define\ndefine _USER\n", "-s", "scott/tiger@jdbc:emulator");
        assertFalse(out.contains("\"null\""), out);
        assertTrue(out.matches("(?s).*DEFINE _DATE = \"\\d\\d-[A-Z]{3}-\\d\\d\" \\(CHAR\\).*"), out);
        assertTrue(out.endsWith("DEFINE _USER = \"APP\" (CHAR)\n"), out);
    }

    /** Under SET SQLFORMAT ANSICONSOLE each value stands under its column's header. */
    @Test
    void underSqlformatAnsiconsoleEachValueStandsUnderItsHeader() {
        String wide = "x".repeat(50);
        String out = run("create table " + t + " (id int, name varchar2(10), descr varchar2(60));\n"
                + "insert into " + t + " values (1, 'a', '" + wide + "');\n"
                + "set sqlformat ansiconsole\nselect id, name, descr from " + t + ";\n", "-s", "scott/tiger@jdbc:emulator");
        String[] lines = out.replaceAll("\u001B\\[[0-9;]*m", "").split("\\R");
        String header = java.util.Arrays.stream(lines).filter(l -> l.startsWith("ID ")).findFirst().orElse("");
        String row = java.util.Arrays.stream(lines).filter(l -> l.contains(wide)).findFirst().orElse("");
        // each column's value began one place further left than its header, column after column
        assertEquals(header.indexOf("NAME"), row.indexOf(" a ") + 1, out);
        assertEquals(header.indexOf("DESCR"), row.indexOf(wide), out);
    }

    /** A query of the session's zone and time is headed by their names, as the maker's database heads them (they were numbered: 1, 2, 3). */
    @Test
    void theSessionsZoneAndTimeAreHeadedByTheirNames() {
        String out = run("select sessiontimezone, dbtimezone, current_timestamp from dual;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)\\s*SESSION\\w*\\s+DBTIME\\w*\\s+CURRENT_TIMESTAMP\\s*\\n-.*"), out);
    }

    /** SET STATUSB (a short form the statement table sends to the status bar's SET) names the option it does not know. */
    @Test
    void anUnknownStatusBarSetOptionIsNamed() {
        String out = run("set statusb on\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("Unknown SET option \"statusb\""), out);
    }

    /** A defined variable named in the prompt whose value holds a dollar sign goes into the prompt as it stands (the prompt's replacement read it as a group reference and the command line stopped). */
    @Test
    void aPromptVariableWhoseValueHoldsADollarSignLeavesTheCommandLineRunning() {
        String out = run("define SQL='a$b'\nprompt after\n", "/nolog");
        assertTrue(out.contains("after\n"), out);
    }

    /** SET MARKUP ending in HEAD leaves the next line a command of its own (the parser read past the last word and took the next line into the SET). */
    @Test
    void setMarkupEndingInHeadLeavesTheNextLineACommand() {
        String out = run("set markup html on head\nprompt after\n", "-s", "/nolog");
        assertTrue(out.contains("\nafter\n"), out);
    }
}
