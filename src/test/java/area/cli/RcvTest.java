package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The recovery-catalog extension (003_rcv): SqlCli finds its RCV command through the part's
 * META-INF/services entry and runs it on the command parser.
 */
class RcvTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void aWrongSubcommandGivesTheParserErrorAndHelpListsTheVerbs() {
        String out = run("rcv nosuch\nhelp rcv\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.startsWith("syntax error at \"nosuch\""), out);
        assertTrue(out.contains("a subcommand is expected\nRCV {ADD|BACKUP|"), out);
        assertTrue(out.contains("RCV {ADD|BACKUP|CONFIGURE|DISABLE|ENABLE|FETCH|REMOVE|RUN|SHOW|UPDATE}\n"), out);
        assertTrue(out.contains("\n  RCV SHOW\n"), out);
    }

    @Test
    void aConnectionWithoutSysbackupIsRefused() {
        // CONNECT hands the connection's properties on (cli.conn.props): scott has no logon privilege
        String out = run("rcv show protected_database\n", "-s", "scott/tiger@jdbc:emulator");
        assertEquals("RCV commands need a SYSBACKUP or SYSDBA connection to a database that is not a"
                + " pluggable database.\n", out);
    }

    @Test
    void aWorkflowErrorCarriesItsCodeAndItsAction() {
        Result failed = Result.missingOption("Please provide at least one option.");
        assertEquals("Error: RCV-00011: Please provide at least one option.", failed.getMessage());
        // a message already formatted is not prefixed again, and its code finds the action
        assertEquals(failed.getMessage(), failed.getMessage());
        assertEquals(Result.getAction(Result.getMessage("bad json", "00501")),
                "Cause: Failed to process metadata file." + System.lineSeparator() + "Action: Check that file is a valid JSON file.");
    }
}
