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
 * The console's copies of the buffer commands (LIST, INPUT, APPEND, GET), PWD, PROMPT, HELP and
 * SHOW KEYMAP, registered by the command line ahead of the engine's.
 */
class ConsoleEditorTest {

    private static String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void theBufferIsListedEditedAndLoaded(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("q1.sql");
        Files.writeString(file, "select 2\nfrom dual\n/\n");
        String out = run("select 1\nfrom dual;\nlist\nlist 1\nlist last\ninput where 1=1\nappend  and 2=2\nlist *\n"
                + "get " + file + "\nget " + file + " nolist\nl\n"
                + "input\n;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("  1  select 1\n  2* from dual\n  1* select 1\n  2* from dual\n"), out);
        assertTrue(out.contains("  3* where 1=1 and 2=2\n  3* where 1=1 and 2=2\n"), out);
        // GET lists the file unless NOLIST; L lists it again
        assertTrue(out.contains("  1  select 2\n  2* from dual\n  1  select 2\n  2* from dual\n"), out);
        // INPUT without text: the next command starts from the buffer, here ended by ';'
        assertTrue(out.matches("(?s).*\n-+ *\n +2 *\n.*"), out);
    }

    @Test
    void pwdPromptHelpAndKeymap(@TempDir Path dir) {
        String out = run("pwd\nprompt hello  world\nprompt\ndefine x=7\nprompt x is &x\nhelp list\nshow keymap emacs\n",
                "-s", "/nolog");
        assertTrue(out.startsWith(System.getProperty("user.dir") + "\nhello  world\n\nx is 7\n"), out);
        assertTrue(out.contains("L[IST] [n|n m|n *|n LAST|*|* n|* LAST|LAST]"), out);
        assertTrue(out.contains("SHOW KEYMAP is deprecated. Use KEYMAP list instead.\n\nKeymap for emacs editor:\n"), out);
        assertTrue(out.matches("(?s).*\n\\^A +beginning of line\n.*"), out);
    }

    /** The console's GET, LIST and APPEND report with their bundle's texts (its keys were missing: "!GetCommand.10!"). */
    @Test
    void getOfAMissingFileAndABadRangeAreReported() {
        String out = run("get /no/such/file.sql\nselect 1\nfrom dual;\nlist * 1\nappend\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.startsWith("SP2-0160: unable to read \"/no/such/file.sql\"\n"), out);
        assertTrue(out.contains("SP2-0226: Invalid line number\nAPPEND needs the text to add to the current line.\n"), out);
    }

    /** GET adds the suffix in a folder whose name has a dot, and four words without FILE second load nothing */
    @Test
    void getAddsTheSuffixInAFolderWithADot(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectory(dir.resolve("my.dir"));
        Files.writeString(folder.resolve("q.sql"), "select 3\nfrom dual\n/\n");
        String out = run("get x " + folder.resolve("q.sql") + " list\nlist\nget " + folder.resolve("q") + "\n", "-s", "/nolog");
        assertTrue(out.equals("SP2-0423: Illegal GET command\nSP2-0223: No lines in SQL buffer.\n  1  select 3\n  2* from dual\n"), out);
    }

    /** LIST n LAST lists to the buffer's end and LIST * * the current line, wherever an earlier LIST left it */
    @Test
    void listLastAndStarStarAfterTheCurrentLineMoved() {
        String out = run("select 1\nfrom dual\nwhere 1=1\n.\nlist 1\nlist 1 last\nlist * *\n", "-s", "/nolog");
        assertTrue(out.endsWith("  1* select 1\n  1  select 1\n  2  from dual\n  3* where 1=1\n  3* where 1=1\n"), out);
    }

    /** INPUT without text starts the next command from the buffer; once a blank line ends it, the commands after it are read as typed (each was read after the old buffer's text). */
    @Test
    void aStatementEditedAfterInputAndEndedByABlankLineLeavesTheNextCommandsAlone(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("g1.sql");
        Files.writeString(file, "select 3 from dual\n");
        String out = run("get " + file + "\ninput\n where 1=1\n\nprompt next\nlist\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.endsWith("next\n  1* select 3 from dual where 1=1\n"), out);
    }

    /** CHANGE typed in capitals, {@code C/old/new}, edits the current line (the two-character token "C/" was looked up as typed: unknown command). */
    @Test
    void anUppercaseChangeEditsTheCurrentLine() {
        String out = run("select 1\nfrom dual\nwhere 1=1;\nC/1=1/2=2\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.endsWith("  3* where 2=2\n"), out);
    }

    /** DESCRIBE is a command, not a statement: the buffer keeps the statement before it (it held "desc dual"). */
    @Test
    void describeLeavesTheStatementInTheBuffer() {
        String out = run("select 2 b from dual;\ndesc dual\nlist\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.endsWith("  1* select 2 b from dual\n"), out);
    }
}
