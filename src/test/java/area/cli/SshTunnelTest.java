/*
 * Tests the SSHTUNNEL command of SqlCli against an Apache SSHD server that each test starts on a
 * free loopback port. The first test authenticates with a freshly generated key written to a file,
 * opens a local forward to a one-shot listener, reads the forwarded port from the command output
 * and connects through it. The second test authenticates by password, which it supplies as the
 * next line of input. Both tests save the user's default known hosts file before running and
 * restore it in finally.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * SSHTUNNEL through 008's SSHConnection: a key file opens the session on a server of the test's
 * own, and the local forward reaches the listener behind it.
 */
class SshTunnelTest {

    @Test
    void aKeyFileOpensTheTunnelToTheListenerBehindIt(@TempDir Path dir) throws Exception {
        KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Path key = dir.resolve("id_rsa");
        try (OutputStream out = Files.newOutputStream(key)) {
            // The key is written with the comment "test" and no password provider, so it is not
            // encrypted.
            OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(user, "test", null, out);
        }
        // This call needs a POSIX file system and throws on one without POSIX permissions.
        Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which getPort returns after start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user scott with this exact public key is accepted, so a connected tunnel shows that
        // the key file was read.
        sshd.setPublickeyAuthenticator((name, k, session) -> "scott".equals(name) && k.equals(user.getPublic()));
        // Without a forwarding filter that allows it, the server would refuse the -L forward.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Serves one connection: it writes the 9-byte line and closes; the exception is swallowed
        // when the listener is closed first.
        Thread t = new Thread(() -> {
            try (Socket s = listener.accept(); OutputStream o = s.getOutputStream()) {
                o.write("LISTENER\n".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        // the session records the server's key in the user's known hosts: the file is put back as it was
        Path knownHosts = KnownHostEntry.getDefaultKnownHostsFile();
        // null marks a missing file, so restore deletes whatever the session created.
        byte[] before = Files.exists(knownHosts) ? Files.readAllBytes(knownHosts) : null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // /nolog starts with no database connection; the local port 0 in -L makes the command
            // choose a port and print it.
            new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(("sshtunnel scott@127.0.0.1:" + sshd.getPort()
                    + " -i " + key + " -L 0:127.0.0.1:" + listener.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8)));
            // Normalizing line separators lets the pattern's \n match on any platform.
            String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
            Matcher m = Pattern.compile("Using port: " + sshd.getPort() + "\nSSH tunnel connected, forwarding port (\\d+)\n").matcher(text);
            assertTrue(m.find(), text);
            // This socket reaches the listener only through the SSH forward; 9 is the length of
            // "LISTENER\n".
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(m.group(1))); InputStream in = s.getInputStream()) {
                assertEquals("LISTENER\n", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            }
        } finally {
            listener.close();
            sshd.stop(true);
            restore(knownHosts, before);
        }
    }

    /** Without a key file the password is asked at the prompt: the next line of input. */
    @Test
    void thePasswordIsAskedAtThePrompt() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((name, password, session) -> "scott".equals(name) && "tiger".equals(password));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        Path knownHosts = KnownHostEntry.getDefaultKnownHostsFile();
        byte[] before = Files.exists(knownHosts) ? Files.readAllBytes(knownHosts) : null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Nothing needs to listen on 1521; tiger is read as the password, and prompt done then
            // prints done.
            new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(("sshtunnel scott@127.0.0.1:" + sshd.getPort()
                    + " -L 0:127.0.0.1:1521\ntiger\nprompt done\n").getBytes(StandardCharsets.UTF_8)));
            String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
            // The match must reach the end, so done follows the connect message directly, which
            // shows the password line was not run as a command.
            assertTrue(text.matches("(?s).*SSH tunnel connected, forwarding port \\d+\ndone\n"), text);
        } finally {
            sshd.stop(true);
            restore(knownHosts, before);
        }
    }

    private static void restore(Path knownHosts, byte[] before) throws java.io.IOException {
        if (before != null) {
            // Rewrites the saved bytes, dropping any host entry the session added.
            Files.write(knownHosts, before);
        } else {
            Files.deleteIfExists(knownHosts);
        }
    }
}
