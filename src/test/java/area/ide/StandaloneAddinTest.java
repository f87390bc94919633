/*
 * Starts the IDE host once per JVM with the standalone addin loaded, then checks, in a fixed
 * order, what the addin changes: the editor settings and a disabled Run Project action at startup,
 * how PL/SQL URLs are recognized and reverted, the Preferences search and OK path, opt-in usage
 * tracking, how the active view is announced to screen readers, and the context built from a
 * selection of several navigator connections. All tests share one host and its global preferences,
 * so later tests see earlier writes, such as the tab size that order 3 changes. Swing state is
 * changed through invokeAndWait, so each assertion runs only after the event-thread work has
 * finished.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.raptor.config.EditorOptionsPanel;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.dbtools.raptor.usages.ui.UsagesPrefsPanel;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.ceditor.options.DisplayOptions;
import oracle.ide.ceditor.options.EditorOptions;
import oracle.ide.config.ExtensionSettingsPage;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.model.Recognizer;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.javatools.editor.EditorProperties;
import oracle.jdevimpl.runner.run.JRunner;

/**
 * The standalone product's addin (044) as the IDE host starts it from 044's manifest; needs a
 * display (skipped when there is none) and the addin in the build.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandaloneAddinTest {
  /**
   * Loaded by name at run time, so the class compiles without the addin and its tests are aborted,
   * not failed, when the addin class is absent.
   */
  static final String ADDIN = "oracle.dbtools.raptor.standalone.RaptorStandaloneAddin";

  /**
   * Runs before every test; an assumption failing here skips the whole class.
   */
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Class<?> addin = null;
    try {
      addin = Class.forName(ADDIN);
    } catch (ClassNotFoundException e) {
      Assumptions.abort(ADDIN + " is not in the build yet");
    }
    // Only the first IDE test class in a JVM starts the host; later ones find the main window
    // already set and reuse it.
    if (Ide.getMainWindow() == null) {
      // The host's system and work directories point into a fresh temporary directory, so each JVM
      // run starts from empty directories.
      Path home = Files.createTempDirectory("ide-standalone");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // The host starts once a JVM (its addins initialize once): the IDE test classes share it.
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    // The lookup uses the loaded class, so it passes only if starting the host created an instance
    // of this exact addin.
    assertNotNull(AddinManager.getAddinManager().getAddin(addin), "the host created the addin");
  }

  /** View > Task Progress: the factory the host registered finds the window by the window's own view id. */
  @Test
  void theTaskProgressFactoryFindsItsWindowByItsViewId() throws Exception {
    // This test has no @Order, so the OrderAnnotation orderer runs it after all the ordered tests.
    oracle.ide.docking.BaseDockableFactory factory = (oracle.ide.docking.BaseDockableFactory)
        oracle.ide.docking.DockStation.getDockStation().getDockableFactory("TASK_PROGRESS_VIEW_TYPE");
    // A one-element array lets the lambda hand its result out, because lambdas capture only
    // effectively final locals.
    oracle.ide.docking.Dockable[] window = new oracle.ide.docking.Dockable[1];
    SwingUtilities.invokeAndWait(() -> window[0] = factory.getDockable(null));
    // Same instance, not just an equal one: looking the window up by its own id must not create a
    // second window.
    assertSame(window[0], factory.lookupView(window[0].getId()));
  }

  @Test
  @Order(1)
  void startupAppliesTheProductsSettingsAndStubsRunProject() throws Exception {
    // The tab size kept in the stored options must equal the value the editors read.
    assertEquals(EditorOptions.getInstance(Preferences.getPreferences()).getTabSize(),
        EditorProperties.getProperties().getProperty(EditorOptionsPanel.TAB_SIZE), "stored editor options applied");
    assertFalse(DisplayOptions.getInstance(Preferences.getPreferences()).isRightMarginColumnAtWrap());
    assertEquals(0, EditorProperties.getProperties().getProperty("wrap-column"), "wrap column not tied to the margin");

    IdeAction run = JRunner.getInstance().getActionRunProject();
    // Enabling first means a false after updateAction proves the update disabled the action, not
    // some earlier state.
    run.setEnabled(true);
    SwingUtilities.invokeAndWait(() -> run.updateAction(Context.newIdeContext()));
    assertFalse(run.isEnabled(), "Run Project shows as disabled");
    // A true result means the action counts as handled even though it does nothing.
    assertTrue(run.performAction(Context.newIdeContext()), "Run Project is consumed, doing nothing");
  }

  @Test
  @Order(2)
  void plSqlOpenedFromTheDatabaseIsRecognizedAndCannotBeReverted() throws Exception {
    // URLs for the emulator connection in schema HR: a procedure and a package body under their
    // type folders, and a table as the negative case.
    URL folder = DBURLFormatHelper.getURL("sqldev.nav", "emulator", null, "HR", "PROCEDURE");
    URL proc = DBURLFormatHelper.getURL(folder, "RAISE_SALARY");
    URL body = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "emulator", null, "HR", "PACKAGE BODY"), "EMP_PKG");
    URL table = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "emulator", null, "HR", "TABLE"), "EMP");
    assertEquals(PlSqlNode.class, Recognizer.recognizeURL(proc));
    assertEquals(PlSqlNode.class, Recognizer.recognizeURL(body));
    assertNotEquals(PlSqlNode.class, Recognizer.recognizeURL(table));

    // The same enable-first pattern as Run Project. The temporary file below shows that the
    // disabling depends on the node's URL coming from the database, not on the node class.
    IdeAction revert = IdeAction.find(Ide.findCmdID("oracle.ide.cmd.RevertNodeCommand"));
    revert.setEnabled(true);
    SwingUtilities.invokeAndWait(() -> revert.updateAction(new Context(new PlSqlNode(proc))));
    assertFalse(revert.isEnabled(), "no revert for PL/SQL from the database");
    revert.setEnabled(true);
    PlSqlNode file = new PlSqlNode(Files.createTempFile("plsql", ".pls").toUri().toURL());
    SwingUtilities.invokeAndWait(() -> revert.updateAction(new Context(file)));
    assertTrue(revert.isEnabled(), "a PL/SQL file may be reverted");
  }

  @Test
  @Order(3)
  void preferencesOpenAfterIndexingAndFindAPageByTheLabelsOnIt() throws Exception {
    // invokeLater, not invokeAndWait, because a modal dialog would block the call until it closed;
    // awaitDialog then waits for the dialog by its title.
    SwingUtilities.invokeLater(() -> IdeActions.getToolsPreferencesAction().performAction());
    Dialog prefs = IdeHostTest.awaitDialog("Preferences");
    assertNotNull(prefs, "Preferences dialog shown once the pages are indexed");
    JTextField search = IdeHostTest.find(prefs, JTextField.class);
    @SuppressWarnings("unchecked")
    JList<ExtensionSettingsPage> pages = IdeHostTest.find(prefs, JList.class);
    // Typing the term filters the page list to the pages whose labels contain it.
    SwingUtilities.invokeAndWait(() -> search.setText("tab size"));
    assertEquals(1, pages.getModel().getSize(), "only the page whose labels hold the term");
    assertEquals("Code Editor", pages.getModel().getElementAt(0).getLabel());

    SwingUtilities.invokeAndWait(() -> pages.setSelectedIndex(0));
    JSplitPane split = IdeHostTest.find(prefs, JSplitPane.class);
    assertTrue(split.getRightComponent() instanceof EditorOptionsPanel, "the page's panel is shown");
    JSpinner tabSize = IdeHostTest.find((EditorOptionsPanel) split.getRightComponent(), JSpinner.class);
    int stored = EditorOptions.getInstance(Preferences.getPreferences()).getTabSize();
    assertEquals(stored, tabSize.getValue(), "the page shows the stored option");
    // Guarantees a value different from the stored one: stored 4 gives 3, stored 3 gives 5.
    int other = stored == 3 ? 5 : 3;
    // Setting the spinner and clicking OK in one event-thread task makes the OK handler read the
    // new value. Every button labelled OK is clicked.
    SwingUtilities.invokeAndWait(() -> {
      tabSize.setValue(other);
      for (JButton b : buttons(prefs)) {
        if ("OK".equals(b.getText())) {
          b.doClick();
        }
      }
    });
    assertFalse(prefs.isDisplayable(), "OK closes the dialog");
    assertEquals(other, EditorOptions.getInstance(Preferences.getPreferences()).getTabSize());
    assertEquals(other, EditorProperties.getProperties().getProperty(EditorOptionsPanel.TAB_SIZE), "applied to the editors");
    // A pane created after OK picks the new tab size up in its document's tab size attribute.
    oracle.javatools.editor.BasicEditorPane editor = new oracle.javatools.editor.BasicEditorPane();
    assertEquals(other, editor.getDocument().getProperty(javax.swing.text.PlainDocument.tabSizeAttribute),
        "an editor draws a tab as that many columns");
  }

  /**
   * Depth-first collection of every JButton under c, including those in nested containers; a
   * button is not searched further. An empty container gives an empty list.
   */
  static java.util.List<JButton> buttons(java.awt.Container c) {
    java.util.List<JButton> out = new java.util.ArrayList<>();
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof JButton) {
        out.add((JButton) k);
      } else if (k instanceof java.awt.Container) {
        out.addAll(buttons((java.awt.Container) k));
      }
    }
    return out;
  }

  @Test
  @Order(4)
  void usageReportingIsOffUntilTheUserOptsInOnItsPage() throws Exception {
    // Runs after order 3, and still nothing has been consented to.
    assertFalse(UsagesTracker.isOn(), "no consent: nothing is tracked");
    UsagesTracker tracker = UsagesTracker.getUsagesTracker();
    // Two calls returning the same instance show that, while off, a single shared object stands in
    // for all usage data.
    assertSame(tracker.createUsageData(), tracker.createUsageData(), "the tracker that reports nothing");

    // The page reads and writes the preferences stored under PROPERTY_STORAGE; onEntry loads the
    // checkbox and onExit commits it.
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    TraversableContext tc = new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL);
    UsagesPrefsPanel page = new UsagesPrefsPanel();
    page.onEntry(tc);
    JCheckBox optIn = IdeHostTest.find(page, JCheckBox.class);
    assertFalse(optIn.isSelected());
    optIn.setSelected(true);
    page.onExit(tc);
    assertTrue(UsagesTracker.isOn(), "opted in on the page");
    // Unchecking and leaving the page again turns tracking back off, restoring the shared state
    // for the tests that follow.
    optIn.setSelected(false);
    page.onExit(tc);
    assertFalse(UsagesTracker.isOn());
  }

  @Test
  @Order(5)
  void theActiveViewIsAnnouncedToScreenReadersByItsName() throws Exception {
    // Collects only the new values of AccessibleDescription changes.
    java.util.List<Object> said = new java.util.ArrayList<>();
    java.beans.PropertyChangeListener l = e -> {
      if ("AccessibleDescription".equals(e.getPropertyName())) {
        said.add(e.getNewValue());
      }
    };
    // A minimal view that supplies just a component and a tab name.
    oracle.ide.view.View results = new oracle.ide.view.View() {
      public java.awt.Component getGUI() {
        return new javax.swing.JPanel();
      }

      public String getTabName() {
        return "Query Results";
      }
    };
    // The listener is removed in finally, so a failure inside invokeAndWait leaves no listener on
    // the shared main window.
    Ide.getMainWindow().getAccessibleContext().addPropertyChangeListener(l);
    try {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setActiveView(results));
    } finally {
      Ide.getMainWindow().getAccessibleContext().removePropertyChangeListener(l);
    }
    // Exactly one announcement, equal to the tab name.
    assertEquals(java.util.List.of("Query Results"), said);
  }

  @Test
  @Order(6)
  void rowsOfThreeConnectionsSelectedGiveTheContextNoConnectionsProject() throws Exception {
    String[] names = new String[3];
    for (int i = 0; i < 3; i++) {
      // The nanoTime suffix keeps the names unique in the shared connection store across tests and
      // runs.
      names[i] = "ctx" + i + "-" + System.nanoTime();
      java.util.Properties p = new java.util.Properties();
      p.setProperty("customUrl", "jdbc:emulator");
      p.setProperty("subtype", "oraJDBC");
      oracle.dbtools.raptor.utils.Connections.getInstance().addConnection(names[i], p);
    }
    oracle.dbtools.raptor.navigator.core.NavigatorWindow win = oracle.dbtools.raptor.navigator.db.DBNavigatorManager.getInstance().getNavigatorWindow();
    Object[] project = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JTree tree = win.getTree().getTree();
      java.util.List<javax.swing.tree.TreePath> rows = new java.util.ArrayList<>();
      // Only visible rows are scanned, since getRowCount skips collapsed children; the three
      // connections must show as rows for the count below to reach 3.
      for (int r = 0; r < tree.getRowCount(); r++) {
        javax.swing.tree.TreePath path = tree.getPathForRow(r);
        if (java.util.List.of(names).contains(((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) path.getLastPathComponent()).getShortLabel())) {
          rows.add(path);
        }
      }
      assertEquals(3, rows.size(), "the three connections' rows");
      tree.setSelectionPaths(rows.toArray(new javax.swing.tree.TreePath[0]));
      // The context is read in the same event-thread task, right after the selection is set.
      project[0] = win.getContext(null).getProject();
    });
    // With three connections selected, the context carries no single project.
    assertEquals(null, project[0], "no one connection's project (was: the last row's)");
  }
}
