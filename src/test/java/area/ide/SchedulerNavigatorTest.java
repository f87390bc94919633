/*
 * Drives the scheduler extension end to end inside a running IDE host over an emulated database
 * connection. Tests make scheduler objects or dictionary tables through JDBC, open the Database
 * navigator, walk a connection's Scheduler folders, and work the menus, dialogs, wizards, viewers
 * and graphs as a user would, then check the statements shown and the rows left behind. The host
 * window is started once and shared through a static field. Most tests add a connection of their
 * own so a folder is read fresh when first expanded, and remove it in a finally block after
 * dropping what they made.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mxgraph.view.mxGraph;

import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.dbobjects.SCHChain;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.editors.chain.ChainEditor;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditor;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.PreDefinedFrequency;
import oracle.dbtools.scheduler.reportactions.SchedulerReportAction;
import oracle.dbtools.scheduler.wizards.job.JobDetailsWizardPanel;
import oracle.dbtools.scheduler.wizards.job.JobSummaryWizardPanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TabbedEditor;
import oracle.ide.wizard.FSMWizard;
import oracle.javatools.db.extension.DBObjectRegistry;

/**
 * The scheduler extension under the IDE host: its addin, and its folder of a connection in the
 * database navigator (193's navigator definition), over the emulator with the dictionary views the
 * test makes; needs a display.
 */
class SchedulerNavigatorTest {
  /**
   * Set once by start() and read by the navigator tests, which cast its last active view to the
   * navigator window after showing it; every such test depends on start() having run first.
   */
  static IdeMainWindow window;

  @BeforeAll
  static void start() throws Exception {
    // An assumption rather than an assertion: without a display every test in the class is
    // reported as skipped instead of failed, and nothing below runs.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // A fresh directory for this run; it is used only on the path below that starts the host here,
    // as the home of its system and work directories.
    Path home = Files.createTempDirectory("ide-sched");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The shared connection name used by the grid, folder-listing and chain tests; the remaining
    // tests add their own name so their folders start unread and their objects do not mix with
    // these.
    Connections.getInstance().addConnection("emulator-sched", p);
    // Set before the host is looked up or started, so the navigator built on this connection list
    // uses this context support class.
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    // The lookup and any start run on the event thread; invokeAndWait keeps the test thread from
    // reaching the tests before window is assigned.
    SwingUtilities.invokeAndWait(() -> {
      window = Ide.getMainWindow();
      // A host already running in this JVM is reused; only when there is none are the directory
      // properties set and the host started, so a second test class does not start another host.
      if (window == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        window = IdeHost.start();
      }
    });
  }

  /** The host starts the scheduler addin from 193's manifest: the scheduler's types, the chain's viewer tab. */
  @Test
  void theHostStartsTheSchedulerAddin() {
    // The registry answers with the new-job class for its type only once the scheduler addin has
    // registered its types, so the equality shows the addin was started by the host.
    assertEquals(SCHNewJob.class, DBObjectRegistry.getInstance().getObjectClass(SCHNewJob.TYPE));
    assertTrue(ViewerEditorAddin.hasViewer(SCHChain.TYPE));
  }

  /**
   * A grid's Sort... (059's GridSorter over its SortShuttlePanel): two columns chosen, the first with nulls first, the second
   * without; choosing the first again in the sort list keeps its nulls (it took those shown for the column chosen before,
   * and the rows came in the wrong order).
   */
  @Test
  void aGridsSortKeepsEachColumnsNullsWhenTheColumnsAreChosenInTurn() throws Exception {
    // The table is made on the shared connection with try-with-resources, so the statement is
    // closed before the grid queries the table through its own path.
    try (Statement s = Connections.getInstance().getConnection("emulator-sched").createStatement()) {
      s.execute("create table sort_nulls (n int, tag varchar(9))");
      // Three rows chosen so both null options matter: N is null once, and among the two rows with
      // N = 1 the tag is 'a' once and null once.
      s.execute("insert into sort_nulls values (1, 'a'), (1, null), (null, 'c')");
    }
    try {
      // The grid is built directly rather than through a navigator or editor, so only the grid's
      // own sort path is exercised.
      ResultSetTable grid = new ResultSetTable();
      grid.setQuery("emulator-sched", "select n, tag from sort_nulls", null, null);
      // The task wrapper runs in a mode with no GUI, so no progress dialog appears that the test
      // would have to dismiss.
      grid.open(new oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper("rows",
          oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode.NO_GUI, false, null, null, null));
      // The rows arrive asynchronously; polling until all three are counted keeps the sort from
      // starting on a partly filled grid.
      WorksheetTest.waitUntil(() -> grid.getRowCount() == 3, () -> "rows " + grid.getRowCount());
      oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter sorter =
          (oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter) oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter.getInstance();
      // The sorter is reached through a shared instance, so it is pointed at this grid before sort
      // is asked for.
      sorter.setGrid(grid);
      // invokeLater rather than invokeAndWait: sort opens the Sort dialog that the test itself
      // must find and close, and waiting for the call to return could wait on that dialog.
      SwingUtilities.invokeLater(sorter::sort);
      java.awt.Dialog dialog = FilesMenuTest.waitFor("Sort");
      SwingUtilities.invokeAndWait(() -> {
        oracle.dbtools.raptor.controls.grid.contextmenu.SortShuttlePanel panel =
            FilesMenuTest.all(dialog, oracle.dbtools.raptor.controls.grid.contextmenu.SortShuttlePanel.class).get(0);
        // All combo boxes of the panel in component order; the loop below uses the second, index
        // 1, as the nulls box.
        List<JComboBox> options = FilesMenuTest.all(panel, JComboBox.class); // direction, nulls
        // The shuttle's two lists: from holds the columns not yet chosen, to holds the chosen ones
        // in sort order.
        javax.swing.JList<?> from = (javax.swing.JList<?>) panel.getShuttle().getFromPicker().getComponent();
        javax.swing.JList<?> to = (javax.swing.JList<?>) panel.getShuttle().getToPicker().getComponent();
        // Trace of the two passes: first N, at index 0 of the available list, moves over, becomes
        // the last chosen entry and gets FIRST; then TAG, now at index 0, moves over and gets
        // NONE.
        for (String nulls : new String[] { "FIRST", "NONE" }) { // N chosen, its nulls first; then TAG, its nulls as they come
          from.setSelectedIndex(0);
          // Moves the selected entry of the available list into the chosen list, the same step the
          // shuttle's move button takes.
          panel.getShuttle().__processMove();
          // Selecting the entry just moved makes the option boxes refer to it before its nulls
          // value is set.
          to.setSelectedIndex(to.getModel().getSize() - 1);
          options.get(1).setSelectedItem(oracle.dbtools.raptor.controls.grid.GridColumnSortParameter.NullsOption.valueOf(nulls));
        }
        // Reselecting N after TAG is the case checked: its box must show FIRST again rather than
        // keep TAG's NONE; OK then applies whatever each entry holds.
        to.setSelectedIndex(0);
        ConnectionDialogTest.button(dialog, "OK").doClick();
      });
      // The grid reruns its query with an ORDER BY; waiting for that text separates the sorted
      // fetch from the first one.
      WorksheetTest.waitUntil(() -> grid.getCurrentSql().contains("order by"), grid::getCurrentSql);
      List<Object> rows = new ArrayList<>();
      // Rows are read as value/value strings. N ascending with nulls first puts null/c first;
      // among the two N = 1 rows, TAG ascending with no nulls clause puts 'a' before null, giving
      // null/c, 1/a, 1/null.
      WorksheetTest.waitUntil(() -> {
        // The list is cleared on each poll so a retry does not append to the previous attempt's
        // strings, and the failure message shows only the last read.
        rows.clear();
        for (int r = 0; r < grid.getRowCount(); r++) {
          rows.add(grid.getValueAt(r, 0) + "/" + grid.getValueAt(r, 1));
        }
        return List.of("null/c", "1/a", "1/null").equals(rows);
      }, () -> rows + " " + grid.getCurrentSql());
      // Cleared while the grid is still at hand and before the finally block drops the table, so
      // no kept sort for this query outlives the test.
      oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings.deletePersistentSettings(grid); // the sort it kept for the query
    } finally {
      // The drop runs even when an assertion above failed, so a later run can create the table
      // again.
      try (Statement s = Connections.getInstance().getConnection("emulator-sched").createStatement()) {
        s.execute("drop table sort_nulls");
      }
    }
  }

  /** A kept sort naming a column the grid no longer has (the third of two) drops that entry only, not the whole sort. */
  @Test
  void aKeptSortOfAColumnNoLongerThereIsSkipped() {
    // Two columns only, so an entry naming column 3 points past the end of the list.
    List<oracle.dbtools.raptor.controls.grid.GridColumn> columns = List.of(
        new oracle.dbtools.raptor.controls.grid.GridColumn("N", false), new oracle.dbtools.raptor.controls.grid.GridColumn("TAG", false));
    // Worked case: the kept string holds two entries; "3 DESCENDING" names a third column and is
    // skipped, "1" names column 1, N, so one sort list remains with one pair whose first element
    // is N's column.
    List<? extends List<?>> sorts = oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter.getSorts(
        new ArrayList<>(List.of("3 DESCENDING, 1")), columns);
    // One sort list, not none: the bad entry did not discard the whole kept sort.
    assertEquals(1, sorts.size());
    assertEquals(1, sorts.get(0).size());
    // The pair's first element is the column object itself, compared with the first entry of the
    // list passed in.
    assertEquals(columns.get(0), ((oracle.javatools.util.Pair<?, ?>) sorts.get(0).get(0)).getFirst());
  }

  /** The grid's item of the scheduler addin: Run Job on a row that names a job, nothing on others. */
  @Test
  void aGridRowOfAJobOffersRunJob() throws Exception {
    // The grid never runs a query; the override alone gives anything that asks the grid for a
    // connection the shared emulator connection name.
    ResultSetTable grid = new ResultSetTable() {
      public String getConnectionName() {
        return "emulator-sched";
      }
    };
    ContextMenu menu = new ContextMenu();
    // The report action is registered as the menu's listener, so prepareShow lets it add or leave
    // out its items for the given context.
    menu.addContextMenuListener(SchedulerReportAction.getInstance());
    Context context = new Context();
    // Ties the grid to the context; the selected row of this grid is what the menu is prepared
    // for.
    RaptorGridTable.setRaptorGridTable(context, grid);
    SwingUtilities.invokeAndWait(() -> {
      // One row whose column names are OWNER and JOB_NAME; these headers are what make the row
      // count as a job.
      grid.setModel(new DefaultTableModel(new Object[][] { { "SCOTT", "NIGHTLY" } }, new Object[] { "OWNER", "JOB_NAME" }));
      grid.setRowSelectionInterval(0, 0);
      // prepareShow runs after the model and selection are in place and on the same event-thread
      // task, so the items reflect this row.
      menu.prepareShow(context);
    });
    // The first component of the prepared menu is the job item.
    assertEquals("Run Job...", ((JMenuItem) menu.getGUI().getComponent(0)).getText());
    SwingUtilities.invokeAndWait(() -> {
      // Same owner but TABLE_NAME in place of JOB_NAME; the same menu and context are reused, so
      // an empty menu also shows the earlier item did not linger.
      grid.setModel(new DefaultTableModel(new Object[][] { { "SCOTT", "T1" } }, new Object[] { "OWNER", "TABLE_NAME" }));
      grid.setRowSelectionInterval(0, 0);
      menu.prepareShow(context);
    });
    assertEquals(0, menu.getGUI().getComponentCount());
  }

  /** The labels of the rows under the folder row labelled label, once the folder is expanded. */
  static List<String> objects(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    // The folder row is looked up by its label under the parent; a failed lookup reports the
    // labels actually present.
    NavigatorTreeNode folder = NavigatorTest.child(tree, parent, label);
    assertNotNull(folder, label + " in " + NavigatorTest.labels(parent));
    // The result of this lookup with an empty label is discarded; the call is made for its effect
    // on the folder before its labels are taken.
    NavigatorTest.child(tree, folder, "");
    return NavigatorTest.labels(folder);
  }

  @Test
  void theSchedulerFolderListsTheSchemasJobsAndPrograms() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-sched").createStatement()) {
      // The emulator's user name becomes the owner of the rows inserted below, so they count as
      // the connection's own schema.
      String user = s.getConnection().getMetaData().getUserName();
      // Tables made under the dictionary views' names on the emulator, so the navigator's queries
      // for jobs and programs read the rows inserted here.
      s.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
      s.executeUpdate("create table all_scheduler_programs (owner varchar(30), program_name varchar(30))");
      try {
        // Two jobs, one owned by another user: the expected list holding only NIGHTLY shows the
        // folder lists the connection's own schema.
        s.executeUpdate("insert into all_scheduler_jobs values ('" + user + "', 'NIGHTLY'), ('OTHER', 'HOURLY')");
        s.executeUpdate("insert into all_scheduler_programs values ('" + user + "', 'PURGE')");
        // Runs the navigator's show action by its command id on the event thread; afterwards the
        // navigator is the main window's last active view.
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
        NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
        // Descends from the tree's root to the connection row by its name, then to its Scheduler
        // folder below.
        NavigatorTreeNode conn = NavigatorTest.child(tree, root, "emulator-sched");
        assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, conn, "Scheduler");
        assertNotNull(scheduler, "folders of the connection: " + NavigatorTest.labels(conn));
        // Each check expands one folder through objects() and compares its labels with the rows
        // inserted for that kind.
        assertEquals(List.of("NIGHTLY"), objects(tree, scheduler, "Jobs"));
        assertEquals(List.of("PURGE"), objects(tree, scheduler, "Programs"));
        // The emulator's schedules view has no rows (it has no scheduler): the folder stays empty.
        assertEquals(List.of(), objects(tree, scheduler, "Schedules"));
      } finally {
        // drop retries, since the navigator may still hold a result set on the table it just
        // listed.
        drop(s, "all_scheduler_jobs");
        drop(s, "all_scheduler_programs");
      }
    }
  }

  /**
   * A chain of the Scheduler folder opens in its viewer's Chain tab as a graph: BEGIN, its steps
   * and END as nodes, its rules as edges (a TRUE rule from BEGIN, its step unquoted, a step's COMPLETED to the step
   * it starts, the last rule to END). In edit mode the graph's Create Step dialog lists the
   * programs and makes the step on the one picked, Create Rule makes the rule typed, an edge's
   * Delete drops its rule (the emulator's chain, made by DBMS_SCHEDULER).
   */
  @Test
  void aChainOpensAsTheGraphOfItsStepsAndRules() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-sched").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      // One PL/SQL block makes the chain, three steps, four rules and a program. Unquoted names
      // fold to upper case, so load becomes LOAD, while the quoted "Late Load" keeps its case and
      // space.
      s.execute("begin dbms_scheduler.create_chain(chain_name => 'nightly_chain');"
          + " dbms_scheduler.define_chain_step(chain_name => 'nightly_chain', step_name => 'load', program_name => 'LOAD_PROG');"
          + " dbms_scheduler.define_chain_step(chain_name => 'nightly_chain', step_name => 'report', program_name => 'REPORT_PROG');"
          + " dbms_scheduler.define_chain_step(chain_name => 'nightly_chain', step_name => '\"Late Load\"', program_name => 'LOAD_PROG');"
          + " dbms_scheduler.define_chain_rule(chain_name => 'nightly_chain', condition => 'TRUE', action => 'start load', rule_name => 'r1');" // kept as START "LOAD"
          + " dbms_scheduler.define_chain_rule(chain_name => 'nightly_chain', condition => 'LOAD FAILED', action => 'start \"Late Load\"', rule_name => 'r0');"
          + " dbms_scheduler.define_chain_rule(chain_name => 'nightly_chain', condition => '\"LOAD\" COMPLETED', action => 'START \"REPORT\"',"
          + " rule_name => 'r2'); dbms_scheduler.define_chain_rule(chain_name => 'nightly_chain', condition => 'REPORT SUCCEEDED',"
          + " action => 'END', rule_name => 'r3'); dbms_scheduler.create_program(program_name => 'archive_prog',"
          + " program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;'); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        // The navigator window is the last active view after the show action above.
        NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched");
        // Chains sits under the connection's Scheduler folder; both lookups run on the same tree.
        NavigatorTreeNode chains = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Chains");
        NavigatorTreeNode chain = NavigatorTest.child(tree, chains, "NIGHTLY_CHAIN");
        assertNotNull(chain, "chains listed: " + NavigatorTest.labels(chains));
        // The double click is built by hand: the path is selected, then a MOUSE_CLICKED event with
        // click count 2 is dispatched 2 pixels inside the row's bounds.
        SwingUtilities.invokeAndWait(() -> {
          JTree t = tree.getTree();
          TreePath path = new TreePath(chain.getPath());
          t.setSelectionPath(path);
          Rectangle r = t.getPathBounds(path);
          t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        // The editor that opened becomes the editor manager's current one, read after the click
        // task has finished.
        Editor viewer = EditorManager.getEditorManager().getCurrentEditor();
        assertTrue(viewer instanceof ChainEditor, "chain viewer open: " + viewer); // its one tab's editor alone
        ChainEditor editor = (ChainEditor) viewer;
        mxGraph graph = editor.getChainGraphViewer().getGraph();
        // Edges are read inside invokeAndWait on the event thread; a checked exception is rethrown
        // unchecked because a Supplier cannot throw it.
        java.util.function.Supplier<List<String>> edges = () -> { // read on the event thread, which rebuilds the graph
          List<String> found = new ArrayList<>();
          try {
            SwingUtilities.invokeAndWait(() -> {
              mxGraph g = editor.getChainGraphViewer().getGraph();
              for (Object e : g.getChildEdges(g.getDefaultParent())) {
                // Each edge becomes source value, ">", target value, using the model's stored
                // values.
                found.add(g.getModel().getValue(g.getModel().getTerminal(e, true)) + ">" + g.getModel().getValue(g.getModel().getTerminal(e, false)));
              }
            });
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
          // Sorting makes the comparison independent of the order in which the graph added its
          // edges.
          Collections.sort(found);
          return found;
        };
        // a rule starting a step named with a space: an edge to the step (its action was split at the space: an END node)
        assertEquals(List.of("BEGIN>LOAD", "LOAD>Late Load", "LOAD>REPORT", "REPORT>END"), edges.get());

        // A double click on a step shows its properties in an editable grid under the graph.
        SwingUtilities.invokeAndWait(() -> {
          // The loop keeps the last vertex whose value is LOAD; if none matched, load stays null
          // and the state lookup below fails.
          Object load = null;
          for (Object v : graph.getChildVertices(graph.getDefaultParent())) {
            load = "LOAD".equals(graph.getModel().getValue(v)) ? v : load;
          }
          // The vertex's drawn rectangle in the graph view gives the point to click.
          Rectangle r = graph.getView().getState(load).getRectangle();
          JComponent control = editor.getChainGraphViewer().getGraphComponent().getGraphControl();
          // A MOUSE_RELEASED event with click count 2 at the rectangle's centre is dispatched
          // straight to the graph control.
          control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
              (int) r.getCenterX(), (int) r.getCenterY(), 2, false, MouseEvent.BUTTON1));
        });
        // A Supplier, not a stored list: the details grid is created and removed as details open
        // and close, so each call searches the viewer afresh.
        java.util.function.Supplier<List<EditableResultSetTable>> grids = () -> FilesMenuTest.all(
            (java.awt.Container) editor.getChainGraphViewer().getGui(), EditableResultSetTable.class);
        // Eleven rows for a step's properties; the column count is checked too, because the
        // columns can appear after the rows.
        WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 11
            && grids.get().get(0).getColumnCount() > 1, () -> "the step's 11 properties"); // its columns are made after its rows
        EditableResultSetTable details = grids.get().get(0);
        SwingUtilities.invokeAndWait(() -> { // read on the event thread, not while it rebuilds the grid's columns
          // Row 4 holds the program's property: its name in column 0, the value in column 1, the
          // program the step was defined on.
          assertEquals("PROGRAM_NAME", String.valueOf(details.getValueAt(4, 0)));
          assertEquals("LOAD_PROG", String.valueOf(details.getValueAt(4, 1)));
          // The value column of that row accepts edits.
          assertTrue(details.isCellEditable(4, 1));
        });
        // The step's flags are edited with the chain editor's own cell editor: a true/false box.
        SwingUtilities.invokeAndWait(() -> assertTrue(details.getCellEditor(7, 1)
            .getTableCellEditorComponent(details, details.getValueAt(7, 1), false, 7, 1) instanceof JComboBox));
        // A click on empty graph space closes the properties again.
        SwingUtilities.invokeAndWait(() -> {
          // The graph's bounds in graph coordinates locate the drawn cells.
          com.mxgraph.util.mxRectangle b = graph.getGraphBounds();
          // Worked point: x lies 20 pixels right of the bounds' right edge and y 1 pixel below
          // their top, outside every cell.
          int x = (int) (b.getX() + b.getWidth()) + 20, y = (int) b.getY() + 1;
          // getCellAt returning null confirms the point hits no cell before the click is sent.
          assertEquals(null, editor.getChainGraphViewer().getGraphComponent().getCellAt(x, y));
          JComponent control = editor.getChainGraphViewer().getGraphComponent().getGraphControl();
          // A single release, click count 1, on empty space.
          control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        // No editable grid left under the graph.
        assertEquals(List.of(), grids.get());

        // Edit, then the graph's menu on no node: Create Step opens its dialog, whose program list reads the programs.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) editor.getChainGraphViewer().new ChainEditorAreaMenu(null).getComponent(0)).doClick());
        // invokeLater because the click opens the Create Step dialog that the test must fill and
        // close; a fresh area menu is built and searched for the item by its text.
        SwingUtilities.invokeLater(() -> ((JMenuItem) java.util.Arrays.stream(editor.getChainGraphViewer().new ChainEditorAreaMenu(null)
            .getComponents()).filter(c -> c instanceof JMenuItem && "Create Step".equals(((JMenuItem) c).getText())).findFirst()
            .orElseThrow()).doClick());
        java.awt.Dialog step = AutoRestTest.waitForTitled("Create Chain Step");
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(step, JTextField.class).stream()
            .filter(f -> "Step Name".equals(f.getName())).findFirst().orElseThrow().setText("archive"));
        // Two dialogs share a title: the form, then a confirmation showing its statement. Waiting
        // for the form to close first keeps the second lookup from returning the form again.
        AutoRestTest.click(step, "OK");
        WorksheetTest.waitUntil(() -> !step.isShowing(), () -> "the dialog closed");
        java.awt.Dialog confirm = AutoRestTest.waitForTitled("Create Chain Step");
        // A one-element array lets the lambda run on the event thread hand the text back to the
        // test thread.
        String[] script = new String[1];
        SwingUtilities.invokeAndWait(() -> script[0] = FilesMenuTest.all(confirm, JTextArea.class).get(0).getText());
        // The statement names chain and program with owner and quoted upper-case names, and the
        // step as "ARCHIVE", as typed and folded.
        assertTrue(script[0].contains("DBMS_SCHEDULER.DEFINE_CHAIN_STEP(chain_name => '\"" + user + "\".\"NIGHTLY_CHAIN\"', "
            + "step_name => '\"ARCHIVE\"', program_name => '\"" + user + "\".\"ARCHIVE_PROG\"');"), script[0]);
        AutoRestTest.click(confirm, "OK");
        // Queries run on the test's own statement; an error is returned as text so the wait's
        // failure message shows it.
        java.util.function.Supplier<String> made = () -> {
          try (java.sql.ResultSet rs = s.executeQuery("select program_name from user_scheduler_chain_steps where step_name = 'ARCHIVE'")) {
            return rs.next() ? rs.getString(1) : "none";
          } catch (java.sql.SQLException e) {
            return e.getMessage();
          }
        };
        // The step is made after the confirmation, not at once, so the test polls until the step's
        // program reads ARCHIVE_PROG.
        WorksheetTest.waitUntil(() -> "ARCHIVE_PROG".equals(made.get()), () -> "the step made: " + made.get());
        // Create Rule: a rule that starts it once REPORT has succeeded (a condition with quotes, written as typed, was refused)
        SwingUtilities.invokeLater(() -> ((JMenuItem) java.util.Arrays.stream(editor.getChainGraphViewer().new ChainEditorAreaMenu(null)
            .getComponents()).filter(c -> c instanceof JMenuItem && "Create Rule".equals(((JMenuItem) c).getText())).findFirst()
            .orElseThrow()).doClick());
        java.awt.Dialog rule = AutoRestTest.waitForTitled("Create Chain Rule");
        // Each text field is set by its component name; a field matching none of the three is set
        // to its own text, left as it was.
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(rule, JTextField.class).forEach(f -> f.setText("Rule Name".equals(f.getName())
            ? "r4" : "Condition".equals(f.getName()) ? ":REPORT.state = 'SUCCEEDED'" : "Action".equals(f.getName()) ? "START \"ARCHIVE\"" : f.getText())));
        AutoRestTest.click(rule, "OK");
        WorksheetTest.waitUntil(() -> !rule.isShowing(), () -> "the dialog closed");
        java.awt.Dialog ruleStatement = AutoRestTest.waitForTitled("Create Chain Rule");
        SwingUtilities.invokeAndWait(() -> script[0] = FilesMenuTest.all(ruleStatement, JTextArea.class).get(0).getText());
        // Worked quoting: the condition typed as :REPORT.state = 'SUCCEEDED' appears inside the
        // literal as :REPORT.state = ''SUCCEEDED''.
        assertTrue(script[0].contains("DBMS_SCHEDULER.DEFINE_CHAIN_RULE(chain_name => '\"" + user + "\".\"NIGHTLY_CHAIN\"', condition => "
            + "':REPORT.state = ''SUCCEEDED''', action => 'START \"ARCHIVE\"', rule_name => '\"R4\"');"), script[0]); // its quotes doubled
        AutoRestTest.click(ruleStatement, "OK");
        java.util.function.Supplier<String> ruled = () -> {
          try (java.sql.ResultSet rs = s.executeQuery("select action from user_scheduler_chain_rules where rule_name = 'R4'")) {
            return rs.next() ? rs.getString(1) : "none";
          } catch (java.sql.SQLException e) {
            return e.getMessage();
          }
        };
        // The stored action reads START "ARCHIVE", as typed.
        WorksheetTest.waitUntil(() -> "START \"ARCHIVE\"".equals(ruled.get()), () -> "the rule made: " + ruled.get());
        // The graph is read again after the rule is made; the new rule shows as an edge from
        // REPORT to ARCHIVE.
        WorksheetTest.waitUntil(() -> edges.get().contains("REPORT>ARCHIVE"), () -> "the graph read again: " + edges.get());
        // its Details grid: a comment typed and saved defines the rule again, its condition's quotes doubled (they were not)
        SwingUtilities.invokeAndWait(() -> {
          mxGraph g = editor.getChainGraphViewer().getGraph();
          // The rule's edge is found as the edge whose target's value is ARCHIVE, which only the
          // new rule starts.
          Object r4 = java.util.Arrays.stream(g.getChildEdges(g.getDefaultParent())).filter(e -> "ARCHIVE".equals(g.getModel().getValue(
              g.getModel().getTerminal(e, false)))).findFirst().orElseThrow();
          ((JMenuItem) java.util.Arrays.stream(editor.getChainGraphViewer().new ChainEditorAreaMenu(r4).getComponents())
              .filter(c -> c instanceof JMenuItem && "Details".equals(((JMenuItem) c).getText())).findFirst().orElseThrow()).doClick();
        });
        // Seven rows for a rule's properties, again with columns checked as well as rows.
        WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 7
            && grids.get().get(0).getColumnCount() > 1, () -> "the rule's 7 properties");
        EditableResultSetTable ruleDetails = grids.get().get(0);
        // The value goes through the grid model, at row 6, column 1; the query below reads it back
        // as the rule's comments.
        SwingUtilities.invokeAndWait(() -> ruleDetails.getGridModel().setValueAt("Archives", 6, 1));
        // invokeLater so that a message box raised by the save cannot block the test thread.
        SwingUtilities.invokeLater(ruleDetails::save); // a refusal is told in a modal box
        java.util.function.Supplier<String> saved = () -> {
          // Condition and comments joined by a space into one string.
          try (java.sql.ResultSet rs = s.executeQuery("select condition, comments from user_scheduler_chain_rules where rule_name = 'R4'")) {
            return rs.next() ? rs.getString(1) + " " + rs.getString(2) : "none";
          } catch (java.sql.SQLException e) {
            return e.getMessage();
          }
        };
        // Expected: the condition stored with its single quotes, then the comment, :REPORT.state =
        // 'SUCCEEDED' Archives.
        WorksheetTest.waitUntil(() -> ":REPORT.state = 'SUCCEEDED' Archives".equals(saved.get()), saved);
        // the rule's edge, Delete: the rule dropped
        SwingUtilities.invokeLater(() -> {
          mxGraph g = editor.getChainGraphViewer().getGraph();
          Object r4 = java.util.Arrays.stream(g.getChildEdges(g.getDefaultParent())).filter(e -> "ARCHIVE".equals(g.getModel().getValue(
              g.getModel().getTerminal(e, false)))).findFirst().orElseThrow();
          ((JMenuItem) java.util.Arrays.stream(editor.getChainGraphViewer().new ChainEditorAreaMenu(r4).getComponents())
              .filter(c -> c instanceof JMenuItem && "Delete".equals(((JMenuItem) c).getText())).findFirst().orElseThrow()).doClick();
        });
        // The Delete form and its confirmation follow the same two-dialog pattern as Create Step.
        java.awt.Dialog delete = AutoRestTest.waitForTitled("Delete");
        AutoRestTest.click(delete, "OK");
        WorksheetTest.waitUntil(() -> !delete.isShowing(), () -> "the dialog closed");
        java.awt.Dialog deleteStatement = AutoRestTest.waitForTitled("Delete");
        SwingUtilities.invokeAndWait(() -> script[0] = FilesMenuTest.all(deleteStatement, JTextArea.class).get(0).getText());
        // The drop statement names the chain owner-qualified and the rule as "R4", with force =>
        // false.
        assertTrue(script[0].contains("DBMS_SCHEDULER.DROP_CHAIN_RULE(chain_name => '\"" + user + "\".\"NIGHTLY_CHAIN\"', rule_name => '\"R4\"', "
            + "force => false);"), script[0]);
        AutoRestTest.click(deleteStatement, "OK");
        // The edge disappears once the graph is read again after the drop.
        WorksheetTest.waitUntil(() -> !edges.get().contains("REPORT>ARCHIVE"), () -> "the rule dropped: " + edges.get());
        // The chain viewer closes on the event thread so the next test starts with no chain editor
        // open.
        SwingUtilities.invokeAndWait(viewer::close);
      } finally {
        // force => TRUE lets the chain be dropped with its steps and rules; the program made for
        // the step is dropped too.
        s.execute("begin dbms_scheduler.drop_chain(chain_name => 'nightly_chain', force => TRUE);"
            + " dbms_scheduler.drop_program(program_name => 'archive_prog'); end;");
      }
    }
  }

  /**
   * The Jobs folder's New Job (Wizard)... opens the job wizard on the folder's schema: a job named on its first page with its
   * PL/SQL block, its pages walked, the last shows the CREATE_JOB call of that job, and Finish makes it (the emulator's
   * DBMS_SCHEDULER); the folder lists it, its Run Job... runs its block, its Drop... drops it. A second job of the name is
   * refused: the wizard tells the refusal once and stays open. So is a job with no name (ORA-27452), and the folder still lists
   * its job when read again.
   */
  @Test
  void theJobWizardsJobIsListedRunAndDropped() throws Exception {
    Properties p = new Properties(); // a connection of its own: a folder reads its objects when first opened
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-wizard", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-wizard").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      // The job's block inserts into this table, so its row count shows how many times the block
      // ran.
      s.executeUpdate("create table weekly_runs (n int)");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-wizard");
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, conn, "Scheduler");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, scheduler, "Jobs");
        // The helper leaves the wizard on its summary page, with the CREATE_JOB statement already
        // checked.
        java.awt.Dialog wizard = jobWizard(nav, jobs, user);
        // doFinish runs later on the event thread, since finishing shows a message box that told()
        // must read and close from the test thread.
        SwingUtilities.invokeLater(FilesMenuTest.all(wizard, FSMWizard.class).get(0)::doFinish);
        WorksheetTest.waitUntil(() -> !wizard.isShowing(), () -> "the wizard done");
        // told returns the box's message after disposing of it; one statement run means the job
        // was created.
        assertEquals("1 statement run.", told(wizard));
        // Expanding the Jobs folder lists only the job just made.
        assertEquals(List.of("WEEKLY_REPORT"), objects(tree, scheduler, "Jobs"));
        NavigatorTreeNode job = NavigatorTest.child(tree, jobs, "WEEKLY_REPORT");
        // menuItem yields the item of the job row's context menu; it is clicked later on the event
        // thread because it opens the run dialog.
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, job, "Run Job...")::doClick);
        confirm("Run Job");
        // A missing row or an error gives -1, which never equals 1, so the wait goes on.
        java.util.function.Supplier<Integer> runs = () -> {
          try (java.sql.ResultSet rs = s.executeQuery("select count(*) from weekly_runs")) {
            return rs.next() ? rs.getInt(1) : -1;
          } catch (java.sql.SQLException e) {
            return -1;
          }
        };
        WorksheetTest.waitUntil(() -> runs.get() == 1, () -> "the job's block run");
        // the Reports navigator's Scheduler > Jobs (193's report package) lists the job with its run
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR"))::performAction);
        // The Reports navigator window's JTree, reached through its tree explorer.
        JTree reports = ((oracle.ideri.navigator.DefaultNavigatorWindow) oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorManager
            .getInstance().getNavigatorWindow()).getTreeExplorer().getJTree();
        oracle.ide.explorer.TNode root = (oracle.ide.explorer.TNode) reports.getModel().getRoot();
        // Closed before the click so a new report editor is opened, which asks which connection to
        // use.
        SwingUtilities.invokeAndWait(ReportEditors::close); // an open report's editor would run it on its own connection
        // Descends the report tree from the root to Scheduler then Jobs and clicks that report.
        ReportsTest.click(reports, ReportsTest.child(reports, ReportsTest.child(reports, root, "Scheduler"), "Jobs"));
        javax.swing.JDialog select = (javax.swing.JDialog) FilesMenuTest.waitFor("Select Connection");
        SwingUtilities.invokeAndWait(() -> {
          // The report runs on the wizard test's connection, where the job exists.
          FilesMenuTest.all(select, JComboBox.class).get(0).setSelectedItem("emulator-sched-wizard");
          ConnectionDialogTest.button(select, "OK").doClick();
        });
        java.util.function.Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all(ReportsTest.panel(), ResultSetTable.class);
        // the row may be counted before the grid's columns are made from it (on the event thread, where they are made)
        boolean[] filled = new boolean[1];
        WorksheetTest.waitUntil(() -> {
          try {
            // The check runs on the event thread, where the columns are made: one row, and both
            // JOB_NAME and RUN_COUNT among the column identifiers.
            SwingUtilities.invokeAndWait(() -> filled[0] = !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1
                && Collections.list(grids.get().get(0).getColumnModel().getColumns()).stream().map(c -> c.getIdentifier())
                    .collect(java.util.stream.Collectors.toSet()).containsAll(List.of("JOB_NAME", "RUN_COUNT")));
          } catch (Exception e) {
            // Any failure of invokeAndWait ends the wait with an unchecked exception.
            throw new IllegalStateException(e);
          }
          return filled[0];
        }, () -> "the job's row");
        ResultSetTable grid = grids.get().get(0);
        SwingUtilities.invokeAndWait(() -> {
          // Values are looked up by column identifier, so the check does not depend on the
          // report's column order.
          assertEquals("WEEKLY_REPORT", String.valueOf(grid.getValueAt(0, grid.getColumnModel().getColumnIndex("JOB_NAME"))));
          // One run so far, from Run Job above.
          assertEquals("1", String.valueOf(grid.getValueAt(0, grid.getColumnModel().getColumnIndex("RUN_COUNT"))));
        });
        // Closes the report editor so it is not reused with its connection by a later report
        // click.
        SwingUtilities.invokeAndWait(ReportEditors::close);

        // The same name again: the job already exists.
        java.awt.Dialog again = jobWizard(nav, jobs, user);
        try {
          SwingUtilities.invokeLater(FilesMenuTest.all(again, FSMWizard.class).get(0)::doFinish);
          String told = told(again);
          // The database's refusal of an existing name, ORA-27477, is in the message.
          assertTrue(told.contains("ORA-27477"), told);
          // Worked case: for "ORA-27477: x" followed by more lines, indexOf and lastIndexOf of
          // that first line are both 0; had the refusal been shown twice in the message, the last
          // index would be larger.
          assertEquals(told.indexOf(told.split("\n")[0]), told.lastIndexOf(told.split("\n")[0]), told);
          // After the refusal the wizard is still showing, so its fields could be changed and
          // Finish pressed again.
          assertTrue(again.isShowing(), "the wizard stays open");
        } finally {
          // Disposed in finally so a failed assertion leaves no wizard open over later tests.
          SwingUtilities.invokeAndWait(again::dispose);
        }
        // With an empty name the helper's summary check expects an empty quoted name, ending in
        // ."".
        java.awt.Dialog unnamed = jobWizard(nav, jobs, user, ""); // no Job Name: the database's refusal, no job of an empty name
        try {
          SwingUtilities.invokeLater(FilesMenuTest.all(unnamed, FSMWizard.class).get(0)::doFinish);
          String told = told(unnamed);
          // The database's refusal of the empty name, ORA-27452.
          assertTrue(told.contains("ORA-27452"), told);
        } finally {
          SwingUtilities.invokeAndWait(unnamed::dispose);
        }
        // Reread after the failed attempts, so the list comes from the database again.
        reread(tree, jobs);
        assertEquals(List.of("WEEKLY_REPORT"), objects(tree, scheduler, "Jobs"));
        // Looked up anew: the reread made the folder's rows again, so the earlier node is no
        // longer in the tree.
        job = NavigatorTest.child(tree, jobs, "WEEKLY_REPORT"); // its row made anew by the reread

        // Create Like... (the job dialog's CREATE_LIKE, which no item opened): the job's copy under the name typed
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, job, "Create Like...")::doClick);
        // statementOf types weekly_copy and cancels the confirmation, so no copy is made and only
        // the original job remains for the drop below.
        String like = statementOf("Create Job Like", "JOB_NAME", "weekly_copy");
        // The fragment includes the line breaks and twelve-space indentation of the generated
        // call.
        assertTrue(like.contains("job_name => '\"" + user + "\".\"WEEKLY_COPY\"',\n            job_type => 'PLSQL_BLOCK',\n"
            + "            job_action => 'begin insert into weekly_runs values (1); end;',"), like);
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, job, "Drop...")::doClick);
        confirm("Drop Job");
        // jobCount counts every job of the user; zero here because the copy above was cancelled.
        WorksheetTest.waitUntil(() -> jobCount(s) == 0, () -> "the job dropped");
        // Reread so the folder shows the database's state after the drop.
        reread(tree, jobs);
        assertEquals(List.of(), objects(tree, scheduler, "Jobs"));
      } finally {
        // The table is dropped before the connection is removed, while the statement is still
        // open.
        drop(s, "weekly_runs");
        Connections.getInstance().removeConnection("emulator-sched-wizard");
      }
    }
  }

  /**
   * The job wizard's Help shows its page's topic, the step's, on each page (under the host Help did nothing: no
   * help provider took the wizards' and dialogs' Help buttons to the help system, nor did a step's topic reach its page).
   */
  @Test
  void theJobWizardsHelpShowsEachPagesTopic() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-help", p);
    // The real System.out, kept so it can be restored.
    java.io.PrintStream out = System.out;
    // Collects whatever is printed while Help is clicked.
    java.io.ByteArrayOutputStream shown = new java.io.ByteArrayOutputStream();
    try {
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
      NavigatorTree tree = nav.getTree();
      // Descends root, connection, Scheduler, Jobs in one expression.
      NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree,
          (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-help"), "Scheduler"), "Jobs");
      // invokeLater because the item opens the wizard that the test fills and disposes of itself.
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, jobs, "New Job (Wizard)...")::doClick);
      java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create Job");
      try {
        FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
        // The details page is waited for before its fields are filled.
        WorksheetTest.waitUntil(() -> !FilesMenuTest.all(wizard, JobDetailsWizardPanel.class).isEmpty(), () -> "the details page");
        SwingUtilities.invokeAndWait(() -> {
          for (javax.swing.text.JTextComponent f : FilesMenuTest.all(wizard, javax.swing.text.JTextComponent.class)) {
            // Name and PL/SQL block fields are found by component name, so the wizard can go to
            // its next page.
            if ("JOB_NAME".equals(f.getName())) {
              f.setText("help_job");
            } else if ("WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK".equals(f.getName())) {
              f.setText("begin null; end;");
            }
          }
        });
        // The Help button is found by its text among all buttons of the wizard.
        javax.swing.JButton help = FilesMenuTest.all(wizard, javax.swing.JButton.class).stream()
            .filter(b -> "Help".equals(b.getText())).findFirst().orElseThrow();
        // Redirected only after the page is filled, so only what the two Help clicks print is
        // captured; the PrintStream flushes automatically.
        System.setOut(new java.io.PrintStream(shown, true));
        // Help on the details page, then Next, then Help on the page that follows; invokeAndWait
        // makes each finish before the next starts.
        SwingUtilities.invokeAndWait(help::doClick);
        SwingUtilities.invokeAndWait(fsm::doNext);
        SwingUtilities.invokeAndWait(help::doClick);
      } finally {
        // Restored in finally and before the dispose, so a failure does not leave System.out
        // redirected for later tests.
        System.setOut(out);
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      // Exactly two lines, in page order: the details page's topic, then the arguments page's
      // topic.
      assertEquals("help: f1_job_details_html\nhelp: f1_job_arguments_html\n", shown.toString());
    } finally {
      // The connection is removed even when the assertion fails.
      Connections.getInstance().removeConnection("emulator-sched-help");
    }
  }

  /**
   * Each job the wizard makes is listed in the open Jobs folder as it is made, the second as the first (the host ran the
   * wizard's menu action without the object action controller's reload of the folder the menu was on, which an action that
   * reloads the views itself blocks: the folder kept the rows read before).
   */
  @Test
  void eachJobOfTheWizardIsListedInTheOpenFolder() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-twice", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-twice").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(),
            "emulator-sched-twice"), "Scheduler");
        // Reading the folder first leaves it open with rows read before any job exists, the state
        // the test is about.
        assertTrue(!objects(tree, scheduler, "Jobs").contains("JOB_ONE")); // the folder open, its rows read
        // Two jobs in turn, so the second is made while the folder already shows the first.
        for (String name : List.of("JOB_ONE", "JOB_TWO")) {
          // The Jobs row is looked up again on each pass; the name is passed in lower case, while
          // the helper expects it upper-cased in the statement.
          java.awt.Dialog wizard = jobWizard(nav, NavigatorTest.child(tree, scheduler, "Jobs"), user, name.toLowerCase());
          SwingUtilities.invokeLater(FilesMenuTest.all(wizard, FSMWizard.class).get(0)::doFinish);
          // One statement run means the wizard created the job.
          assertEquals("1 statement run.", told(wizard));
          // Exceptions thrown while the tree changes count as not yet listed, so the wait tries
          // again.
          WorksheetTest.waitUntil(() -> {
            try {
              return objects(tree, scheduler, "Jobs").contains(name);
            } catch (Exception e) {
              return false;
            }
          }, () -> name + " listed");
        }
      } finally {
        // Both names are dropped in cleanup; a SQLException means that job was not made, and is
        // ignored.
        for (String name : List.of("JOB_ONE", "JOB_TWO")) {
          try {
            s.execute("begin dbms_scheduler.drop_job(job_name => '" + name + "'); end;");
          } catch (java.sql.SQLException e) {
            // not made
          }
        }
        Connections.getInstance().removeConnection("emulator-sched-twice");
      }
    }
  }

  /**
   * New Job... on a named schedule: the schedule picked from the When panel's list (read when first opened) is the job's, and the
   * job's Edit... shows it before its list is read, with its class, the database's default, which OK leaves alone.
   */
  @Test
  void aJobOfTheDialogTakesTheSchedulePickedFromItsList() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-named", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-named").createStatement()) {
      // A named schedule for the dialog's list; nothing else in this connection's schema is
      // scheduled.
      s.execute("begin dbms_scheduler.create_schedule(schedule_name => 'NIGHTLY', repeat_interval => 'FREQ=DAILY'); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-named");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, jobs, "New Job...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Job");
        // Finds a combo box by component name; orElseThrow fails at once if the dialog has no such
        // box.
        java.util.function.Function<String, JComboBox> named = name -> FilesMenuTest.all(dialog, JComboBox.class).stream()
            .filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
          for (javax.swing.text.JTextComponent f : FilesMenuTest.all(dialog, javax.swing.text.JTextComponent.class)) {
            // Each text component gets its value by name; the rest are set back to their own text.
            f.setText("JOB_NAME".equals(f.getName()) ? "nightly_job" : "WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK".equals(f.getName()) ? "begin null; end;" : f.getText());
          }
          // The When box is identified as the combo that has a "Schedule" item; choosing it brings
          // in the schedule name box.
          FilesMenuTest.all(dialog, JComboBox.class).stream().filter(c -> java.util.stream.IntStream.range(0, c.getItemCount())
              .anyMatch(i -> "Schedule".equals(c.getItemAt(i)))).findFirst().orElseThrow().setSelectedItem("Schedule");
          named.apply("SCHEDULE_OWNER_SCHEDULE_NAME").setPopupVisible(true); // the list is read as it opens: one row, not yet chosen
        });
        // Looked up again after the event-thread task above, once the list has been read.
        JComboBox schedules = named.apply("SCHEDULE_OWNER_SCHEDULE_NAME");
        SwingUtilities.invokeAndWait(() -> {
          // Index 0, the only schedule read; the popup is closed after the choice.
          schedules.setSelectedIndex(0);
          schedules.setPopupVisible(false);
        });
        // confirm presses OK on the form and then on its statement, so CREATE_JOB runs.
        confirm("Create Job");
        java.util.function.Supplier<String> schedule = () -> {
          try (java.sql.ResultSet rs = s.executeQuery("select schedule_name from user_scheduler_jobs where job_name = 'NIGHTLY_JOB'")) {
            return rs.next() ? rs.getString(1) : "none";
          } catch (java.sql.SQLException e) {
            return e.getMessage();
          }
        };
        // The new job's schedule_name reads NIGHTLY once the statement has run.
        WorksheetTest.waitUntil(() -> "NIGHTLY".equals(schedule.get()), () -> "the job's schedule: " + schedule.get());
        // Reread so the new job shows as a row that Edit can be opened on.
        reread(tree, jobs);
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, jobs, "NIGHTLY_JOB"), "Edit...")::doClick);
        java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Job");
        // endsWith, because the owner part before ."NIGHTLY" is the emulator's user.
        assertTrue(String.valueOf(((JComboBox) FilesMenuTest.all(edit, JComboBox.class).stream()
            .filter(c -> "SCHEDULE_OWNER_SCHEDULE_NAME".equals(c.getName())).findFirst().orElseThrow()).getSelectedItem())
            .endsWith(".\"NIGHTLY\""));
        // the job's class, the database's default, is listed and kept: OK leaves it alone
        assertEquals("\"SYS\".\"DEFAULT_JOB_CLASS\"", String.valueOf(FilesMenuTest.all(edit, JComboBox.class).stream()
            .filter(c -> "JOB_CLASS".equals(c.getName())).findFirst().orElseThrow().getSelectedItem()));
        // OK on the unchanged edit dialog leads to its statement dialog with the same title.
        AutoRestTest.click(edit, "OK");
        WorksheetTest.waitUntil(() -> !edit.isShowing(), () -> "the dialog closed");
        java.awt.Dialog statement = AutoRestTest.waitForTitled("Edit Job");
        String[] script = new String[1];
        SwingUtilities.invokeAndWait(() -> script[0] = FilesMenuTest.all(statement, JTextArea.class).get(0).getText());
        // Cancel, so nothing runs; only the shown statement is checked.
        AutoRestTest.click(statement, "Cancel");
        // The job's class was left alone, so no job_class attribute is set.
        assertTrue(!script[0].contains("job_class"), script[0]);
      } finally {
        // force => TRUE drops the schedule even if a job still uses it; the job is dropped only if
        // any job exists.
        s.execute("begin dbms_scheduler.drop_schedule(schedule_name => 'NIGHTLY', force => TRUE); end;");
        if (jobCount(s) > 0) {
          s.execute("begin dbms_scheduler.drop_job(job_name => 'NIGHTLY_JOB'); end;");
        }
        Connections.getInstance().removeConnection("emulator-sched-named");
      }
    }
  }

  /**
   * A job's Edit... from a block on a named schedule to a named program run at once: the schedule's name is cleared (it was kept,
   * and the job stayed on it), the job takes the program in place of its block, and Run Job... runs the program.
   */
  @Test
  void aJobsEditTakesItToANamedProgramRunAtOnce() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-edit", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-edit").createStatement()) {
      s.executeUpdate("create table edit_runs (n int)");
      // One block makes program SECOND inserting 2, schedule DAILY, and job EDITED inserting 1 on
      // DAILY; the number left in edit_runs tells which action ran.
      s.execute("begin dbms_scheduler.create_program(program_name => 'SECOND', program_type => 'PLSQL_BLOCK', "
          + "program_action => 'begin insert into edit_runs values (2); end;', enabled => TRUE); "
          + "dbms_scheduler.create_schedule(schedule_name => 'DAILY', repeat_interval => 'FREQ=DAILY'); "
          + "dbms_scheduler.create_job(job_name => 'EDITED', job_type => 'PLSQL_BLOCK', job_action => 'begin insert into edit_runs values (1); end;', "
          + "schedule_name => 'DAILY', enabled => TRUE); end;");
      // Reads the first row of the user's jobs, EDITED here. Nulls become the text null by
      // concatenation, so after the edit the row reads null SECOND null IMMEDIATE.
      java.util.function.Supplier<String> job = () -> {
        try (java.sql.ResultSet rs = s.executeQuery("select job_type, program_name, schedule_name, schedule_type from user_scheduler_jobs")) {
          return rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) : "none";
        } catch (java.sql.SQLException e) {
          return e.getMessage();
        }
      };
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-edit");
        NavigatorTreeNode edited = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs"), "EDITED");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, edited, "Edit...")::doClick);
        java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Job");
        java.util.function.Function<String, JComboBox> named = name -> FilesMenuTest.all(edit, JComboBox.class).stream()
            .filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
          // The type and timing boxes are set by their component names before the program list is
          // opened.
          named.apply("Job Type_ComboBox").setSelectedItem("Named Program");
          named.apply("When to Execute Job_ComboBox").setSelectedItem("Immediate");
          // Opening the popup is what makes the program list read.
          named.apply("WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM").setPopupVisible(true); // read as it opens
        });
        JComboBox programs = named.apply("WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM");
        // One program in the schema: SECOND.
        WorksheetTest.waitUntil(() -> programs.getItemCount() == 1, () -> "the program listed");
        SwingUtilities.invokeAndWait(() -> {
          // Index 0 picks SECOND; the popup is then closed.
          programs.setSelectedIndex(0);
          programs.setPopupVisible(false);
        });
        AutoRestTest.click(edit, "OK");
        WorksheetTest.waitUntil(() -> !edit.isShowing(), () -> "the dialog closed");
        java.awt.Dialog confirm = AutoRestTest.waitForTitled("Edit Job");
        String script = FilesMenuTest.all(confirm, JTextArea.class).get(0).getText();
        // Both parts checked: program_name set to the owner-qualified SECOND, and schedule_name
        // set to null.
        assertTrue(script.contains("attribute => 'program_name', value => '\"" + s.getConnection().getMetaData().getUserName() + "\".\"SECOND\"');")
            && script.contains("SET_ATTRIBUTE_NULL(name => '\"" + s.getConnection().getMetaData().getUserName() + "\".\"EDITED\"', attribute => 'schedule_name');"), script);
        AutoRestTest.click(confirm, "OK");
        // After the confirmation the job has no type or schedule of its own, names SECOND, and is
        // to run immediately.
        WorksheetTest.waitUntil(() -> "null SECOND null IMMEDIATE".equals(job.get()), job);
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, edited, "Run Job...")::doClick);
        confirm("Run Job");
        java.util.function.Supplier<String> runs = () -> {
          try (java.sql.ResultSet rs = s.executeQuery("select n from edit_runs")) {
            return rs.next() ? rs.getString(1) : "none";
          } catch (java.sql.SQLException e) {
            return e.getMessage();
          }
        };
        // "2" is written by SECOND's block; the old block would have written "1".
        WorksheetTest.waitUntil(() -> "2".equals(runs.get()), runs);
      } finally {
        // Job, program and schedule are dropped in one block, then the table.
        s.execute("begin dbms_scheduler.drop_job(job_name => 'EDITED'); dbms_scheduler.drop_program(program_name => 'SECOND'); "
            + "dbms_scheduler.drop_schedule(schedule_name => 'DAILY'); end;");
        drop(s, "edit_runs");
        Connections.getInstance().removeConnection("emulator-sched-edit");
      }
    }
  }

  /**
   * Edit... of a job on a named program with arguments, saved unchanged, has no statement (it set the job's number_of_arguments,
   * an inline program's attribute, to its program's count); a changed description is all it sets.
   */
  @Test
  void aProgramJobsUnchangedEditHasNoStatement() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-progjob", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-progjob").createStatement()) {
      // A program with one argument (default 'x') and a job on it with argument value 'v'; the
      // quoted names keep their mixed case and space.
      s.execute("begin dbms_scheduler.create_program(program_name => '\"Night Prog\"', program_type => 'STORED_PROCEDURE', "
          + "program_action => 'NIGHTLY', number_of_arguments => 1); dbms_scheduler.define_program_argument(program_name => '\"Night Prog\"', "
          + "argument_position => 1, argument_name => 'N', argument_type => 'VARCHAR2', default_value => 'x'); "
          + "dbms_scheduler.create_job(job_name => '\"Night Job\"', program_name => '\"Night Prog\"'); "
          + "dbms_scheduler.set_job_argument_value(job_name => '\"Night Job\"', argument_position => 1, argument_value => 'v'); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-progjob");
        NavigatorTreeNode job = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs"), "Night Job");
        // Two passes: null leaves the dialog as opened, "Nightly" types a new description.
        for (String comments : new String[] { null, "Nightly" }) {
          SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, job, "Edit...")::doClick);
          java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Job");
          // Only the second pass types into the COMMENTS field.
          if (comments != null) {
            SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(edit, javax.swing.text.JTextComponent.class).stream()
                .filter(f -> "COMMENTS".equals(f.getName())).findFirst().orElseThrow().setText(comments));
          }
          AutoRestTest.click(edit, "OK");
          WorksheetTest.waitUntil(() -> !edit.isShowing(), () -> "the dialog closed");
          java.awt.Dialog statement = AutoRestTest.waitForTitled("Edit Job");
          // Whitespace runs collapsed to single spaces and trimmed, so the comparison ignores
          // layout; an empty statement gives "".
          String script = FilesMenuTest.all(statement, JTextArea.class).get(0).getText().replaceAll("\\s+", " ").trim();
          // Cancel on both passes, so the job is unchanged when the second pass opens it.
          AutoRestTest.click(statement, "Cancel");
          // Unchanged gives no statement; the description alone gives one SET_ATTRIBUTE of
          // comments, closed by END and a slash.
          assertEquals(comments == null ? "" : "BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE(name => '\"" + s.getConnection().getMetaData().getUserName()
              + "\".\"Night Job\"', attribute => 'comments', value => 'Nightly'); END; /", script);
        }
      } finally {
        s.execute("begin dbms_scheduler.drop_job(job_name => '\"Night Job\"'); dbms_scheduler.drop_program(program_name => '\"Night Prog\"'); end;");
        Connections.getInstance().removeConnection("emulator-sched-progjob");
      }
    }
  }

  /**
   * New Schedule... on the Schedules folder: the repeat interval editor's choices (weekly, the days typed, a time added)
   * become the calendar string; OK runs CREATE_SCHEDULE on the emulator and the folder lists the schedule; its Edit...
   * opens the editor on the string read back; its Drop... drops it.
   */
  @Test
  void aScheduleMadeWithTheRepeatIntervalEditorIsListedReadBackAndDropped() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-schedule", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-schedule").createStatement()) {
      // "none" when no WEEKLY schedule exists, which the drop check and the cleanup both rely on.
      java.util.function.Supplier<String> interval = () -> {
        try (java.sql.ResultSet rs = s.executeQuery("select repeat_interval from user_scheduler_schedules where schedule_name = 'WEEKLY'")) {
          return rs.next() ? rs.getString(1) : "none";
        } catch (java.sql.SQLException e) {
          return e.getMessage();
        }
      };
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-schedule");
        NavigatorTreeNode schedules = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Schedules");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, schedules, "New Schedule...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Schedule");
        // The name is typed in lower case; the schedule is stored as WEEKLY.
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JTextField.class).stream()
            .filter(f -> "schedule_name".equals(f.getName())).findFirst().orElseThrow().setText("weekly"));
        // The helper opens the repeat interval editor from the Create Schedule dialog.
        java.awt.Dialog editor = repeatIntervalEditor(dialog);
        // The first showing combo box is the frequency box.
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(editor, JComboBox.class).stream().filter(JComponent::isShowing)
            .findFirst().orElseThrow().setSelectedItem(PreDefinedFrequency.WEEKLY));
        SwingUtilities.invokeAndWait(() -> {
          // The field lies in the weekly panel, found by its titled border.
          daysOfWeek(editor).orElseThrow().setText("MON,FRI"); // read by the clause as the editor closes
          // The first showing spinner gives the hour, 2 in the expected string below.
          FilesMenuTest.all(editor, javax.swing.JSpinner.class).stream().filter(JComponent::isShowing).findFirst().orElseThrow().setValue(2);
        });
        // Add puts the chosen time in the editor before OK closes it.
        AutoRestTest.click(editor, "Add");
        AutoRestTest.click(editor, "OK");
        confirm("Create Schedule");
        // FREQ from the frequency, BYDAY from the typed days, BYHOUR from the spinner, with
        // BYMINUTE and BYSECOND at 0.
        WorksheetTest.waitUntil(() -> "FREQ=WEEKLY;BYDAY=MON,FRI;BYHOUR=2;BYMINUTE=0;BYSECOND=0".equals(interval.get()), interval::get);
        // Reread so the new schedule appears as a row.
        reread(tree, schedules);
        NavigatorTreeNode weekly = NavigatorTest.child(tree, schedules, "WEEKLY");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, weekly, "Edit...")::doClick);
        java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Schedule");
        // The editor opened from the Edit Schedule dialog, on the interval read back.
        java.awt.Dialog again = repeatIntervalEditor(edit);
        String[] days = new String[1];
        // Days read before Advanced hides the field; compared after the edit dialog has closed.
        SwingUtilities.invokeAndWait(() -> days[0] = daysOfWeek(again).orElseThrow().getText());
        // Advanced: the cards of single clauses take the basic panels' place (a typed field read as its card hid laid the
        // cards out mid-switch, and both showed)
        SwingUtilities.invokeAndWait(FilesMenuTest.all(again, javax.swing.JCheckBox.class).stream()
            .filter(b -> "Advanced".equals(b.getText())).findFirst().orElseThrow()::doClick);
        // Once Advanced is on, no showing Days of Week field is found.
        assertTrue(daysOfWeek(again).isEmpty(), "the basic panels hidden");
        // Cancel leaves the interval as it was read.
        AutoRestTest.click(again, "Cancel");
        // nothing changed: no statement (it was an empty block, which a database refuses)
        AutoRestTest.click(edit, "OK");
        WorksheetTest.waitUntil(() -> !edit.isShowing(), () -> "the dialog closed");
        java.awt.Dialog unchanged = AutoRestTest.waitForTitled("Edit Schedule");
        // Nothing changed, so the statement area holds only whitespace.
        assertEquals("", FilesMenuTest.all(unchanged, JTextArea.class).get(0).getText().trim());
        AutoRestTest.click(unchanged, "Cancel");
        // The days read back are those typed at creation.
        assertEquals("MON,FRI", days[0]);
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, weekly, "Drop...")::doClick);
        confirm("Drop Schedule");
        // The drop is done once the query finds no row.
        WorksheetTest.waitUntil(() -> "none".equals(interval.get()), interval::get);
      } finally {
        // Dropped in cleanup only if a failure left it in place.
        if (!"none".equals(interval.get())) {
          s.execute("begin dbms_scheduler.drop_schedule(schedule_name => 'WEEKLY'); end;");
        }
        Connections.getInstance().removeConnection("emulator-sched-schedule");
      }
    }
  }

  /** The repeat interval editor opened by the edit button beside the dialog's Repeat Interval field. */
  private static java.awt.Dialog repeatIntervalEditor(java.awt.Dialog dialog) throws Exception {
    // The first showing square icon button is the one beside the interval field; invokeLater
    // because it opens the editor dialog.
    SwingUtilities.invokeLater(FilesMenuTest.all(dialog, SquareIconButton.class).stream().filter(JComponent::isShowing).findFirst().orElseThrow()::doClick);
    return AutoRestTest.waitForTitled("Repeat Interval");
  }

  /** The Days of Week field the editor shows for a weekly interval. */
  private static java.util.Optional<JTextField> daysOfWeek(java.awt.Dialog editor) {
    // A showing text field whose parent has a titled border reading Days of Week; empty when the
    // weekly panel is hidden.
    return FilesMenuTest.all(editor, JTextField.class).stream().filter(f -> f.isShowing()
        && ((JComponent) f.getParent()).getBorder() instanceof javax.swing.border.TitledBorder
        && "Days of Week".equals(((javax.swing.border.TitledBorder) ((JComponent) f.getParent()).getBorder()).getTitle()))
        .findFirst();
  }

  /**
   * An interface used only to hold a static method, referenced as ReportEditors::close.
   */
  interface ReportEditors {
    /** Closes the report editors, which a report clicked in the navigator would reuse with their connection. */
    static void close() {
      // Collects the open editors that are report editors and closes them in one call.
      EditorManager.getEditorManager().closeEditors(((List<?>) EditorManager.getEditorManager().getAllEditors()).stream()
          .filter(e -> e instanceof oracle.dbtools.raptor.report.addin.ReportEditor).map(e -> (Editor) e).toList());
    }
  }

  /** The job wizard opened on the Jobs folder, its job WEEKLY_REPORT's block typed, walked to its summary: the CREATE_JOB call. */
  private static java.awt.Dialog jobWizard(DBNavigatorWindow nav, NavigatorTreeNode jobs, String user) throws Exception {
    // The name the run-and-drop test uses; its block inserts into weekly_runs.
    return jobWizard(nav, jobs, user, "weekly_report");
  }

  private static java.awt.Dialog jobWizard(DBNavigatorWindow nav, NavigatorTreeNode jobs, String user, String name) throws Exception {
    // invokeLater because the item opens the wizard that this helper drives.
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, jobs, "New Job (Wizard)...")::doClick);
    java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create Job");
    FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
    // The details page is waited for before its fields are filled.
    WorksheetTest.waitUntil(() -> !FilesMenuTest.all(wizard, JobDetailsWizardPanel.class).isEmpty(), () -> "the details page");
    SwingUtilities.invokeAndWait(() -> {
      for (javax.swing.text.JTextComponent f : FilesMenuTest.all(wizard, javax.swing.text.JTextComponent.class)) {
        if ("JOB_NAME".equals(f.getName())) {
          f.setText(name);
        } else if ("WHAT_JOB_TYPE_PANEL_PLSQL_BLOCK".equals(f.getName())) {
          // The same block for every name, so each job made by the wizard inserts into weekly_runs
          // when run.
          f.setText("begin insert into weekly_runs values (1); end;");
        }
      }
    });
    // At most six presses of Next, stopping as soon as the summary page exists; if it never does,
    // the get(0) below throws.
    for (int i = 0; i < 6 && FilesMenuTest.all(wizard, JobSummaryWizardPanel.class).isEmpty(); i++) {
      SwingUtilities.invokeAndWait(fsm::doNext);
    }
    // The summary's first text area, with CRLF line ends normalized so the expected \n matches.
    String script = FilesMenuTest.all(FilesMenuTest.all(wizard, JobSummaryWizardPanel.class).get(0), JTextArea.class)
        .get(0).getText().replace("\r\n", "\n");
    // Worked: "weekly_report" is expected as "WEEKLY_REPORT", quoted and qualified with the owner.
    assertTrue(script.contains("DBMS_SCHEDULER.CREATE_JOB (\n            job_name => '\"" + user + "\".\"" + name.toUpperCase() + "\"',"), script);
    return wizard;
  }

  /** The message of the message box shown over the wizard, the box then closed. */
  private static String told(java.awt.Dialog wizard) throws Exception {
    // A one-element array carries the found option pane out of the polling lambda.
    javax.swing.JOptionPane[] box = new javax.swing.JOptionPane[1];
    WorksheetTest.waitUntil(() -> {
      // Scans every window for a showing dialog, other than the one passed, that contains an
      // option pane; the last such window in the list is kept. With null, any showing dialog
      // qualifies.
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w != wizard && w.isShowing() && w instanceof java.awt.Dialog && !FilesMenuTest.all((java.awt.Dialog) w, javax.swing.JOptionPane.class).isEmpty()) {
          box[0] = FilesMenuTest.all((java.awt.Dialog) w, javax.swing.JOptionPane.class).get(0);
        }
      }
      return box[0] != null;
    }, () -> "the message");
    // The box's window is disposed on the event thread before its message is returned.
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(box[0]).dispose());
    // String.valueOf turns any message object into text.
    return String.valueOf(box[0].getMessage());
  }

  /** The folder's objects read again, as when it is first opened (the host has no Refresh of a folder). */
  private static void reread(NavigatorTree tree, NavigatorTreeNode folder) throws Exception {
    // Closes the folder's node and refreshes the tree row on the event thread, so the folder's
    // objects are read again.
    SwingUtilities.invokeAndWait(() -> {
      try {
        ((oracle.ide.model.Node) folder.getElement()).close();
      } catch (java.io.IOException e) {
        // The IOException from close is rethrown unchecked, since the lambda cannot throw it.
        throw new IllegalStateException(e);
      }
      tree.refresh(folder);
    });
  }

  /**
   * ENABLED of GRAPH_JOB, "none" when no such job, or the error text.
   */
  private static String jobEnabled(Statement s) {
    try (java.sql.ResultSet rs = s.executeQuery("select enabled from user_scheduler_jobs where job_name = 'GRAPH_JOB'")) {
      return rs.next() ? rs.getString(1) : "none";
    } catch (java.sql.SQLException e) {
      return e.getMessage();
    }
  }

  /**
   * Counts every job of the connection's user; -1 on an error or no row.
   */
  private static int jobCount(Statement s) {
    try (java.sql.ResultSet rs = s.executeQuery("select count(*) from user_scheduler_jobs")) {
      return rs.next() ? rs.getInt(1) : -1;
    } catch (java.sql.SQLException e) {
      return -1;
    }
  }

  /** OK on the object's dialog titled title, then OK on its statement's confirmation: the statement runs. */
  private static void confirm(String title) throws Exception {
    // The object's form, closed with OK.
    java.awt.Dialog dialog = AutoRestTest.waitForTitled(title);
    AutoRestTest.click(dialog, "OK");
    // The confirmation shares the form's title, so the form must be gone before the next lookup.
    WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
    AutoRestTest.click(AutoRestTest.waitForTitled(title), "OK");
  }

  /** Drops the table once the navigator's lister, on the same connection, has closed its result set on it. */
  private static void drop(Statement s, String table) throws Exception {
    // Worked count: i runs from 0 to 50, 51 attempts 100 ms apart, about five seconds; the 51st
    // failure is rethrown.
    for (int i = 0;; i++) {
      try {
        s.executeUpdate("drop table " + table);
        return;
      } catch (java.sql.SQLException e) {
        if (i == 50) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
  }
  /**
   * A job's items in the navigator (the manifest's dialogs of the job): Drop... opens the job's drop dialog; a window
   * group's Drop... names SYS's group (it named the group under the navigator's schema).
   */
  @Test
  void aJobsDropItemOpensItsDialogOnTheJob() throws Exception {
    Properties p = new Properties(); // a connection of its own: a folder reads its objects when first opened
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-jobs", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-jobs").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      // Tables under the dictionary views' names, so the folders list the rows inserted below.
      s.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
      s.executeUpdate("create table all_scheduler_groups (owner varchar(30), group_name varchar(30), group_type varchar(30))");
      try {
        s.executeUpdate("insert into all_scheduler_jobs values ('" + user + "', 'NIGHTLY')");
        // A window group owned by SYS, not by the connection's user.
        s.executeUpdate("insert into all_scheduler_groups values ('SYS', 'NIGHT_WINDOWS', 'WINDOW')");
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-jobs");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        NavigatorTreeNode job = NavigatorTest.child(tree, jobs, "NIGHTLY");
        // invokeLater because Drop... opens its dialog.
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, job, "Drop...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Drop Job");
        try {
          List<String> texts = new ArrayList<>();
          // All text fields of the drop dialog are read on the event thread.
          SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JTextField.class).forEach(f -> texts.add(f.getText())));
          // The job named with its owner, both quoted.
          assertTrue(texts.contains("\"" + user + "\".\"NIGHTLY\""), texts::toString);
        } finally {
          // Disposed without pressing OK, so nothing is dropped.
          SwingUtilities.invokeAndWait(dialog::dispose);
        }
        // Descends Scheduler, Window Groups, then the group row.
        NavigatorTreeNode group = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"),
            "Window Groups"), "NIGHT_WINDOWS");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, group, "Drop...")::doClick);
        java.awt.Dialog groupDrop = AutoRestTest.waitForTitled("Drop Group");
        try {
          List<String> texts = new ArrayList<>();
          SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(groupDrop, JTextField.class).forEach(f -> texts.add(f.getText())));
          // The group named under SYS, its owner in the rows.
          assertTrue(texts.contains("\"SYS\".\"NIGHT_WINDOWS\""), texts::toString);
        } finally {
          SwingUtilities.invokeAndWait(groupDrop::dispose);
        }
      } finally {
        // The groups table is dropped with retries; the jobs table is dropped directly.
        drop(s, "all_scheduler_groups");
        s.executeUpdate("drop table all_scheduler_jobs");
        Connections.getInstance().removeConnection("emulator-sched-jobs");
      }
    }
  }

  /**
   * Two jobs selected at once (Ctrl-click): the job's dialogs, each on one job (Drop..., Run Job..., Edit...), are not offered
   * (the menu offered them, and they worked on the first job alone); one job selected offers them.
   */
  @Test
  void theJobsDialogsAreNotOfferedOnTwoSelectedJobs() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-two", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-two").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      s.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
      try {
        // Two jobs of the user, so two rows can be selected.
        s.executeUpdate("insert into all_scheduler_jobs values ('" + user + "', 'JOB_A'), ('" + user + "', 'JOB_B')");
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-two");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        NavigatorTreeNode a = NavigatorTest.child(tree, jobs, "JOB_A");
        NavigatorTreeNode b = NavigatorTest.child(tree, jobs, "JOB_B");
        List<String> labels = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
          // Both rows selected at once, as a Ctrl-click would leave them.
          tree.getTree().setSelectionPaths(new TreePath[] { new TreePath(a.getPath()), new TreePath(b.getPath()) });
          // The context menu is shown over the tree for the navigator's current context; each
          // component is recorded, a non-item as "", and the menu is hidden.
          nav.getContextMenu().show(nav.getContext(null), tree.getTree(), 10, 10);
          for (java.awt.Component k : nav.getContextMenu().getGUI().getComponents()) {
            labels.add(k instanceof JMenuItem ? ((JMenuItem) k).getText() : "");
          }
          nav.getContextMenu().getGUI().setVisible(false);
        });
        // None of the three one-job items is in the menu for two rows.
        assertTrue(!labels.contains("Drop...") && !labels.contains("Run Job...") && !labels.contains("Edit..."), labels::toString);
        // One row: the same lookup for Drop... is made on a single job, its result unused.
        AutoRestTest.menuItem(nav, b, "Drop..."); // one job: offered
      } finally {
        s.executeUpdate("drop table all_scheduler_jobs");
        Connections.getInstance().removeConnection("emulator-sched-two");
      }
    }
  }

  /** The statement a scheduler dialog shows when OK is pressed with the name field set: the dialog titled title, cancelled then. */
  static String statementOf(String title, String nameField, String name) throws Exception {
    // Waits for the dialog by title, sets the named field, then presses OK.
    java.awt.Dialog dialog = AutoRestTest.waitForTitled(title);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JTextField.class).stream()
        .filter(f -> nameField.equals(f.getName())).findFirst().orElseThrow().setText(name));
    AutoRestTest.click(dialog, "OK");
    WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
    // The confirmation shares the title, so the form must be closed first.
    java.awt.Dialog confirm = AutoRestTest.waitForTitled(title);
    String[] script = new String[1];
    SwingUtilities.invokeAndWait(() -> script[0] = FilesMenuTest.all(confirm, JTextArea.class).get(0).getText());
    // Cancel, so the statement shown is never run.
    AutoRestTest.click(confirm, "Cancel");
    // CRLF normalized so callers can match fragments with \n.
    return script[0].replace("\r\n", "\n");
  }

  /**
   * Each object folder's New item opens its create dialog on the folder's schema (193's manifest:
   * the dialog's class with CREATE_NEW); a typed name gives the statement that creates the object.
   */
  @Test
  void eachFoldersNewItemOpensTheCreateDialogOfItsObject() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-new", p);
    // the dialogs list their objects from the emulator's scheduler views (of no rows); the chain to edit is the test's own
    String[] views = { "all_scheduler_chains (owner varchar(30), chain_name varchar(30), enabled varchar(5), comments varchar(200))" };
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-new").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      for (String v : views) {
        s.executeUpdate("create table " + v);
      }
      try {
        // The chain's enabled column reads TRUE, and the Edit statement below ends with ENABLE.
        s.executeUpdate("insert into all_scheduler_chains values ('" + user + "', 'LOAD', 'TRUE', 'Nightly load')");
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-new");
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, conn, "Scheduler");
        // Columns per kind: folder, menu item, dialog title, name field, expected fragment. Names
        // come out owner-qualified, SYS-qualified for job classes and window groups, or bare for
        // windows.
        String[][] kinds = {
            { "Schedules", "New Schedule...", "Create Schedule", "schedule_name", "DBMS_SCHEDULER.CREATE_SCHEDULE(\n            schedule_name => '\"" + user + "\".\"NIGHTLY\"'," },
            { "Chains", "New Chain...", "Chain", "name", "DBMS_SCHEDULER.CREATE_CHAIN(chain_name => '" + user + ".NIGHTLY', comments => '');" },
            { "Programs", "New Program...", "Create Program", "program_name", "DBMS_SCHEDULER.CREATE_PROGRAM(\n            program_name => '" + user + ".NIGHTLY',\n            program_type => 'PLSQL_BLOCK'," },
            { "Job Classes", "New Job Class...", "Create Job Class", "name", "DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => 'SYS.NIGHTLY'" },
            { "Windows", "New Window...", "Window", "window_name", "DBMS_SCHEDULER.CREATE_WINDOW(\n            window_name => '\"NIGHTLY\"'," },
            { "Window Groups", "New Window Group...", "Window Group", "group_name",
                "DBMS_SCHEDULER.CREATE_GROUP(group_name => '\"SYS\".\"NIGHTLY\"', group_type => 'WINDOW', member => NULL, comments => NULL);" } };
        for (String[] k : kinds) {
          NavigatorTreeNode folder = NavigatorTest.child(tree, scheduler, k[0]);
          // invokeLater because each New item opens its create dialog.
          SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, folder, k[1])::doClick);
          // The name typed is nightly; statementOf cancels, so no object is made.
          String script = statementOf(k[2], k[3], "nightly");
          assertTrue(script.contains(k[4]), k[0] + ": " + script);
        }
        // a job of no name: OK is refused with the dialog's message, the dialog shown again (its check was not called, and a
        // CREATE_JOB of no name was offered)
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, scheduler, "Jobs"), "New Job...")::doClick);
        java.awt.Dialog job = AutoRestTest.waitForTitled("Create Job");
        // OK with no name entered.
        AutoRestTest.click(job, "OK");
        // told closes the message box, after which the dialog is shown again.
        assertEquals("Enter the job's name.", told(job));
        // The dialog shown again is cancelled.
        AutoRestTest.click(AutoRestTest.waitForTitled("Create Job"), "Cancel");
        // the emulator's release (10) has no database destinations: the item is disabled as its action says, not left to do nothing
        assertFalse(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, scheduler, "Database Destinations"), "New Database Destination...").isEnabled());
        // An object's Edit... reads it (UPDATE): its name stays, a changed description is set.
        NavigatorTreeNode chain = NavigatorTest.child(tree, NavigatorTest.child(tree, scheduler, "Chains"), "LOAD");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, chain, "Edit...")::doClick);
        // Exact statement after trimming: the comments set to Nightly, then ENABLE, since the
        // chain's row was enabled.
        assertEquals("BEGIN\n    DBMS_SCHEDULER.SET_ATTRIBUTE(name => '" + user + ".LOAD', attribute => 'comments', value => 'Nightly');\n"
            + "    DBMS_SCHEDULER.ENABLE(name => '" + user + ".LOAD');\nEND;", statementOf("Chain", "comments", "Nightly").trim());
      } finally {
        for (String v : views) {
          // Worked: "all_scheduler_chains (owner ..." cut at its first space gives
          // all_scheduler_chains, the table made above.
          drop(s, v.substring(0, v.indexOf(' ')));
        }
        Connections.getInstance().removeConnection("emulator-sched-new");
      }
    }
  }

  /**
   * The other objects' dialogs over the emulator's DBMS_SCHEDULER: a job class made by New Job Class...,
   * listed, its description changed by Edit..., dropped by Drop...; a chain copied by Create Like...; a
   * program disabled by its Edit...'s Enabled box; a window, which the emulator does not keep: its
   * refusal told, the dialog shown again.
   */
  @Test
  void theObjectsDialogsRunTheirStatementsAndTheFoldersListTheObjects() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-objects", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-objects").createStatement()) {
      // First column of the first row, "none" when there is no row, or the error text.
      java.util.function.Function<String, String> row = q -> {
        try (java.sql.ResultSet rs = s.executeQuery(q)) {
          return rs.next() ? rs.getString(1) : "none";
        } catch (java.sql.SQLException e) {
          return e.getMessage();
        }
      };
      // A chain LOAD described as Loads, and an enabled program PURGE whose block has doubled
      // quotes.
      s.execute("begin dbms_scheduler.create_chain(chain_name => 'LOAD', comments => 'Loads'); "
          + "dbms_scheduler.create_program(program_name => 'PURGE', program_type => 'PLSQL_BLOCK', program_action => 'begin dbms_output.put_line(''purged''); end;', enabled => TRUE); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-objects");
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, conn, "Scheduler");
        NavigatorTreeNode classes = NavigatorTest.child(tree, scheduler, "Job Classes");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, classes, "New Job Class...")::doClick);
        // enter types the name; confirm presses OK on the form and then on its statement.
        enter("Create Job Class", "name", "night_class");
        confirm("Create Job Class");
        // One query tracks three steps: coalesce returns the class name NIGHT_CLASS while there is
        // no comment, the comment once set, and "none" after the drop.
        String comments = "select coalesce(comments, job_class_name) from all_scheduler_job_classes where job_class_name = 'NIGHT_CLASS'";
        WorksheetTest.waitUntil(() -> "NIGHT_CLASS".equals(row.apply(comments)), () -> row.apply(comments));
        // Reread so the new class appears as a row.
        reread(tree, classes);
        NavigatorTreeNode nightClass = NavigatorTest.child(tree, classes, "NIGHT_CLASS");
        assertNotNull(nightClass, NavigatorTest.labels(classes)::toString);
        // a description with a quote: doubled in the statement (it was written as typed, so the statement was refused)
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, nightClass, "Edit...")::doClick);
        // A description with an apostrophe.
        enter("Edit Job Class", "comments", "Night's runs");
        confirm("Edit Job Class");
        WorksheetTest.waitUntil(() -> "Night's runs".equals(row.apply(comments)), () -> row.apply(comments));
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, nightClass, "Drop...")::doClick);
        confirm("Drop Job Class");
        WorksheetTest.waitUntil(() -> "none".equals(row.apply(comments)), () -> row.apply(comments));

        NavigatorTreeNode load = NavigatorTest.child(tree, NavigatorTest.child(tree, scheduler, "Chains"), "LOAD");
        // Create Like on LOAD; the copy is named load_copy in the Chain dialog.
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, load, "Create Like...")::doClick);
        enter("Chain", "name", "load_copy");
        confirm("Chain");
        String copy = "select comments from all_scheduler_chains where chain_name = 'LOAD_COPY'";
        // The copy keeps the source chain's comments, Loads.
        WorksheetTest.waitUntil(() -> "Loads".equals(row.apply(copy)), () -> row.apply(copy));

        NavigatorTreeNode purge = NavigatorTest.child(tree, NavigatorTest.child(tree, scheduler, "Programs"), "PURGE");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, purge, "Edit...")::doClick);
        java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Program");
        // The enabled box is found by its component name and cleared.
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(edit, javax.swing.JCheckBox.class).stream()
            .filter(b -> "enabled".equals(b.getName())).findFirst().orElseThrow().setSelected(false));
        AutoRestTest.click(edit, "OK");
        WorksheetTest.waitUntil(() -> !edit.isShowing(), () -> "the dialog closed");
        java.awt.Dialog programStatement = AutoRestTest.waitForTitled("Edit Program");
        String programScript = FilesMenuTest.all(programStatement, JTextArea.class).get(0).getText();
        // The unchanged block is not part of the statement.
        assertFalse(programScript.contains("program_action"), programScript); // its block with quotes, unchanged, is not set again
        AutoRestTest.click(programStatement, "OK");
        String enabled = "select enabled from all_scheduler_programs where program_name = 'PURGE'";
        // The program is disabled after the confirmation.
        WorksheetTest.waitUntil(() -> "FALSE".equals(row.apply(enabled)), () -> row.apply(enabled));

        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, scheduler, "Windows"), "New Window...")::doClick);
        enter("Window", "window_name", "night");
        confirm("Window");
        // The refusal appears in a dialog titled Error.
        AutoRestTest.waitForTitled("Error");
        // told(null): no dialog is excluded, so any showing dialog with a message pane qualifies.
        String refusal = told(null);
        assertTrue(refusal.contains("PLS-00302: component 'CREATE_WINDOW' must be declared"), refusal);
        // The Window dialog is shown again after the refusal and cancelled.
        AutoRestTest.click(AutoRestTest.waitForTitled("Window"), "Cancel");
      } finally {
        // Cleanup drops the test's objects, and the copy and the class only if they still exist.
        s.execute("begin dbms_scheduler.drop_chain(chain_name => 'LOAD'); dbms_scheduler.drop_program(program_name => 'PURGE'); end;");
        if (!"none".equals(row.apply("select chain_name from all_scheduler_chains where chain_name = 'LOAD_COPY'"))) {
          s.execute("begin dbms_scheduler.drop_chain(chain_name => 'LOAD_COPY'); end;");
        }
        if (!"none".equals(row.apply("select job_class_name from all_scheduler_job_classes where job_class_name = 'NIGHT_CLASS'"))) {
          s.execute("begin dbms_scheduler.drop_job_class(job_class_name => 'NIGHT_CLASS'); end;");
        }
        Connections.getInstance().removeConnection("emulator-sched-objects");
      }
    }
  }

  /**
   * Edit... of a program whose name another user's program has too shows its own properties (the
   * properties tab read the program by its name alone, so the other owner's row, read last, filled the tab: Detached TRUE).
   */
  @Test
  void aProgramsEditShowsItsOwnPropertiesWhenAnotherOwnersProgramHasItsName() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-owner", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-owner").createStatement()) {
      // A second user, so a program of the same name can exist in another schema.
      s.execute("create user sched_other identified by pw");
      // TWIN in the user's schema and in SCHED_OTHER's; only the other's is set detached.
      s.execute("begin dbms_scheduler.create_program(program_name => 'TWIN', program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;'); "
          + "dbms_scheduler.create_program(program_name => 'SCHED_OTHER.TWIN', program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;'); "
          + "dbms_scheduler.set_attribute(name => 'SCHED_OTHER.TWIN', attribute => 'detached', value => TRUE); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-owner");
        NavigatorTreeNode twin = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Programs"), "TWIN");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, twin, "Edit...")::doClick);
        java.awt.Dialog edit = AutoRestTest.waitForTitled("Edit Program");
        Object[] detached = new Object[1];
        // The DETACHED box is found by component name and read on the event thread.
        SwingUtilities.invokeAndWait(() -> detached[0] = FilesMenuTest.all(edit, JComboBox.class).stream()
            .filter(c -> "DETACHED".equals(c.getName())).findFirst().orElseThrow().getSelectedItem());
        AutoRestTest.click(edit, "Cancel");
        // FALSE: the tab shows the user's own TWIN.
        assertEquals("FALSE", detached[0]);
      } finally {
        s.execute("begin dbms_scheduler.drop_program(program_name => 'TWIN'); dbms_scheduler.drop_program(program_name => 'SCHED_OTHER.TWIN'); end;");
        // cascade drops the user with what it owns.
        s.execute("drop user sched_other cascade");
        Connections.getInstance().removeConnection("emulator-sched-owner");
      }
    }
  }

  /** The field named name of the dialog titled title set to text. */
  private static void enter(String title, String name, String text) throws Exception {
    // Waits for the dialog, then sets the text field with that component name on the event thread.
    java.awt.Dialog dialog = AutoRestTest.waitForTitled(title);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JTextField.class).stream()
        .filter(f -> name.equals(f.getName())).findFirst().orElseThrow().setText(text));
  }

  /**
   * Each kind of scheduler object (a job, a program, a schedule, a credential, a window, the groups,
   * destinations, a file watcher, a job class) opens in its viewer (193's manifest, 177's viewers.xml):
   * the Details tab shows the object's row.
   */
  @Test
  void eachSchedulerObjectOpensInItsViewerWithItsDetails() throws Exception {
    Properties p = new Properties(); // a connection of its own: a folder reads its objects when first opened
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-view", p);
    // Columns per kind: folder, table, name column, value column, object name, value, and an
    // optional owner. Rows with a seventh entry are owned by SYS; the rest by the user.
    String[][] kinds = { { "Jobs", "all_scheduler_jobs", "job_name", "job_action", "PURGE_LOGS", "begin purge; end;" },
        { "Programs", "all_scheduler_programs", "program_name", "program_action", "PURGE_PROG", "PURGE_ORDERS" },
        { "Schedules", "all_scheduler_schedules", "schedule_name", "repeat_interval", "NIGHTLY", "FREQ=DAILY;BYHOUR=2" },
        { "Credentials", "all_scheduler_credentials", "credential_name", "username", "WEB_LOGIN", "scott" },
        { "Windows", "all_scheduler_windows", "window_name", "resource_plan", "NIGHT_WINDOW", "NIGHT_PLAN", "SYS" },
        { "Window Groups", "all_scheduler_groups", "group_name", "group_type", "OFF_HOURS", "WINDOW", "SYS" },
        { "Database Destinations", "all_scheduler_db_dests", "destination_name", "connect_info", "REPORTING", "reportdb" },
        { "External Destinations", "all_scheduler_external_dests", "destination_name", "hostname", "BATCH_HOST", "batch.example.com", "SYS" },
        { "Database Destination Groups", "all_scheduler_groups", "group_name", "group_type", "ALL_DBS", "DB_DEST" },
        { "External Destination Groups", "all_scheduler_groups", "group_name", "group_type", "ALL_HOSTS", "EXTERNAL_DEST" },
        { "File Watchers", "all_scheduler_file_watchers", "file_watcher_name", "directory_path", "INBOX", "/data/in" },
        { "Job Classes", "all_scheduler_job_classes", "job_class_name", "resource_consumer_group", "BATCH_CLASS", "BATCH_GROUP", "SYS" } };
    // LinkedHashSet: all_scheduler_groups, used by three kinds, is created once, because add
    // returns false on a repeat; tables are dropped once each, in order of creation.
    java.util.Set<String> tables = new java.util.LinkedHashSet<>();
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-view").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      for (String[] k : kinds) { // the SYS's objects (windows, classes, ...) are listed and read by name alone
        if (tables.add(k[1])) {
          // Three columns: owner, the kind's name column, the kind's value column.
          s.executeUpdate("create table " + k[1] + " (owner varchar(30), " + k[2] + " varchar(30), " + k[3] + " varchar(200))");
        }
        // Worked: the Window Groups row inserts ('SYS', 'OFF_HOURS', 'WINDOW').
        s.executeUpdate("insert into " + k[1] + " values ('" + (k.length > 6 ? k[6] : user) + "', '" + k[4] + "', '" + k[5] + "')");
      }
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-view");
        for (String[] k : kinds) {
          NavigatorTreeNode folder = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), k[0]);
          NavigatorTreeNode object = NavigatorTest.child(tree, folder, k[4]);
          assertNotNull(object, k[0] + " listed: " + NavigatorTest.labels(folder));
          // Double click on the object's row opens its viewer.
          SwingUtilities.invokeAndWait(() -> {
            JTree t = tree.getTree();
            TreePath path = new TreePath(object.getPath());
            t.setSelectionPath(path);
            Rectangle r = t.getPathBounds(path);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
          });
          Editor viewer = EditorManager.getEditorManager().getCurrentEditor();
          assertNotNull(viewer, k[0] + " viewer open");
          // A tabbed viewer's first editor holds the details; a viewer with one tab is that editor
          // itself.
          Editor details = viewer instanceof TabbedEditor ? ((TabbedEditor) viewer).getEditors().get(0) : viewer; // a one-tab viewer: its editor alone
          java.util.function.Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all(
              (java.awt.Container) details.getGUI(), ResultSetTable.class);
          // One row and more than two columns, since the grid's columns can follow its rows.
          WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1
              && grids.get().get(0).getColumnCount() > 2, () -> k[0] + ": the object's row"); // the grid's columns may follow its rows
          // The value inserted for the kind, read from the grid's third column.
          assertEquals(k[5], String.valueOf(grids.get().get(0).getValueAt(0, 2)));
          if (k[0].equals("Jobs")) { // the Graphical View tab under its tool bar: its zoom box zooms the graph
            // The Graphical View tab is selected on the event thread before its tool bar is
            // searched.
            SwingUtilities.invokeAndWait(() -> ((TabbedEditor) viewer).selectTab("Graphical View"));
            JComboBox<?> zoom = FilesMenuTest.all((java.awt.Container) viewer.getGUI(), JComboBox.class).stream()
                .filter(c -> "ZoomCombo".equals(c.getName())).findFirst().orElseThrow();
            // The pan button beside the zoom box reports Pan as its tool tip.
            assertEquals("Pan", ((javax.swing.AbstractButton) java.util.Arrays.stream(zoom.getParent().getComponents())
                .filter(c -> "PointerPanMode".equals(c.getName())).findFirst().orElseThrow()).getToolTipText()); // its icon's name
            SwingUtilities.invokeAndWait(() -> zoom.setSelectedItem("200%"));
            // 200% gives a view scale of 2.0.
            assertEquals(2.0, FilesMenuTest.all((java.awt.Container) viewer.getGUI(), com.mxgraph.swing.mxGraphComponent.class)
                .get(0).getGraph().getView().getScale());
          }
          // Each viewer closes before the next kind opens, so the current editor is always the new
          // one.
          SwingUtilities.invokeAndWait(viewer::close);
        }
      } finally {
        for (String table : tables) {
          // drop retries, since the navigator may still hold result sets on these tables.
          drop(s, table);
        }
        Connections.getInstance().removeConnection("emulator-sched-view");
      }
    }
  }
  /**
   * A job's Graphical View shows the graph of its definition (193's editors/graphical/xml/job.xml):
   * the job, its program and its schedule as nodes, an edge from the job to each; Refresh reads it again.
   * A chain job's shows its chain.
   */
  @Test
  void aJobsGraphicalViewShowsItsProgramAndSchedule() throws Exception {
    Properties p = new Properties(); // a connection of its own: its Jobs folder is read when first opened
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-graph", p);
    // the graph's queries find the connection by name through the IDE's resolver, as under the host
    // (a command line test of this JVM may have installed its own first)
    java.lang.reflect.Field resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns");
    resolver.setAccessible(true);
    // Kept so the finally block can put it back.
    Object before = resolver.get(null);
    // The resolver class nested in Connections, built over the Connections instance.
    java.lang.reflect.Constructor<?> ide = Class.forName(Connections.class.getName() + "$Resolver").getDeclaredConstructor(Connections.class);
    ide.setAccessible(true);
    resolver.set(null, ide.newInstance(Connections.getInstance()));
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-graph").createStatement()) {
      s.execute("begin dbms_scheduler.create_program(program_name => 'GRAPH_PROG', program_type => 'PLSQL_BLOCK', "
          + "program_action => 'begin null; end;', enabled => TRUE); end;");
      s.execute("begin dbms_scheduler.create_schedule(schedule_name => 'GRAPH_SCHED', repeat_interval => 'FREQ=DAILY'); end;");
      // The job starts disabled, so its first popup action reads Enable and the change can be
      // seen.
      s.execute("begin dbms_scheduler.create_job(job_name => 'GRAPH_JOB', program_name => 'GRAPH_PROG', "
          + "schedule_name => 'GRAPH_SCHED', enabled => FALSE); end;");
      // A chain job whose action names the chain with its owner, quoted.
      s.execute("begin dbms_scheduler.create_chain(chain_name => 'GRAPH_CHAIN'); dbms_scheduler.create_job(job_name => 'GRAPH_CHAIN_JOB', "
          + "job_type => 'CHAIN', job_action => '\"" + s.getConnection().getMetaData().getUserName() + "\".\"GRAPH_CHAIN\"', enabled => FALSE); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-graph");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        NavigatorTreeNode job = NavigatorTest.child(tree, jobs, "GRAPH_JOB");
        assertNotNull(job, "jobs listed: " + NavigatorTest.labels(jobs));
        // The job's viewer, opened by double click, on its Graphical View tab.
        TabbedEditor viewer = graphicalView(tree, job);
        mxGraph graph = FilesMenuTest.all((java.awt.Container) viewer.getGUI(), com.mxgraph.swing.mxGraphComponent.class).get(0).getGraph();
        java.util.function.Supplier<List<String>> edges = () -> edges(graph);
        // Polled until both edges exist.
        WorksheetTest.waitUntil(() -> edges.get().size() == 2, () -> "the job's edges: " + edges.get());
        // The job has an edge to its program and to its schedule.
        assertEquals(List.of("GRAPH_JOB>GRAPH_PROG", "GRAPH_JOB>GRAPH_SCHED"), edges.get());
        // Three vertices: job, program and schedule.
        assertEquals(3, graph.getChildVertices(graph.getDefaultParent()).length);
        // Each button is clicked on the event thread; the edges are the same afterwards.
        for (String name : List.of("Refresh", "Layout", "Edit")) { // the tool bar's buttons: the graph read again, laid out apart, editable
          javax.swing.AbstractButton button = FilesMenuTest.all((java.awt.Container) viewer.getGUI(), javax.swing.AbstractButton.class)
              .stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
          SwingUtilities.invokeAndWait(button::doClick);
          assertEquals(List.of("GRAPH_JOB>GRAPH_PROG", "GRAPH_JOB>GRAPH_SCHED"), edges.get(), name);
        }
        // After Layout the three vertices have three distinct positions, so none sits on another.
        assertEquals(3, java.util.Arrays.stream(graph.getChildVertices(graph.getDefaultParent()))
            .map(v -> graph.getCellGeometry(v).getPoint()).distinct().count());
        // editable, the job's popup item reads the job's state and names the other one: Enable runs ENABLE on the job
        GraphicalEditor editor = (GraphicalEditor) viewer.getEditors().stream().filter(e -> e instanceof GraphicalEditor).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
          Object jobCell = java.util.Arrays.stream(graph.getChildVertices(graph.getDefaultParent()))
              .filter(v -> "GRAPH_JOB".equals(graph.getLabel(v))).findFirst().orElseThrow();
          graph.setSelectionCell(jobCell);
          // The first popup action for the job cell.
          javax.swing.Action item = editor.getGraphicalEditorController_2().getPopupActions(jobCell).get(0);
          assertEquals("Enable", item.getValue(javax.swing.Action.NAME));
          // Performed on the event thread with the editor's GUI as event source.
          item.actionPerformed(new java.awt.event.ActionEvent(editor.getGUI(), 0, null));
        });
        // ENABLED reads TRUE once ENABLE has run.
        WorksheetTest.waitUntil(() -> jobEnabled(s).equals("TRUE"), () -> "the job enabled: " + jobEnabled(s));
        // the tool bar's Actions on the selected job: its items of the navigator (193's manifest); Drop... opens on the job
        SwingUtilities.invokeAndWait(() -> graph.setSelectionCell(java.util.Arrays.stream(graph.getChildVertices(graph.getDefaultParent()))
            .filter(v -> "GRAPH_JOB".equals(graph.getLabel(v))).findFirst().orElseThrow()));
        // The Action button shows a popup of the job's items.
        SwingUtilities.invokeAndWait(FilesMenuTest.all((java.awt.Container) viewer.getGUI(), javax.swing.AbstractButton.class)
            .stream().filter(c -> "Action".equals(c.getName())).findFirst().orElseThrow()::doClick);
        List<JMenuItem> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
          // Showing popup menus are searched in every window.
          for (java.awt.Window w : java.awt.Window.getWindows()) {
            FilesMenuTest.all(w, javax.swing.JPopupMenu.class).stream().filter(m -> m.isShowing())
                .forEach(m -> FilesMenuTest.all(m, JMenuItem.class).forEach(items::add));
          }
        });
        // The five items in order; index 4 is Drop....
        assertEquals(List.of("Edit...", "Create Like...", "Run Job...", "Stop Job...", "Drop..."), items.stream().map(JMenuItem::getText).toList());
        // invokeLater because Drop... opens its dialog.
        SwingUtilities.invokeLater(items.get(4)::doClick);
        java.awt.Dialog drop = AutoRestTest.waitForTitled("Drop Job");
        try {
          List<String> texts = new ArrayList<>();
          SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(drop, JTextField.class).forEach(f -> texts.add(f.getText())));
          // endsWith, because the owner part comes first.
          assertTrue(texts.stream().anyMatch(t -> t.endsWith(".\"GRAPH_JOB\"")), texts::toString);
        } finally {
          // Disposed without OK, so the job is not dropped.
          SwingUtilities.invokeAndWait(drop::dispose);
        }
        SwingUtilities.invokeAndWait(viewer::close);
        // a chain job, as the job dialogs make it (JOB_TYPE 'CHAIN', the chain its action): an edge to its chain
        TabbedEditor chainJob = graphicalView(tree, NavigatorTest.child(tree, jobs, "GRAPH_CHAIN_JOB"));
        mxGraph chainGraph = FilesMenuTest.all((java.awt.Container) chainJob.getGUI(), com.mxgraph.swing.mxGraphComponent.class).get(0).getGraph();
        // The chain job's only edge goes to its chain.
        WorksheetTest.waitUntil(() -> edges(chainGraph).equals(List.of("GRAPH_CHAIN_JOB>GRAPH_CHAIN")), () -> "the chain job's edges: " + edges(chainGraph));
        SwingUtilities.invokeAndWait(chainJob::close);
        // the Scheduler folder's Graphical View (no item offered it): the schema's jobs, programs, schedules and chains, each job's edges
        NavigatorTreeNode folder = NavigatorTest.child(tree, conn, "Scheduler");
        // invokeAndWait here: the item opens an editor, not a dialog.
        SwingUtilities.invokeAndWait(AutoRestTest.menuItem(nav, folder, "Graphical View")::doClick);
        Editor schema = EditorManager.getEditorManager().getCurrentEditor();
        assertTrue(schema instanceof GraphicalEditor, String.valueOf(schema));
        // its node is its temporary file under the scheduler's protocol (its tab reads the file's name, not ViewerNode@...: the URL was none, no handler)
        java.net.URL nodeUrl = schema.getContext().getNode().getURL();
        assertEquals("sqldev.scheduler", nodeUrl == null ? null : nodeUrl.getProtocol());
        // The URL file system reports Long.MAX_VALUE as the node's last modification.
        assertEquals(Long.MAX_VALUE, oracle.ide.net.URLFileSystem.lastModified(nodeUrl));
        mxGraph schemaGraph = ((com.mxgraph.swing.mxGraphComponent) schema.getGUI()).getGraph();
        // containsAll, since the schema graph may hold other objects too.
        List<String> all = List.of("GRAPH_CHAIN_JOB>GRAPH_CHAIN", "GRAPH_JOB>GRAPH_PROG", "GRAPH_JOB>GRAPH_SCHED");
        WorksheetTest.waitUntil(() -> edges(schemaGraph).containsAll(all), () -> "the schema's edges: " + edges(schemaGraph));
        assertTrue(java.util.Arrays.stream(schemaGraph.getChildVertices(schemaGraph.getDefaultParent())).map(schemaGraph::getLabel).toList()
            .containsAll(List.of("GRAPH_JOB", "GRAPH_PROG", "GRAPH_SCHED", "GRAPH_CHAIN", "GRAPH_CHAIN_JOB")));
        // Closed through the editor manager on the event thread.
        SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(schema));
      } finally {
        s.execute("begin dbms_scheduler.drop_job(job_name => 'GRAPH_JOB'); dbms_scheduler.drop_program(program_name => 'GRAPH_PROG'); "
            + "dbms_scheduler.drop_schedule(schedule_name => 'GRAPH_SCHED'); dbms_scheduler.drop_job(job_name => 'GRAPH_CHAIN_JOB'); "
            + "dbms_scheduler.drop_chain(chain_name => 'GRAPH_CHAIN'); end;");
        Connections.getInstance().removeConnection("emulator-sched-graph");
        // The saved resolver is restored after the scheduler objects are dropped.
        resolver.set(null, before);
      }
    }
  }
  /** The job's viewer opened by a double click on its node, on its Graphical View tab. */
  private static TabbedEditor graphicalView(NavigatorTree tree, NavigatorTreeNode job) throws Exception {
    // Selects the row, then dispatches a click with count 2 at 2 pixels inside its bounds.
    SwingUtilities.invokeAndWait(() -> {
      JTree t = tree.getTree();
      TreePath path = new TreePath(job.getPath());
      t.setSelectionPath(path);
      Rectangle r = t.getPathBounds(path);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    // Cast to TabbedEditor: a job's viewer has the Graphical View tab.
    TabbedEditor viewer = (TabbedEditor) EditorManager.getEditorManager().getCurrentEditor();
    SwingUtilities.invokeAndWait(() -> viewer.selectTab("Graphical View"));
    return viewer;
  }

  /** The graph's edges as source>target labels, sorted. */
  private static List<String> edges(mxGraph graph) {
    List<String> out = new ArrayList<>();
    for (Object e : graph.getChildEdges(graph.getDefaultParent())) {
      // Labels through getLabel, source then target, joined by ">".
      out.add(graph.getLabel(graph.getModel().getTerminal(e, true)) + ">" + graph.getLabel(graph.getModel().getTerminal(e, false)));
    }
    // Sorted so the edge order does not matter.
    Collections.sort(out);
    return out;
  }

  /**
   * New Program... on a stored procedure: the schema's procedures are listed (the emulator's
   * ALL_PROCEDURES over JavaDB's routines and the PL/SQL units), and the picked one's arguments fill the table (ALL_ARGUMENTS).
   */
  @Test
  void aPickedProceduresArgumentsFillTheProgramDialog() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-proc", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-proc").createStatement()) {
      // An empty programs table, so the cleanup query finds only the program the dialog makes.
      s.executeUpdate("create table all_scheduler_programs (owner varchar(30), program_name varchar(30))");
      // A routine with an IN integer and an INOUT varchar, its two parameters the rows expected in
      // the argument table.
      s.executeUpdate("create procedure archive_orders(in days integer, inout label varchar(20)) language java parameter style java"
          + " external name 'java.lang.System.gc'");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-proc");
        NavigatorTreeNode programs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Programs");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, programs, "New Program...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Program");
        try {
          // The type box is the combo that has a Stored Procedure item.
          SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> java.util.stream.IntStream.range(0, c.getItemCount()).anyMatch(i -> "Stored Procedure".equals(c.getItemAt(i))))
              .findFirst().orElseThrow().setSelectedItem("Stored Procedure"));
          java.util.function.Supplier<JComboBox> names = () -> FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> "local_stored_procedure_name".equals(c.getName())).findFirst().orElseThrow();
          // Polled until the procedure appears in the list.
          WorksheetTest.waitUntil(() -> ((javax.swing.DefaultComboBoxModel) names.get().getModel()).getIndexOf("ARCHIVE_ORDERS") >= 0,
              () -> "the procedure listed");
          SwingUtilities.invokeAndWait(() -> names.get().setSelectedItem("ARCHIVE_ORDERS")); // the schema's first is picked at first
          // The argument table is the showing table with three columns.
          javax.swing.JTable args = FilesMenuTest.all(dialog, javax.swing.JTable.class).stream()
              .filter(t -> t.isShowing() && t.getColumnCount() == 3).findFirst().orElseThrow();
          WorksheetTest.waitUntil(() -> args.getRowCount() == 2, () -> "the procedure's two arguments");
          // Names and types of both rows, joined by spaces.
          assertEquals("DAYS INTEGER LABEL VARCHAR", args.getValueAt(0, 0) + " " + args.getValueAt(0, 1) + " "
              + args.getValueAt(1, 0) + " " + args.getValueAt(1, 1));
          // a default value with a quote makes the program (it was written as typed, and refused)
          SwingUtilities.invokeAndWait(() -> args.setValueAt("Scott's", 1, 2));
          AutoRestTest.click(dialog, "OK");
          WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
          // OK on the confirmation runs the statement.
          AutoRestTest.click(AutoRestTest.waitForTitled("Create Program"), "OK");
          java.util.function.Supplier<String> label = () -> {
            try (java.sql.ResultSet rs = s.executeQuery("select default_value from user_scheduler_program_args where argument_position = 2")) {
              return rs.next() ? rs.getString(1) : "none";
            } catch (java.sql.SQLException e) {
              return e.getMessage();
            }
          };
          // The apostrophe is stored as typed.
          WorksheetTest.waitUntil(() -> "Scott's".equals(label.get()), label);
        } finally {
          SwingUtilities.invokeAndWait(dialog::dispose);
        }
      } finally {
        // Drops the first program found, the one made by the dialog; none if it was never made.
        try (java.sql.ResultSet rs = s.executeQuery("select program_name from user_scheduler_programs")) {
          if (rs.next()) {
            s.execute("begin dbms_scheduler.drop_program(program_name => '" + rs.getString(1) + "'); end;");
          }
        }
        // The routine is dropped before the programs table.
        s.executeUpdate("drop procedure archive_orders");
        drop(s, "all_scheduler_programs");
        Connections.getInstance().removeConnection("emulator-sched-proc");
      }
    }
  }
  /**
   * A package's overloaded procedure is listed once in the program dialog (it was listed once per
   * overload), and picking it shows one overload's arguments (the first's), not both overloads' merged.
   */
  @Test
  void aPackagesOverloadedProcedureIsListedOnceWithItsFirstOverloadsArguments() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-ovl", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-ovl").createStatement()) {
      s.executeUpdate("create table all_scheduler_programs (owner varchar(30), program_name varchar(30))");
      // Two overloads of run: one with days, one with label and tries.
      s.execute("create or replace package sched_ovl is procedure run(days number); procedure run(label varchar2, tries number); end;");
      s.execute("create or replace package body sched_ovl is procedure run(days number) is begin null; end;"
          + " procedure run(label varchar2, tries number) is begin null; end; end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-ovl");
        NavigatorTreeNode programs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Programs");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, programs, "New Program...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Program");
        try {
          SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> java.util.stream.IntStream.range(0, c.getItemCount()).anyMatch(i -> "Stored Procedure".equals(c.getItemAt(i))))
              .findFirst().orElseThrow().setSelectedItem("Stored Procedure"));
          JComboBox names = FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> "local_stored_procedure_name".equals(c.getName())).findFirst().orElseThrow();
          WorksheetTest.waitUntil(() -> ((javax.swing.DefaultComboBoxModel) names.getModel()).getIndexOf("SCHED_OVL.RUN") >= 0,
              () -> "the procedure listed");
          // The procedure appears exactly once in the list.
          assertEquals(1, java.util.stream.IntStream.range(0, names.getItemCount())
              .filter(i -> "SCHED_OVL.RUN".equals(names.getItemAt(i))).count());
          SwingUtilities.invokeAndWait(() -> names.setSelectedItem("SCHED_OVL.RUN"));
          javax.swing.JTable args = FilesMenuTest.all(dialog, javax.swing.JTable.class).stream()
              .filter(t -> t.isShowing() && t.getColumnCount() == 3).findFirst().orElseThrow();
          // The first row names DAYS, the first overload's argument.
          WorksheetTest.waitUntil(() -> args.getRowCount() > 0 && "DAYS".equals(args.getValueAt(0, 0)), () -> "the overload's argument");
          // A pause before counting, so rows added later would be counted; merged overloads would
          // give three rows: DAYS, LABEL, TRIES.
          Thread.sleep(500);
          assertEquals(1, args.getRowCount());
        } finally {
          SwingUtilities.invokeAndWait(dialog::dispose);
        }
      } finally {
        s.execute("drop package sched_ovl");
        drop(s, "all_scheduler_programs");
        Connections.getInstance().removeConnection("emulator-sched-ovl");
      }
    }
  }
  /**
   * New Job... on a stored procedure: its card lists the schema's procedures (the emulator's
   * ALL_OBJECTS over JavaDB's routines), and the picked one's arguments fill the Job Arguments tab; so do a
   * named program's picked from its list.
   */
  @Test
  void aPickedProcedureOfTheJobDialogFillsTheJobsArguments() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-jobproc", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-jobproc").createStatement()) {
      s.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
      // Two IN parameters, days and label, the two rows of the argument table.
      s.executeUpdate("create procedure purge_orders(in days integer, in label varchar(20)) language java parameter style java"
          + " external name 'java.lang.System.gc'");
      // NAP with one argument MS whose default is 10.
      s.execute("begin dbms_scheduler.create_program(program_name => 'NAP', program_type => 'STORED_PROCEDURE', program_action => 'NAP', "
          + "number_of_arguments => 1); dbms_scheduler.define_program_argument(program_name => 'NAP', argument_position => 1, "
          + "argument_name => 'MS', argument_type => 'NUMBER', default_value => '10'); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
        NavigatorTree tree = nav.getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-jobproc");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, jobs, "New Job...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Job");
        try {
          // Finds the combo that contains the item, or null; used to pick type boxes and to show
          // which box holds PURGE_ORDERS.
          java.util.function.Function<String, JComboBox> box = item -> FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> java.util.stream.IntStream.range(0, c.getItemCount()).anyMatch(i -> item.equals(String.valueOf(c.getItemAt(i)))))
              .findFirst().orElse(null);
          SwingUtilities.invokeAndWait(() -> box.apply("Stored Procedure").setSelectedItem("Stored Procedure"));
          JComboBox procedures = FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> "WHAT_JOB_TYPE_PANEL_STORED_PROCEDURE".equals(c.getName())).findFirst().orElseThrow();
          // Opening the popup makes the list read.
          SwingUtilities.invokeAndWait(() -> procedures.setPopupVisible(true)); // the list is read when first opened
          // Waits until the procedure box is the combo that contains PURGE_ORDERS.
          WorksheetTest.waitUntil(() -> box.apply("PURGE_ORDERS") == procedures, () -> "the procedure listed");
          SwingUtilities.invokeAndWait(() -> {
            procedures.setSelectedItem("PURGE_ORDERS");
            procedures.setPopupVisible(false);
          });
          // The procedure's table: two rows, DAYS first.
          java.util.function.Supplier<javax.swing.JTable> args = () -> FilesMenuTest.all(dialog, javax.swing.JTable.class).stream()
              .filter(t -> t.getRowCount() == 2 && "DAYS".equals(t.getValueAt(0, 0))).findFirst().orElse(null);
          WorksheetTest.waitUntil(() -> args.get() != null, () -> "the procedure's two arguments");
          assertEquals("LABEL VARCHAR", args.get().getValueAt(1, 0) + " " + args.get().getValueAt(1, 1));
          // a named program picked from its list (read when first opened, none chosen before): its arguments, with their defaults
          SwingUtilities.invokeAndWait(() -> box.apply("Named Program").setSelectedItem("Named Program"));
          JComboBox programs = FilesMenuTest.all(dialog, JComboBox.class).stream()
              .filter(c -> "WHAT_JOB_TYPE_PANEL_NAMED_PROGRAM".equals(c.getName())).findFirst().orElseThrow();
          SwingUtilities.invokeAndWait(() -> programs.setPopupVisible(true));
          // One program in the schema: NAP.
          WorksheetTest.waitUntil(() -> programs.getItemCount() == 1, () -> "the program listed");
          SwingUtilities.invokeAndWait(() -> {
            programs.setSelectedIndex(0);
            programs.setPopupVisible(false);
          });
          // The program's table: one row, MS.
          java.util.function.Supplier<javax.swing.JTable> programArgs = () -> FilesMenuTest.all(dialog, javax.swing.JTable.class).stream()
              .filter(t -> t.getRowCount() == 1 && "MS".equals(t.getValueAt(0, 0))).findFirst().orElse(null);
          WorksheetTest.waitUntil(() -> programArgs.get() != null, () -> "the program's argument");
          // The default value 10 in the third column.
          assertEquals("10", programArgs.get().getValueAt(0, 2));
          // back on the procedure, its values typed (one with a quote, doubled in the statement: it was not) make the job
          SwingUtilities.invokeAndWait(() -> {
            // Back to Stored Procedure, values 7 and Scott's typed, and the job named purge_job.
            box.apply("Stored Procedure").setSelectedItem("Stored Procedure");
            args.get().setValueAt("7", 0, 2);
            args.get().setValueAt("Scott's", 1, 2);
            FilesMenuTest.all(dialog, JTextField.class).stream().filter(f -> "JOB_NAME".equals(f.getName())).findFirst().orElseThrow().setText("purge_job");
          });
          AutoRestTest.click(dialog, "OK");
          WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
          java.awt.Dialog confirm = AutoRestTest.waitForTitled("Create Job");
          String script = FilesMenuTest.all(confirm, JTextArea.class).get(0).getText();
          // The apostrophe doubled inside the literal.
          assertTrue(script.contains("argument_position => 2, argument_value => 'Scott''s');"), script);
          AutoRestTest.click(confirm, "OK");
          java.util.function.Supplier<String> values = () -> {
            // Ordered by position and joined with ";", so the expected string is 7;Scott's;.
            try (java.sql.ResultSet rs = s.executeQuery("select value from user_scheduler_job_args where job_name = 'PURGE_JOB' order by argument_position")) {
              String v = "";
              while (rs.next()) {
                v += rs.getString(1) + ";";
              }
              return v;
            } catch (java.sql.SQLException e) {
              return e.getMessage();
            }
          };
          WorksheetTest.waitUntil(() -> "7;Scott's;".equals(values.get()), values::get);
        } finally {
          SwingUtilities.invokeAndWait(dialog::dispose);
        }
      } finally {
        // The job is dropped only if any job exists.
        if (jobCount(s) > 0) {
          s.execute("begin dbms_scheduler.drop_job(job_name => 'PURGE_JOB'); end;");
        }
        s.executeUpdate("drop procedure purge_orders");
        s.execute("begin dbms_scheduler.drop_program(program_name => 'NAP'); end;");
        drop(s, "all_scheduler_jobs");
        Connections.getInstance().removeConnection("emulator-sched-jobproc");
      }
    }
  }

  /** Another job's row dragged from the navigator onto a job's Graphical View adds its node to the graph (nothing was added: the row gave no object type). */
  @Test
  void aJobDraggedOntoAGraphicalViewIsAddedToTheGraph() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched-dnd", p);
    // The resolver swap as in the graph test, restored in finally.
    java.lang.reflect.Field resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns"); // the IDE's, as in the graph's test
    resolver.setAccessible(true);
    Object before = resolver.get(null);
    java.lang.reflect.Constructor<?> ide = Class.forName(Connections.class.getName() + "$Resolver").getDeclaredConstructor(Connections.class);
    ide.setAccessible(true);
    resolver.set(null, ide.newInstance(Connections.getInstance()));
    try (Statement s = Connections.getInstance().getConnection("emulator-sched-dnd").createStatement()) {
      // DND_JOB runs program DND_PROG; DND_OTHER runs a block.
      s.execute("begin dbms_scheduler.create_program(program_name => 'DND_PROG', program_type => 'PLSQL_BLOCK', "
          + "program_action => 'begin null; end;', enabled => TRUE); dbms_scheduler.create_job(job_name => 'DND_JOB', "
          + "program_name => 'DND_PROG', enabled => FALSE); dbms_scheduler.create_job(job_name => 'DND_OTHER', "
          + "job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;', enabled => FALSE); end;");
      try {
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
        NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-sched-dnd");
        NavigatorTreeNode jobs = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "Scheduler"), "Jobs");
        NavigatorTreeNode other = NavigatorTest.child(tree, jobs, "DND_OTHER");
        TabbedEditor viewer = graphicalView(tree, NavigatorTest.child(tree, jobs, "DND_JOB"));
        com.mxgraph.swing.mxGraphComponent graph = FilesMenuTest.all((java.awt.Container) viewer.getGUI(), com.mxgraph.swing.mxGraphComponent.class).get(0);
        java.util.function.Supplier<List<Object>> labels = () -> java.util.Arrays.stream(graph.getGraph().getChildVertices(graph.getGraph().getDefaultParent()))
            .map(graph.getGraph()::getLabel).map(Object.class::cast).toList();
        // Two vertices: the job and its program.
        WorksheetTest.waitUntil(() -> labels.get().size() == 2, () -> "the job's graph: " + labels.get());
        // as a user waits for a running task's block of the window to go
        WorksheetTest.waitUntil(() -> !oracle.dbtools.raptor.controls.GlassPaneUIBlocker.getIdeUIBlocker().isVisible(), () -> "the window blocked");
        java.awt.Point[] to = new java.awt.Point[1];
        SwingUtilities.invokeAndWait(() -> {
          // The row is found again by label; the last match is kept.
          NavigatorTreeNode now = other; // found again: a reload of the folder makes its rows anew; pressed, it is selected
          for (int i = 0; i < jobs.getChildCount(); i++) {
            now = "DND_OTHER".equals(((NavigatorTreeNode) jobs.getChildAt(i)).getElement().getShortLabel()) ? (NavigatorTreeNode) jobs.getChildAt(i) : now;
          }
          TreePath path = new TreePath(now.getPath());
          tree.getTree().scrollPathToVisible(path);
          tree.getTree().setSelectionPath(path);
          // A drop point 40 pixels in from the graph component's bottom-right corner, in screen
          // coordinates.
          to[0] = new java.awt.Point(graph.getLocationOnScreen().x + graph.getWidth() - 40, graph.getLocationOnScreen().y + graph.getHeight() - 40);
        });
        SpatialMapViewTest.dragAndDrop(tree.getTree(), to[0]);
        // The dropped job's label is among the graph's vertices.
        WorksheetTest.waitUntil(() -> labels.get().contains("DND_OTHER"), () -> "the dropped job in the graph: " + labels.get());
        SwingUtilities.invokeAndWait(viewer::close);
      } finally {
        s.execute("begin dbms_scheduler.drop_job(job_name => 'DND_JOB'); dbms_scheduler.drop_job(job_name => 'DND_OTHER'); "
            + "dbms_scheduler.drop_program(program_name => 'DND_PROG'); end;");
        Connections.getInstance().removeConnection("emulator-sched-dnd");
        // The saved resolver is put back last.
        resolver.set(null, before);
      }
    }
  }
}
