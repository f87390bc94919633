package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** NET and FORMAT through the command line's start. */
class NetFormatTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void aNetEntryIsSavedListedAndDropped(@TempDir Path home) throws IOException {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("net fruitdb=localhost:1521/fruit;\nnet list fruitdb\nnet drop fruitdb\nnet list fruitdb\n",
                    "-s", "/nolog");
            assertTrue(out.contains("fruitdb\n-------\nlocalhost:1521/fruit\n"), out);
            assertTrue(out.contains("NET-010 - net fruitdb not found"), out);
            assertTrue(Files.readString(home.resolve(".sqlcl/netEntries.xml")).contains("<netEntries"));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void formatFileWritesTheFormattedStatement(@TempDir Path dir) throws IOException {
        Path in = dir.resolve("in.sql");
        Path out = dir.resolve("out.sql");
        Files.writeString(in, "select name, color from fruit where color = 'red';\n");
        String result = run("format file \"" + in + "\" \"" + out + "\"\n", "-s", "/nolog");
        assertTrue(Files.exists(out), result);
        assertTrue(Files.readString(out).matches("(?s)SELECT\\s+name,\\s+color\\s+FROM\\s+fruit\\s+WHERE\\s+color = 'red';\\s*"),
                Files.readString(out));
    }

    /** A substitution variable (or a number) ending in "." keeps the blank after it (&col.FROM was written, FROM on no line of its own). */
    @Test
    void formatFileKeepsTheWordAfterAVariablesDotApart(@TempDir Path dir) throws IOException {
        Path in = dir.resolve("in.sql");
        Path out = dir.resolve("out.sql");
        Files.writeString(in, "select &col. from fruit where id = 1;\n");
        run("format file \"" + in + "\" \"" + out + "\"\n", "-s", "/nolog");
        assertEquals("SELECT\n    &col.\nFROM\n    fruit\nWHERE\n    id = 1;\n", Files.readString(out));
    }

    /** A blank line, which ends a statement as the command line reads it, is kept (the two statements were joined into one). */
    @Test
    void formatFileKeepsTheBlankLineThatEndsAStatement(@TempDir Path dir) throws IOException {
        Path in = dir.resolve("in.sql");
        Path out = dir.resolve("out.sql");
        Files.writeString(in, "select name from fruit\n\nselect color from fruit;\n");
        run("format file \"" + in + "\" \"" + out + "\"\n", "-s", "/nolog");
        assertEquals("SELECT\n    name\nFROM\n    fruit\n\nSELECT\n    color\nFROM\n    fruit;\n", Files.readString(out));
    }

    /** A Java source is kept up to its "/" line as it is (its lines were joined, so "// hi" hid the method, and "public" became "PUBLIC"). */
    @Test
    void formatFileKeepsAJavaSourceAsItIs(@TempDir Path dir) throws IOException {
        Path in = dir.resolve("in.sql");
        Path out = dir.resolve("out.sql");
        String java = "create or replace and compile java source named \"Hello\" as\npublic class Hello {\n  // hi\n"
                + "  public static String hi() { return \"hi\"; }\n}\n/\n";
        Files.writeString(in, java);
        run("format file \"" + in + "\" \"" + out + "\"\n", "-s", "/nolog");
        assertEquals(java, Files.readString(out));
    }

    /** A quote in a command's line (prompt Let's go) opens no string: the literal after it was read as SQL ('Orders.\nUPDATE\n    them daily'). */
    @Test
    void formatFileKeepsALiteralAfterAPromptsApostrophe(@TempDir Path dir) throws IOException {
        Path in = dir.resolve("in.sql");
        Path out = dir.resolve("out.sql");
        Files.writeString(in, "prompt Let's go\ncomment on table t is 'Orders.\nupdate them daily';\n");
        run("format file \"" + in + "\" \"" + out + "\"\n", "-s", "/nolog");
        assertEquals("prompt Let's go\nCOMMENT ON TABLE t IS 'Orders.\nupdate them daily';\n", Files.readString(out));
    }
}
