/*
 * Drives the connections the IDE makes by itself in a running host: importing a file named by
 * command-line arguments, creating connections for open schemas through the navigator's Create
 * Local Connections item, and adding a local user's connection through ConnectionUtils. The host
 * is started once for the class, or its window is shown again if it is already running, and the
 * whole class is skipped without a display. startWith passes the arguments through Ide's private
 * setIdeArgs, lets the addin register its listener, then fires mainWindowOpened on that listener
 * by hand. encrypt writes values so that the import, given the same key, can decrypt them.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolderCache;
import oracle.dbtools.raptor.standalone.AutoCreateConnectionsAddin;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeHost;
import oracle.ide.IdeListener;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;

/** The connections 044 makes by itself (AutoCreateConnectionsAddin, AutoCreateConnectionsListener); needs a display. */
class AutoCreateConnectionsTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // When the host is already running in this JVM it is not started again; only its main window
    // is made visible.
    if (Ide.getMainWindow() == null) {
      // System and work directories go in a new temp directory, so the run does not use any
      // existing settings.
      Path home = Files.createTempDirectory("ide-autocreate");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  /** -connections=FILE -connections_key=KEY: the file's connections, with the passwords the key opens, join the IDE's once the window opens. */
  @Test
  void theConnectionsFileNamedOnTheCommandLineIsImported() throws Exception {
    // The nanoTime suffix keeps the name apart from connections that earlier runs left in the
    // store.
    String name = "emu-imported" + System.nanoTime();
    Path file = Files.createTempFile("connections", ".json");
    // The password and the text ValidKey are both encrypted with the key s3cret; the import must
    // decrypt the checksum with the given key before it takes the password.
    Files.writeString(file, "{\"connections\":[{\"name\":\"" + name + "\",\"type\":\"jdbc\",\"info\":{"
        + "\"customUrl\":\"jdbc:emulator\",\"subtype\":\"oraJDBC\",\"user\":\"HR\",\"password\":\"" + encrypt("tiger", "s3cret")
        + "\",\"ExportPasswordMode\":\"Key\",\"ExportKeyChecksum\":\"" + encrypt("ValidKey", "s3cret") + "\"}}]}");
    startWith("-connections=" + file, "-connections_key=s3cret");
    Properties p = Connections.getInstance().getConnectionInfo(name);
    assertNotNull(p, "imported");
    assertEquals("HR", p.getProperty("user"));
    assertEquals("tiger", p.getProperty("password"));
    assertNotNull(Connections.getInstance().getConnection(name), "it connects");

    // a wrong key imports nothing
    String other = name + "-wrongkey";
    // The connection gets a new name, so a leftover from the first import cannot make the null
    // check below pass or fail by mistake.
    Files.writeString(file, Files.readString(file).replace(name, other));
    startWith("-connections=" + file, "-connections_key=wrong");
    assertNull(Connections.getInstance().getConnectionInfo(other));
  }

  /** The Databases row's Create Local Connections: a connection per open schema the SYSDBA connection lists, in their folder. */
  @Test
  void localConnectionsAreMadeForTheOpenSchemas() throws Exception {
    // With a name like AC123, AC123 is OPEN and must get a connection, AC123L is LOCKED and must
    // not, and SYS is OPEN but must be skipped as well.
    String hr = "AC" + System.nanoTime(), locked = hr + "L";
    Properties sysdba = new Properties();
    sysdba.setProperty("customUrl", "jdbc:emulator");
    sysdba.setProperty("subtype", "oraJDBC");
    // The generated connections are expected to copy this connection's customUrl, jdbc:emulator.
    Connections.getInstance().addConnection("/ as sysdba", sysdba);
    // DBA_USERS is created in the emulator's database for the menu item to read; it is dropped in
    // finally, so a rerun can create it again.
    try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE DBA_USERS (USERNAME VARCHAR(128), ACCOUNT_STATUS VARCHAR(32))");
      s.execute("INSERT INTO DBA_USERS VALUES ('" + hr + "', 'OPEN'), ('" + locked + "', 'LOCKED'), ('SYS', 'OPEN')");
    }
    try {
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
      DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
      // Selecting the root row puts Create Local Connections into the context menu that item()
      // searches.
      SwingUtilities.invokeAndWait(() -> nav.getTree().getTree().setSelectionPath(new TreePath(nav.getTree().getRoot().getPath())));
      JMenuItem item = ConnectionFoldersTest.item(nav, null, "Create Local Connections");
      SwingUtilities.invokeAndWait(item::doClick);
      Properties made = null;
      // The connections are made after the click returns, so the loop polls every 100 ms for up to
      // 10 s until the open schema's connection appears.
      for (long end = System.currentTimeMillis() + 10_000; made == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        made = Connections.getInstance().getConnectionInfo(hr);
      }
      assertNotNull(made, "a connection for the open schema");
      assertEquals(hr, made.getProperty("user"));
      assertEquals("jdbc:emulator", made.getProperty("customUrl"), "based on the SYSDBA connection");
      assertNull(Connections.getInstance().getConnectionInfo(locked), "none for a locked schema");
      assertNull(Connections.getInstance().getConnectionInfo("SYS"), "none for SYS");
      assertTrue(DatabasesFolderCache.getInstance(Preferences.getPreferences())
          .getConnectionNames(Connections.IDE_STORE, "Generate Connections").contains(hr), "in the generated connections' folder");
    } finally {
      try (Connection c = DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
        s.execute("DROP TABLE DBA_USERS");
      }
      // The SYSDBA connection is removed even if an assertion fails, so it does not stay behind
      // for later tests.
      Connections.getInstance().removeConnection("/ as sysdba");
    }
  }

  /** A user's connection to a local SID, as Create Local Connections makes one (system-SID): stored with the thin driver its URL names (it was stored as oci8). */
  @Test
  void aLocalUsersConnectionKeepsTheThinDriver() {
    String name = "system-AC" + System.nanoTime();
    // The SID, host and port given here are what the thin URL is built from: XE, localhost and
    // 1521 give jdbc:oracle:thin:@localhost:1521:XE.
    ConnectionUtils.addConnection(name, "system", null, "XE", "localhost", "1521", false, null, null, "Generate Connections");
    try {
      Properties p = Connections.getInstance().getConnectionInfo(name);
      assertNotNull(p, "added");
      assertEquals("jdbc:oracle:thin:@localhost:1521:XE", p.getProperty("customUrl"));
      assertEquals("thin", p.getProperty("oraDriverType"));
    } finally {
      Connections.getInstance().removeConnection(name);
    }
  }

  /** Starts 044's addin with these command line arguments and opens the main window for it. */
  @SuppressWarnings("unchecked")
  private static void startWith(String... args) throws Exception {
    // setIdeArgs and LISTENERS are private to Ide, so both are reached through reflection.
    Method set = Ide.class.getDeclaredMethod("setIdeArgs", String[].class);
    set.setAccessible(true);
    Field f = Ide.class.getDeclaredField("LISTENERS");
    f.setAccessible(true);
    List<IdeListener> listeners = (List<IdeListener>) f.get(null);
    // The size before initialize marks the index where the addin's one new listener is expected.
    int before = listeners.size();
    set.invoke(null, (Object) args);
    try {
      new AutoCreateConnectionsAddin().initialize();
    } finally {
      // The arguments are reset in finally, so later code sees none, even if initialize throws.
      set.invoke(null, (Object) new String[0]);
    }
    // initialize must not import right away; it must leave exactly one listener that waits for the
    // main window.
    assertEquals(before + 1, listeners.size(), "the addin waits for the main window");
    // Removing the listener means it runs only once, here; the assertions right after startWith
    // rely on the import having finished when mainWindowOpened returns.
    IdeListener l = listeners.remove(before);
    l.mainWindowOpened(new IdeEvent(Ide.class));
  }

  /** A value as the connections export writes it with a key. */
  private static String encrypt(String value, String key) throws Exception {
    // The same salt and iteration count go into the key spec and into the cipher's parameters;
    // both must match what the import uses to decrypt.
    byte[] salt = new byte[8];
    SecretKey sk = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(key.toCharArray(), salt, 42));
    Cipher c = Cipher.getInstance(sk.getAlgorithm());
    c.init(Cipher.ENCRYPT_MODE, sk, new PBEParameterSpec(salt, 42));
    // Base64 turns the cipher bytes into text that fits inside a JSON string.
    return Base64.getEncoder().encodeToString(c.doFinal(value.getBytes(StandardCharsets.UTF_8)));
  }
}
