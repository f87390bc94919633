package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The SDK extension (014/016_sdks), registered through 016's META-INF/services entry: SDK parses
 * its subcommands on the command parser and manages the SDKs installed under the command line's
 * home (here none: downloads are not tried).
 */
class SdkTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void helpParsingAndRemovingAnSdkThatIsNotInstalled() {
        String out = run("help sdk\nsdk remove\nsdk remove jdbc-oci\nsdk list -bogus\nshow extensions\n", "-s", "/nolog");
        assertTrue(out.contains("\nInstalls, updates, removes and lists the SDKs the command line can use"), out);
        assertTrue(out.contains("SDK [{LIST|INSTALL|UPDATE|REMOVE}]"), out);
        assertTrue(out.contains("No SDK of that name is installed."), out);
        assertTrue(out.contains("syntax error at \"-bogus\""), out);
        assertTrue(out.matches("(?s).*\nsdk +1.0 +Installs, updates, removes and lists.*"), out);
    }
}
