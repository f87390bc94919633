/*
 * Checks the CODESCAN command and its SET CODESCAN switches through the command line, and the path
 * from rule to issue in SqlCodeScan directly. The command tests run scripts on /nolog over byte
 * streams and assert on the summary lines, on the progress written to System.out, or on a stored
 * settings file. The issue test gives SqlCodeScan one rule file and a rule prefix matching that
 * file's one rule.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.app.Issue;
import oracle.dbtools.app.SqlCodeScan;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * CODESCAN (068) scans the SQL files of a folder with the registered scanners; a scanner turns
 * the tuples of its quoted arbori rules into issues at their line and column.
 */
class CodeScanTest {

    @Test
    void codescanReportsOnTheReadableFilesOfTheFolderDownToTheDepthAsked(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.sql"), "select * from dual;\n");
        Files.writeString(Files.createDirectories(dir.resolve("sub")).resolve("b.pkb"), "select 1 from dual;\n");
        // a file the grammar does not read is left out; the others are still reported
        Files.writeString(dir.resolve("c.sql"), "REM not SQL\nselect 1 from dual;\n");
        // The first scan goes down into sub and counts a.sql and sub/b.pkb, with c.sql left out,
        // giving "2 files". With "-depth 0" it stays in the folder itself, so only a.sql counts,
        // giving "1 files".
        String in = "codescan -path " + dir + "\ncodescan -path " + dir + " -depth 0\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        ByteArrayOutputStream progress = new ByteArrayOutputStream();
        // Progress goes to System.out, not to the command line's stream, so it is captured apart
        // in its own buffer with autoflush on.
        System.setOut(new java.io.PrintStream(progress, true, StandardCharsets.UTF_8));
        try {
            new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        } finally {
            // Restored in finally so that a failing run does not leave System.out redirected for
            // later tests.
            System.setOut(stdout);
        }
        // no running count (carriage returns) off a terminal
        assertFalse(progress.toString(StandardCharsets.UTF_8).contains("\r"), progress.toString(StandardCharsets.UTF_8));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("2 files, 0 total distinct warnings"), text);
        assertTrue(text.contains("1 files, 0 total distinct warnings"), text);
    }

    /** An -output file that can't be written is reported on a line of its own (the next command's output ran into it) */
    @Test
    void anOutputFileThatCantBeWrittenIsReportedOnItsOwnLine(@TempDir Path dir) throws Exception {
        Path sql = Files.writeString(dir.resolve("a.sql"), "select 1 from dual;\n");
        // Writing "" creates a regular file named "file"; o.txt resolved under it has a parent
        // that is not a folder, so it can't be created.
        Path output = Files.writeString(dir.resolve("file"), "").resolve("o.txt"); // under a file
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(("codescan -path " + sql + " -output " + output
                + "\nprompt next\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // The pattern needs a newline before the quoted path and the reason in parentheses on that
        // same line, then PROMPT's "next" on a line of its own. Pattern.quote keeps path
        // characters such as backslashes literal.
        assertTrue(text.matches("(?s).*\n" + java.util.regex.Pattern.quote(output.toString()) + " \\([^\n]+\\)\nnext\n"), text);
    }

    @Test
    void aQuotedRuleGivesAnIssueAtItsNode(@TempDir Path dir) throws Exception {
        // One quoted rule matching '*' nodes; the asserts below show its name "T-1: no star" split
        // at the colon into rule number and message.
        Path rules = Files.writeString(dir.resolve("t.arbori"), "\"T-1: no star\": [node) '*';\n");
        SqlCodeScan scan = new SqlCodeScan(new String[] { rules.toString() }) {
            @Override
            public String rulePrefix() {
                return "T-";
            }
        };
        Collection<Issue> issues = scan.report("select 1 from dual;\nselect * from dual;\n");
        assertEquals(1, issues.size());
        Issue issue = issues.iterator().next();
        assertEquals("T-1", issue.ruleNo);
        assertEquals("no star", issue.msg);
        assertEquals(1, issue.line);
        assertEquals(7, issue.col);
    }

    /** SET CODE is SET CODESCAN, and STORE SET keeps a check switched off on its own */
    @Test
    void setCodeSwitchesTheChecksAndStoreSetKeepsEach(@TempDir Path dir) throws Exception {
        // "set code" stands for SET CODESCAN; STORE SET adds .sql to the name, so the file is read
        // back as s.sql.
        String in = "set code off\nshow codescan\nset code on\nset codescan sqlperformance off\nstore set " + dir.resolve("s") + "\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        // startsWith shows that SET CODE printed nothing and SHOW CODESCAN gave OFF first.
        assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("CODESCAN OFF"), out.toString(StandardCharsets.UTF_8));
        String saved = Files.readString(dir.resolve("s.sql"));
        assertTrue(saved.contains("set codescan sqlperformance off\n"), saved);
    }

    @Test
    void setCodescanSwitchesTheChecksThatShowReports() {
        String in = "show codescan\nset codescan sqlinjection off\nshow codescan\nset codescan off\nshow codescan\nset codescan nosuch\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The expected block is contiguous, so SET printed nothing between the shows, and an
        // unknown check name ends it with the error.
        assertTrue(text.contains("CODESCAN ON\nCODESCAN SQLINJECTION off\nCODESCAN SQLPERFORMANCE on\nCODESCAN SQLBESTPRACTICE on\n"
                + "CODESCAN OFF\nInvalid SET CODESCAN option\n"), text);
    }
}
