package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * HELP finds a command by its short name (the synonyms of its parser type): dp, bl, cs; lb (the
 * short name of a command on the parameter framework).
 */
class HelpShortNamesTest {

    @Test
    void helpTakesTheShortNames() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" },
                new ByteArrayInputStream("help dp\nhelp bl\nhelp cs\nhelp lb\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(!text.contains("No help found"), text);
        assertTrue(text.contains("DATAPUMP {EXPORT|IMPORT}"), text);
        assertTrue(text.contains("BLOCKCHAIN_TABLE DELETE_EXPIRED_ROWS"), text);
        assertTrue(text.contains("CS | CLOUDSTORAGE | CLOUD_STORAGE\nCopies files"), text);
        assertTrue(text.contains("LIQUIBASE (lb)\n"), text);
    }

    /** HELP hands a command's word on to LB, as lb help does: help lb update shows update's page, not lb's. */
    @Test
    void helpOfAnLbCommandShowsItsPage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" },
                new ByteArrayInputStream("help lb update\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.startsWith("UPDATE (up)\n") && text.contains("-changelog-file (chf)  (required)"), text);
    }
}
