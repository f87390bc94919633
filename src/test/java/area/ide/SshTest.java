/*
 * Exercises the IDE's SSH support against an in-process SSH server and a loopback listener that
 * writes one greeting line per accepted connection. The long GUI test shares one server, key file
 * and known hosts file across a fixed sequence of steps. Hosts and port forwards are stored and
 * read back, shown in the SSH navigator, and opened from menus, from the connection dialog and
 * directly. Key mismatch, ended sessions, busy ports, remote forwards, password prompts, renames
 * and host edits follow, each step relying on state the earlier ones left. Smaller tests read
 * hand-edited store files through the store's private factory and check the connection panel,
 * icons, the password prompt's keys and the preferences page. BehindTunnel is a driver that reads
 * the greeting at the port a thin localhost URL names, then returns an emulator connection.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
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
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.ssh.TunnelOpenRunnable;
import oracle.dbtools.raptor.ssh.config.SshConfiguration;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Tunnel;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

/** The SSH extension (182) under the host: a host is added, its connection opens and a local port forward reaches a listener behind it, also from a database connection the connection dialog's SSH page made. */
class SshTest {

    @Test
    void hostIsAddedAndALocalForwardReachesTheListenerBehindIt() throws Exception {
        // On a headless JVM only this test is skipped, since the assumption sits inside the test
        // method.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // The temporary folder holds the key and the known hosts file and, when this test starts
        // the host, its system and work directories.
        Path home = Files.createTempDirectory("ssh-test");
        // The host is started only if no other test class in the JVM has already opened the main
        // window.
        if (Ide.getMainWindow() == null) {
            System.setProperty("ide.system.dir", home.resolve("system").toString());
            System.setProperty("ide.work.dir", home.toString());
            System.setProperty("ide.exit.noHalt", "true");
            SwingUtilities.invokeAndWait(IdeHost::start);
        }
        // A fresh RSA pair is made on each run. The server below accepts only its public half, so
        // the key file written from it is what logs in the key-based hosts.
        KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // PosixFilePermissions make this step, and the file permissions set below, need a POSIX
        // file system.
        Path key = Files.createDirectories(home.resolve("key dir"), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------"))).resolve("id_rsa"); // a folder name with a space, as the key file chooser's URL escapes it
        try (OutputStream out = Files.newOutputStream(key)) {
            // The key is written in OpenSSH format with "test" as its comment and null options, so
            // no encryption is applied to the file.
            OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(user, "test", null, out);
        }
        Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
        Path knownHosts = home.resolve("known_hosts");
        // The file does not exist yet, so the first connection has to record the server's key
        // there; a later assertion reads it back.
        SshConfiguration.getInstance().setKnownHostsFile(knownHosts.toUri().toURL());

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 binds a free port. sshd.getPort() is read after start for every host built below.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Key login succeeds only for that user name with the public key generated above.
        sshd.setPublickeyAuthenticator((name, k, session) -> "scott".equals(name) && k.equals(user.getPublic()));
        // Forwarding is allowed in both directions, which the local forwards and the remote
        // forward below both need.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.setPasswordAuthenticator((name, password, session) -> "scott".equals(name) && "tiger".equals(password)); // keyboard-interactive offered too
        sshd.start();
        // the listener a database connection would reach through the tunnel
        ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // The loop ends when listener.close() in the finally block makes accept throw and
            // isClosed return true.
            while (!listener.isClosed()) {
                try (Socket s = listener.accept(); OutputStream o = s.getOutputStream()) {
                    o.write("LISTENER\n".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // As a daemon thread, a blocked accept cannot keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
        try {
            Client client = Client.getInstance(); // the implementation the addin named
            // This host logs in with the key file and connects to the port the server actually
            // bound.
            HostDescriptor host = new HostDescriptor.Builder("test").hostname("127.0.0.1").port(sshd.getPort())
                    .username("scott").keyfile(key.toUri().toURL()).getDescriptor();
            client.getStore().addHost(host);
            // No local port is given, so the tunnel's local port is only known from getPort after
            // opening; the target is the greeting listener.
            TunnelDescriptor db = new TunnelDescriptor.Builder("db", TunnelDescriptor.Type.LOCAL).host("127.0.0.1")
                    .hostPort(listener.getLocalPort()).getDescriptor();
            client.getStore().addTunnel(host, db);
            // The store is queried by host name and then by forward name within that host.
            assertTrue(client.getStore().listHosts().contains("test"));
            assertEquals("db", client.getStore().getTunnelDescriptor("test", "db").getName());
            // another host with a port forward of the same name and target (its row is its own: opened, renamed below),
            // and a host nothing answers at
            HostDescriptor other = new HostDescriptor.Builder("other").hostname("127.0.0.1").port(sshd.getPort()).username("scott").getDescriptor();
            client.getStore().addHost(other);
            client.getStore().addTunnel(other, new TunnelDescriptor.Builder("db", TunnelDescriptor.Type.LOCAL).host("127.0.0.1")
                    .hostPort(listener.getLocalPort()).getDescriptor());
            // The free socket is closed before the host is built, so nothing listens on that port
            // and connecting to the "refusing" host is refused.
            int nobody;
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                nobody = free.getLocalPort();
            }
            client.getStore().addHost(new HostDescriptor.Builder("refusing").hostname("127.0.0.1").port(nobody).username("scott").getDescriptor());
            // kept: the store a next start makes reads them back from the system folder's ssh.xml
            java.lang.reflect.Method read = Class.forName("oracle.dbtools.raptor.ssh.RaptorStore").getDeclaredMethod("createStore", java.net.URL.class);
            read.setAccessible(true);
            oracle.dbtools.raptor.ssh.core.Store readBack = (oracle.dbtools.raptor.ssh.core.Store) read.invoke(null, oracle.ide.net.URLFactory.newURL(
                    oracle.ide.ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.ssh"), "ssh.xml"));
            assertEquals(host, readBack.getHostDescriptor("test"));
            assertEquals(db, readBack.getTunnelDescriptor("test", "db"));

            // View > SSH lists the host and its port forward
            IdeAction show = IdeAction.find(Ide.findCmdID("SshNavigator.SHOW_NAVIGATOR"));
            assertNotNull(show, "View > SSH is in the menu");
            // invokeAndWait returns after the view is shown, so getLastActiveView then yields the
            // navigator.
            SwingUtilities.invokeAndWait(show::performAction);
            View v = Ide.getMainWindow().getLastActiveView();
            assertTrue(v instanceof NavigatorWindow, "SSH navigator shown: " + v);
            NavigatorTree tree = ((NavigatorWindow) v).getTree();
            // Nodes are found by label: the hosts folder, then a host, then its forward.
            NavigatorTreeNode hosts = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "SSH Hosts");
            assertNotNull(hosts, "hosts folder");
            NavigatorTreeNode testHost = NavigatorTest.child(tree, hosts, "test");
            assertNotNull(testHost, "host listed: " + NavigatorTest.labels(hosts));
            assertNotNull(NavigatorTest.child(tree, testHost, "db"), "port forward listed");
            // a port forward opened before its row is made (by a database connection, its host not expanded yet) names its port
            HostDescriptor late = new HostDescriptor.Builder("late").hostname("127.0.0.1").port(sshd.getPort()).username("scott").keyfile(key.toUri().toURL()).getDescriptor();
            client.getStore().addHost(late);
            client.getStore().addTunnel(late, new TunnelDescriptor.Builder("early", TunnelDescriptor.Type.LOCAL).host("127.0.0.1").hostPort(listener.getLocalPort()).getDescriptor());
            // The forward is opened directly, before the navigator has built the late host's rows.
            // The row found afterwards must already show the local port in its tooltip.
            int early = TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("late", "early")).getPort();
            assertTrue(((oracle.ide.model.Element) NavigatorTest.child(tree, NavigatorTest.child(tree, hosts, "late"), "early").getElement()).getToolTipText()
                    .contains("Local port</B>: " + early), "the row names its local port (it said not connected)");
            // The late host is removed so it does not affect the later steps.
            client.getStore().removeHost("late");
            // This node is taken now so its tooltip and label can be checked after the test host's
            // forward is opened and renamed.
            NavigatorTreeNode otherDb = NavigatorTest.child(tree, NavigatorTest.child(tree, hosts, "other"), "db");
            // the host's Connect and Disconnect (its context menu)
            SwingUtilities.invokeLater(AutoRestTest.menuItem((NavigatorWindow) v, testHost, "Connect")::doClick);
            WorksheetTest.waitUntil(() -> client.isConnectionOpen(host), () -> "connected");
            SwingUtilities.invokeLater(AutoRestTest.menuItem((NavigatorWindow) v, testHost, "Disconnect")::doClick);
            WorksheetTest.waitUntil(() -> !client.isConnectionOpen(host), () -> "disconnected");
            // New SSH Host... of a name in use: refused, the dialog open, saying the name is taken
            SwingUtilities.invokeLater(() -> oracle.dbtools.raptor.ssh.ui.HostDefinitionPanel.createHostDefinition(client));
            JDialog add = (JDialog) FilesMenuTest.waitFor("New SSH Host");
            // Index 5 and index 0 below assume the order in which FilesMenuTest.all lists the
            // dialog's text fields.
            assertEquals("New", FilesMenuTest.all(add, JTextField.class).get(5).getText(), "its port forward's default name (it read New Host)");
            // The name "test" is already taken by the first host, so OK must be refused.
            SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(add, JTextField.class).get(0).setText("test"));
            SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(add, "OK").doClick());
            javax.swing.JOptionPane refusal = null;
            // For up to ten seconds, every 100 ms, this looks for any other showing dialog that
            // holds an option pane, so the refusal is found whichever window owns it.
            for (long end = System.currentTimeMillis() + 10_000; refusal == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog && w != add && !FilesMenuTest.all((JDialog) w, javax.swing.JOptionPane.class).isEmpty()) {
                        refusal = FilesMenuTest.all((JDialog) w, javax.swing.JOptionPane.class).get(0);
                    }
                }
            }
            assertNotNull(refusal, "the name is refused");
            assertEquals("The name test is in use already.", refusal.getMessage());
            java.awt.Window shown = SwingUtilities.getWindowAncestor(refusal);
            // The refusal is disposed first, then the still-open add dialog is cancelled, so no
            // host named "test" is added twice.
            SwingUtilities.invokeAndWait(shown::dispose);
            SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(add, "Cancel").doClick());

            // File > New Connection, connection type SSH: the port forward "db (test)"; Connect
            // opens the tunnel and reaches the database through it (the thin URL points at the
            // tunnel's local port)
            assertFalse(client.isConnectionOpen(host));
            BehindTunnel database = new BehindTunnel();
            // Once registered, this driver receives the thin localhost URL the SSH connection
            // builds for the tunnel's local port.
            DriverManager.registerDriver(database);
            try {
                SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
                JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
                SwingUtilities.invokeAndWait(() -> {
                    List<JTextField> f = FilesMenuTest.all(d, JTextField.class); // name, user, password, url, the SSH page's SID
                    f.get(0).setText("emulator-ssh");
                    f.get(1).setText("HR");
                    f.get(2).setText("hr");
                    List<JComboBox> combos = FilesMenuTest.all(d, JComboBox.class); // the database type, the Oracle type, the SSH page's port forward
                    // Choosing SSH in combo 1 is what makes combo 2 list the forwards, which are
                    // labelled as "name (host)".
                    combos.get(1).setSelectedItem(OracleConnectionType.SSH);
                    // The forward is picked by its full label, because the other host's forward
                    // has the same name "db".
                    for (int i = 0; i < combos.get(2).getItemCount(); i++) {
                        if ("db (test)".equals(combos.get(2).getItemAt(i).toString())) {
                            combos.get(2).setSelectedIndex(i);
                        }
                    }
                    // Index 4 is the SSH page's SID field, per the order listed in the comment
                    // above.
                    f.get(4).setText("orcl");
                });
                // invokeLater is used again because Connect may block on further dialogs. The loop
                // below polls for up to 30 seconds until the dialog is disposed.
                SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(d, "Connect").doClick());
                for (long end = System.currentTimeMillis() + 30_000; d.isDisplayable() && System.currentTimeMillis() < end; Thread.sleep(100)) {
                }
                assertFalse(d.isDisplayable(), "Connect closes the dialog");
                Properties kept = Connections.getInstance().getConnectionInfo("emulator-ssh");
                // The saved properties hold the connection type, the host name and the forward
                // name, not a port, so the forward is looked up again when the connection opens.
                assertEquals("SSH", kept.getProperty("OracleConnectionType"));
                assertEquals("test", kept.getProperty("SshHost.NAME"));
                assertEquals("db", kept.getProperty("SshTunnel.NAME"));
                assertTrue(Connections.getInstance().isConnectionOpen("emulator-ssh"), "connected");
                assertTrue(client.isConnectionOpen(host), "the connection opened the SSH host's connection");
                // Each driver connect opens one socket through the tunnel and records one
                // greeting, so two entries mean two connects passed through it.
                assertEquals(List.of("LISTENER\n", "LISTENER\n"), database.greetings, "Test, then Connect reached the database through the tunnel");
            } finally {
                // The driver is deregistered so later tests' thin URLs are not routed here, and
                // the saved connection is removed.
                DriverManager.deregisterDriver(database);
                Connections.getInstance().removeConnection("emulator-ssh");
            }

            // Opened directly on the host, which the database connection left connected.
            Tunnel tunnel = TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("test", "db"));
            assertTrue(client.isConnectionOpen(host));
            assertTrue(tunnel.getPort() > 0);
            // Opening the test host's forward must not change the other host's same-named row.
            assertTrue(((oracle.ide.model.Element) otherDb.getElement()).getToolTipText().contains("not connected"), "the other host's forward is not open");
            // A loopback connection to the tunnel's local port travels over SSH to the listener,
            // so the greeting proves the forward works.
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), tunnel.getPort()); InputStream in = s.getInputStream()) {
                assertEquals("LISTENER\n", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            }
            assertTrue(Files.readString(knownHosts).contains("127.0.0.1"), "the server's key is recorded");
            // a server key other than the one known (of the same kind): the host's Test refuses it
            java.security.spec.ECGenParameterSpec curve = new java.security.spec.ECGenParameterSpec("secp521r1");
            KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
            ec.initialize(curve);
            // The original contents are kept and written back after the refusal, so later
            // connections to this server are accepted again.
            String known = Files.readString(knownHosts);
            // The file is replaced by one entry in the bracketed [host]:port form used for
            // non-default ports, so the client matches it to this server and finds a different
            // key.
            Files.writeString(knownHosts, "# another key\n[127.0.0.1]:" + sshd.getPort() + " "
                    + org.apache.sshd.common.config.keys.PublicKeyEntry.toString(ec.generateKeyPair().getPublic()) + "\n");
            SwingUtilities.invokeLater(AutoRestTest.menuItem((NavigatorWindow) v, testHost, "Test")::doClick);
            // The Test result appears in a dialog titled "Connect"; here its message is a plain
            // string.
            java.awt.Dialog refused = FilesMenuTest.waitFor("Connect");
            assertEquals("The connection failed.\n\nServer key did not validate", FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0).getMessage());
            SwingUtilities.invokeAndWait(refused::dispose);
            Files.writeString(knownHosts, known);
            // the server ends the session: the host shows closed, and the port forward's next use connects anew
            sshd.getActiveSessions().forEach(session -> session.close(true));
            WorksheetTest.waitUntil(() -> !client.isConnectionOpen(host), () -> "the ended session is closed");
            // a forward whose local port is taken fails with the cause; once the port is free it opens
            try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                client.getStore().addTunnel(host, new TunnelDescriptor.Builder("fixed", TunnelDescriptor.Type.LOCAL).host("127.0.0.1")
                        .port(taken.getLocalPort()).hostPort(listener.getLocalPort()).getDescriptor());
                assertEquals("Address already in use", org.junit.jupiter.api.Assertions.assertThrows(java.net.BindException.class,
                        () -> TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("test", "fixed"))).getMessage());
            }
            // The port was freed when the try block closed its socket. Opening again must also
            // reconnect the session the server ended.
            Tunnel again = TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("test", "fixed"));
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), again.getPort()); InputStream in = s.getInputStream()) {
                assertEquals("LISTENER\n", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            }
            // a remote port forward: a connection to the server's port reaches the listener on this side
            TunnelDescriptor back = new TunnelDescriptor.Builder("back", TunnelDescriptor.Type.REMOTE).host("127.0.0.1")
                    .hostPort(listener.getLocalPort()).getDescriptor();
            client.getStore().addTunnel(host, back);
            Tunnel remote = TunnelOpenRunnable.openTunnel(client, client.getStore().getTunnelDescriptor("test", "back"));
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), remote.getPort()); InputStream in = s.getInputStream()) {
                assertEquals("LISTENER\n", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            }

            // its Properties... closed with OK and nothing changed leaves it open (the dialog's automatic port was taken for a change)
            SwingUtilities.invokeLater(() -> oracle.dbtools.raptor.ssh.ui.TunnelDefinitionPanel.editTunnelDefinition(client, host, client.getStore().getTunnelDescriptor("test", "back")));
            JDialog unchanged = (JDialog) FilesMenuTest.waitFor("Edit Remote Port Forward");
            SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(unchanged, "OK").doClick());
            // The pause and the empty invokeAndWait let work queued by OK finish before the
            // forward's state is checked.
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(client.isTunnelOpen(back), "the forward stays open");
            // the server ends the session: the remote forward's row says it is not connected (it kept showing its port)
            NavigatorTreeNode backRow = NavigatorTest.child(tree, testHost, "back");
            sshd.getActiveSessions().forEach(session -> session.close(true));
            WorksheetTest.waitUntil(() -> !client.isConnectionOpen(host), () -> "the ended session is closed");
            WorksheetTest.waitUntil(() -> ((oracle.ide.model.Element) backRow.getElement()).getToolTipText().contains("not connected"), () -> "the remote forward's row");
            // a host without a key file asks for the password: Cancel ends the attempt, asked once
            HostDescriptor byPassword = new HostDescriptor.Builder("bypassword").hostname("127.0.0.1").port(sshd.getPort())
                    .username("scott").getDescriptor();
            // A one-element array lets the lambda count the prompts; the count is read after
            // testConnection returns.
            int[] asked = { 0 };
            // This helper cancels every SSH Authorization prompt until waiting for one throws,
            // which the catch block treats as the end.
            Thread cancel = new Thread(() -> {
                try {
                    while (true) {
                        java.awt.Dialog prompt = AutoRestTest.waitForTitled("SSH Authorization");
                        asked[0]++;
                        SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(prompt, "Cancel").doClick());
                        // The helper waits until the prompt is hidden, so the next wait does not
                        // find the same dialog again.
                        for (long end = System.currentTimeMillis() + 5_000; prompt.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                        }
                    }
                } catch (Exception e) {
                    // no more prompts
                }
            });
            cancel.setDaemon(true);
            cancel.start();
            // Cancelling the password prompt makes testConnection throw an IOException instead of
            // asking again.
            org.junit.jupiter.api.Assertions.assertThrows(IOException.class, () -> client.testConnection(byPassword));
            assertEquals(1, asked[0], "the password was asked once");
            cancel.interrupt();
            // a wrong password is asked again; the right one then connects
            List<String> typed = new CopyOnWriteArrayList<>(List.of("wrong", "tiger"));
            Thread answer = new Thread(() -> {
                try {
                    while (!typed.isEmpty()) {
                        java.awt.Dialog prompt = AutoRestTest.waitForTitled("SSH Authorization");
                        SwingUtilities.invokeAndWait(() -> {
                            FilesMenuTest.all(prompt, javax.swing.JPasswordField.class).get(0).setText(typed.remove(0));
                            ConnectionDialogTest.button(prompt, "OK").doClick();
                        });
                        for (long end = System.currentTimeMillis() + 5_000; prompt.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                        }
                    }
                } catch (Exception e) {
                    // no more prompts
                }
            });
            answer.setDaemon(true);
            answer.start();
            // This returns without throwing only once the accepted password has been typed.
            client.testConnection(byPassword);
            assertTrue(typed.isEmpty(), "asked twice: " + typed);
            // a port forward renamed (Properties...) shows its new name, its row never expanded
            NavigatorTreeNode forward = NavigatorTest.child(tree, testHost, "db");
            TunnelDescriptor renamed = new TunnelDescriptor.Builder("db through the bastion", TunnelDescriptor.Type.LOCAL).host("127.0.0.1")
                    .hostPort(listener.getLocalPort()).getDescriptor();
            // The forward is replaced in the store under the test host only; the other host's "db"
            // is left as it was.
            client.getStore().updateTunnel(host, client.getStore().getTunnelDescriptor("test", "db"), renamed);
            javax.swing.JTree rows = tree.getTree();
            // The row's laid-out width is compared with the renderer's preferred width for that
            // node. The check holds only after the tree has re-measured the row for the longer
            // label.
            java.util.function.Supplier<Boolean> fits = () -> {
                int row = rows.getRowForPath(new javax.swing.tree.TreePath(forward.getPath()));
                return rows.getPathBounds(rows.getPathForRow(row)).width == rows.getCellRenderer().getTreeCellRendererComponent(rows, forward,
                        false, false, true, row, false).getPreferredSize().width;
            };
            WorksheetTest.waitUntil(() -> "db through the bastion".equals(forward.getShortLabel()) && fits.get(), () -> "the row's new name");
            // The empty task flushes queued tree updates before the other host's label is read.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("db", otherDb.getShortLabel(), "the other host's forward keeps its name");
            // The other host is removed now that its row checks are done.
            client.getStore().removeHost("other");
            // the host's Properties... with another name and port: kept, and its open connection closed
            SwingUtilities.invokeLater(() -> oracle.dbtools.raptor.ssh.ui.HostDefinitionPanel.editHostDefinition(client, client.getStore().getHostDescriptor("test")));
            JDialog edit = (JDialog) FilesMenuTest.waitFor("Edit SSH Host");
            // Field 0 is the host name and field 2 the port, in the order FilesMenuTest.all lists
            // the dialog's fields.
            SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(edit, JTextField.class).get(0).setText("bastion"));
            SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(edit, JTextField.class).get(2).setText("2222"));
            SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(edit, "OK").doClick());
            // The wait covers both effects of the edit: the store holds the new name and port, and
            // the connection under the old settings is closed.
            WorksheetTest.waitUntil(() -> client.getStore().getHostDescriptor("bastion") != null && client.getStore().getHostDescriptor("bastion").getPort() == 2222
                    && !client.isConnectionOpen(host), () -> "the new name and port kept");
            // its port forward's row follows the edited host: Delete removes it (it looked for it under the old name)
            SwingUtilities.invokeLater(AutoRestTest.menuItem((NavigatorWindow) v, forward, "Delete")::doClick);
            AutoRestTest.click(AutoRestTest.waitForTitled("Delete Port Forward"), "Yes");
            WorksheetTest.waitUntil(() -> !client.getStore().listTunnels("bastion").contains("db through the bastion"), () -> "the port forward deleted");
            client.getStore().removeHost("bastion"); // closes its connection
            // the host nothing answers at: its Test reports the refusal
            SwingUtilities.invokeLater(AutoRestTest.menuItem((NavigatorWindow) v, NavigatorTest.child(tree, hosts, "refusing"), "Test")::doClick);
            java.awt.Dialog failed = FilesMenuTest.waitFor("Connect");
            // Here the option pane message is an Object[], and its first element is the text.
            assertEquals("The connection failed.\n\nConnection refused",
                    ((Object[]) FilesMenuTest.all(failed, javax.swing.JOptionPane.class).get(0).getMessage())[0]);
            SwingUtilities.invokeAndWait(failed::dispose);
            client.getStore().removeHost("refusing");
            // By this point every host that was connected has been removed or closed.
            assertFalse(client.isConnectionOpen(host));
        } finally {
            // Closing the listener ends the greeting thread's loop, and stop(true) shuts the
            // server down at once.
            listener.close();
            sshd.stop(true);
        }
    }

    /** A stored port forward of a type this version does not know (another version wrote it): it reads as none, the host's
     *  other data still loads, and it can be deleted. */
    @Test
    void aStoredForwardOfAnUnknownTypeReadsAsNoneAndCanBeDeleted() throws Exception {
        // The store is built by reflection on a file of its own, so the running client's ssh.xml
        // is untouched.
        Path dir = Files.createTempDirectory("ssh-store");
        java.net.URL url = dir.resolve("ssh.xml").toUri().toURL();
        java.lang.reflect.Method create = Class.forName("oracle.dbtools.raptor.ssh.RaptorStore").getDeclaredMethod("createStore", java.net.URL.class);
        create.setAccessible(true);
        oracle.dbtools.raptor.ssh.core.Store store = (oracle.dbtools.raptor.ssh.core.Store) create.invoke(null, url);
        HostDescriptor host = new HostDescriptor.Builder("h").hostname("127.0.0.1").username("scott").getDescriptor();
        store.addHost(host);
        store.addTunnel(host, new TunnelDescriptor.Builder("db", TunnelDescriptor.Type.LOCAL).host("127.0.0.1").hostPort(1521).getDescriptor());
        // Every occurrence of "LOCAL" in the saved XML is replaced with a type name this code does
        // not take as a forward type.
        Files.writeString(dir.resolve("ssh.xml"), Files.readString(dir.resolve("ssh.xml")).replace("LOCAL", "DYNAMIC"));
        oracle.dbtools.raptor.ssh.core.Store read = (oracle.dbtools.raptor.ssh.core.Store) create.invoke(null, url);
        // The second store, read from the edited file, returns no descriptor for the forward but
        // still knows the host.
        assertEquals(null, read.getTunnelDescriptor("h", "db"));
        // Removal works by name, so a forward that reads as none can still be deleted.
        read.removeTunnel(read.getHostDescriptor("h"), "db");
        assertFalse(read.listTunnels("h").contains("db"), "deleted");
    }

    /** A stored port forward without a type: it reads as none (it failed with a NullPointerException). */
    @Test
    void aStoredForwardWithoutATypeReadsAsNone() throws Exception {
        Path dir = Files.createTempDirectory("ssh-store");
        java.net.URL url = dir.resolve("ssh.xml").toUri().toURL();
        java.lang.reflect.Method create = Class.forName("oracle.dbtools.raptor.ssh.RaptorStore").getDeclaredMethod("createStore", java.net.URL.class);
        create.setAccessible(true);
        oracle.dbtools.raptor.ssh.core.Store store = (oracle.dbtools.raptor.ssh.core.Store) create.invoke(null, url);
        HostDescriptor host = new HostDescriptor.Builder("h").hostname("127.0.0.1").username("scott").getDescriptor();
        store.addHost(host);
        store.addTunnel(host, new TunnelDescriptor.Builder("db", TunnelDescriptor.Type.LOCAL).host("127.0.0.1").hostPort(1521).getDescriptor());
        // The regex removes every self-closing value element with "LOCAL" in its attributes; the
        // assertion below makes sure no other copy of the text remains.
        String xml = Files.readString(dir.resolve("ssh.xml")).replaceAll("<value[^>]*\"LOCAL\"[^>]*/>", "");
        assertFalse(xml.contains("LOCAL"), xml);
        Files.writeString(dir.resolve("ssh.xml"), xml);
        oracle.dbtools.raptor.ssh.core.Store read = (oracle.dbtools.raptor.ssh.core.Store) create.invoke(null, url);
        assertEquals(null, read.getTunnelDescriptor("h", "db"));
    }

    /** A connection saved with a SID, its SSH page switched to a service name: the SID is not kept (it came first in the URL). */
    @Test
    void aSidSwitchedToAServiceNameIsNotKept() throws Exception {
        UnitTestTest.host();
        Properties props = new Properties();
        props.setProperty("sid", "orcl");
        oracle.dbtools.raptor.ssh.ui.SSHConnectionPanel panel = new oracle.dbtools.raptor.ssh.ui.SSHConnectionPanel();
        SwingUtilities.invokeAndWait(() -> {
            // getPanel builds the components before the saved SID is loaded into them. The radio
            // index 1 and field index 1 below depend on that build order.
            panel.getPanel();
            panel.updatePrompts(props);
            FilesMenuTest.all(panel, javax.swing.JRadioButton.class).get(1).setSelected(true);
            FilesMenuTest.all(panel, JTextField.class).get(1).setText("orclpdb");
            // The same Properties still holds "sid", so the assertions show that
            // generateProperties removes it when the service name is chosen.
            panel.generateProperties(props);
        });
        assertEquals("orclpdb", props.getProperty("serviceName"));
        assertEquals(null, props.getProperty("sid"));
    }

    /**
     * The SSH navigator's port forward rows and its host's open and closed overlays have the icons
     * their elements name: the blank placeholder (the bundle named none, so a forward's row showed
     * the tree's default leaf icon).
     */
    @Test
    void theNavigatorsForwardAndOverlayIconsLoad() {
        // Each of these four keys must resolve to an icon; the key is passed as the message so a
        // failure names the missing one.
        for (String key : List.of("LOCAL_TUNNEL_ICON", "REMOTE_TUNNEL_ICON", "HOST_OPEN_OVERLAY_ICON", "HOST_CLOSED_OVERLAY_ICON")) {
            assertNotNull(oracle.dbtools.raptor.ssh.SshSupportResources.getIcon(key), key);
        }
    }

    /** The password prompt by the keyboard: Escape cancels it (the host's input dialog took no Escape), Enter is its OK. */
    @Test
    void thePasswordPromptTakesEscapeAndEnter() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // One prompt object serves both keys: Escape is pressed first, then Enter on a fresh
        // prompt.
        oracle.dbtools.raptor.ssh.UserInfoImpl info = new oracle.dbtools.raptor.ssh.UserInfoImpl();
        for (int code : new int[] {java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.VK_ENTER}) {
            boolean[] answered = new boolean[1];
            // promptPassword blocks until the dialog closes, so it runs on its own thread while
            // this one presses keys.
            Thread asking = new Thread(() -> answered[0] = info.promptPassword("Password for scott@127.0.0.1"));
            asking.start();
            java.awt.Dialog prompt = AutoRestTest.waitForTitled("Authorization Required");
            SwingUtilities.invokeAndWait(() -> {
                javax.swing.JPasswordField field = FilesMenuTest.all(prompt, javax.swing.JPasswordField.class).get(0);
                field.setText("tiger");
                CloudMigrationTest.key(field, code);
            });
            // The first join gives the key up to five seconds to close the prompt. The prompt is
            // then disposed either way, so a prompt left open cannot block the next round.
            asking.join(5_000);
            boolean showing = prompt.isShowing();
            SwingUtilities.invokeAndWait(prompt::dispose);
            asking.join(5_000);
            assertFalse(showing, "the key closed the prompt");
            // Enter must keep the typed password, and Escape must leave none.
            assertEquals(code == java.awt.event.KeyEvent.VK_ENTER ? "tiger" : null, info.getPassword());
        }
    }

    /** Tools > Preferences..., SSH: a known hosts file chosen and "Use configuration file" checked with none, OK is refused (the
     *  page's message), then Cancel: the known hosts setting the SSH client reads is as it was (the page had stored it before it
     *  refused, and the host's dialog kept it). */
    @Test
    void aRefusedOkThenCancelLeavesTheSettingsAsTheyWere() throws Exception {
        UnitTestTest.host();
        // The current setting is saved for comparison after Cancel and for the restore in the
        // finally block.
        java.net.URL was = SshConfiguration.getInstance().getKnownHostsFile();
        java.net.URL chosen = Files.createTempFile("known_hosts", "").toUri().toURL();
        // invokeLater is used because the Preferences dialog blocks the call that shows it.
        SwingUtilities.invokeLater(() -> oracle.ide.controller.IdeActions.getToolsPreferencesAction().performAction());
        JDialog prefs = (JDialog) IdeHostTest.awaitDialog("Preferences");
        try {
            SwingUtilities.invokeAndWait(() -> {
                javax.swing.JList<?> pages = FilesMenuTest.all(prefs, javax.swing.JList.class).get(0);
                for (int i = 0; i < pages.getModel().getSize(); i++) {
                    if ("SSH".equals(pages.getModel().getElementAt(i).toString())) {
                        pages.setSelectedIndex(i);
                    }
                }
                // Every check box whose text starts with "Use" is checked, including "Use
                // configuration file".
                FilesMenuTest.all(prefs, javax.swing.JCheckBox.class).stream().filter(b -> b.getText().startsWith("Use")).forEach(b -> b.setSelected(true));
                List<oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel> files = FilesMenuTest.all(prefs, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class);
                // The first chooser, left with no file, is the configuration file; the second gets
                // the known hosts file. Both depend on the order FilesMenuTest.all returns.
                files.get(0).setSelectedURL(null);
                files.get(1).setSelectedURL(chosen);
            });
            SwingUtilities.invokeLater(() -> FilesMenuTest.all(prefs, javax.swing.JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
            java.awt.Dialog refused = null;
            // The loop waits up to ten seconds, in 100 ms steps, for a second showing dialog
            // titled "Preferences", which is the refusal.
            for (int i = 0; i < 100 && refused == null; i++, Thread.sleep(100)) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    refused = w != prefs && w.isShowing() && w instanceof java.awt.Dialog && "Preferences".equals(((java.awt.Dialog) w).getTitle()) ? (java.awt.Dialog) w : refused;
                }
            }
            assertNotNull(refused, "OK refused");
            SwingUtilities.invokeAndWait(refused::dispose);
            SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(prefs, javax.swing.JButton.class).stream().filter(b -> "Cancel".equals(b.getText())).findFirst().get().doClick());
            // Both values are compared as strings, so either one may be null.
            assertEquals(String.valueOf(was), String.valueOf(SshConfiguration.getInstance().getKnownHostsFile()));
        } finally {
            AutoRestTest.disposeDialogs();
            // The setting is restored only if it changed, so later tests see the original known
            // hosts file.
            if (!String.valueOf(was).equals(String.valueOf(SshConfiguration.getInstance().getKnownHostsFile()))) {
                SshConfiguration.getInstance().setKnownHostsFile(was);
            }
        }
    }

    /** The database behind the SSH server, as a thin URL to localhost reaches it: a greeting read at host:port, then the emulator. */
    static final class BehindTunnel implements Driver {
        /**
         * The list is filled on whichever thread calls connect and read by the test thread.
         */
        final List<String> greetings = new CopyOnWriteArrayList<>();

        @Override
        public boolean acceptsURL(String url) {
            // Only thin URLs to localhost are taken, which is the form the SSH connection builds
            // for the tunnel's local port.
            return url.startsWith("jdbc:oracle:thin:@localhost:");
        }

        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            if (!acceptsURL(url)) {
                // Returning null for a URL it does not take lets DriverManager try the other
                // registered drivers.
                return null;
            }
            // Splitting on ':' puts the port at index 4. For example,
            // "jdbc:oracle:thin:@localhost:40123:orcl" gives jdbc, oracle, thin, @localhost,
            // 40123, orcl, so the port is 40123. The port must end the URL or be followed by ':',
            // or parseInt throws.
            int port = Integer.parseInt(url.split(":")[4]);
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port); InputStream in = s.getInputStream()) {
                // readNBytes(9) reads the whole nine-byte greeting, or fewer bytes if the listener
                // closes first.
                greetings.add(new String(in.readNBytes(9), StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // Socket failures are wrapped as SQLException, so a broken tunnel shows up as a
                // failed database connect.
                throw new SQLException(e);
            }
            // The real connection comes from the emulator driver, with the caller's properties
            // passed through unchanged.
            return DriverManager.getConnection("jdbc:emulator", info);
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        @Override
        public int getMajorVersion() {
            return 1;
        }

        @Override
        public int getMinorVersion() {
            return 0;
        }

        @Override
        public boolean jdbcCompliant() {
            return false;
        }

        @Override
        public Logger getParentLogger() {
            return Logger.getGlobal();
        }
    }
}
