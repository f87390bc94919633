package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * SCHEMA-INFO (175) on the command parser: it needs a connection, answers HELP, rejects an unknown
 * option or level with the parser's message; on the emulator the annotation levels say the release
 * has none, BRIEF lists the schema's objects (those of -objects-list where it is given; an empty
 * list binds null, as the maker's database reads it), and DETAILED adds each table's DDL outline (its
 * primary key from ALL_CONS_COLUMNS) and columns (numbers and nulls joined by || as the maker's database does).
 */
class SchemaInfoTest {

    @Test
    void schemaInfoParsesItsOptionsAndAsksTheDictionary() {
        String in = "schema-info\nconnect scott/tiger@jdbc:emulator\nhelp schema-info\nschema-info -bogus\n"
                + "schema-info -level NOPE\nschemainfo -l OVERVIEW -v\ncreate table si_dept (deptno number(2) primary key);\n"
                + "create table si_emp (empno number(4), deptno number(2) references si_dept);\nschema-info -level BRIEF\n"
                + "schema-info -ol \"si_emp, none\"\nschema-info -level DETAILED\nhelp schemainfo\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "/nolog"}, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
        assertTrue(text.startsWith("schema-info needs a connection.\n"), text);
        assertTrue(text.contains("SCHEMA-INFO\n\nUsage:\n  SCHEMA-INFO [-schema|-s <string>] [-level|-l <string>]"), text);
        assertTrue(text.contains("syntax error at \"-bogus\" (12): unrecognized option\nSCHEMA-INFO|SCHEMAINFO [-schema|-s <string>]"), text);
        assertTrue(text.contains("invalid value \"NOPE\" at 19, expected -level|-l <string>:\n  \"NOPE\" is not one of the values allowed"), text);
        assertTrue(text.contains("Schema (the connection's), level OVERVIEW, format TABLE\nWarning\n-------\n"
                + "This level reads the annotations of tables and columns, which this database release does not have.\n"), text);
        assertTrue(text.matches("(?s).*\nTABLE +SI_DEPT +VALID *\nTABLE +SI_EMP +VALID *\n.*"), text);
        assertTrue(text.contains("\nTABLE SI_DEPT (DEPTNO BIGINT NOT NULL, PRIMARY KEY (DEPTNO))\n"), text);
        assertTrue(text.matches("(?s).*\nDetailed schema objects overview\n-+\n.*\nTABLE SI_EMP \\(EMPNO BIGINT, DEPTNO BIGINT\\)\n.*"), text);
        // HELP finds a parsed command's topic by its synonyms too
        assertTrue(text.endsWith("SCHEMA-INFO\n\nUsage:\n  SCHEMA-INFO [-schema|-s <string>] [-level|-l <string>]"
                + " [-objects-list|-ol <string>] [-filter|-f <string>] [-format|-fmt <string>] [-debug|-d] [-verbose|-v]\n\n"), text);
    }

    /** -format CSV prints the rows as CSV (the service set "sqlformat", which the formatter doesn't read). */
    @Test
    void formatCsvPrintsTheRowsAsCsv() {
        String in = "connect scott/tiger@jdbc:emulator\ncreate table si_csv (id int);\nschema-info -format CSV -ol si_csv\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "/nolog"}, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(text.contains("\"OBJECT_TYPE\",\"OBJECT_NAME\",\"STATUS\",\"COMMENTS\"\n\"TABLE\",\"SI_CSV\",\"VALID\","), text);
    }
}
