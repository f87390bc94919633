/*
 * Exercises the CLOUD connection type: the New Database Connection dialog with a wallet zip chosen
 * through Browse..., the type's processor turning stored properties into JDBC properties and URLs,
 * and its checks on broken wallet files. wallet() builds the zip: a tnsnames.ora with the services
 * clouddb_low and clouddb_high, a sqlnet.ora asking for DN matching, and a cwallet.sso when one is
 * given. newConnection fills the dialog and selects that zip. One test puts bytes that are not a
 * wallet in the zip, so Test fails while Save still keeps the connection. Another saves a real SSO
 * wallet and registers a Driver for the thin description URLs, which records the trust store's
 * aliases and passes the connection to jdbc:emulator; the last two leave out or cut short the
 * wallet and check the messages.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.security.pki.OracleWallet;

/** The cloud connection (166) in File > New Connection under the host; needs a display. */
class CloudConnectionTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // The running host and its connection dialog setup come from ConnectionDialogTest.start.
    ConnectionDialogTest.start();
  }

  @Test
  void fileNewConnectionMakesACloudConnectionFromItsWalletFile() throws Exception {
    // The zip's cwallet.sso holds plain text, so the processor's wallet check fails when Test is
    // pressed.
    Path zip = wallet("not a wallet".getBytes(StandardCharsets.US_ASCII));
    String name = "cloud-dialog" + System.nanoTime();
    JDialog d = newConnection(name, zip);
    // One-element arrays carry values out of the invokeAndWait lambda to the assertions on the
    // test thread.
    String[] status = new String[1];
    Object[] services = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      // The third combo box is the service list, filled from the zip's tnsnames.ora; clouddb_low
      // is written first there, yet clouddb_high must come first in the list.
      JComboBox<?> service = FilesMenuTest.all(d, JComboBox.class).get(2);
      services[0] = service.getItemAt(0);
      services[1] = service.getItemAt(1);
      service.setSelectedItem("clouddb_high");
      // no cloud database here: the failure is reported
      ConnectionDialogTest.button(d, "Test").doClick();
      status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
          .filter(t -> t.startsWith("Status")).findFirst().orElse("");
      ConnectionDialogTest.button(d, "Save").doClick();
    });
    assertEquals("clouddb_high", services[0], "sorted");
    assertEquals("clouddb_low", services[1]);
    // the type's processor checks the wallet: this one is not
    assertTrue(status[0].startsWith("Status : Failure - java.io.IOException: Not a wallet"), status[0]);
    // isDisplayable turns false once Save has disposed the dialog.
    assertTrue(!d.isDisplayable(), "Save closes the dialog");
    Properties kept = Connections.getInstance().getConnectionInfo(name);
    assertEquals("CLOUD", kept.getProperty("OracleConnectionType"));
    assertEquals("clouddb_high", kept.getProperty("customUrl"));
    assertEquals(zip.toFile().getAbsolutePath(), kept.getProperty("sqldev.cloud.configfile"));
    // finalizeProperties reads the wallet zip: sqlnet.ora's SSL_SERVER_DN_MATCH=yes becomes
    // oracle.net.ssl_server_dn_match=true, and the key store points at the cwallet.sso taken from
    // the zip.
    Properties jdbc = OracleConnectionType.getConnectionProcessor("CLOUD").finalizeProperties(kept);
    assertEquals("true", jdbc.getProperty("oracle.net.ssl_server_dn_match"), "the wallet's sqlnet.ora");
    assertTrue(jdbc.getProperty("javax.net.ssl.keyStore").endsWith("cwallet.sso"), jdbc::toString);
    // the object storage password (Configure Object Storage...) is kept encrypted, as the type's processor asks
    DatabaseConnections store = DatabaseConnections.getInstance();
    // The password is saved through updateConnection; the file on disk must not hold it as plain
    // text, yet another instance reading the same URL gets it back.
    kept.setProperty("oss.password", "oss-secret");
    store.updateConnection(name, name, kept);
    assertTrue(!Files.readString(Path.of(store.getURL().toURI())).contains("oss-secret"), "not in plain text");
    assertEquals("oss-secret", DatabaseConnections.getPrivateInstance(store.getURL()).getProperties(name).getProperty("oss.password"));
    Connections.getInstance().removeConnection(name);
  }

  /**
   * A wallet made through the wallet library's stand-in: Test and Connect pass its check and reach the
   * chosen service of its tnsnames.ora with its key store (the database on this machine: the emulator).
   */
  @Test
  void aCloudConnectionWithItsWalletConnectsToItsService() throws Exception {
    Path dir = Files.createTempDirectory("sso");
    OracleWallet made = new OracleWallet();
    // An SSO wallet with one credential for clouddb_low is saved to a temp directory; its
    // cwallet.sso bytes then go into the zip.
    made.createSSO();
    made.getSecretStore().createCredential("clouddb_low".toCharArray(), "ADMIN".toCharArray(), "secret".toCharArray());
    made.saveAs(dir.toString());
    Path zip = wallet(Files.readAllBytes(dir.resolve("cwallet.sso")));
    String name = "cloud-connect" + System.nanoTime();
    // A CopyOnWriteArrayList is used because connect may be called from threads other than the
    // test's, such as the dialog's.
    List<String> reached = new CopyOnWriteArrayList<>();
    Driver database = new Driver() { // the service's database: the wallet's key store read, then the emulator
      @Override
      public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL it does not take lets DriverManager try the other drivers, such
        // as the emulator's.
        if (!acceptsURL(url)) {
          return null;
        }
        // The trust store's path and type come from the connection properties and it is loaded
        // without a password; any failure becomes a SQLException, which Test reports as a failure.
        try (InputStream in = Files.newInputStream(Path.of(info.getProperty("javax.net.ssl.trustStore")))) {
          KeyStore store = KeyStore.getInstance(info.getProperty("javax.net.ssl.trustStoreType"));
          store.load(in, null);
          reached.add(url + " " + Collections.list(store.aliases()));
        } catch (Exception e) {
          throw new SQLException(e);
        }
        // Once the key store has been read, the connection itself is made by the emulator with the
        // same properties.
        return DriverManager.getConnection("jdbc:emulator", info);
      }

      @Override
      public boolean acceptsURL(String url) {
        // Only thin URLs built from a full description are taken, as the CLOUD type makes them
        // from tnsnames.ora.
        return url.startsWith("jdbc:oracle:thin:@(description=");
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
      public java.util.logging.Logger getParentLogger() {
        return java.util.logging.Logger.getGlobal();
      }
    };
    // The driver is deregistered in finally, so other tests' connections do not go through it.
    DriverManager.registerDriver(database);
    try {
      JDialog d = newConnection(name, zip);
      String[] status = new String[1];
      SwingUtilities.invokeAndWait(() -> {
        ConnectionDialogTest.button(d, "Test").doClick();
        status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
            .filter(t -> t.startsWith("Status")).findFirst().orElse("");
      });
      // Success means the wallet passed the processor's check and the driver could load the key
      // store it was given.
      assertEquals("Status : Success", status[0]);
      // invokeLater leaves the test thread free to poll; the loop waits up to 30 s for Connect to
      // dispose the dialog.
      SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(d, "Connect").doClick());
      for (long end = System.currentTimeMillis() + 30_000; d.isDisplayable() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertTrue(Connections.getInstance().isConnectionOpen(name), "connected");
      // The entry of the chosen clouddb_high: tcps on port 1522 at localhost, with the aliases of
      // the wallet's three secret-store entries; distinct folds the identical entries that Test
      // and Connect add into one.
      String service = "jdbc:oracle:thin:@(description=(address=(protocol=tcps)(port=1522)(host=localhost))"
          + "(connect_data=(service_name=clouddb_high))) [oracle.security.client.connect_string1, "
          + "oracle.security.client.password1, oracle.security.client.username1]";
      assertEquals(List.of(service), reached.stream().distinct().toList(), "Test and Connect reach the service");
      // a connection through an HTTPS proxy (as the command line's cloud connections keep it) names it in each address
      Properties proxied = Connections.getInstance().getConnectionInfo(name);
      proxied.setProperty("sqldev.http.proxymode", "CUSTOM");
      proxied.setProperty("sqldev.cloud.proxy.host", "localhost");
      proxied.setProperty("sqldev.cloud.proxy.port", "3128");
      // With proxy mode CUSTOM, host localhost and port 3128 become https_proxy=localhost and
      // https_proxy_port=3128 inside the address, ahead of its protocol.
      String url = OracleConnectionType.getConnectionProcessor("CLOUD").getConnectionURL("clouddb_low", proxied);
      assertTrue(url.startsWith("jdbc:oracle:thin:@(description=(address=(https_proxy=localhost)(https_proxy_port=3128)(protocol=tcps)"), url);
    } finally {
      DriverManager.deregisterDriver(database);
      Connections.getInstance().removeConnection(name);
    }
  }

  /** File > New Connection: the connection's name, user and password, type CLOUD, the wallet file chosen with Browse.... */
  private static JDialog newConnection(String name, Path zip) throws Exception {
    // invokeLater keeps the test thread free to wait for the dialog by its title.
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> f = FilesMenuTest.all(d, JTextField.class); // name, user, password, ...
      f.get(0).setText(name);
      f.get(1).setText("ADMIN");
      f.get(2).setText("secret");
      // The second combo box is the connection type; choosing CLOUD brings up the page with
      // Browse... and the service list.
      FilesMenuTest.all(d, JComboBox.class).get(1).setSelectedItem(OracleConnectionType.CLOUD);
    });
    // the page's Browse... chooses the wallet file, which lists its services
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(d, "Browse...").doClick());
    JDialog chooser = (JDialog) FilesMenuTest.waitFor("Configuration File:");
    SwingUtilities.invokeAndWait(() -> {
      JFileChooser c = FilesMenuTest.all(chooser, JFileChooser.class).get(0);
      c.setSelectedFile(zip.toFile());
      // approveSelection takes the zip, which fills the service list, so clouddb_high can then be
      // selected.
      c.approveSelection();
      FilesMenuTest.all(d, JComboBox.class).get(2).setSelectedItem("clouddb_high");
    });
    return d;
  }

  @Test
  void aWalletFileWithoutItsWalletIsRefused() throws Exception {
    // Without cwallet.sso in the zip, validateProperties refuses the configuration with a message
    // that names the file.
    Path zip = wallet(null);
    Properties props = new Properties();
    props.setProperty("sqldev.cloud.configfile", zip.toString());
    SQLException e = assertThrows(SQLException.class,
        () -> OracleConnectionType.getConnectionProcessor("CLOUD").validateProperties(props));
    assertEquals("The cloud configuration is not valid (it holds no wallet (cwallet.sso)): " + zip, e.getMessage());
  }

  @Test
  void aWalletFileCutShortIsRefusedNamingWhy() throws Exception {
    Path zip = wallet(null);
    // A zip entry's data starts after a 30-byte header and its name, 30 + 12 bytes for
    // tnsnames.ora = 42, so 60 bytes end inside its compressed text and inflating it runs out of
    // input.
    Files.write(zip, java.util.Arrays.copyOf(Files.readAllBytes(zip), 60)); // a download broken off in its first entry
    Properties props = new Properties();
    props.setProperty("sqldev.cloud.configfile", zip.toString());
    SQLException e = assertThrows(SQLException.class,
        () -> OracleConnectionType.getConnectionProcessor("CLOUD").validateProperties(props));
    assertEquals("The cloud configuration is not valid (Unexpected end of ZLIB input stream): " + zip, e.getMessage());
  }

  /** A cloud wallet file: two services on this machine, the server's DN matched, with or without its wallet (cwallet.sso). */
  private static Path wallet(byte[] sso) throws Exception {
    // Each call makes a new temp directory, so every test gets its own Wallet_clouddb.zip.
    Path zip = Files.createTempDirectory("wallet").resolve("Wallet_clouddb.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      entry(out, "tnsnames.ora", "clouddb_low = (description=(address=(protocol=tcps)(port=1522)(host=127.0.0.1))"
          + "(connect_data=(service_name=clouddb_low)))\nclouddb_high = (description=(address=(protocol=tcps)"
          + "(port=1522)(host=localhost))(connect_data=(service_name=clouddb_high)))\n");
      entry(out, "sqlnet.ora", "SSL_SERVER_DN_MATCH=yes\n");
      // With null, cwallet.sso is left out, as the two refusal tests need.
      if (sso != null) {
        out.putNextEntry(new ZipEntry("cwallet.sso"));
        out.write(sso);
        out.closeEntry();
      }
    }
    return zip;
  }

  /**
   * Each text entry is written as ASCII and closed before the next entry is opened.
   */
  private static void entry(ZipOutputStream out, String name, String text) throws Exception {
    out.putNextEntry(new ZipEntry(name));
    out.write(text.getBytes(StandardCharsets.US_ASCII));
    out.closeEntry();
  }
}
