/*
 * Runs the command line end to end over in-memory streams and checks what the blockchain and
 * immutable table commands print. It covers their help pages, help found by short names, and the
 * refusal given on a database below release 19. Each test feeds input lines to one run and asserts
 * on the captured text.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The blockchain extension (202/203_blockchain), registered through the parts' META-INF/services
 * entries: its commands describe themselves, and refuse a database older than release 19 (the
 * emulator reports Derby's release) before parsing.
 */
class BlockchainTest {

    /**
     * Starts one SqlCli on a fresh buffer with stdin as UTF-8, and returns the output with
     * platform line separators turned into "\n" so the expected strings hold on every platform.
     */
    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void helpAndTheReleaseCheck() {
        // "bl" and "im" are the short forms of the two table commands; their refusals in the
        // output show the release is checked before their options are read.
        String out = run("help blockchain_table\nhelp certificate add\nbl verify_rows -table_name t\n"
                + "im delete_expired_rows -table_name t\nshow extensions\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("BLOCKCHAIN_TABLE\n\nVerifies, signs and maintains"), out);
        assertTrue(out.contains("{DELETE_EXPIRED_ROWS|VERIFY_ROWS|"), out);
        assertTrue(out.contains("CERTIFICATE ADD\n\nAdds a certificate read from a file."), out);
        assertTrue(out.matches("(?s).*BLOCKCHAIN_TABLE needs a database of release 19 or later; this database is of release 10\\..*"), out);
        assertTrue(out.contains("IMMUTABLE_TABLE needs a database of release 19"), out);
        assertTrue(out.contains("immutable_table") && out.contains("certificate"), out);
    }

    @Test
    void helpFindsTheCertificatePagesByTheirShortNames() {
        // Run on /nolog, so help needs no connection; "ls" must still lead to the LIST page, and
        // startsWith shows nothing is printed before it.
        String out = run("help certificate ls\n", "-s", "/nolog");
        assertTrue(out.startsWith("CERTIFICATE LIST\n\nLists the certificates."), out);
    }
}
