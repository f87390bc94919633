package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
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

/** The cloud connection (166) in File > New Connection under the host; needs a display. */
class CloudConnectionTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    ConnectionDialogTest.start();
  }

  @Test
  void fileNewConnectionMakesACloudConnectionFromItsWalletFile() throws Exception {
    Path zip = wallet(true);
    String name = "cloud-dialog" + System.nanoTime();
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> f = FilesMenuTest.all(d, JTextField.class); // name, user, password, ...
      f.get(0).setText(name);
      f.get(1).setText("ADMIN");
      f.get(2).setText("secret");
      FilesMenuTest.all(d, JComboBox.class).get(1).setSelectedItem(OracleConnectionType.CLOUD);
    });
    // the page's Browse... chooses the wallet file, which lists its services
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(d, "Browse...").doClick());
    JDialog chooser = (JDialog) FilesMenuTest.waitFor("Configuration File:");
    SwingUtilities.invokeAndWait(() -> {
      JFileChooser c = FilesMenuTest.all(chooser, JFileChooser.class).get(0);
      c.setSelectedFile(zip.toFile());
      c.approveSelection();
    });
    String[] status = new String[1];
    Object[] services = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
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
    // the type's processor checks the wallet (the wallet library is not here)
    assertTrue(status[0].startsWith("Status : Failure - java.security.KeyStoreException"), status[0]);
    assertTrue(!d.isDisplayable(), "Save closes the dialog");
    Properties kept = Connections.getInstance().getConnectionInfo(name);
    assertEquals("CLOUD", kept.getProperty("OracleConnectionType"));
    assertEquals("clouddb_high", kept.getProperty("customUrl"));
    assertEquals(zip.toFile().getAbsolutePath(), kept.getProperty("sqldev.cloud.configfile"));
    Properties jdbc = OracleConnectionType.getConnectionProcessor("CLOUD").finalizeProperties(kept);
    assertEquals("true", jdbc.getProperty("oracle.net.ssl_server_dn_match"), "the wallet's sqlnet.ora");
    assertTrue(jdbc.getProperty("javax.net.ssl.keyStore").endsWith("cwallet.sso"), jdbc::toString);
    // the object storage password (Configure Object Storage...) is kept encrypted, as the type's processor asks
    DatabaseConnections store = DatabaseConnections.getInstance();
    kept.setProperty("oss.password", "oss-secret");
    store.updateConnection(name, name, kept);
    assertTrue(!Files.readString(Path.of(store.getURL().toURI())).contains("oss-secret"), "not in plain text");
    assertEquals("oss-secret", DatabaseConnections.getPrivateInstance(store.getURL()).getProperties(name).getProperty("oss.password"));
    Connections.getInstance().removeConnection(name);
  }

  @Test
  void aWalletFileWithoutItsWalletIsRefused() throws Exception {
    Path zip = wallet(false);
    Properties props = new Properties();
    props.setProperty("sqldev.cloud.configfile", zip.toString());
    SQLException e = assertThrows(SQLException.class,
        () -> OracleConnectionType.getConnectionProcessor("CLOUD").validateProperties(props));
    assertEquals("The cloud configuration is not valid (it holds no wallet (cwallet.sso)): " + zip, e.getMessage());
  }

  /** A cloud wallet file: two services on this machine, the server's DN matched, with or without its wallet. */
  private static Path wallet(boolean withWallet) throws Exception {
    Path zip = Files.createTempDirectory("wallet").resolve("Wallet_clouddb.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      entry(out, "tnsnames.ora", "clouddb_low = (description=(address=(protocol=tcps)(port=1522)(host=127.0.0.1))"
          + "(connect_data=(service_name=clouddb_low)))\nclouddb_high = (description=(address=(protocol=tcps)"
          + "(port=1522)(host=127.0.0.1))(connect_data=(service_name=clouddb_high)))\n");
      entry(out, "sqlnet.ora", "SSL_SERVER_DN_MATCH=yes\n");
      if (withWallet) {
        entry(out, "cwallet.sso", "not a wallet");
      }
    }
    return zip;
  }

  private static void entry(ZipOutputStream out, String name, String text) throws Exception {
    out.putNextEntry(new ZipEntry(name));
    out.write(text.getBytes(StandardCharsets.US_ASCII));
    out.closeEntry();
  }
}
