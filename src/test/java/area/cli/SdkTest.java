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

    /** A POM's open-ended range takes the newest version and an exact [v] pins v (the empty upper bound threw, and [v] took the newest) */
    @Test
    void versionRangesOfAPom() throws Exception {
        java.lang.reflect.Method resolve = oracle.dbtools.sdks.installer.downloader.DependencyDownloaderImpl.class
                .getDeclaredMethod("resolveVersionFromRange", String.class, java.util.List.class);
        resolve.setAccessible(true);
        Object downloader = new oracle.dbtools.sdks.installer.downloader.DependencyDownloaderImpl();
        java.util.List<String> versions = java.util.List.of("1.1", "1.2", "1.3-beta", "1.4");
        assertTrue("1.4".equals(resolve.invoke(downloader, "[1.2,)", versions)));
        assertTrue("1.2".equals(resolve.invoke(downloader, "[1.2]", versions)));
    }
}
