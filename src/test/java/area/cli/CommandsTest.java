package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** The command line's own commands (registered by SqlClCommandsInitializer), run through the start. */
class CommandsTest {

    private static String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void helpListsTheTopicsAndExplainsOne() {
        String out = run("help\nhelp change\nhelp nosuch\n", "-s", "/nolog");
        // the index holds the initializer's commands, in columns over the console's width
        assertTrue(out.matches("(?s).*Help topics:\nACCEPT +APPEND +CHANGE +DEL .* REPEAT +RUN +\n?SAVE .*"), out);
        assertTrue(out.contains("\nCHANGE\nChanges the first occurrence"), out);
        assertTrue(out.contains("No help found for \"NOSUCH\".\n\nFor help on a topic"), out);
    }

    @Test
    void changeAndDelEditTheBuffer() {
        String out = run("select 1 from sysibm.sysdummy1\nwhere 1 = 1\nand 2 = 2;\n"
                + "c/2 = 2/3 = 3\nc/nosuch/x\ndel 1\nlist\ndel 5\ndel\ndel\nlist\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("  3* and 3 = 3\nSP2-0023: String not found.\n  3* and 3 = 3\n"), out);
        // DEL 1 makes the line after it current
        assertTrue(out.contains("  1* where 1 = 1\n  2  and 3 = 3\nSP2-0226: Invalid line number\n"), out);
        assertTrue(out.endsWith("SP2-0223: No lines in SQL buffer.\n"), out);
    }

    @Test
    void repeatRunsTheBufferAgain() {
        String out = run("select 7 from sysibm.sysdummy1;\nrepeat 2 0\nrepeat 0 1\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*Run 1 of 2\n.*\n7 *\n.*Run 2 of 2\n.*\n7 *\n.*"), out);
        assertFalse(out.contains("Run 3"), out);
        assertTrue(out.contains("REPEAT count seconds"), out);
        assertTrue(run("repeat 1 0\n", "-s", "/nolog").contains("SP2-0223"), "empty buffer");
    }
}
