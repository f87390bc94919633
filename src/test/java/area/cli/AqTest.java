/*
 * Tests the AQ command through SqlCli on the emulator, and its option model through the command
 * parser directly. The CLI tests send scripts of aq subcommands, using full names and short forms
 * alike, and look for the help text, option errors and each subcommand's completion line. One of
 * them runs a full round of queue table, queue, start, enqueue and dequeue, and another checks
 * refusals for a message with no recipients, an empty queue and an unknown queue. The last test
 * loads option lines into a ScriptRunnerContext and reads the values back by name.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;
import oracle.dbtools.sqlcl.commands.aq.AQOptionsV2;

/**
 * The queue extension (020/200/201_aq), registered through 020's META-INF/services entry: AQ
 * parses its subcommand and options on the command parser and hands them to the processor, which
 * runs the queue packages' calls on the emulator (its queue tables, queues and messages).
 */
class AqTest {

    /**
     * Line separators are turned into \n so the expected texts can contain literal newlines.
     */
    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void optionsAreParsedCheckedAndHandedToTheDatabase() {
        // The script checks the help, then createqt without -name, an unknown option, a valid
        // short-form call and show extensions, which must list the extension's name.
        String out = run("help aq create_queue_table\n"
                + "aq createqt -pt raw\n"
                + "aq create_queue_table -name q_t -bogus 1\n"
                + "aq createqt -name q_t -payload_type raw -mul true\n"
                + "show extensions\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("AQ CREATE_QUEUE_TABLE\n\nCreates a queue table.\n"), out);
        assertTrue(out.contains("-payload_type|-pt <string>"), out);
        assertTrue(out.contains("\nThe option NAME is required.\n"), out);
        assertTrue(out.contains("syntax error at \"-bogus\""), out);
        assertTrue(out.contains("\ncreate_queue_table completed.\n"), out);
        assertTrue(out.contains("Advanced Queuing"), out);
    }

    @Test
    void aMessageEnqueuedIsTheOneDequeued(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("payload.txt");
        // The raw payload is given in hex; dequeue writes the message it takes to the file.
        String out = run("aq create_queue_table -name raw_t -payload_type raw\n"
                + "aq create_queue -name raw_q -table_name raw_t\n"
                + "aq start_queue -name raw_q\n"
                + "aq enqueue -name raw_q -payload_type raw -payload 48656c6c6f\n"
                + "aq dequeue -name raw_q -payload_type raw -filename " + file + "\n", "-s", "scott/tiger@jdbc:emulator");
        for (String command : new String[] { "create_queue_table", "create_queue", "start_queue", "enqueue", "dequeue" }) {
            assertTrue(out.contains("\n" + command + " completed.\n"), out);
        }
        // The file holds the same hex digits in upper case, showing the dequeued message is the
        // one enqueued.
        assertEquals("48656C6C6F", Files.readString(file));
    }

    @Test
    void anEmptyQueueAndAnUnknownOneAreRefused() {
        // The enqueue runs before any subscriber is added to the multi-consumer queue, so it is
        // refused; the dequeue by the later subscriber then finds nothing, and -deq_wait 0 makes
        // it return at once instead of waiting.
        String out = run("aq createqt -name multi_t -payload_type json -multiple_consumers true\n"
                + "aq createq -name multi_q -table_name multi_t\n"
                + "aq startq -name multi_q\n"
                + "aq enqueue -name multi_q -payload {\"a\":1}\n"
                + "aq addsub -queue_name multi_q -name bob\n"
                + "aq dequeue -name multi_q -consumer_name bob -deq_wait 0\n"
                + "aq dequeue -name no_such_q -deq_wait 0\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("ORA-24033: no recipients for message"), out);
        // The queue name is qualified by a schema, matched here by \w+.
        assertTrue(out.matches("(?s).*ORA-25228: timeout or end-of-fetch during message dequeue from \\w+\\.MULTI_Q\n.*"), out);
        assertTrue(out.matches("(?s).*ORA-24010: QUEUE \\w+\\.NO_SUCH_Q does not exist\n.*"), out);
    }

    /** The second options model read a queue's name, a flag and a count each as a yyyy-MM-dd date (refused). */
    @Test
    void theSecondOptionsModelTakesANameAFlagAndACount() throws Exception {
        // loadParams parses the command line with AQOptionsV2 and stores the values under the key
        // aq.params, where the getters read them.
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        CommandParser.loadParams("aq.params", "aq dropqt -name q_t -force", ctx, AQOptionsV2.class);
        assertEquals("q_t", ctx.getParameterInstance().getParameterAsString("aq.params", "name"));
        // -force with no value reads back as true.
        assertTrue(ctx.getParameterInstance().getParameterAsBoolean("aq.params", "force"));
        CommandParser.loadParams("aq.params", "aq createq -name q -table-name q_t -max 5", ctx, AQOptionsV2.class);
        // The value given with -max is read back under the name max-retries, as the string 5.
        assertEquals("5", ctx.getParameterInstance().getParameterAsString("aq.params", "max-retries"));
    }
}
