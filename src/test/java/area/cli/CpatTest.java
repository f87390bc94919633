package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * migrateadvisor (052, the cpat extension) from the start: it needs a connection, answers HELP,
 * checks the target against the advisor's, hands version and advise to the advisor (a stand-in:
 * the analysis is the maker's tool) and reads the report the advisor did not write.
 */
class CpatTest {

    @Test
    void migrateAdvisorParsesAndRunsTheAdvisor(@TempDir Path dir) {
        String in = "ma version\n"
                + "connect scott/tiger@jdbc:emulator\n"
                + "help migrateadvisor\n"
                + "ma version\n"
                + "ma advise -t bogus\n"
                + "ma advise -t any -o " + dir + " -r json\n"
                + "ma properties -o " + dir + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SqlCli(bytes).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
        assertTrue(out.startsWith("migrateadvisor needs a connection.\n"), out);
        assertTrue(out.contains("Usage:\n  MIGRATEADVISOR {ADVISE|PROPERTIES|VERSION}"), out);
        assertTrue(out.contains("Premigration advisor: stand-in, no analysis\n"), out);
        assertTrue(out.contains("invalid value \"bogus\" at 13, expected -targettype|-t <string>"), out);
        assertTrue(out.contains("The premigration advisor is not in this build: the analysis cannot be run.\n"
                + "Advisor: 255: The analysis could not be completed.\n"
                + "Error: " + dir.resolve("premigration_advisor_report.json")), out);
        // the banner and the file list each on their own lines
        assertTrue(out.contains("Premigration advisor\nProperties file:\n    " + dir.resolve("premigration_advisor_analysis.properties") + "\n"), out);
    }

    /** The preprocessor's refusals said another check's text (a bad prefix: "The report format is not valid."). */
    @Test
    void aBadPrefixAndTextRowsWithoutTheTextReportAreRefusedInTheirOwnWords(@TempDir Path dir) {
        String out = run("ma advise -t any -o " + dir + " -p 1bad\nma advise -t any -o " + dir + " -d 5\n");
        assertTrue(out.contains("Error: The file name prefix is not valid"), out);
        assertTrue(out.contains("Error: The most text data rows are given for the text report only"), out);
    }

    /** An earlier ADVISE -verbose no longer makes a later VERSION verbose (its parameters were kept). */
    @Test
    void versionAfterAVerboseAdviseIsNotVerbose(@TempDir Path dir) {
        String out = run("ma advise -t any -ve -o " + dir + " -r json\nprompt ==\nma version\n");
        assertTrue(out.contains("==\n\n\nPremigration advisor: stand-in, no analysis\n"), out);
    }

    private String run(String in) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        return bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}
