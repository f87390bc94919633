package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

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
                + "datapump export -schemas APP -dumpfile x.dmp\nshow extensions\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("datapump needs a connection to the database."), text);
        assertTrue(text.contains("DATAPUMP {EXPORT|IMPORT}"), text);
        assertTrue(text.contains("syntax error at \"-bogus\" (10): unrecognized option"), text);
        // the emulator has no data dictionary: the schema can't be checked
        assertTrue(text.contains("invalid value \"APP\" at 25, expected -schemas|-s <list>"), text);
        assertTrue(text.matches("(?s).*\nDataPump +1.0 +Data Pump export and import.*"), text);
    }
}
