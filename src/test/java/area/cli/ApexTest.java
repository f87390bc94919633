package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The APEX extension (009/018_apex), registered through 009's META-INF/services entry: GENERATE and
 * VALIDATE work without a database (through the application-language compiler's stand-in); the
 * other commands need the application builder, which the emulator has not.
 */
class ApexTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void generateValidateAndTheBuilderThatIsNotThere(@TempDir Path dir) throws Exception {
        String app = dir.resolve("demo").toString();
        String out = run("apex generate -dir " + dir + " -name Demo -alias DEMO\n"
                + "apex validate -input " + app + "\n"
                + "apex validate -bogus\n", "-s", "/nolog");
        assertTrue(out.contains("Created the application files in " + app), out);
        assertTrue(Files.exists(dir.resolve("demo/application.apx")), out);
        assertTrue(out.contains("\nThe application is valid.\n"), out);
        assertTrue(out.contains("syntax error at \"-bogus\""), out);

        Files.writeString(dir.resolve("demo/broken.apx"), "page {\n  name = \"Home\n}\n");
        out = run("apex validate -input " + app + "\n", "-s", "/nolog");
        assertTrue(out.contains("The application has errors:\nbroken.apx:2:10: SYNTAX: The string is not closed"), out);

        out = run("apex list\nhelp apex validate\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.startsWith("The application builder is not installed in this database"), out);
        assertTrue(out.contains("Checks an application written in the application language"), out);
    }

    /** An application whose .apex/apexlang.json names a version no compiler has is refused in words (the text was missing). */
    @Test
    void anApplicationOfAnUnknownLanguageVersionIsRefused(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve(".apex"));
        Files.writeString(dir.resolve(".apex/apexlang.json"), "{\"mmdVersion\": \"9.9\"}");
        Files.writeString(dir.resolve("application.apx"), "application {\n  name = \"Demo\"\n}\n");
        String out = run("apex validate -input " + dir + "\n", "-s", "/nolog");
        assertTrue(out.startsWith("Application-language version 9.9 is not supported"), out);
    }

    /** The builder-too-old warning of VALIDATE kept its apostrophe (the message format ate it: "databases"). */
    @Test
    void validateOnAnOlderBuilderSaysTheDatabasesVersionWithItsApostrophe(@TempDir Path dir) throws Exception {
        run("apex generate -dir " + dir + " -alias OLD\n", "-s", "/nolog");
        String out = run("create table apex_release (version_no varchar2(20));\ninsert into apex_release values ('24.2.0');\n"
                + "apex validate -input " + dir.resolve("old") + "\ndrop table apex_release;\n", "-s", "apexold/x@jdbc:emulator");
        assertTrue(out.contains("is not checked against the database's application-language version."), out);
    }

    /** The READABLE_JSON export's refusal and warning, and a zip past the safety limits, are said in words (the texts were missing: !READABLE_JSON_NOT_SUPPORTED!, ...) */
    @Test
    void readableJsonExportsAndAZipPastItsLimitsAreToldInWords(@TempDir Path dir) throws Exception {
        String out = run("create table apex_release (version_no varchar2(20));\ninsert into apex_release values ('24.2.0');\n"
                + "apex export -applicationid 100 -exptype READABLE_JSON\nupdate apex_release set version_no = '23.2.0';\n"
                + "apex export -applicationid 100 -exptype READABLE_JSON\ndrop table apex_release;\n", "-s", "apexrj/x@jdbc:emulator");
        assertTrue(out.contains("The export type READABLE_JSON is not supported by this version of the application builder."), out);
        assertTrue(out.contains("The export type READABLE_JSON is deprecated."), out);
        Path zip = dir.resolve("big.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("application.apx"));
            z.write("application {\n  name = \"Demo\"\n}\n".getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i <= 10_000; i++) {
                z.putNextEntry(new java.util.zip.ZipEntry("f" + i + ".txt"));
            }
        }
        out = run("apex validate -input " + zip + "\n", "-s", "/nolog");
        assertTrue(out.contains("The zip file goes beyond the safety limits of a zip import"), out);
    }

    /** With a backup zip as input, a folder path and a partial name complete to the entries under that folder (the partial name went into the zip base and nothing matched) */
    @Test
    void aPartialNameInAZipFolderCompletes(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("backup.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("deployments/prod/app.json"));
        }
        java.util.List<oracle.dbtools.app.CompletionItem> items = new oracle.dbtools.extension.apex.command.completers.DeploymentCompleter()
                .complete("prod" + java.io.File.separator + "a", null,
                        java.util.Map.of(oracle.dbtools.extension.apex.command.ApexOptions.Symbol.INPUT.toString(), zip.toString()));
        assertTrue(items.size() == 1 && items.get(0).entry.equals("prod" + java.io.File.separator + "app.json"), items.toString());
    }
}
