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
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.generators.DataPumpGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * DATAPUMP (DP), the extension 001: it needs a connection, answers HELP DATAPUMP from its command
 * type, rejects an unknown option with the parser's message, and checks the schemas named against
 * the database's dictionary before it generates a job.
 */
class DataPumpTest {

    @Test
    void datapumpParsesItsOptionsOnTheCommandParser() {
        String in = "dp export\nhelp datapump\nconnect scott/tiger@jdbc:emulator\ndp export -bogus x\n"
                + "datapump export -schemas APP -dumpfile x.dmp -noexec on\nshow extensions\ndp export -jobname EXP1 -directory NO_SUCH_DIR\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("datapump needs a connection to the database."), text);
        assertTrue(text.contains("DATAPUMP {EXPORT|IMPORT}"), text);
        assertTrue(text.contains("syntax error at \"-bogus\" (10): unrecognized option"), text);
        // the schema is found in the emulator's ALL_USERS, and the job's name made by DBMS_SCHEDULER.GENERATE_JOB_NAME
        assertTrue(!text.contains("invalid value \"APP\"") && text.contains("job_name   varchar2(128) := 'ESQL_"), text);
        assertTrue(text.matches("(?s).*\nDataPump +1.0 +Data Pump export and import.*"), text);
        // a job name of its own needs no query; the directory check reads datapumpQueries.xml (ALL_DIRECTORIES)
        assertTrue(text.contains("NO_SUCH_DIR not found."), text);
        // a job name the database could not make is reported under its own option (was "version")
        assertFalse(text.contains("for the option version"), text);
    }

    /**
     * An export writes the schema's tables (DDL and rows) to a dump file of a directory made by CREATE DIRECTORY, and the
     * log the executor reads back; after the table is dropped, an import of that file makes it again with its rows.
     */
    @Test
    void exportThenImportBringsBackADroppedTable(@TempDir Path dir) {
        String text = run("create user dp_job identified by x;\ncreate table dp_job.fruit (id number primary key, name varchar2(20));\n"
                + "insert into dp_job.fruit values (1, 'apple');\ninsert into dp_job.fruit values (2, 'pear');\ncommit;\n"
                + "create or replace directory dp_job_dir as '" + dir + "';\n"
                + "dp export -schemas DP_JOB -directory dp_job_dir -dumpfile fruit.dmp\ndrop table dp_job.fruit;\n"
                + "dp import -schemas DP_JOB -directory dp_job_dir -dumpfile fruit.dmp\nselect name from dp_job.fruit order by id;\n");
        assertTrue(Files.isRegularFile(dir.resolve("fruit.dmp")), text);
        assertTrue(text.contains("Exported TABLE \"DP_JOB\".\"FRUIT\": 2 rows"), text); // the export's log file, read back
        assertTrue(text.contains("Imported TABLE \"DP_JOB\".\"FRUIT\": 2 rows"), text);
        assertTrue(text.matches("(?s).*NAME\\s+-+\\s+apple\\s+pear\\s.*"), text);
    }

    /** A directory named twice or dropped when not there, a dump file that isn't there, a directory whose folder isn't. */
    @Test
    void directoriesAndDumpFilesThatAreNotThereAreReported(@TempDir Path dir) {
        String text = run("create directory dp_rule_dir as '" + dir + "';\ncreate directory dp_rule_dir as '" + dir + "';\n"
                + "dp import -directory dp_rule_dir -dumpfile none.dmp\n"
                + "create directory dp_rule_gone as '" + dir.resolve("gone") + "';\ndp export -directory dp_rule_gone\n"
                + "drop directory dp_rule_gone;\ndrop directory dp_rule_gone;\n");
        assertTrue(text.contains("ORA-00955: name is already used by an existing object"), text);
        assertTrue(text.contains("ORA-31640: unable to open dump file \"" + dir.resolve("none.dmp") + "\" for read"), text);
        assertTrue(text.contains("ORA-29283: invalid file operation"), text);
        assertTrue(text.contains("ORA-04043: object DP_RULE_GONE does not exist"), text);
    }

    /** SET DATAPUMP takes a setting by its short name too (ne: noexec), as the namespace declares them. */
    @Test
    void setDatapumpTakesASettingByItsShortName() {
        String text = run("set datapump ne true\ndp export\n");
        assertFalse(text.contains("Unknown setting"), text);
        assertTrue(text.contains("The job is not run (-noexec)."), text);
    }

    /** The checks' messages say what was refused (they said "Give dumpfile or dumpuri.", ...). */
    @Test
    void preprocessorMessagesNameTheOptionsChecked() {
        String os = "https://objectstorage.us-ashburn-1.oraclecloud.com/n/";
        String text = run("dp export -im false -ir false\ndp export -e blocks -ir false\n"
                + "dp export -u " + os + "one/b/bk/o/a.dmp," + os + "two/b/bk/o/b.dmp\n");
        assertTrue(text.contains("Error: includemetadata and includerows are both false"), text);
        assertTrue(text.contains("Error: estimate needs includerows true."), text);
        assertTrue(text.contains("The dump URIs are in different namespaces."), text);
    }

    /** A file size with digits after its unit (100MB5) is refused: no job is made of it. */
    @Test
    void aFileSizeWithDigitsAfterItsUnitIsRefused() {
        String text = run("dp export -fs 100MB5 -ne true\n");
        assertTrue(text.contains("Invalid value for the option filesize: 100MB5"), text);
        assertFalse(text.contains("The job is not run (-noexec)."), text);
    }

    private static String run(String script) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(("connect scott/tiger@jdbc:emulator\n" + script)
                .getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The job's block comes from datapump.stg; each bind it names is one the generator set or the executor reads. */
    @Test
    void generatorBuildsTheDataPumpBlockFromItsTemplates() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:emulator", "scott", "tiger")) {
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            DataPumpArguments args = new DataPumpArguments(ctx);
            args.put("jobname", "EXP1");
            args.put("operation", "EXPORT");
            args.put("jobmode", "SCHEMA");
            args.put("version", "COMPATIBLE");
            args.put("schemas", List.of("APP", "HR"));
            args.put("dumpfile", List.of("EXP1.DMP"));
            args.put("dumpdirectory", "DATA_PUMP_DIR");
            args.put("logdirectory", "DATA_PUMP_DIR");
            args.put("wait", "true");
            DataPumpModel model = new DataPumpModel(conn, ctx, null, args);
            model.isExport(true);
            new DataPumpGenerator(model).genSQL();
            String sql = model.getGenSql();
            assertTrue(sql.contains("job_name   varchar2(128) := 'EXP1';"), sql);
            assertTrue(sql.contains("dbms_datapump.open(operation => :OPERATION, job_mode => :JOB_MODE"), sql);
            assertTrue(sql.contains("value => 'IN (' || dbms_assert.enquote_literal(:SCHEMA1) || ',' || "
                    + "dbms_assert.enquote_literal(:SCHEMA2) || ')'"), sql);
            assertTrue(sql.contains("filename => :FILENAME_DMP1, directory => :DIRECTORY_DMP1"), sql);
            assertTrue(sql.contains("dbms_datapump.wait_for_job"), sql);
            Set<String> names = new HashSet<>();
            for (Bind b : Parser.getInstance().getBinds(sql, true)) {
                names.add(b.getName());
            }
            Set<String> expected = new HashSet<>(model.getGenBinds().keySet());
            expected.add("jobnameout");
            expected.add("errorlogout");
            assertEquals(expected, names, sql);
        }
    }
}
