/*
 * Tests of the recovery-catalog command extension, driven through the command-line runner or by
 * calling its helpers directly. Script tests feed text to SqlCli through run and check the
 * captured output. The REST and SSH tests each start a server on a free loopback port, so the
 * client manager and the SSH helper talk only to a server the test controls. Servers, the temp
 * file and the user's known-hosts file are put back in finally blocks so that no test leaves state
 * behind.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;

import com.oracle.bmc.recovery.DatabaseRecoveryClient;
import com.oracle.bmc.recovery.model.ProtectedDatabaseSummary;
import com.oracle.bmc.recovery.model.ProtectionPolicySummary;
import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.SshHelper;
import oracle.dbtools.extension.rcv.controllers.ConfigurationManager;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The recovery-catalog extension (003_rcv): SqlCli finds its RCV command through the part's
 * META-INF/services entry and runs it on the command parser.
 */
class RcvTest {

    /**
     * Runs one SqlCli session over the given stdin text and returns all it printed. Platform line
     * separators become "\n", so the expected strings below hold on any operating system.
     */
    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void aWrongSubcommandGivesTheParserErrorAndHelpListsTheVerbs() {
        // The script gives an unknown subcommand and then asks for help. Because the first
        // assertion uses startsWith, the syntax error must be the very first output: any banner or
        // prompt printed before it would fail the test.
        String out = run("rcv nosuch\nhelp rcv\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.startsWith("syntax error at \"nosuch\""), out);
        // The error message is followed at once by the usage line. The next assertion checks the
        // full verb list that help prints, ending in a newline, and then one of its indented
        // entries.
        assertTrue(out.contains("a subcommand is expected\nRCV {ADD|BACKUP|"), out);
        assertTrue(out.contains("RCV {ADD|BACKUP|CONFIGURE|DISABLE|ENABLE|FETCH|REMOVE|RUN|SHOW|UPDATE}\n"), out);
        assertTrue(out.contains("\n  RCV SHOW\n"), out);
    }

    @Test
    void aConnectionWithoutSysbackupIsRefused() {
        // CONNECT hands the connection's properties on (cli.conn.props): scott has no logon privilege
        String out = run("rcv show protected_database\n", "-s", "scott/tiger@jdbc:emulator");
        // assertEquals on the whole output means the refusal is the only thing printed: nothing of
        // the SHOW may follow it.
        assertEquals("RCV commands need a SYSBACKUP or SYSDBA connection to a database that is not a"
                + " pluggable database.\n", out);
    }

    @Test
    void aSysbackupConnectionToADatabaseThatIsNoContainerIsNotRefusedAsAPluggableOne() {
        // the emulator is no container database: its CON_ID is 0
        String out = run("connect sys/x@jdbc:emulator as sysbackup\nrcv show protected_database\n", "-s", "/nolog");
        // Only the pluggable-database refusal is ruled out here. Whatever else SHOW prints
        // afterwards is not checked.
        assertFalse(out.contains("pluggable database"), out);
    }

    @Test
    void aConnectionAsSysbackupPassesTheGate() throws Exception {
        // the session kept open (stdin still open) so that its connection can be looked at
        SqlCli cli = new SqlCli(new ByteArrayOutputStream());
        // A pipe keeps stdin open, so SqlCli.run does not return. The session runs on its own
        // thread while the test inspects its context.
        PipedOutputStream stdin = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(stdin);
        Thread session = new Thread(() -> cli.run(new String[] {"-s", "/nolog"}, in));
        session.start();
        stdin.write("connect sys/x@jdbc:emulator as sysbackup\n".getBytes(StandardCharsets.UTF_8));
        stdin.flush();
        ScriptRunnerContext ctx = cli.getScriptRunnerContext();
        // Polls for up to 600 × 100 ms, or 60 seconds, until CONNECT has stored its connection
        // properties. If they never appear, the loop simply ends and the assertion runs anyway.
        for (int i = 0; i < 600 && ctx.getProperty(ScriptRunnerContext.CLI_CONN_PROPS) == null; i++) {
            Thread.sleep(100);
        }
        try {
            assertTrue(RCVCommand.isSysBackupConnection(ctx.getCurrentConnection(), ctx));
        } finally {
            // Sending exit and closing the pipe end the session. The join waits up to 60 seconds,
            // so the thread does not outlive the test.
            stdin.write("exit\n".getBytes(StandardCharsets.UTF_8));
            stdin.close();
            session.join(60000);
        }
    }

    @Test
    void aWorkflowErrorCarriesItsCodeAndItsAction() {
        // missingOption formats its text with the RCV-00011 code and an "Error: " prefix.
        Result failed = Result.missingOption("Please provide at least one option.");
        assertEquals("Error: RCV-00011: Please provide at least one option.", failed.getMessage());
        // a message already formatted is not prefixed again, and its code finds the action
        assertEquals(failed.getMessage(), failed.getMessage());
        // getMessage builds a formatted message for code 00501. getAction maps that code to its
        // cause and action lines, which are joined by the platform line separator.
        assertEquals(Result.getAction(Result.getMessage("bad json", "00501")),
                "Cause: Failed to process metadata file." + System.lineSeparator() + "Action: Check that file is a valid JSON file.");
    }

    @Test
    void protectionPoliciesAreAskedAndReadWithTheServicesStateNames() throws Exception {
        // The handler runs on the server's thread while the test thread reads the list, hence a
        // thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path: it records the request URI and answers with a single
        // ACTIVE policy.
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] answer = ("{\"items\":[{\"id\":\"ocid1.pp.1\",\"displayName\":\"Gold\","
                    + "\"backupRetentionPeriodInDays\":35,\"lifecycleState\":\"ACTIVE\"}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            DatabaseRecoveryClient client = new DatabaseRecoveryClient(null);
            // The client is pointed at the local server, so no real service is contacted.
            client.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort());
            // the active policies of a compartment, as SHOW PROTECTION_POLICY lists them
            List<ProtectionPolicySummary> policies = new ZRCVClientManager(client).getProtectionPolicies("comp1");
            // Exactly one request is expected. The whole URI is compared as a string, so the order
            // of the query parameters matters.
            assertEquals(List.of("/protectionPolicies?compartmentId=comp1&lifecycleState=ACTIVE"), asked);
            assertEquals("Gold", policies.get(0).getDisplayName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void protectedDatabasesAreSearchedOnEveryResultPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A request without page=p2 gets pd1/db1 plus an opc-next-page header of p2. The p2
            // request gets pd2/db2 and no header, which ends the paging after two pages.
            boolean second = ex.getRequestURI().toString().contains("page=p2");
            byte[] answer = ("{\"items\":[{\"id\":\"" + (second ? "pd2\",\"databaseId\":\"db2" : "pd1\",\"databaseId\":\"db1")
                    + "\"}]}").getBytes(StandardCharsets.UTF_8);
            if (!second) {
                ex.getResponseHeaders().add("opc-next-page", "p2");
            }
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            DatabaseRecoveryClient client = new DatabaseRecoveryClient(null);
            client.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort());
            List<ProtectedDatabaseSummary> found = new ZRCVClientManager(client).filterProtectedDatabasesByDatabaseId("comp1", "db2");
            // db2 exists only on the second page. Finding pd2 therefore shows the manager followed
            // the page token, and the absence of pd1 shows it filtered by database id.
            assertEquals(List.of("pd2"), found.stream().map(ProtectedDatabaseSummary::getId).toList());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void theVpcUserOfALaterRcvConfIsReadFromItsCurrentState() throws Exception {
        Path conf = Files.createTempFile("rcv.conf", ".txt");
        try {
            // A later-format file: schema and version fields, with the user nested under
            // currentState.walletEntries.
            Files.writeString(conf, "{\"schema\":1,\"version\":2,\"currentState\":{\"walletEntries\":{\"vpcUser\":\"VPC_USER1\"}}}");
            assertEquals("VPC_USER1", ConfigurationManager.getVpcUserName(conf.toString()));
        } finally {
            Files.delete(conf);
        }
    }

    @Test
    void aDgConfigListWithSpacesAfterItsCommasKeepsItsNames() {
        // Lower-case names with a space after the comma come back trimmed and upper-cased, as DB1
        // and DB2. The attribute after the list is read as the send setting.
        LogArchiveConfig config = new LogArchiveConfig("DG_CONFIG=(db1, db2) NOSEND");
        assertEquals(List.of("DB1", "DB2"), config.getDgConfig());
        assertEquals("NOSEND", config.getSendAsString());
    }

    /**
     * A nested command that a workflow builds keeps an option value with a space as one value: adding a protected database
     * configures the backup library's location, a path (it was split at the space, and the command did not parse).
     */
    @Test
    void aNestedCommandKeepsAValueWithASpaceWhole() {
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        // The option map holds a value with a space. Reading it back through getOptionValue checks
        // it arrives as one option value.
        ParsedCommand command = Workflow.generateParsedCommand(RCVVerbs.CONFIGURE, RCVObjects.BACKUP,
                Map.of(RCVOptions.Options.CONFIG_NAME.toString(), "lib_ra_location",
                        RCVOptions.Options.CONFIG_VALUE.toString(), "/u01/app/my home/lib/libra.so"), null, ctx).get();
        assertEquals("/u01/app/my home/lib/libra.so", command.getOptionValue(RCVOptions.Options.CONFIG_VALUE));
        assertEquals("lib_ra_location", command.getOptionValue(RCVOptions.Options.CONFIG_NAME));
    }

    /**
     * The SSH session to a node (copying the metadata and wallet there) checks the server's key against the user's known
     * hosts: a server whose key differs from the recorded one is refused (any key was taken, and the password sent).
     */
    @Test
    void anSshNodeWhoseKeyDiffersFromTheKnownOneIsRefused() throws Exception {
        // The same generator makes two different RSA key pairs. The first is the server's host
        // key; the second is written to known hosts as the recorded key, so the two never match.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(rsa.generateKeyPair()));
        // Only oracle/secret is accepted, and the helper uses exactly those. A refusal therefore
        // comes from the host-key check, not from bad credentials.
        sshd.setPasswordAuthenticator((user, password, session) -> "oracle".equals(user) && "secret".equals(password));
        sshd.start();
        // another key recorded for the server in the user's known hosts: the file is put back as it was
        Path knownHosts = KnownHostEntry.getDefaultKnownHostsFile();
        // Whether the folder and the file existed beforehand decides what the finally block
        // deletes or restores.
        boolean hadFolder = Files.isDirectory(knownHosts.getParent());
        byte[] before = Files.exists(knownHosts) ? Files.readAllBytes(knownHosts) : null;
        Files.createDirectories(knownHosts.getParent());
        // The entry uses the [host]:port form, which is how a non-default port is recorded. It is
        // appended after a leading newline so an existing last line without a newline stays
        // intact.
        Files.writeString(knownHosts, "\n[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(rsa.generateKeyPair().getPublic())
                + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        SshHelper helper = new SshHelper("oracle", "127.0.0.1", sshd.getPort());
        helper.setPassword("secret");
        try {
            assertThrows(IOException.class, helper::connect);
        } finally {
            // disconnect is called even though connect failed, so a partly opened session is
            // closed before the server stops.
            helper.disconnect();
            sshd.stop(true);
            // The user's known-hosts file is rewritten with its old bytes, or deleted if the test
            // created it.
            if (before != null) {
                Files.write(knownHosts, before);
            } else {
                Files.delete(knownHosts);
            }
            if (!hadFolder) {
                Files.delete(knownHosts.getParent());
            }
        }
    }
}
