package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.swift.config.SwiftCredentialsPanel;
import oracle.dbtools.swift.connection.SwiftConnectionInfo;
import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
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

  @Test
  void aBucketWithoutCredentialsAsksForThemAndTheyServeTheNamespace() throws Exception {
    String namespace = "https://swiftobjectstorage.test-region.example.com/v1/tenancy" + System.nanoTime();
    String bucket = namespace + "/bucket1";
    assertEquals(LocationTestInfo.Result.NOT_FOUND, OracleSwiftObjectStorage.testBucketUrl(bucket, false).getResult());

    // What a location asks of the registered factory when the user may add credentials.
    CompletableFuture<Boolean> asked = CompletableFuture.supplyAsync(() -> SwiftConnections.getInstance().promptUserForAdd(bucket));
    JEWTDialog dialog = (JEWTDialog) FilesMenuTest.waitFor("Oracle Swift Object Storage");
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = FilesMenuTest.all(dialog, JTextField.class);
      assertEquals(namespace, fields.get(0).getText());
      fields.get(1).setText("scott");
      fields.get(2).setText("auth-token");
      dialog.dismissDialog(false);
    });
    assertTrue(asked.get());
    assertTrue(List.of(SwiftConnections.getInstance().listConnections()).contains(namespace));
    assertNotNull(OracleSwiftObjectStorage.find(bucket + "/data.csv"));
  }

  /** The extension's page of Tools/Preferences lists the stored credentials and stores them as edited. */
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
    SwingUtilities.invokeAndWait(() -> {
      table.setValueAt("tiger", edited, 1);
    });
    panel.onExit(tc);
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
