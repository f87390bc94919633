package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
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

import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.ssh.TunnelOpenRunnable;
import oracle.dbtools.raptor.ssh.config.SshConfiguration;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Tunnel;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

/** The SSH extension (182) under the host: a host is added, its connection opens and a local port forward reaches a listener behind it. */
class SshTest {

    @Test
    void hostIsAddedAndALocalForwardReachesTheListenerBehindIt() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        Path home = Files.createTempDirectory("ssh-test");
        if (Ide.getMainWindow() == null) {
            System.setProperty("ide.system.dir", home.resolve("system").toString());
            System.setProperty("ide.work.dir", home.toString());
            System.setProperty("ide.exit.noHalt", "true");
            SwingUtilities.invokeAndWait(IdeHost::start);
        }
        KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Path key = home.resolve("id_rsa");
        try (OutputStream out = Files.newOutputStream(key)) {
            OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(user, "test", null, out);
        }
        Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
        Path knownHosts = home.resolve("known_hosts");
        SshConfiguration.getInstance().setKnownHostsFile(knownHosts.toUri().toURL());

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPublickeyAuthenticator((name, k, session) -> "scott".equals(name) && k.equals(user.getPublic()));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        // the listener a database connection would reach through the tunnel
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = listener.accept(); OutputStream o = s.getOutputStream()) {
                o.write("LISTENER\n".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            Client client = Client.getInstance(); // the implementation the addin named
            HostDescriptor host = new HostDescriptor.Builder("test").hostname("127.0.0.1").port(sshd.getPort())
                    .username("scott").keyfile(key.toUri().toURL()).getDescriptor();
            client.getStore().addHost(host);
            TunnelDescriptor db = new TunnelDescriptor.Builder("db", TunnelDescriptor.Type.LOCAL).host("127.0.0.1")
                    .hostPort(listener.getLocalPort()).getDescriptor();
            client.getStore().addTunnel(host, db);
            assertTrue(client.getStore().listHosts().contains("test"));
            assertEquals("db", client.getStore().getTunnelDescriptor("test", "db").getName());

            // View > SSH lists the host and its port forward
            IdeAction show = IdeAction.find(Ide.findCmdID("SshNavigator.SHOW_NAVIGATOR"));
            assertNotNull(show, "View > SSH is in the menu");
            SwingUtilities.invokeAndWait(show::performAction);
            View v = Ide.getMainWindow().getLastActiveView();
            assertTrue(v instanceof NavigatorWindow, "SSH navigator shown: " + v);
            NavigatorTree tree = ((NavigatorWindow) v).getTree();
            NavigatorTreeNode hosts = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "SSH Hosts");
            assertNotNull(hosts, "hosts folder");
            NavigatorTreeNode testHost = NavigatorTest.child(tree, hosts, "test");
            assertNotNull(testHost, "host listed: " + NavigatorTest.labels(hosts));
            assertNotNull(NavigatorTest.child(tree, testHost, "db"), "port forward listed");

            Tunnel tunnel = TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("test", "db"));
            assertTrue(client.isConnectionOpen(host));
            assertTrue(tunnel.getPort() > 0);
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), tunnel.getPort()); InputStream in = s.getInputStream()) {
                assertEquals("LISTENER\n", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            }
            assertTrue(Files.readString(knownHosts).contains("127.0.0.1"), "the server's key is recorded");

            client.getStore().removeHost("test"); // closes its connection
            assertFalse(client.isConnectionOpen(host));
        } finally {
            listener.close();
            sshd.stop(true);
        }
    }
}
