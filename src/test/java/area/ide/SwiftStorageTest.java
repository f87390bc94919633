package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.ide.Ide;
import oracle.ide.IdeHost;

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
}
