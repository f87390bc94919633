/*
 * Drives the command line end to end over scripted standard input to check PUSHD, POPD and DIRS.
 * Each test builds folders under a JUnit temporary directory, runs one SqlCli with -s and /nolog,
 * and searches the captured text. Expected paths go through toRealPath, so they match the resolved
 * folders the commands print.
 */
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
 * PUSHD, POPD and DIRS (the extension 114) change the folder that @file and SPOOL use; SHOW
 * EXTENSIONS lists the extensions registered by the parts' META-INF/services files.
 */
class DirectoryStackTest {

    @Test
    void pushdPopdAndDirsMoveTheWorkingFolder(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a"));
        Path b = Files.createDirectories(a.resolve("b"));
        Files.writeString(b.resolve("s.sql"), "prompt ran in b\n");
        Files.writeString(a.resolve("s.sql"), "prompt ran in a\n");
        String in = "pushd " + a + "\npushd b\ndirs -v\n@s.sql\nspool out1\nprompt spooled\nspool off\n"
                + "popd\n@s.sql\npopd\npopd\npopd\nshow extensions\nhelp pushd\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        String ra = a.toRealPath().toString(), rb = b.toRealPath().toString();
        // DIRS -v numbers from the top: 0 is b (pushed last), 1 is a, 2 the folder the run started
        // in.
        assertTrue(text.contains("0\t" + rb + "\n1\t" + ra + "\n2\t"), text);
        // Each @s.sql resolves against the top of the stack: b's script runs first, and a's only
        // after the first POPD.
        assertTrue(text.indexOf("ran in b") < text.indexOf("ran in a"), text);
        // SPOOL adds .lst to out1 and writes it into b, the working folder at that point.
        assertTrue(Files.exists(b.resolve("out1.lst")), text);
        // Once only the starting folder is left, each further POPD reports the empty stack instead
        // of moving.
        assertTrue(text.contains("popd: directory stack empty"), text);
        // SHOW EXTENSIONS lists the extensions the parts' META-INF/services files name
        assertTrue(text.matches("(?s).*\nUtilities +1.0 +Utilities Pushd, popd and dirs commands\n.*"), text);
        assertTrue(text.matches("(?s).*\nrcv +1.0 .*"), text);
        // the usage shows the words the command's grammar reads
        assertTrue(text.contains("PUSHD [-n] [<directory>]"), text);
    }

    @Test
    void pushdAloneSwapsTheTwoTopEntriesAndPopdStopsAtTheLast(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a")), b = Files.createDirectories(dir.resolve("b"));
        String in = "pushd " + a + "\npushd " + b + "\npushd\npopd\npopd\npopd\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        String ra = a.toRealPath().toString(), rb = b.toRealPath().toString();
        // PUSHD with no argument turns [b, a, start] into [a, b, start], printed on one line
        // separated by spaces.
        assertTrue(text.contains("\n" + ra + " " + rb + " "), text);
        // Two POPDs leave only the starting folder, so the third one's report is the last output.
        assertTrue(text.endsWith("\npopd: directory stack empty\n"), text);
    }

    @Test
    void pushdToARemovedEntryReportsItAndKeepsTheStack(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a")), b = Files.createDirectories(dir.resolve("b"));
        String ra = a.toRealPath().toString(), rb = b.toRealPath().toString();
        // HOST rmdir removes a behind the stack's back, so PUSHD +1 must fail on a missing folder.
        String in = "pushd " + a + "\npushd " + b + "\nhost rmdir " + ra + "\npushd +1\ndirs -v\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("pushd: " + ra + ": No such file or directory"), text);
        // The failed PUSHD leaves the order unchanged: b is still on top.
        assertTrue(text.contains("0\t" + rb + "\n1\t" + ra + "\n"), text);
    }
}
