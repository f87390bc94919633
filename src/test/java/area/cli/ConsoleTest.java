package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The console of the SQL command line, through the start with piped standard input (JLine reads
 * it through a dumb terminal).
 */
class ConsoleTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void historyListsTheCommandsThatRanButNotConnectLines() {
        String out = run("prompt one\nconnect scott/tiger@jdbc:emulator\nprompt two\nhistory\n", "-s", "/nolog");
        assertTrue(out.contains("  1  prompt one\n  2  prompt two\n"), out);
        assertFalse(out.contains("tiger\n"), out);
    }

    @Test
    void setHistoryOffKeepsTheCommandsOutUntilOn() {
        String out = run("set history off\nprompt hidden\nset history on\nprompt shown\nhistory\nset history bogus\n", "-s", "/nolog");
        assertTrue(out.contains("  2  prompt shown\n"), out);
        assertFalse(out.contains("prompt hidden"), out);
        // a refused option is a line of its own before the help
        assertTrue(out.contains("Invalid set history option\nSET HISTORY\n"), out);
    }

    @Test
    void aFailedStatementIsLeftOutOfTheHistory() {
        String out = run("select * from cli_console_nosuch;\nprompt ok\nhistory\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("  1  prompt ok\n"), out);
        assertFalse(out.contains("  1  select"), out);
    }

    /** HISTORY in capitals lists the commands (it printed nothing: the command looked for a lower-case h) */
    @Test
    void historyInCapitalsListsTheCommands() {
        String out = run("prompt one\nHISTORY\n", "-s", "/nolog");
        assertTrue(out.contains("History: \n  1  prompt one\n"), out);
    }

    /** HISTORY REMOVE n forgets the command listed as n (it removed a hidden failed statement before it) */
    @Test
    void historyRemoveForgetsTheCommandListedUnderItsNumber() {
        String out = run("select * from cli_console_nosuch;\nprompt a\nprompt b\nhistory remove 1\nhistory\n", "-s",
                "scott/tiger@jdbc:emulator");
        assertTrue(out.contains("History: \n  1  prompt b\n"), out);
    }

    /** HISTORY LOAD keeps a command both saved and run again as one item, as a repeated command is (it was listed twice) */
    @Test
    void historyLoadKeepsARepeatedCommandAsOneItem(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            run("prompt a\nprompt b\nhistory save\n", "-s", "/nolog");
            String out = run("prompt a\nhistory load\nhistory\n", "-s", "/nolog");
            assertTrue(out.contains("History: \n  1  prompt b\n  2  prompt a\n  3  history load\n"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** HISTORY REMOVE of a saved command keeps it out of a later HISTORY LOAD (the log read it back) */
    @Test
    void aRemovedSavedCommandStaysRemovedAfterHistoryLoad(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("prompt a\nprompt b\nhistory save\nhistory remove 1\nhistory load\nhistory\n", "-s", "/nolog");
            assertTrue(out.contains("History: \n  1  prompt b\n") && !out.contains("prompt a"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** A HISTORY SAVE that could not write (~/.sqlcl a file) leaves the commands to the next save (they were marked saved: lost) */
    @Test
    void aFailedHistorySaveLeavesTheCommandsToTheNextSave(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Path blocker = Files.writeString(home.resolve(".sqlcl"), "");
            run("prompt kept\nhistory save\nhost rm " + blocker + "\nhistory save\n", "-s", "/nolog");
            assertTrue(Files.readString(home.resolve(".sqlcl/history.log")).contains("prompt kept"));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** HS text searches the history (the statement table did not know hs: SP2-0734) */
    @Test
    void hsSearchesTheHistory() {
        String out = run("prompt apple\nprompt pear\nhs appl\n", "-s", "/nolog");
        assertTrue(out.contains("  1  prompt apple\n"), out);
        assertFalse(out.contains("SP2-0734") || out.contains("prompt pear\n"), out);
    }

    /** a search numbers each command as HISTORY lists it, the number HISTORY n recalls (it counted the matches) */
    @Test
    void historySearchNumbersTheCommandsAsTheListingDoes() {
        String out = run("prompt apple\nprompt pear\nhistory search pear\n", "-s", "/nolog");
        assertTrue(out.contains("  2  prompt pear\n"), out);
    }

    /** the up arrow recalls the last command also after a repeated one (the history's merged count moved the recall back) */
    @Test
    void theUpArrowRecallsTheLastCommandAfterARepeatedOne() {
        assertEquals("a\nb\na\nc\nc\n", run("prompt a\nprompt b\nprompt a\nprompt c\n\033[A\n", "-s", "/nolog"));
    }

    @Test
    void aQQuotedLiteralWithAQuoteEndsWithItsStatement() {
        // the console's lexer read the quote inside as an open literal and took the rest of the input into it
        String out = run("select q'[it's]' from dual;\nprompt next\n", "-s", "/nolog");
        assertTrue(out.endsWith("next\n"), out);
    }

    /** HISTORY REMOVE takes a number given twice once (it removed the item moved into its place), and without numbers shows the usage */
    @Test
    void historyRemoveTakesARepeatedNumberOnce() {
        String out = run("prompt a\nprompt b\nhistory remove 1,1\nhistory\nhistory remove\n", "-s", "/nolog");
        assertTrue(out.contains("History: \n  1  prompt b\n"), out);
        assertTrue(out.endsWith("Usage: HISTORY [n | FULL | USAGE | TIME | SCRIPT | CLEAR [SESSION] | REMOVE n[,n...] | SAVE | LOAD | SEARCH text]\n"), out);
    }

    /** SHOW HISTORY names the default filter, and STORE SET keeps the limit with no filter set (both were left out) */
    @Test
    void storeSetKeepsTheHistoryLimitWithoutAFilter(@TempDir Path dir) throws Exception {
        String out = run("show history\nset history filter none\nset history limit 100\nstore set " + dir.resolve("s") + "\n", "-s", "/nolog");
        assertTrue(out.contains("\tfilter: default (conn,connect)\n"), out);
        String saved = Files.readString(dir.resolve("s.sql"));
        assertTrue(saved.contains("set history filter none\nset history nofails\nset history limit 100\n"), saved);
    }

    @Test
    void historyNumberPutsTheItemIntoTheBufferToRunAgain() {
        String out = run("select 41 + 1 from sysibm.sysdummy1;\nprompt between\nhistory 1\n/\n", "-s",
                "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*42.*between.*  1\\* select 41 \\+ 1 from sysibm.sysdummy1.*42.*"), out);
    }

    @Test
    void connectWithoutCredentialsAsksForThem() {
        // then a connect string without the password: only the password is asked (it was taken as given, empty)
        String out = run("connect\nscott@jdbc:emulator\ntiger\nselect 6 * 7 from sysibm.sysdummy1;\n"
                + "connect scott@jdbc:emulator\ntiger\nselect 6 * 8 from sysibm.sysdummy1;\n", "-s", "/nolog");
        assertTrue(out.matches("(?s).*\\n +42\\s.*\\n +48\\s.*"), out);
        assertFalse(out.contains("SP2-0640") || out.contains("SP2-0734"), out);
    }

    @Test
    void anUndefinedSubstitutionVariableIsAskedFor() {
        String out = run("prompt got &who\nSCOTT\nprompt done\n", "-s", "/nolog");
        assertTrue(out.contains("got SCOTT"), out);
        assertTrue(out.contains("done"), out);
    }

    @Test
    void pauseShowsItsTextAndWaitsForALine() {
        // the line read is the answer, not a command (PAUSE was SP2-0734)
        assertEquals("Press Enter\ndone\n", run("pause Press Enter\nprompt skipped\nprompt done\n", "-s", "/nolog"));
    }

    @Test
    void aRunOverRedirectedStandardInputPrintsTheResultsAlone() {
        java.io.InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream(("select 6 * 7 from sysibm.sysdummy1;\naccept x prompt 'Value: '\nhello\n"
                + "prompt got &x\nspool off\nselect 7 * 7 from sysibm.sysdummy1;\n").getBytes(StandardCharsets.UTF_8)));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, System.in);
            String text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.matches("(?s).*42.*got hello\n.*49.*"), text);
            assertFalse(text.contains("\r") || text.matches("(?s).* {20}.*") || text.contains("select"), text);
        } finally {
            System.setIn(stdin);
        }
    }

    /** CTRL+C while a statement is typed drops it: the next line starts a new one (the key went into the statement) */
    @Test
    void ctrlCDropsTheStatementBeingTyped() {
        String out = run("select 1\nfrom\n\u0003select 6 * 7 from sysibm.sysdummy1;\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s).*\n +42\\s.*"), out);
        assertFalse(out.contains("Error"), out);
    }

    /** CONNECT without credentials asks for them in words (the prompts' texts were missing: "!CONNECT_USERNAME!"). */
    @Test
    void connectsPromptsNameWhatTheyAskFor() {
        java.util.List<String> prompts = new java.util.ArrayList<>();
        Object console = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { oracle.dbtools.raptor.console.ConsoleService.class }, (proxy, method, args) -> {
                    if (!method.getName().equals("readSingleLine")) {
                        return null;
                    }
                    prompts.add((String) args[0]);
                    return args.length == 1 ? "scott" : "tiger";
                });
        oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext ctx = new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext();
        ctx.putProperty("script.runner.jline", console);
        new oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedConnectFieldsProvider()
                .get3Fields(ctx, oracle.dbtools.raptor.newscriptrunner.ScriptUtils.getConnectionDetails("connect"), false);
        assertTrue(prompts.equals(java.util.List.of("Username? (''?) ", "Password? (**********?) ")), prompts.toString());
    }
}
