/*
 * Drives the annotation command end to end through SqlCli, feeding a whole script on standard
 * input and checking the text it prints. The first test points user.home at a temporary folder
 * holding a cloud configuration, then walks the command from no connection, through a missing
 * package and a missing chat model, to auto-annotate, report, stats, list-tables and install,
 * creating by hand the dictionary tables the command reads. The second test defines a small
 * annotation package in SQL so that annotate calls land in a usage table. The third checks that AN
 * reaches the same subcommand. The first two drop everything they create before they end.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * annotation (011's AI enrichment) from the start: it needs a connection, answers HELP, checks
 * for its package in the dictionary (the emulator's USER_OBJECTS has none: the test gives it the rows the
 * dictionary and the package's view would hold), reports a missing chat model, hands
 * auto-annotate's prompt to the chat model stand-in, whose answer (the prompt itself) is not the
 * JSON array asked for, writes the annotations report once and counts the enrichment.
 */
class AiEnrichmentTest {

    @Test
    void annotationChecksItsPackageAndAsksTheChatModel(@TempDir Path home) throws Exception {
        // The models file and .oci/config are read from user.home, so the test swaps it for the
        // temporary folder; the finally block restores it so later tests in the same JVM see the
        // real home again.
        String saved = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // The cloud configuration is written before the script runs, so auto-annotate can get
            // as far as building the chat model and sending it the prompt.
            Files.createDirectories(home.resolve(".oci"));
            Files.writeString(home.resolve(".oci/config"), "[DEFAULT]\nuser=ocid1.user.oc1..u\ntenancy=ocid1.tenancy.oc1..t\n"
                    + "fingerprint=aa:bb\nregion=us-phoenix-1\n");
            // The order of these lines is what the asserts rely on: the first status comes before
            // connect, the status before the user_objects row reports the package missing,
            // auto-annotate before model config finds no chat model, NOPE is never put in
            // user_tables, report runs twice on one path, and user_objects is emptied before
            // list-tables and install.
            String in = "annotation status\n"
                    + "connect scott/tiger@jdbc:emulator\n"
                    + "help annotation\n"
                    + "annotation status\n"
                    + "create table user_objects (object_name varchar2(128), object_type varchar2(30), status varchar2(7));\n"
                    + "insert into user_objects values ('METADATA_ANNOTATIONS', 'PACKAGE', 'VALID');\n"
                    + "annotation status\n"
                    + "annotation auto-annotate -list EMP\n"
                    + "model config chat-model -mn cohere.command-r -st on-demand -ci ocid1.compartment.oc1..test\n"
                    + "create table user_tables (table_name varchar2(128));\n"
                    + "create table user_tab_columns (table_name varchar2(128), column_name varchar2(128), data_type varchar2(30), column_id number(4));\n"
                    + "create table metadata_annotations_usage (annotation_type varchar2(30), annotation_name varchar2(128),"
                    + " annotation_value varchar2(4000), object_name varchar2(128), column_name varchar2(128));\n"
                    + "insert into user_tables values ('EMP');\n"
                    + "insert into user_tab_columns values ('EMP', 'ENAME', 'VARCHAR2', 1);\n"
                    + "annotation auto-annotate -list NOPE\n"
                    + "annotation aa -list EMP -v -d\n"
                    + "insert into metadata_annotations_usage values ('TABLE', 'DESCRIPTION', 'The employees', 'EMP', null);\n"
                    + "annotation report -output " + home.resolve("report.md") + "\n"
                    + "annotation report -output " + home.resolve("report.md") + "\n"
                    + "annotation stats\n"
                    + "delete from user_objects;\n"
                    + "annotation list-tables\n"
                    + "annotation install\n"
                    + "help annotation auto-annotate\n"
                    // the dictionary's names made above are the whole run's (one database): the next test reads the dictionary
                    + "drop table user_objects;\ndrop table user_tables;\ndrop table user_tab_columns;\ndrop table metadata_annotations_usage;\n";
            // /nolog starts the session unconnected, which is what makes the very first annotation
            // status fail its connection check.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new SqlCli(bytes).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            // Line separators become \n and ANSI color sequences (ESC, '[', digits or ';', then
            // 'm') are stripped, so the expected texts can be matched literally.
            String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
            // startsWith proves nothing is printed before the first command's refusal.
            assertTrue(out.startsWith("annotation STATUS needs a connection.\n"), out);
            assertTrue(out.contains("Usage:\n  ANNOTATION {INSTALL|STATUS|ANNOTATE|LIST-TABLES|"), out);
            assertTrue(out.contains("The annotation package is not installed in this schema.\n"), out);
            // The two lines are adjacent because the status run just after the insert is followed
            // straight away by auto-annotate, which stops before model config has been run.
            assertTrue(out.contains("The annotation package is installed in this schema.\n"
                    + "No chat model is configured: use model config chat-model.\n"), out);
            // NOPE is refused because only EMP was inserted into user_tables.
            assertTrue(out.contains("auto-annotate failed: Table NOPE is not in the schema."), out);
            // the stand-in answers with the prompt it was given, which is not the JSON array asked for
            assertTrue(out.contains("Describing 2 objects: EMP, EMP.ENAME\nPrompt size: 528 characters\n"
                    + "auto-annotate failed: The model answer is not JSON: Unrecognized token 'You'"), out);
            // The first report writes the single usage row inserted just before it; the second,
            // with the same path, is refused instead of overwriting the file.
            assertTrue(out.contains("Wrote 1 annotations to " + home.resolve("report.md") + ".\nThe file "
                    + home.resolve("report.md") + " exists already: name a new file.\n"), out);
            assertTrue(Files.readString(home.resolve("report.md")).contains("| TABLE | EMP | DESCRIPTION | The employees |"));
            // EMP has a DESCRIPTION row but no completion marker, so it appears both with a
            // description and among the tables not fully enriched, and Enriched objects is 0;
            // METADATA_ANNOTATIONS_GROUPS is never created, so that last section reports the
            // missing table.
            assertTrue(out.contains("Enrichment progress\nEnriched objects: 0\nEnrichable objects: 1\nTables with a description:\nEMP\n"
                    + "Tables without a description:\n(none)\nTables not fully enriched:\nEMP\n"
                    + "Reading the groups with few members failed: Table/View 'METADATA_ANNOTATIONS_GROUPS' does not exist."), out);
            // After user_objects is emptied the package counts as not installed, so list-tables
            // asks for an install, and install itself reports that it has no script to run.
            assertTrue(out.contains("run annotation install first.\nThe install script of the annotation package is not in this release."), out);
            // The help for auto-annotate lists an option together with its alternative names on
            // one line.
            assertTrue(out.contains("  -references|-reference-file|-reference <string>\n"), out);
        } finally {
            System.setProperty("user.home", saved);
        }
    }

    /**
     * Runs connected from the start; the SQL package's set procedure writes a TABLE row for AIE_T
     * when given TABLE and a row for column C of AIE_T for any other type, so the command has real
     * usage rows to read back.
     */
    @Test
    void aTableWhoseLastColumnCompletedItIsFullyEnriched() throws Exception {
        // the completion marker goes on the object annotated last (here the column): stats listed the table as not fully enriched
        String in = "create table aie_t (c number);\n"
                + "create table metadata_annotations_usage (annotation_type varchar2(30), annotation_name varchar2(128),"
                + " annotation_value varchar2(4000), object_name varchar2(128), column_name varchar2(128));\n"
                + "create or replace package metadata_annotations as\n"
                + "procedure set(label varchar2, value varchar2, identifier_type varchar2, identifier_name varchar2);\nend;\n/\n"
                + "create or replace package body metadata_annotations as\n"
                + "procedure set(label varchar2, value varchar2, identifier_type varchar2, identifier_name varchar2) is\nbegin\n"
                + "if identifier_type = 'TABLE' then insert into metadata_annotations_usage values ('TABLE', label, value, identifier_name, null);\n"
                + "else insert into metadata_annotations_usage values (identifier_type, label, value, 'AIE_T', 'C'); end if;\nend;\nend;\n/\n"
                + "annotation annotate -ot TABLE -on AIE_T -lab description -val \"A table\"\n"
                + "annotation annotate -ot \"TABLE COLUMN\" -on AIE_T.C -lab description -val \"A column\"\n"
                + "annotation stats\n"
                + "drop package metadata_annotations;\ndrop table metadata_annotations_usage;\ndrop table aie_t;\n";
        // Each statement and command goes through one session, in order, so stats sees both
        // annotations made above it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.contains("TABLE COLUMN AIE_T.C is fully enriched (ENRICHMENT_COMPLETED set)."), out);
        // The search is limited to the text between the "Tables not fully enriched:" header and
        // the next section, and the newlines on both sides keep a longer name that contains AIE_T
        // from matching.
        assertFalse(out.substring(out.indexOf("Tables not fully enriched:"), out.indexOf("Reading the groups")).contains("\nAIE_T\n"), out);
    }

    /** The declared abbreviation AN runs the subcommand (the statement was taken as not the command's, and nothing ran) */
    @Test
    void theAbbreviationAnRunsTheSubcommand() throws Exception {
        // With /nolog, getting the connection message shows that AN was routed to annotation
        // STATUS.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SqlCli(bytes).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream("an status\n".getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.contains("annotation STATUS needs a connection."), out);
    }
}
