/*
 * Runs SODA commands through SqlCli's standard input and checks the captured output text. Each
 * test joins newline-separated commands into one string, runs SqlCli against byte-array streams,
 * normalises line endings, and asserts on substrings or whole-text regexes, passing the text as
 * the failure message.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * SODA (008 SODACmd over the engine's SODACommand): a collection created, listed, filled, read
 * whole, by key and through a filter, and dropped, on the document store stand-in over the
 * emulator; a document that is no JSON object is refused.
 */
class SodaTest {

    @Test
    void sodaKeepsDocumentsInACollection() {
        // The nanoTime suffix gives each run its own collection name, so repeated runs never meet
        // an existing collection of that name.
        String c = "emps" + System.nanoTime();
        // The first soda list comes before connect, which is why the output must begin with
        // SP2-0640; the get after the drop reports the missing collection.
        String in = "soda list\nconnect scott/tiger@jdbc:emulator\nsoda create " + c + "\nsoda list\n"
                + "soda insert " + c + " {\"name\": \"KING\", \"job\": {\"title\": \"PRESIDENT\"}, \"sal\": 5000}\n"
                + "soda insert " + c + " {\"name\": \"SCOTT\", \"job\": {\"title\": \"ANALYST\"}, \"sal\": 3000.0}\n"
                + "soda insert " + c + " [1, 2]\n"
                + "soda get " + c + " -all\n"
                + "soda get " + c + " -f {\"job.title\": \"ANALYST\", \"sal\": 3000}\n"
                + "soda drop " + c + "\nsoda get " + c + " -all\nhelp soda\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "/nolog"}, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        // Platform line separators become \n and ANSI colour escapes are stripped, so the literal
        // and regex checks match on any platform or terminal.
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n").replaceAll("\u001B\\[[0-9;]*m", "");
        assertTrue(text.startsWith("SP2-0640: Not connected\n"), text);
        assertTrue(text.contains("Successfully created collection: " + c + "\nList of collections:\n\n\t" + c + "\n"), text);
        assertTrue(text.contains("The document is not a JSON object: [1, 2]"), text);
        // The listing is a KEY heading padded by 29 spaces, a blank line, exactly two rows of a
        // 32-hex-digit key and a non-blank stamp, then the count.
        assertTrue(text.matches("(?s).*KEY {29}  CREATED ON\n\n(\\p{XDigit}{32}  \\S+\n){2}\n2 document\\(s\\) found\\..*"), text);
        // the filter's paths and values: only SCOTT's document (3000.0 is 3000)
        assertTrue(text.matches("(?s).*found\\.\nKEY: \\p{XDigit}{32}\nCONTENT: \\{\"name\": \"SCOTT\", [^\n]*\n\n1 document\\(s\\) found\\..*"), text);
        assertTrue(text.contains("Successfully dropped: " + c + "\nCollection " + c + " does not exist.\n"), text);
        assertTrue(text.contains("SODA GET <collection> -F <filter>"), text);
    }

    @Test
    void sodaTakesSubstitutionVariables() {
        String c = "subst" + System.nanoTime();
        String in = "define coll = " + c + "\nsoda create &coll\nsoda drop &coll\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The connect string is given as a start argument, so no connect line is needed before
        // define.
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"}, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The created and dropped lines must be adjacent, so nothing else may be printed between
        // the two substituted commands.
        assertTrue(text.contains("Successfully created collection: " + c + "\nSuccessfully dropped: " + c + "\n"), text);
    }
}
