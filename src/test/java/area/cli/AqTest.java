package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The queue extension (020/200/201_aq), registered through 020's META-INF/services entry: AQ
 * parses its subcommand and options on the command parser and hands them to the processor, which
 * runs the queue package's call (a package the emulator does not have).
 */
class AqTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void optionsAreParsedCheckedAndHandedToTheDatabase() {
        String out = run("help aq create_queue_table\n"
                + "aq createqt -pt raw\n"
                + "aq create_queue_table -name q_t -bogus 1\n"
                + "aq createqt -name q_t -payload_type raw -mul true\n"
                + "show extensions\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("AQ CREATE_QUEUE_TABLE\n\nCreates a queue table.\n"), out);
        assertTrue(out.contains("-payload_type|-pt <string>"), out);
        assertTrue(out.contains("\nThe option NAME is required.\n"), out);
        assertTrue(out.contains("syntax error at \"-bogus\""), out);
        // the call reaches the database, which rejects the package's call (named arguments)
        assertTrue(out.contains("Syntax error: Encountered \">\""), out);
        assertTrue(out.contains("Advanced Queuing"), out);
    }
}
