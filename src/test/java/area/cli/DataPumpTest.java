package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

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
                + "datapump export -schemas APP -dumpfile x.dmp\nshow extensions\ndp export -jobname EXP1\ndp import\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("datapump needs a connection to the database."), text);
        assertTrue(text.contains("DATAPUMP {EXPORT|IMPORT}"), text);
        assertTrue(text.contains("syntax error at \"-bogus\" (10): unrecognized option"), text);
        // the schema is found in the emulator's ALL_USERS; the job's name then needs DBMS_SCHEDULER, which it has not
        assertTrue(!text.contains("invalid value \"APP\"") && text.contains("Schema 'DBMS_SCHEDULER' does not exist"), text);
        assertTrue(text.matches("(?s).*\nDataPump +1.0 +Data Pump export and import.*"), text);
        // a job name of its own needs no query; the directory check reads datapumpQueries.xml
        assertTrue(text.contains("The directory DATA_PUMP_DIR does not exist or cannot be used."), text);
        // a job name the database could not make is reported under its own option (was "version")
        assertFalse(text.contains("for the option version"), text);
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
