package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The command line's extensions run through the start: each found through the parts'
 * META-INF/services lists, parsed on the command parser, doing its work on the emulator.
 */
class ExtensionsTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SqlCli cli = new SqlCli(out);
        // LangData writes to the context current when its class loaded (one per program): this run's
        LangDataConfig.ctx = cli.getScriptRunnerContext();
        cli.run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void showExtensionsListsTheRegisteredOnes() {
        String out = run("show extensions\n", "-s", "/nolog");
        assertTrue(out.contains("\nlangdata "), out);
        assertTrue(out.contains("\nmle "), out);
        assertTrue(out.contains("\nrcv "), out);
        assertTrue(out.contains("\nmodel "), out);
        assertTrue(out.contains("\nNL2SQL "), out);
    }

    @Test
    void mleChecksTheDatabaseVersionAndItsOptions(@TempDir Path dir) throws IOException {
        Path js = dir.resolve("m.js");
        Files.writeString(js, "export function f() { return 1; }\n");
        String out = run("mle create-module -filename " + js + " -module-name m\n"
                + "mle create-module -module-name m\n", "-s", "scott/tiger@jdbc:emulator");
        // the emulator reports Derby's major version: MLE modules need 23
        assertTrue(out.contains("MLE modules need database version 23 or later; this database is version 10."), out);
        // -filename is required
        assertTrue(out.contains("missing required option: FILENAME"), out);
    }

    @Test
    void langdataFindsNoInstallationOnTheEmulator() {
        String out = run("langdata version\nlangdata bogus\nlangdata init -bogus\n", "-s", "scott/tiger@jdbc:emulator");
        // its version is read from LangData's configuration table, which the emulator lacks
        assertTrue(out.contains("ERROR: LangData is not installed in this database."), out);
        // a command that does not parse is answered with the syntax of the subcommand typed, or the subcommands
        assertTrue(out.contains("syntax error at \"bogus\" (9): incomplete command: a subcommand is expected\n"
                + "LANGDATA|LD {VERSION|INIT|CONFIG}\n"), out);
        assertTrue(out.contains("missing required option: PDB_NAME\nLANGDATA|LD INIT -pdb_name|-pdb <string> [-mount_dir|-md <string>]"), out);
    }

    /** LangData installed (its configuration table made): the settings listed are the table's rows, not its column's name. */
    @Test
    void langdataConfigListsTheTablesSettings() {
        String out = run("create user langdata identified by x;\n"
                + "create table langdata.langdata_config (name varchar2(30), value varchar2(30));\n"
                + "insert into langdata.langdata_config values ('VERSION', '1.0');\n"
                + "langdata config -list -json\ndrop table langdata.langdata_config;\ndrop user langdata cascade;\n",
                "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("\n{\n  \"VERSION\": \"1.0\"\n}\n"), out);
    }

    @Test
    void langdataConfigSetAndImportSayWhatIsWrong() {
        String out = run("langdata config set\nlangdata config import -filepath nofile.json\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("ERROR: A setting needs a name and a text value."), out);
        assertTrue(out.contains("ERROR: The file nofile.json does not exist or is not a file."), out);
    }

    @Test
    void opmReadsItsMetadataStatements() {
        String out = run("opm list\nopm install -name foo\nopm list\nselect action_type || ' ' || action_status from dbtools$opm_action "
                + "where error_message like '%foo%';\n"
                + "insert into dbtools$opm_installed_artifact (schema_name, artifact_id, artifact_name, artifact_ver, installed_ts) "
                + "select sys_context('USERENV', 'CURRENT_SCHEMA'), 'opm-list', 'Listed', '1.2', current_timestamp from dual;\nopm list\n",
                "-s", "scott/tiger@jdbc:emulator");
        // install creates the metadata tables (DBTOOLS$ names, an identity key), looks the package up, records its failed action
        assertTrue(out.contains("ERROR: The package foo (version null) is not in the registry."), out);
        assertTrue(out.contains("\nINSTALL FAILED"), out);
        // nothing installed, before the tables and after
        assertEquals(2, out.split("No package is installed in this schema.", -1).length - 1, out);
        // an installed package is listed (its time stamps read as OffsetDateTime)
        assertTrue(out.contains("\nopm-list             Listed                   1.2       \n"), out);
    }

    /**
     * A package of the registry (the test's, before the program's) installs: its artifact deploys
     * through Liquibase, whose update summary a quiet install keeps off standard output.
     */
    @Test
    void opmInstallDeploysThePackageQuietly() throws Exception {
        Path bundles = Path.of(ExtensionsTest.class.getResource("/registry/registry.json").toURI()).resolveSibling("bundles");
        Files.createDirectories(bundles);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(bundles.resolve("opm-quiet.zip")))) {
            zip.putNextEntry(new ZipEntry("install.sql"));
            zip.write("lb update -changelog-file main.changelog.sql\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("main.changelog.sql"));
            zip.write("-- liquibase formatted sql\n-- changeset opm:1\ncreate table opm_quiet_t (id number);\n".getBytes(StandardCharsets.UTF_8));
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        String out;
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            // the package's table is made; the install is undone (and committed: the connection doesn't commit by itself) for the other tests of the emulator's database
            out = run("opm install -name opm-quiet\ninsert into opm_quiet_t values (1);\ndrop table opm_quiet_t;\n"
                    + "delete from dbtools$opm_installed_artifact where artifact_id = 'opm-quiet';\ncommit;\n", "-s", "scott/tiger@jdbc:emulator");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.contains("SUCCESS: The package opm-quiet 1.0.0 is installed."), out);
        assertTrue(out.contains("\n1 row inserted."), out);
        assertFalse(out.contains("UPDATE SUMMARY") || console.toString(StandardCharsets.UTF_8).contains("UPDATE SUMMARY"), console.toString());
    }

    /**
     * The extensions' help pages show their texts: each command's bundle (named as the command, or
     * its Help class's), the type's text under its id, an option's under its help id (or, as the Help
     * classes name them, in upper case with _SH).
     */
    @Test
    void helpPagesShowTheCommandsTexts() {
        String out = run("help opm install\nhelp project release\nhelp model config chat-model\nhelp nl2sql\nhelp langdata init\n"
                + "help mle create-module\nhelp rcv configure log\nhelp awr\n", "-s", "/nolog");
        String[] texts = { "Installs a package of the registry", "      The package's name.",
                "Closes the next release", "  -version|-ve <string>\n      The release's version.", // helpId REL_VERION: key REL_VERION_SH
                "Saves the chat model.", "      How the model is served: on-demand or dedicated.",
                "Writes a SQL query for a question in natural language", "  <question>\n      The question, in quotes.",
                "Installs LangData in the pluggable database", "      The pluggable database LangData is installed in.",
                "Creates an MLE module from a JavaScript file", "  -module-name <string>\n      The module's name.", // help id module_name
                "Sets the log level.", "      The log level: INFO or TRACE.",
                "  awr list snapshots\n      Lists the snapshots." };
        for (String text : texts) {
            assertTrue(out.contains(text), text + "\n" + out);
        }
    }
}
