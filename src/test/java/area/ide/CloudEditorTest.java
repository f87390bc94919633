/*
 * Tests that drive the IDE's cloud object viewer against an HttpServer on a loopback port, which
 * plays both the token endpoint and the service endpoints. Each test starts the IDE host if no
 * main window exists yet and adds a cloud connection under its own name. It signs in by answering
 * the authentication dialog while a background future waits for the connection, then checks the
 * opened editor's tables or the failure it returned. The connection registry is a shared
 * singleton, so every test closes its connection and stops its server in a finally block. signIn
 * and answer are the helpers shared by the tests.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.cloud.navigator.CloudViewerDetail;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.cloud.CloudEditorUtils;
import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.editor.TabbedEditor;

/**
 * A cloud object's viewer tabs (050's cloud navigator, 177's cloud editor) over a cloud connection to a small service
 * on this machine that stands for the cloud service; needs a display (skipped when there is none).
 */
class CloudEditorTest {
  /**
   * The connection signs in (its dialog), registering a cloud object adds one editor tab a viewer of its type, and
   * opening the object shows them, in order, each with the items its service URI answers.
   */
  @Test
  void aCloudObjectOpensWithItsViewersAsTabsOfTheServicesItems() throws Exception {
    // Without a display neither the IDE host nor the sign-in dialog can appear, so the test is
    // skipped rather than failed.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // The host starts once per JVM and later tests reuse its main window; the temporary
    // directories keep its system and work files out of any real user settings.
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-cloud");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    // Port 0 lets the system pick a free port, which is read back when the base URL is built.
    HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    service.createContext("/oauth2/token", x -> {
      String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // Only the password grant with user dev and password devpw earns token tok1; anything else
      // gets 400 with the description the refused sign-in is expected to report, so
      // signIn("wrongpw") posts password=wrongpw and fails.
      boolean ok = form.contains("grant_type=password") && form.contains("username=dev") && form.contains("password=devpw");
      answer(x, ok ? 200 : 400, ok ? "{\"access_token\":\"tok1\",\"token_type\":\"Bearer\",\"expires_in\":3600}"
          : "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid username/password\"}");
    });
    service.createContext("/svc/", x -> {
      String path = x.getRequestURI().getPath();
      // Every service request must carry the bearer token issued above, so an unsigned request is
      // refused with 401 instead of returning rows.
      if (!"Bearer tok1".equals(x.getRequestHeaders().getFirst("Authorization"))) {
        answer(x, 401, "{\"error\":\"unauthorized\"}");
      } else if (path.endsWith("/status")) {
        answer(x, 200, "{\"items\":[{\"name\":\"deploy1\",\"status\":\"APPROVED\"}]}");
      } else {
        answer(x, 200, "{\"items\":[{\"line\":1,\"text\":\"started\"},{\"line\":2,\"text\":\"done\"}]}");
      }
    });
    service.start();
    try {
      // The base URL uses the port the server actually bound, since it was chosen at random.
      String base = "http://127.0.0.1:" + service.getAddress().getPort();
      // Both URIs of the session point at the local server, one at its root and one at its /svc/
      // context, with dev and devpw as the stored user and password.
      CConnections.getInstance(CloudConnectionType.getInstance()).addConnection(
          new SessionInfo("cloud-test", URI.create(base + "/"), URI.create(base + "/svc/"), "dev", "devpw".toCharArray()));
      // a wrong password: the service's refusal is the failure, and the connection stays closed
      Object refused = signIn("wrongpw");
      assertTrue(refused instanceof Exception && String.valueOf(((Exception) refused).getMessage()).contains("Invalid username/password"),
          "refused: " + refused);
      // With false, the lookup is expected to give null because no sign-in has succeeded yet.
      assertEquals(null, CConnections.getInstance().getConnection("cloud-test", false));
      Object opened = signIn("devpw");
      assertTrue(opened instanceof oracle.dbtools.raptor.cloud.connection.CConnection, "signed in: " + opened);

      // The folder URL names the connection and the DEPLOYMENT type, and the object's URL is
      // deploy1 beneath it.
      URL folder = DBURLFormatHelper.getURL("sqldev.cloud", "cloud-test", null, null, "DEPLOYMENT");
      CloudObject object = new CloudObject(DBURLFormatHelper.getURL(folder, "deploy1"));
      object.setObjectType("DEPLOYMENT");
      // A LinkedHashMap keeps the order of insertion, which is the order the editor names and tabs
      // are expected in.
      LinkedHashMap<String, CloudViewerDetail> viewers = new LinkedHashMap<>();
      // A VTABLE viewer turns each field of the item into a Name and Value row, while the TABLE
      // viewer below gives one row per item with a column per field.
      viewers.put("Status", new CloudViewerDetail(ViewerStyle.VTABLE, base + "/svc/deployments/deploy1/status"));
      viewers.put("Log", new CloudViewerDetail(ViewerStyle.TABLE, base + "/svc/deployments/deploy1/log"));
      object.setViewers(viewers);
      // Registering is what makes getEditors list the viewers for the DEPLOYMENT type.
      object.register();
      assertEquals(List.of("Status", "Log"), CloudEditorUtils.getInstance().getEditors("DEPLOYMENT"));

      ViewerNode node = new ViewerNode(object.getURL());
      node.setViewedObject(new DBObject(object));
      // A one-element array lets the lambda hand the editor back, since it cannot assign a local
      // variable.
      Editor[] viewer = new Editor[1];
      // The editor is opened on the event thread, and invokeAndWait makes the test wait until it
      // exists.
      SwingUtilities.invokeAndWait(() -> viewer[0] = EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
      assertTrue(viewer[0] instanceof TabbedEditor, "the viewer opens: " + viewer[0]);
      List<String> tabs = new ArrayList<>();
      List<String> cells = new ArrayList<>();
      // Each sub-editor of the tabbed editor is one tab, visited in tab order.
      for (Editor e : ((TabbedEditor) viewer[0]).getEditors()) {
        assertTrue(e instanceof JSONBasedEditor, e.toString());
        tabs.add(e.getEditorAddin().getMenuSpecification().label);
        SwingUtilities.invokeAndWait(() -> {
          // The first JTable in the tab's component tree holds its rows, and it is read on the
          // event thread.
          JTable table = FilesMenuTest.all((java.awt.Container) e.getGUI(), JTable.class).get(0);
          for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
              cells.add(table.getColumnName(c) + "=" + table.getValueAt(r, c));
            }
          }
        });
      }
      assertEquals(List.of("Status", "Log"), tabs);
      // Worked through: the Status item {name:deploy1,status:APPROVED} gives rows name/deploy1 and
      // status/APPROVED under Name and Value, and the two log items give LINE and TEXT cells
      // 1/started and 2/done.
      assertEquals(List.of("Name=name", "Value=deploy1", "Name=status", "Value=APPROVED",
          "LINE=1", "TEXT=started", "LINE=2", "TEXT=done"), cells);
    } finally {
      // The cleanup runs even when an assertion fails, so the shared registry never keeps this
      // connection for the other tests.
      CConnections.getInstance().closeConnection("cloud-test");
      service.stop(0);
    }
  }

  /**
   * A table viewer over an answer whose item holds a nested object, followed by a links array of objects: one row an item,
   * the nested value left blank (the links aborted the load as an invalid document, the nested object's end ended its
   * row); a double click below the rows opens nothing (it threw an index exception).
   */
  @Test
  void nestedValuesAndLinksOfTheAnswerAreSkipped() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-cloud");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Here any token request succeeds and the service ignores the token, so only the shape of the
    // answer is tested.
    service.createContext("/oauth2/token", x -> answer(x, 200, "{\"access_token\":\"tok2\",\"token_type\":\"Bearer\",\"expires_in\":3600}"));
    // The first item's meta is an object holding an array, and the answer goes on after items with
    // hasMore and a links array of objects.
    service.createContext("/svc/", x -> answer(x, 200, "{\"items\":[{\"line\":1,\"meta\":{\"by\":\"job\",\"tags\":[1,2]},\"text\":\"started\"},"
        + "{\"line\":2,\"text\":\"done\"}],\"hasMore\":false,\"links\":[{\"rel\":\"self\",\"href\":\"/svc/log\"}]}"));
    service.start();
    try {
      String base = "http://127.0.0.1:" + service.getAddress().getPort();
      CConnections.getInstance(CloudConnectionType.getInstance()).addConnection(
          new SessionInfo("cloud-rows", URI.create(base + "/"), URI.create(base + "/svc/"), "dev", "devpw".toCharArray()));
      // getConnection with true waits for the dialog, so it runs off the test thread; an exception
      // is returned as the value, so get yields it instead of throwing.
      CompletableFuture<Object> opened = CompletableFuture.supplyAsync(() -> {
        try {
          return CConnections.getInstance().getConnection("cloud-rows", true);
        } catch (Exception e) {
          return e;
        }
      });
      // The dialog is found by its resource title, so the test follows whatever text the bundle
      // gives it.
      Dialog signIn = AutoRestTest.waitForTitled(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_TITLE));
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(signIn, JPasswordField.class).get(0).setText("devpw"));
      AutoRestTest.click(signIn, "OK");
      // The result is not checked; waiting here makes sure sign-in is over before the object is
      // opened.
      opened.get(30, java.util.concurrent.TimeUnit.SECONDS);
      CloudObject object = new CloudObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.cloud", "cloud-rows", null, null, "RUN"), "run1"));
      object.setObjectType("RUN");
      LinkedHashMap<String, CloudViewerDetail> viewers = new LinkedHashMap<>();
      viewers.put("Log", new CloudViewerDetail(ViewerStyle.TABLE, base + "/svc/runs/run1/log"));
      object.setViewers(viewers);
      object.register();
      ViewerNode node = new ViewerNode(object.getURL());
      node.setViewedObject(new DBObject(object));
      Editor[] viewer = new Editor[1];
      // The editor is opened later on the event thread, and the test thread polls below until it
      // has been stored.
      SwingUtilities.invokeLater(() -> viewer[0] = EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
      WorksheetTest.waitUntil(() -> viewer[0] != null, () -> "the viewer open");
      // The viewer has one tab, so the first JTable under its component is that tab's table.
      JTable table = FilesMenuTest.all((java.awt.Container) viewer[0].getGUI(), JTable.class).get(0); // its one tab
      List<String> cells = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int r = 0; r < table.getRowCount(); r++) {
          for (int c = 0; c < table.getColumnCount(); c++) {
            cells.add(table.getColumnName(c) + "=" + table.getValueAt(r, c));
          }
        }
        // A double click at y = rows × row height + 5, for example 2h + 5 with two rows of height
        // h, lands below the last row, where no row lies.
        table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
            5, table.getRowCount() * table.getRowHeight() + 5, 2, false, java.awt.event.MouseEvent.BUTTON1));
      });
      // The META column appears because the first item has a meta key; its nested value reads null
      // and the second item's missing one reads blank, while links and hasMore give no rows.
      assertEquals(List.of("LINE=1", "META=null", "TEXT=started", "LINE=2", "META=", "TEXT=done"), cells);
      // Closing the editor keeps it from staying open in the shared IDE for later tests.
      SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditors(List.of(viewer[0])));
    } finally {
      CConnections.getInstance().closeConnection("cloud-rows");
      service.stop(0);
    }
  }

  /** A token service that answers 500 with no body: the sign-in fails with the service's status (it failed with a NullPointerException). */
  @Test
  void aServerErrorWithoutABodyIsReportedByItsStatus() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-cloud");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    service.createContext("/oauth2/token", x -> {
      // A length of -1 sends the 500 status with no body at all, which is the case this test
      // covers.
      x.sendResponseHeaders(500, -1);
      x.close();
    });
    service.start();
    try {
      String base = "http://127.0.0.1:" + service.getAddress().getPort();
      CConnections.getInstance(CloudConnectionType.getInstance()).addConnection(
          new SessionInfo("cloud-empty", URI.create(base + "/"), URI.create(base + "/svc/"), "dev", "devpw".toCharArray()));
      CompletableFuture<Object> opened = CompletableFuture.supplyAsync(() -> {
        try {
          return CConnections.getInstance().getConnection("cloud-empty", true);
        } catch (Exception e) {
          return e;
        }
      });
      Dialog signIn = AutoRestTest.waitForTitled(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_TITLE));
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(signIn, JPasswordField.class).get(0).setText("devpw"));
      AutoRestTest.click(signIn, "OK");
      // The future returns the failure as its value instead of throwing it.
      Object failed = opened.get(30, java.util.concurrent.TimeUnit.SECONDS);
      Throwable cause = failed instanceof Throwable ? (Throwable) failed : null;
      // The loop walks down the cause chain until a message mentions 500, stopping at the last
      // cause if none does.
      while (cause != null && cause.getCause() != null && !String.valueOf(cause.getMessage()).contains("500")) {
        cause = cause.getCause();
      }
      assertTrue(cause != null && String.valueOf(cause.getMessage()).contains("500"), "failed: " + failed);
      // A failed sign-in must leave no open connection under this name.
      assertEquals(null, CConnections.getInstance().getConnection("cloud-empty", false));
    } finally {
      CConnections.getInstance().closeConnection("cloud-empty");
      service.stop(0);
    }
  }

  /** Opens the connection, answering its sign-in dialog with the password: the connection, or what it failed with. */
  private static Object signIn(String password) throws Exception {
    // The helper always opens the cloud-test connection, so only the first test can use it.
    CompletableFuture<Object> opened = CompletableFuture.supplyAsync(() -> {
      try {
        return CConnections.getInstance().getConnection("cloud-test", true);
      } catch (Exception e) {
        return e;
      }
    });
    Dialog signIn = AutoRestTest.waitForTitled(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_TITLE));
    // The dialog's first password field gets the password on the event thread before OK is
    // pressed.
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(signIn, JPasswordField.class).get(0).setText(password));
    AutoRestTest.click(signIn, "OK");
    // The wait is capped at 30 seconds so a dialog that never closes fails the test instead of
    // hanging it.
    return opened.get(30, java.util.concurrent.TimeUnit.SECONDS);
  }

  private static void answer(HttpExchange x, int status, String json) throws java.io.IOException {
    // The declared length must be the count of UTF-8 bytes, not of characters, or the body would
    // be cut short or the exchange would stall.
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    x.sendResponseHeaders(status, body.length);
    x.getResponseBody().write(body);
    // Closing the exchange ends the response so the client can finish reading it.
    x.close();
  }
}
