/*
 * Drives the IDE's start page under a real IDE host and checks what its web page shows and does.
 * The shared start method launches the host once per JVM, or shows its existing main window again.
 * Each test then points StartPageAddin at a local HTML file carrying the published version. It
 * opens the page with the welcome-page command or the host's startup and polls EditorManager until
 * a StartPageViewer appears. It reads the page's DOM through engine and onFx, and closes the
 * viewer at its end.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import oracle.dbtools.raptor.startpage.StartPageAddin;
import oracle.dbtools.raptor.startpage.StartPageProvider;
import oracle.dbtools.raptor.startpage.StartPageViewer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/** Help > Start Page (044's StartPageAddin) under the IDE host; needs a display. */
class StartPageTest {
  @BeforeAll
  static void start() throws Exception {
    // Skipped rather than failed without a display, since the host opens real Swing windows.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // A null main window means no host runs in this JVM yet; otherwise the running one is only
    // made visible again.
    if (Ide.getMainWindow() == null) {
      // The system and work properties point at a fresh temporary folder and are set before
      // IdeHost.start so it reads them.
      Path home = Files.createTempDirectory("ide-startpage");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void theStartPageListsRecentConnectionsAndOpensTheConnectionDialog() throws Exception {
    // a connection opened is a recent one
    String name = "emu-recent" + System.nanoTime();
    Properties p = new Properties();
    p.setProperty("customUrl", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection(name, p);
    Connections.getInstance().getConnection(name);
    // the published version, from a page of this machine
    Path version = Files.createTempFile("version", ".html");
    // The version 99.1 here is what the test expects the page to announce as newer.
    Files.writeString(version, "<html><body><p id=\"sqldeveloperCurrentVersion\">99.1</p></body></html>");
    // The provider is static state; each test installs its own before opening the page.
    StartPageAddin.setStartPageProvider(new StartPageProvider() {
      @Override
      public String getCurrentVersionUrl() {
        return version.toUri().toString();
      }
    });

    // the collector runs meanwhile, as on a busy machine (the version page's engine, held by nothing, was collected mid-load)
    Thread collector = new Thread(() -> {
      for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
        System.gc();
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    collector.setDaemon(true);
    collector.start();
    // Runs the welcome-page command by its command id on the EDT, as a menu click would.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("oracle.jdevimpl.help.welcomePage")).performAction());
    StartPageViewer viewer = null;
    // The viewer appears asynchronously, so the editors are polled every 100 ms for up to 10
    // seconds.
    for (long end = System.currentTimeMillis() + 10_000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
        if (e instanceof StartPageViewer) {
          viewer = (StartPageViewer) e;
        }
      }
    }
    assertNotNull(viewer, "the start page opened");
    WebEngine engine = engine(viewer);
    String recent = null, alert = null;
    // The loop ends once the recent list holds the name and the alert's class is "collapse show",
    // or after 30 seconds. A missing document or element reads as null rather than throwing, so a
    // page still loading just polls again.
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !("collapse show".equals(alert) && recent != null && recent.contains(name)); Thread.sleep(200)) {
      recent = onFx(engine, d -> d == null || d.getElementById("connList") == null ? null : d.getElementById("connList").getTextContent());
      alert = onFx(engine, d -> d == null || d.getElementById("newVersionAlert") == null ? null : d.getElementById("newVersionAlert").getAttribute("class"));
    }
    assertTrue(recent != null && recent.contains(name), "recent connections: " + recent);
    assertEquals("collapse show", alert, "a newer published version is announced");
    assertEquals("99.1", onFx(engine, d -> d.getElementById("newVersion").getTextContent()));
    // Only the prefix is checked, since the running version's number is not fixed here.
    assertTrue(onFx(engine, d -> d.getElementById("versionString").getTextContent()).startsWith("Version "));

    // a recent connection's link selects it in the navigator
    onFx(engine, d -> engine.executeScript("document.querySelector('#connList a[connectionName=\"" + name + "\"]').click()"));
    String selected = null;
    // Polls the navigator's selection for up to 10 seconds, since the click selects the connection
    // asynchronously.
    for (long end = System.currentTimeMillis() + 10_000; !name.equals(selected) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      // A one-element array carries the label out of the EDT lambda, which cannot assign a local.
      String[] s = new String[1];
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.tree.TreePath path = oracle.dbtools.raptor.navigator.db.DBNavigatorManager.getInstance().getNavigatorWindow().getTree().getTree().getSelectionPath();
        // No selection yields null, so polling continues.
        s[0] = path == null ? null : ((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) path.getLastPathComponent()).getShortLabel();
      });
      selected = s[0];
    }
    assertEquals(name, selected, "selected in the navigator");

    // its Create a Connection link opens the connection dialog
    onFx(engine, d -> engine.executeScript("document.getElementById('newConnection').click()"));
    Dialog d = FilesMenuTest.waitFor("New Database Connection");
    // Disposing the dialog and closing the viewer leaves the host without them for the other
    // tests.
    SwingUtilities.invokeAndWait(d::dispose);
    // An effectively final copy is needed for use inside the lambda.
    StartPageViewer v = viewer;
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(v));
  }

  @Test
  void theHostsStartupCommandShowsTheStartPage() throws Exception {
    Path version = Files.createTempFile("version", ".html");
    Files.writeString(version, "<html><body><p id=\"sqldeveloperCurrentVersion\">1.0</p></body></html>");
    StartPageAddin.setStartPageProvider(new StartPageProvider() {
      @Override
      public String getCurrentVersionUrl() {
        return version.toUri().toString();
      }
    });
    SwingUtilities.invokeAndWait(() -> { // as IdeHost.main runs it before the window opens: the box is ticked by default
      IdeHost.startup();
      // Dispatches by hand the window-opened event that would follow the startup on a real start,
      // since the window is already open.
      Ide.getMainWindow().dispatchEvent(new java.awt.event.WindowEvent(Ide.getMainWindow(), java.awt.event.WindowEvent.WINDOW_OPENED));
    });
    StartPageViewer viewer = null;
    for (long end = System.currentTimeMillis() + 10_000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
        // Keeps the last StartPageViewer found, or the earlier value when none matches.
        viewer = e instanceof StartPageViewer ? (StartPageViewer) e : viewer;
      }
    }
    assertNotNull(viewer, "the start page opened at startup");
    StartPageViewer v = viewer;
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(v));
  }

  @Test
  void theDetectedTabHeadsItsTnsEntriesWithTheFolderTheyCameFrom() throws Exception {
    Path tns = Files.createTempDirectory("tns");
    // A single TNS entry in a temporary folder, whose path is what the heading must show.
    Files.writeString(tns.resolve("tnsnames.ora"), "ORCL = (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl)))\n");
    Path version = Files.createTempFile("version", ".html");
    Files.writeString(version, "<html><body><p id=\"sqldeveloperCurrentVersion\">1.0</p></body></html>");
    StartPageAddin.setStartPageProvider(new StartPageProvider() {
      @Override
      public String getCurrentVersionUrl() {
        return version.toUri().toString();
      }
    });
    // Points TNSHelper at the folder; the finally block resets it to null so later tests do not
    // read it.
    TNSHelper.setProvideTnsnamesDir(tns::toFile);
    StartPageViewer viewer = null;
    try {
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("oracle.jdevimpl.help.welcomePage")).performAction());
      for (long end = System.currentTimeMillis() + 10_000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
          viewer = e instanceof StartPageViewer ? (StartPageViewer) e : viewer;
        }
      }
      assertNotNull(viewer, "the start page opened");
      WebEngine engine = engine(viewer);
      String heading = null;
      // The heading is taken as tnsList's first child, polled until it exists or 30 seconds pass.
      for (long end = System.currentTimeMillis() + 30_000; heading == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
        heading = onFx(engine, d -> d == null || d.getElementById("tnsList") == null || d.getElementById("tnsList").getFirstChild() == null
            ? null : d.getElementById("tnsList").getFirstChild().getTextContent());
      }
      assertEquals(tns.toString(), heading, "the folder the entries were read from (was: null)");
    } finally {
      TNSHelper.setProvideTnsnamesDir(null);
      StartPageViewer v = viewer;
      if (v != null) {
        SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(v));
      }
    }
  }

  /** The web engine of the viewer's page. */
  private static WebEngine engine(StartPageViewer viewer) throws Exception {
    // The viewer's private webView field is read by reflection.
    Field f = StartPageViewer.class.getDeclaredField("webView");
    f.setAccessible(true);
    Object browser = null;
    // made on the JavaFX thread, which may be starting now (its first start takes long under load)
    for (long end = System.currentTimeMillis() + 30_000; browser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      browser = f.get(viewer);
    }
    assertNotNull(browser, "the page's browser was made");
    // getEngine is looked up on the browser's runtime class and made accessible before it is
    // invoked.
    Method m = browser.getClass().getDeclaredMethod("getEngine");
    m.setAccessible(true);
    return (WebEngine) m.invoke(browser);
  }

  /**
   * Runs f on the JavaFX thread against the engine's current document, which may be null before a
   * page loads. A throwable from f completes the future exceptionally, so get throws an
   * ExecutionException at once instead of waiting. A JavaFX thread that does not answer within 10
   * seconds gives a TimeoutException.
   */
  private static <T> T onFx(WebEngine engine, Function<Document, T> f) throws Exception {
    CompletableFuture<T> r = new CompletableFuture<>();
    Platform.runLater(() -> {
      try {
        r.complete(f.apply(engine.getDocument()));
      } catch (Throwable t) {
        r.completeExceptionally(t);
      }
    });
    return r.get(10, TimeUnit.SECONDS);
  }
}
