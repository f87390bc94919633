package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.connections.Location;
import oracle.dbtools.connections.StorageManager;
import oracle.dbtools.swift.config.SwiftCredentialsPanel;
import oracle.dbtools.swift.connection.SwiftConnectionInfo;
import oracle.dbtools.swift.connection.SwiftConnectionInfoFactory;
import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.transfer.utility.MD5;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.config.ExtensionSettingsPage;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.javatools.ui.table.GenericTable;

/**
 * The Swift object storage extension (205) under the IDE host: its addin (from 205's manifest)
 * hands the object storage locations its credential store: a bucket of a namespace without
 * credentials is not found; the store asks for them in the extension's dialog, and they serve the
 * namespace's buckets from then on. Needs a display.
 */
class SwiftStorageTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-swift");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
  }

  @AfterEach
  void closeTheDialogsLeftOpen() throws Exception {
    AutoRestTest.disposeDialogs();
  }

  /**
   * A bucket of a namespace without credentials is not found; its test asks for them in the
   * extension's dialog and then writes, reads back and deletes an object in the bucket, on an object
   * storage service of the test's own (HTTPS on this machine, its namespace URL the setting that
   * points there). A wrong auth token is the service's refusal.
   */
  @Test
  void aBucketWithoutCredentialsAsksForThemAndTheyServeTheNamespace() throws Exception {
    Path dir = Files.createTempDirectory("swift");
    String keys = dir.resolve("service.p12").toString();
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
        "-alias", "swift", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", keys, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
    assertTrue(keytool.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "keytool ended");
    assertEquals(0, keytool.exitValue());
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Path.of(keys))) {
      ks.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    HttpsServer service = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    service.setHttpsConfigurator(new HttpsConfigurator(tls));
    Map<String, byte[]> objects = new ConcurrentHashMap<>();
    List<String> asked = new CopyOnWriteArrayList<>();
    service.createContext("/v1/", x -> {
      String path = x.getRequestURI().getPath();
      String method = x.getRequestMethod();
      asked.add(method + " " + path.substring(path.indexOf('/', 4) + 1));
      byte[] body = x.getRequestBody().readAllBytes();
      String basic = "Basic " + Base64.getEncoder().encodeToString("scott:auth-token".getBytes(StandardCharsets.UTF_8));
      byte[] object = objects.get(path);
      int status;
      if (!basic.equals(x.getRequestHeaders().getFirst("Authorization"))) {
        status = 401;
      } else if (path.chars().filter(c -> c == '/').count() < 4) { // the namespace: its buckets
        object = "bucket1\n".getBytes(StandardCharsets.UTF_8);
        status = 200;
      } else if (path.contains("/missing/")) { // a bucket the service does not have
        status = 404;
      } else if ("PUT".equals(method)) {
        objects.put(path, object = body);
        status = 201;
      } else if (object == null) {
        status = 404;
      } else if (x.getRequestHeaders().getFirst("Range") != null) { // bytes=FROM-TO: that part
        String[] r = x.getRequestHeaders().getFirst("Range").substring(6).split("-");
        object = java.util.Arrays.copyOfRange(object, Integer.parseInt(r[0]), Integer.parseInt(r[1]) + 1);
        status = 206;
      } else if ("DELETE".equals(method)) {
        objects.remove(path);
        status = 204;
      } else {
        status = 200;
      }
      if (object != null && status != 401) {
        x.getResponseHeaders().set("ETag", new MD5().calculate(object));
      }
      boolean content = (status == 200 || status == 206) && "GET".equals(method);
      x.sendResponseHeaders(status, content ? object.length : -1);
      if (content) {
        x.getResponseBody().write(object);
      }
      x.close();
    });
    service.start();
    // the service's certificate is trusted as a user trusts one: the JVM's trust store setting
    String[] trust = {System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword")};
    System.setProperty("javax.net.ssl.trustStore", keys);
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    try {
      // a namespace with a space and a non-ASCII letter: sent percent-encoded (UTF-8), stored as written
      String namespace = "https://127.0.0.1:" + service.getAddress().getPort() + "/v1/ten\u00e4ncy " + System.nanoTime();
      String bucket = namespace + "/bucket1";
      assertEquals(LocationTestInfo.Result.NOT_FOUND, OracleSwiftObjectStorage.testBucketUrl(bucket, false).getResult());

      // the user may cancel the dialog that asks for them: nothing is stored
      CompletableFuture<LocationTestInfo> cancelled = CompletableFuture.supplyAsync(() -> OracleSwiftObjectStorage.testBucketUrl(bucket, true));
      AutoRestTest.click(FilesMenuTest.waitFor("Oracle Swift Object Storage"), "Cancel");
      assertEquals(LocationTestInfo.Result.USER_CANCELLED, cancelled.get(30, java.util.concurrent.TimeUnit.SECONDS).getResult());
      assertTrue(!List.of(SwiftConnections.getInstance().listConnections()).contains(namespace));
      // the user may add credentials: the dialog asks for them, then the bucket is tested
      CompletableFuture<LocationTestInfo> tested = CompletableFuture.supplyAsync(() -> OracleSwiftObjectStorage.testBucketUrl(bucket, true));
      JEWTDialog dialog = (JEWTDialog) FilesMenuTest.waitFor("Oracle Swift Object Storage");
      // typing goes to its first field (the description, a label with links, took the focus)
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(dialog, JTextField.class).get(0).isFocusOwner(), () -> "the namespace field has the focus");
      SwingUtilities.invokeAndWait(() -> {
        List<JTextField> fields = FilesMenuTest.all(dialog, JTextField.class);
        assertTrue(fields.get(0).getWidth() > dialog.getWidth() / 2, "the fields take the dialog's width");
        fields.get(0).setText(namespace);
        fields.get(1).setText("scott");
        fields.get(2).setText("auth-token");
        dialog.dismissDialog(false);
      });
      LocationTestInfo info = tested.get(30, java.util.concurrent.TimeUnit.SECONDS);
      assertEquals(LocationTestInfo.Result.PASS, info.getResult(), () -> String.valueOf(info.getThrowable()));
      assertTrue(List.of(SwiftConnections.getInstance().listConnections()).contains(namespace));
      assertEquals(List.of("GET ", "PUT bucket1/", "GET bucket1/", "DELETE bucket1/"),
          asked.stream().map(a -> a.replaceAll("testRoundTripIO.*", "")).toList());
      assertTrue(objects.isEmpty(), "the test's object is deleted");
      // the stored credential as a restart of the host reads it from its store's file: the auth token encrypted
      Path stored = Files.createTempDirectory("swift-store").resolve("connection-storage.json");
      StorageManager.builder().location(Location.createFileLocation(stored)).build().<SwiftConnectionInfo>getStorage(SwiftConnectionInfoFactory.TYPE)
          .addConnection(namespace, SwiftConnections.getInstance().getConnectionInfo(namespace));
      assertTrue(Files.readString(stored).contains("\"UserData\"") && !Files.readString(stored).contains("auth-token"));
      SwiftConnectionInfo restarted = StorageManager.builder().location(Location.createFileLocation(stored)).build()
          .<SwiftConnectionInfo>getStorage(SwiftConnectionInfoFactory.TYPE).getConnection(namespace, new SwiftConnectionInfoFactory());
      assertEquals("auth-token", new String(restarted.getUserData()));

      // the same storage connected again after a disconnect reads a part of an object (206 Partial Content)
      OracleSwiftObjectStorage storage = SwiftConnections.getInstance().find(namespace);
      storage.connect();
      storage.disconnect();
      storage.setPassword("auth-token");
      storage.connect();
      storage.copy(new java.io.ByteArrayInputStream("0123456789".getBytes(StandardCharsets.UTF_8)), "bucket1/part.txt");
      try (InputStream in = storage.asInputStream(Path.of("bucket1", "part.txt"), 3, 4)) {
        assertEquals("3456", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      storage.disconnect();

      // a bucket URL with a folder prefix is tested at its bucket; a bucket the service lacks refuses the upload
      LocationTestInfo missing = OracleSwiftObjectStorage.testBucketUrl(namespace + "/missing/exports/", true);
      assertEquals(LocationTestInfo.Result.FAIL, missing.getResult());
      assertEquals("Not Found", missing.getThrowable().getMessage());
      assertTrue(asked.get(asked.size() - 1).startsWith("PUT missing/testRoundTripIO"), asked::toString);

      // an auth token the service refuses
      SwiftConnections.getInstance().removeConnection(namespace);
      SwiftConnections.getInstance().addConnection(namespace, new SwiftConnectionInfo(namespace, "scott", "old-token".toCharArray(), true));
      LocationTestInfo refused = OracleSwiftObjectStorage.testBucketUrl(bucket, true);
      assertEquals(LocationTestInfo.Result.FAIL, refused.getResult());
      assertTrue(refused.getThrowable().getMessage().startsWith("Unauthorized"), refused.getThrowable()::toString);
    } finally {
      for (int i = 0; i < 2; i++) {
        String key = i == 0 ? "javax.net.ssl.trustStore" : "javax.net.ssl.trustStorePassword";
        if (trust[i] == null) {
          System.clearProperty(key);
        } else {
          System.setProperty(key, trust[i]);
        }
      }
      service.stop(0);
    }
  }

  /**
   * The extension's page of Tools/Preferences lists the stored credentials and stores them as edited, an
   * auth token as typed over its masked cell.
   */
  @Test
  void thePreferencesPageListsAndStoresTheCredentials() throws Exception {
    String namespace = "https://swiftobjectstorage.test-region.example.com/v1/page" + System.nanoTime();
    SwiftConnections.getInstance().addConnection(namespace, new SwiftConnectionInfo(namespace, "scott", "token".toCharArray(), true));
    ExtensionSettingsPage page = IdeSettings.getPages().stream().filter(p -> "Oracle Swift Object Storage".equals(p.getLabel()))
        .findFirst().orElseThrow();
    SwiftCredentialsPanel panel = (SwiftCredentialsPanel) page.getTraversableClass().newInstance();
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    TraversableContext tc = new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL);
    SwingUtilities.invokeAndWait(() -> panel.onEntry(tc));
    GenericTable table = FilesMenuTest.all(panel, GenericTable.class).get(0);
    int row = -1;
    for (int i = 0; i < table.getRowCount(); i++) {
      row = namespace.equals(table.getValueAt(i, 0)) ? i : row;
    }
    assertEquals("scott", table.getValueAt(row, 1));
    int edited = row;
    JFrame frame = new JFrame();
    try {
      SwingUtilities.invokeAndWait(() -> {
        table.setValueAt("tiger", edited, 1);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        table.changeSelection(edited, 2, false, false);
        table.requestFocusInWindow();
      });
      WorksheetTest.waitUntil(table::isFocusOwner, () -> "the table has the focus");
      // a new auth token typed over the masked cell replaces the token (it was stored after the mask)
      SwingUtilities.invokeAndWait(() -> {
        table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n'));
        for (char c : "new-token".toCharArray()) {
          table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
        table.getCellEditor().stopCellEditing();
      });
      panel.onExit(tc);
    } finally {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
    assertEquals("tiger", SwiftConnections.getInstance().getConnectionInfo(namespace).getUserName());
    assertEquals("new-token", new String(SwiftConnections.getInstance().getConnectionInfo(namespace).getUserData()));
  }

  /**
   * The dialog's "do not ask again" box, for credentials left without an auth token: cleared, nothing
   * is stored and the next test asks again (a disabled entry was stored, so it never asked again);
   * ticked, the namespace is not asked for again.
   */
  @Test
  void theDoNotAskAgainBoxDecidesWhetherANamespaceIsAskedForAgain() throws Exception {
    String bucket = "https://swiftobjectstorage.test-region.example.com/v1/unasked" + System.nanoTime() + "/bucket1";
    for (boolean ticked : new boolean[] {false, true}) {
      CompletableFuture<LocationTestInfo> tested = CompletableFuture.supplyAsync(() -> OracleSwiftObjectStorage.testBucketUrl(bucket, true));
      JEWTDialog dialog = (JEWTDialog) FilesMenuTest.waitFor("Oracle Swift Object Storage");
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(dialog, JTextField.class).get(1).setText("scott");
        FilesMenuTest.all(dialog, JCheckBox.class).get(0).setSelected(ticked);
        dialog.dismissDialog(false);
      });
      assertEquals(ticked ? LocationTestInfo.Result.NOT_ENABLED : LocationTestInfo.Result.NOT_FOUND,
          tested.get(30, java.util.concurrent.TimeUnit.SECONDS).getResult());
    }
    assertEquals(LocationTestInfo.Result.NOT_ENABLED, OracleSwiftObjectStorage.testBucketUrl(bucket, true).getResult());
  }

  /**
   * A user name still being typed in the page's table when the user clicks the Preferences dialog's
   * OK is stored (the table kept the edit open when the focus left it, and OK stored the old name).
   */
  @Test
  void aNameStillBeingTypedIsStoredByOk() throws Exception {
    String namespace = "https://swiftobjectstorage.test-region.example.com/v1/typed" + System.nanoTime();
    SwiftConnections.getInstance().addConnection(namespace, new SwiftConnectionInfo(namespace, "scott", "token".toCharArray(), true));
    SwingUtilities.invokeLater(() -> Ide.getSettings().showDialog(Ide.getMainWindow(), new String[] {"Oracle Swift Object Storage"}));
    Dialog preferences = FilesMenuTest.waitFor("Preferences");
    GenericTable table = FilesMenuTest.all(preferences, GenericTable.class).get(0);
    JButton ok = FilesMenuTest.all(preferences, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < table.getRowCount(); i++) {
        if (namespace.equals(table.getValueAt(i, 0))) {
          table.changeSelection(i, 1, false, false);
          table.editCellAt(i, 1);
        }
      }
      ((JTextField) table.getEditorComponent()).setText("tiger");
      table.requestFocusInWindow();
    });
    WorksheetTest.waitUntil(table::isFocusOwner, () -> "the table has the focus");
    SwingUtilities.invokeAndWait(ok::requestFocusInWindow); // the focus goes to OK as the user clicks it
    WorksheetTest.waitUntil(ok::isFocusOwner, () -> "OK has the focus");
    SwingUtilities.invokeLater(ok::doClick);
    WorksheetTest.waitUntil(() -> !preferences.isShowing(), () -> "the Preferences dialog closed");
    assertEquals("tiger", SwiftConnections.getInstance().getConnectionInfo(namespace).getUserName());
  }

  /**
   * The page's "No items to show" text, drawn over the middle of the table, goes when the user adds
   * a row: the whole layer is repainted, not only the new row (it stayed over the row on screen).
   */
  @Test
  void addingARowRepaintsTheNoItemsText() throws Exception {
    SwiftCredentialsPanel panel = new SwiftCredentialsPanel();
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      panel.onEntry(new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL));
      frame.add(panel);
      frame.pack();
      frame.setVisible(true);
    });
    try {
      SwingUtilities.invokeAndWait(() -> {
        JLayer<?> layer = FilesMenuTest.all(panel, JLayer.class).get(0);
        RepaintManager.currentManager(layer).paintDirtyRegions();
        FilesMenuTest.all(panel, JButton.class).stream().filter(b -> "+".equals(b.getText())).findFirst().orElseThrow().doClick();
        assertTrue(RepaintManager.currentManager(layer).getDirtyRegion(layer).contains(layer.getWidth() / 2, layer.getHeight() / 2));
      });
    } finally {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }
}
