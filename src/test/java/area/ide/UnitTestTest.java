package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLStreamHandler;

import javax.swing.JComponent;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.PLSQLCodeEditor;
import oracle.dbtools.unit_test.navigator.UtNavigatorManager;
import oracle.dbtools.unit_test.navigator.UtNavigatorWindow;
import oracle.dbtools.unit_test.net.UtUrlStreamHandler;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;

/** The unit test extension (210): its URLs, the PL/SQL code editor of its validations, its navigator and repository. */
class UnitTestTest {

  @Test
  void unitTestUrlsGetTheExtensionsHandlerAndOtherProtocolsTheJdks() throws Exception {
    UtUrlStreamHandler factory = new UtUrlStreamHandler();
    URLStreamHandler handler = factory.createURLStreamHandler("sqldev.unit_test");
    assertNotNull(handler);
    URL url = new URL("sqldev.unit_test", "repo", -1, "/suites/NIGHTLY", handler);
    assertEquals("sqldev.unit_test", url.getProtocol());
    assertEquals("repo", url.getHost());
    assertEquals("/suites/NIGHTLY", url.getPath());
    assertEquals("sqldev.unit_test://repo/tests/T1", new URL(url, "../tests/T1").toString(), "relative names resolve by the handler");
    assertNull(url.openConnection(), "unit test URLs name objects and have no content");
    assertNull(factory.createURLStreamHandler("http"));
    assertNull(factory.createURLStreamHandler("sqldev.reports"));
  }

  /** The code editor keeps its text across panels and highlights the PL/SQL it holds. */
  @Test
  void codeEditorKeepsItsCodeAndHighlightsWordsStringsAndComments() throws Exception {
    PLSQLCodeEditor ce = new PLSQLCodeEditor();
    ce.setCode("begin\n  x := 'end'; -- done\nend;");
    JComponent panel = ce.createEditorPanel();
    assertEquals("begin\n  x := 'end'; -- done\nend;", ce.getCode(), "text kept by the new panel");
    javax.swing.text.JTextComponent pane = find(panel, javax.swing.text.JTextComponent.class);
    java.util.List<String> marked = new java.util.ArrayList<>();
    for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
      marked.add(pane.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
    }
    java.util.Collections.sort(marked);
    assertEquals(java.util.List.of("'end'", "-- done", "begin", "end"), marked);
    ce.setCode("select 1 from dual");
    marked.clear();
    for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
      marked.add(pane.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
    }
    java.util.Collections.sort(marked);
    assertEquals(java.util.List.of("from", "select"), marked, "highlights follow the new text");
    ce.setReadOnly(true);
    assertEquals(true, ce.isReadOnly());
  }

  /**
   * View/Unit Test opens the navigator of the repository: without a repository chosen, its root
   * says to choose one. Choosing the emulator's connection as the repository and creating the
   * repository runs the create script through the script runner; the emulator refuses the
   * Oracle DDL and the installer reports the database's error. Needs a display.
   */
  @Test
  void navigatorOpensAndCreatingTheRepositoryRunsItsScript() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      java.nio.file.Path home = java.nio.file.Files.createTempDirectory("ide-ut");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      javax.swing.SwingUtilities.invokeAndWait(IdeHost::start);
    }
    javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
    UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
    WorksheetTest.waitUntil(() -> nav.getGUI().isShowing(), () -> "the unit test navigator shows");
    NavigatorTreeNode root = nav.getTree().getRoot();
    assertEquals("Unit Test", root.getElement().getShortLabel());
    WorksheetTest.waitUntil(() -> root.getChildCount() == 1
        && "Select Current Repository to open it".equals(((NavigatorTreeNode) root.getChildAt(0)).getElement().getShortLabel()),
        () -> "the root asks for a repository");

    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "UT_REPO");
    Connections.getInstance().addConnection("emulator-ut", p);
    UtAddin.openRepository("emulator-ut");
    assertEquals("emulator-ut", UtAddin.getRepositoryConnectionName());
    assertEquals(false, RepositoryManager.doesRepositoryExist(UtAddin.getRepositoryManager().getConnection()));
    java.io.IOException refused = org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class,
        () -> new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection()));
    // the script ran: its first table was made; the emulator refuses the second's default of sysdate
    assertTrue(refused.getMessage().contains("sysdate"), refused.getMessage());
    UtAddin.closeRepository();
  }

  static <T> T find(java.awt.Container c, Class<T> type) {
    for (java.awt.Component k : c.getComponents()) {
      if (type.isInstance(k)) {
        return type.cast(k);
      }
      if (k instanceof java.awt.Container) {
        T t = find((java.awt.Container) k, type);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
