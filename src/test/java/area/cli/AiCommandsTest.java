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
 * model and nl2sql from the start: the models' configuration (in the user's .sqlcl folder) is
 * saved and listed; nl2sql refuses to run without a chat model or the cloud configuration, and
 * with them asks the service's stand-in; a document's embeddings are ingested into the emulator.
 */
class AiCommandsTest {

    @Test
    void modelConfigIsSavedAndNl2sqlNeedsAChatModel(@TempDir Path home) throws Exception {
        String saved = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            String in = "nl2sql \"how many tables are there\"\n"
                    + "model config chat-model -mn cohere.command-r -st on-demand -ci ocid1.compartment.oc1..test\n"
                    + "model config -list\n";
            new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                    new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
            assertTrue(out.contains("No chat model is configured: use model config chat-model."), out);
            assertTrue(out.contains("Chat model: cohere.command-r (ON-DEMAND, compartment ocid1.compartment.oc1..test)"), out);
            assertTrue(Files.readString(home.resolve(".sqlcl/models.json")).contains("cohere.command-r"));
            // without the cloud configuration the model can't be made; with it the prompts go to
            // the service's stand-in, whose answer names no table
            in = "nl2sql \"how many tables are there\"\n";
            bytes.reset();
            new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                    new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("ERROR: The cloud configuration file "), bytes.toString());
            Files.createDirectories(home.resolve(".oci"));
            Files.writeString(home.resolve(".oci/config"), "[DEFAULT]\nuser=u\ntenancy=t\nfingerprint=f\nregion=us-chicago-1\n");
            bytes.reset();
            new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                    new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("ERROR: No table of the schema fits the question."), bytes.toString());
            // the embeddings of a document go into a table of the emulator
            Path doc = Files.writeString(home.resolve("doc.txt"), "Derby is a Java database.");
            in = "model config embedding-model -mn cohere.embed -st on-demand -ci ocid1.compartment.oc1..test\n"
                    + "model ingest -path " + doc + " -target-table docs\n";
            bytes.reset();
            new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                    new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("The embeddings are in docs."), bytes.toString());
        } finally {
            System.setProperty("user.home", saved);
        }
    }
}
