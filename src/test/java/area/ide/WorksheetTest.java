package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisor;
import oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.sqlcodeadvisor.CodeAdvisorLogPage;
import oracle.dbtools.worksheet.sqlhistory.SqlEditorHistory;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.jdeveloper.compiler.CompilerPage;
import oracle.jdeveloper.compiler.IdeLog;

/** The SQL worksheet (Tools/SQL Worksheet) in the IDE host; needs a display (skipped when there is none). */
class WorksheetTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("driver", "oracle.jdbc.OracleDriver");
    Connections.getInstance().addConnection("emulator-ws", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table ws_fruit (id int, name varchar(20))");
      s.execute("insert into ws_fruit values (1, 'apple')");
      s.execute("insert into ws_fruit values (2, 'pear')");
      s.execute("create table \"Ws Lot\" (id int)");
    }
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-ws");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
  }

  @AfterEach
  void closeTheDialogsLeftOpen() throws Exception {
    AutoRestTest.disposeDialogs();
  }

  static void waitUntil(Supplier<Boolean> done, Supplier<String> what) throws Exception {
    for (long end = System.currentTimeMillis() + 20_000; !done.get() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> { });
    }
    // a failure names the windows showing and the focused one: one left over by an earlier test takes the focus and the mouse
    java.awt.KeyboardFocusManager focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
    java.util.function.Function<Object, String> name = o -> o == null ? null : o.getClass().getSimpleName();
    assertTrue(done.get(), () -> what.get() + " (showing: " + java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
        .map(w -> name.apply(w) + (w instanceof java.awt.Dialog ? " " + ((java.awt.Dialog) w).getTitle() : "")).toList()
        + "; focused: " + name.apply(focus.getFocusedWindow()) + ", " + name.apply(focus.getFocusOwner()) + ")");
  }

  static void run(Worksheet w, String command, String sql) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText(sql);
      w.getFocusedEditorPane().setCaretPosition(0);
      IdeAction.find(Ide.findCmdID(command)).performAction(new Context(w));
    });
  }

  /** Tools/SQL Worksheet on the emulator connection (the open one, if a test opened it). */
  static Worksheet open() throws Exception {
    if (!onEmulator()) {
      // from the Connections window: from another test's worksheet, the command opens one on that worksheet's connection
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.New")).performAction());
      JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-ws");
        ConnectionDialogTest.button(select, "OK").doClick();
      });
    }
    Worksheet[] ws = new Worksheet[1];
    waitUntil(() -> (ws[0] = onEmulator() ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null) != null,
        () -> "a worksheet opens");
    return ws[0];
  }

  static boolean onEmulator() {
    return EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && "emulator-ws".equals(((Worksheet) EditorManager.getEditorManager().getCurrentEditor()).getConnectionName());
  }

  /** A Script Output line naming the line of a failed statement (ClickableScriptErrorPlugin's, drawn as a link once shown):
   *  a click on it puts the worksheet's caret on that statement. */
  @Test
  void aClickOnAScriptErrorLineGoesToTheStatement() throws Exception {
    Worksheet w = open();
    String script = "select 1 from ws_fruit;\n".repeat(4) + "select * from ws_nosuch_click;\n";
    run(w, "Worksheet.RunScript", script);
    Supplier<List<RunScriptPanel>> panels = () -> FilesMenuTest.all((Container) w.getGUI(), RunScriptPanel.class);
    waitUntil(() -> panels.get().stream().anyMatch(p -> p.getTextPane().getText().contains("WS_NOSUCH_CLICK")), () -> "the error in the output");
    int[] caret = new int[1];
    Runnable click = () -> {
      oracle.javatools.editor.BasicEditorPane out = panels.get().stream()
          .filter(p -> p.getTextPane().getText().contains("WS_NOSUCH_CLICK")).findFirst().orElseThrow().getTextPane();
      try {
        java.awt.Rectangle r = out.modelToView2D(out.getText().lastIndexOf("Error starting at line : 5")).getBounds();
        out.scrollRectToVisible(r);
        out.paintImmediately(out.getVisibleRect());
        w.getFocusedEditorPane().setCaretPosition(0);
        out.dispatchEvent(new java.awt.event.MouseEvent(out, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
      } catch (javax.swing.text.BadLocationException e) {
        throw new AssertionError(e);
      }
      caret[0] = w.getFocusedEditorPane().getCaretPosition();
    };
    // clicked again until the output is laid out and its line drawn as a link (late on a loaded machine)
    waitUntil(() -> {
      try {
        SwingUtilities.invokeAndWait(click);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      return caret[0] == script.indexOf("select * from ws_nosuch_click");
    }, () -> "caret at " + caret[0]);
  }

  /** The place of an error at the start of a statement that begins with a new line (the error dialog's line and column): line 1, column 0. */
  @Test
  void anErrorOnALeadingNewLineHasItsLineAndColumn() {
    assertEquals(List.of(1, 0), List.of(oracle.dbtools.raptor.dialogs.SQLErrorDialog.getLineAndColumn("\nselect * from ws_nosuch", 0, -1, -1)));
  }

  /** The code advisor (its addin, started from 212's manifest) puts a failing PL/SQL block's error on its log page. */
  @Test
  void codeAdvisorLogsTheErrorOfAFailingBlock() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunScript", "begin ws_nosuch_proc; end;\n/\n");
    CompilerPage advice = (CompilerPage) CodeAdvisorLogPage.getAdviceLog();
    waitUntil(() -> advice.getMessages().stream().anyMatch(IdeLog.Message::isError), () -> "an error on the Code Advisor page");
    // a click back into the worksheet's text (the log page was shown last): its tool bar's actions are the worksheet's again
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(w.getFocusedEditorPane()).toFront()); // a click brings its window forward
    SwingUtilities.invokeAndWait(() -> w.getFocusedEditorPane().dispatchEvent(new java.awt.event.MouseEvent(w.getFocusedEditorPane(),
        java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    waitUntil(() -> FilesMenuTest.all(w.getToolbar(), javax.swing.AbstractButton.class).stream()
        .anyMatch(b -> "Run Statement".equals(b.getText()) && b.isEnabled()), () -> "Run Statement enabled");
  }

  /** A script that creates a procedure shows the Code Advisor page; the worksheet, whose text keeps the caret, keeps its Run actions. */
  @Test
  void runActionsStayEnabledOnceTheCodeAdvisorPageShows() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunScript", "create or replace procedure ws_hello as begin null; end;\n/\n");
    waitUntil(() -> Ide.getMainWindow().getLastActiveView() instanceof CodeAdvisorLogPage, () -> "the Code Advisor page shows");
    waitUntil(() -> FilesMenuTest.all(w.getToolbar(), javax.swing.AbstractButton.class).stream()
        .anyMatch(b -> "Run Script".equals(b.getText()) && b.isEnabled()), () -> "Run Script enabled without a click back");
  }

  /** SQL Tuning Advisor on a statement: its tab opens, and the emulator's refusal of DBMS_SQLTUNE is reported. */
  @Test
  void sqlTuningAdvisorReportsTheRefusalOfTheDatabase() throws Exception {
    // the advisor's privilege check finds the connection by name through DBUtil's resolver: the
    // IDE's, as in the IDE, unless a command line test of this JVM set its own first
    Field resolver = DBUtil.class.getDeclaredField("s_conns");
    resolver.setAccessible(true);
    Object before = resolver.get(null);
    if (DBUtil.getInstance("emulator-ws") == null) {
      Constructor<?> ide = Class.forName(Connections.class.getName() + "$Resolver").getDeclaredConstructor(Connections.class);
      ide.setAccessible(true);
      resolver.set(null, ide.newInstance(Connections.getInstance()));
    }
    try {
      tuneAStatement();
    } finally {
      resolver.set(null, before);
    }
  }

  void tuneAStatement() throws Exception {
    Worksheet w = open();
    ExceptionHandler.reset();
    run(w, "Worksheet.SQLTuningAdvisor", "select * from ws_fruit");
    waitUntil(() -> !FilesMenuTest.all((Container) w.getGUI(), SqlTuningAdvisorPanel.class).isEmpty(), () -> "the advisor's tab");
    waitUntil(() -> ExceptionHandler.wasException() instanceof SQLException, () -> "the advisor's view or PL/SQL refused: " + ExceptionHandler.wasException());
    for (java.awt.Window d; (d = errorDialog()) != null; ) {
      java.awt.Window shown = d;
      SwingUtilities.invokeAndWait(shown::dispose);
    }
  }

  static java.awt.Window errorDialog() throws Exception {
    Thread.sleep(300);
    for (java.awt.Window d : java.awt.Window.getWindows()) {
      if (d instanceof JDialog && d.isShowing() && "Error".equals(((JDialog) d).getTitle())) {
        return d;
      }
    }
    return null;
  }

  /** The advisor's profiles drop only a row equal to an earlier one in all three columns (a row sharing one column was
   *  dropped); a bind left empty in the bind dialog goes as SQL NULL (it threw). */
  @Test
  void sqlTuningAdvisorKeepsDistinctProfilesAndBindsAnEmptyBindAsNull() {
    SqlTuningAdvisor sta = new SqlTuningAdvisor();
    java.util.Hashtable<Integer, String[]> rows = new java.util.Hashtable<>();
    rows.put(0, new String[] {"A", "B", "C"});
    rows.put(1, new String[] {"A", "X", "Y"});
    rows.put(2, new String[] {"A", "B", "C"});
    sta.setSqlTuningAdvisorProfilesReport(rows);
    assertEquals(2, sta.getSqlTuningAdvisorProfilesReportArray().length);
    java.util.Map<String, Object> binds = new java.util.LinkedHashMap<>();
    binds.put("a", null); // BindDialog's value of an empty field
    binds.put("b", "12");
    assertEquals("sql_binds(anydata.ConvertVarchar2(null),anydata.ConvertNumber(12))",
        sta.getSqlTuningCommon().generateBindVariableString(binds));
  }

  /** "create connection NAME (grant ... to USER)" with no identified-by saves NAME for USER with no password (it threw; and the
   *  user was taken after the "to" in "directory"), and the worksheet's connection keeps its settings (they were changed and shared). */
  @Test
  void createConnectionWithAGrantSavesItsUserAndLeavesTheWorksheetsConnection() throws Exception {
    try {
      new oracle.dbtools.worksheet.commands.CreateConnCmd().endEvent(Connections.getInstance().getConnection("emulator-ws"), null,
          new oracle.dbtools.raptor.newscriptrunner.SQLCommand("create connection ws_grantee (grant create any directory to ws_grantee)"));
      assertEquals("ws_grantee", Connections.getInstance().getConnectionInfo("ws_grantee").getProperty("user"));
      assertEquals(null, Connections.getInstance().getConnectionInfo("emulator-ws").getProperty("user"));
    } finally {
      Connections.getInstance().removeConnection("ws_grantee");
    }
  }

  /** An entry taken from the older versions' history file keeps the time it ran (it was stamped as just run). */
  @Test
  void anEntryOfTheOldHistoryFileKeepsItsRunTime() throws Exception {
    Path old = Files.createTempFile("SqlHistory", ".xml");
    Properties p = new Properties();
    p.setProperty("sql", "select 'old_history_run' from dual");
    p.setProperty("timestamp", "1000");
    try (java.io.OutputStream out = Files.newOutputStream(old)) {
      p.storeToXML(out, null);
    }
    String before = SqlEditorHistory.OLD_HISTORY_FILE_PATH;
    SqlEditorHistory.OLD_HISTORY_FILE_PATH = old.toString();
    try {
      HistoryDB.migrateOldHistory(null);
    } finally {
      SqlEditorHistory.OLD_HISTORY_FILE_PATH = before;
    }
    assertEquals(1000, HistoryDB.getInstance().getItems().stream()
        .filter(i -> i.getSql().equals("select 'old_history_run' from dual")).findFirst().orElseThrow().getTimestamp());
  }

  /**
   * An explain plan's tool bar has its Search button (its action, Worksheet.SearchExplainplan, was in no manifest: the button had
   * none and did nothing, and making the plan's panel logged a NullPointerException): clicked, the plan's search field shows.
   */
  @Test
  void theExplainPlansSearchButtonShowsItsSearchField() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.worksheet.commands.autotrace.AutotracePanel plan = new oracle.dbtools.worksheet.commands.autotrace.AutotracePanel("1", true, "oracle.jdbc.OracleDriver");
      javax.swing.AbstractButton search = FilesMenuTest.all((Container) plan.getGUI(), oracle.ide.controls.ToolButton.class).stream()
          .filter(b -> b.getAction() instanceof IdeAction && ((IdeAction) b.getAction()).getCommandId() == Ide.findCmdID("Worksheet.SearchExplainplan"))
          .findFirst().orElseThrow();
      search.doClick();
      assertEquals(1, FilesMenuTest.all((Container) plan.getGUI(), oracle.dbtools.worksheet.commands.autotrace.SearchPanel.class).size());
    });
  }

  /**
   * A new plan panel is pinned when the auto-pin preference is on (the field's initializer reset it to unpinned), and a press on
   * its header right of the last column does nothing (the column lookup of -1 threw on the event thread).
   */
  @Test
  void aPlanPanelTakesTheAutoPinPreferenceAndAHeaderPressPastItsColumns() throws Exception {
    oracle.dbtools.raptor.config.DBConfig config = oracle.dbtools.raptor.config.DBConfig.getInstance();
    boolean autoPin = config.getBoolean("AUTOPIN_RESULTS_TABS");
    config.putBoolean("AUTOPIN_RESULTS_TABS", true);
    try {
      oracle.dbtools.worksheet.commands.autotrace.AutotracePanel[] plan = new oracle.dbtools.worksheet.commands.autotrace.AutotracePanel[1];
      SwingUtilities.invokeAndWait(() -> {
        plan[0] = new oracle.dbtools.worksheet.commands.autotrace.AutotracePanel("1", true, "oracle.jdbc.OracleDriver");
        oracle.dbtools.worksheet.commands.autotrace.SerializedData.initColumnWidths(plan[0].tbl);
      });
      assertTrue(plan[0].isPinned());
      SwingUtilities.invokeAndWait(() -> plan[0].tbl.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(plan[0].tbl.getTableHeader(),
          java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 100_000, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    } finally {
      config.putBoolean("AUTOPIN_RESULTS_TABS", autoPin);
    }
  }

  /** A plan's FULL hint replaces no hint of another kind in its query block (it replaced the statement's LEADING hint). */
  @Test
  void aFullHintIsNoChangeOfALeadingHint() {
    assertTrue(!oracle.dbtools.worksheet.commands.autotrace.Hint.parse("FULL(@\"SEL$1\" \"E\"@\"SEL$1\")")
        .isModified(oracle.dbtools.worksheet.commands.autotrace.Hint.parse("LEADING(@\"SEL$1\" \"D\"@\"SEL$1\" \"E\"@\"SEL$1\")")));
  }

  /** Autotrace and Explain Plan (the maker's driver's V$ views) are disabled on a worksheet over the emulator's own driver. */
  @Test
  void autotraceAndExplainPlanAreDisabledWithoutTheMakersDriver() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-plain", p);
    Supplier<Worksheet> plain = () -> EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && "emulator-plain".equals(((Worksheet) EditorManager.getEditorManager().getCurrentEditor()).getConnectionName())
        ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null;
    Worksheet first = null;
    for (int i = 0; i < 2; i++) { // the second worksheet too, opened while the first is active
      oracle.dbtools.worksheet.editor.WorksheetOpenController.openWorksheetWizard("emulator-plain"); // a connection's own SQL Worksheet action
      Worksheet before = first;
      waitUntil(() -> plain.get() != null && plain.get() != before, () -> "a worksheet opens");
      first = first == null ? plain.get() : first;
      List<String> shown = FilesMenuTest.all(plain.get().getToolbar(), javax.swing.AbstractButton.class).stream()
          .filter(javax.swing.AbstractButton::isEnabled).map(javax.swing.AbstractButton::getText).collect(Collectors.toList());
      assertTrue(!shown.contains("Autotrace") && !shown.contains("Explain Plan"), shown::toString); // as it opens
    }
    Worksheet w = plain.get();
    Worksheet other = first;
    SwingUtilities.invokeAndWait(() -> w.replaceText("select * from ws_fruit"));
    List<String> enabled = FilesMenuTest.all(w.getToolbar(), javax.swing.AbstractButton.class).stream()
        .filter(javax.swing.AbstractButton::isEnabled).map(javax.swing.AbstractButton::getText).collect(Collectors.toList());
    // the editor's context menu likewise (its items are the worksheet's while its text has the focus)
    SwingUtilities.invokeAndWait(() -> {
      SwingUtilities.getWindowAncestor(w.getFocusedEditorPane()).toFront();
      w.getFocusedEditorPane().requestFocus(); // the window too, when none has the focus (a clean-clone run: focused none)
    });
    waitUntil(() -> w.getFocusedEditorPane().hasFocus(), () -> "the worksheet's text has the focus");
    oracle.ide.controller.ContextMenu menu = EditorManager.getEditorManager().getContextMenu();
    SwingUtilities.invokeAndWait(() -> {
      menu.show(w.getContext(null), w.getFocusedEditorPane(), 5, 5);
      FilesMenuTest.all(menu.getGUI(), javax.swing.JMenuItem.class).stream().filter(javax.swing.JMenuItem::isEnabled)
          .map(javax.swing.JMenuItem::getText).forEach(t -> enabled.add("menu " + t));
      menu.getGUI().setVisible(false);
    });
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(w));
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(other));
    assertTrue(enabled.contains("Run Statement") && !enabled.contains("Autotrace") && !enabled.contains("Explain Plan"), enabled::toString);
    assertTrue(enabled.contains("menu Run Statement") && !enabled.contains("menu Autotrace"), enabled::toString);
  }

  /** An unconstrained NUMBER's values show in the grid as written: 12345678, 100000, 0.0001 (they showed as the emulator's
   *  double: 1.2345678E7, 100000.0, 1.0E-4). */
  @Test
  void aNumbersValuesShowInTheGridAsWritten() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table ws_number (id int, n number)");
      s.execute("insert into ws_number values (1, 12345678)");
      s.execute("insert into ws_number values (2, 100000)");
      s.execute("insert into ws_number values (3, 0.0001)");
    }
    try {
      Worksheet w = open();
      run(w, "Worksheet.RunStatement", "select n from ws_number order by id;\n");
      Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w.getGUI(), ResultSetTable.class);
      waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 3
          && grids.get().get(0).getColumnCount() > 0, () -> "three rows in the grid");
      ResultSetTable grid = grids.get().get(0);
      String[] shown = new String[3];
      SwingUtilities.invokeAndWait(() -> java.util.Arrays.setAll(shown, r -> String.valueOf(grid.getValueAt(r, 0))));
      assertEquals("[12345678, 100000, 0.0001]", java.util.Arrays.toString(shown));
    } finally {
      try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
        s.execute("drop table ws_number");
      }
    }
  }

  /** Run Statement asks for the bind once and binds it where it stands; the same name in a literal is kept as written (it became '?'). */
  @Test
  void aBindsNameInALiteralIsNotTheBind() throws Exception {
    Worksheet w = open();
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText("select name, 'id:id' tag from ws_fruit where id = :id;\n");
      w.getFocusedEditorPane().setCaretPosition(0);
    });
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.RunStatement")).performAction(new Context(w)));
    java.awt.Dialog binds = FilesMenuTest.waitFor("Enter Binds");
    SwingUtilities.invokeAndWait(() -> {
      assertEquals(1, FilesMenuTest.all(binds, javax.swing.JTextField.class).size());
      FilesMenuTest.all(binds, javax.swing.JTextField.class).get(0).setText("2");
      ConnectionDialogTest.button(binds, "OK").doClick();
    });
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w.getGUI(), ResultSetTable.class);
    waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1 && grids.get().get(0).getColumnCount() > 1,
        () -> "the row in the grid");
    assertEquals("[pear, id:id]", List.of(grids.get().get(0).getValueAt(0, 0), grids.get().get(0).getValueAt(0, 1)).toString());
  }

  @Test
  void statementsRunIntoTheGridAndScriptsIntoTheOutputAndTheHistoryKeepsThem() throws Exception {
    Worksheet w = open();
    assertEquals("emulator-ws", w.getConnectionName());

    // Run Statement: the query's rows in the grid of the Query Result tab
    run(w, "Worksheet.RunStatement", "select * from ws_fruit order by id;\n");
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w.getGUI(), ResultSetTable.class);
    waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 2
        && grids.get().get(0).getColumnCount() > 1, () -> "two rows in the grid");
    assertEquals("pear", String.valueOf(grids.get().get(0).getValueAt(1, 1)));

    // Run Script: each statement's output, an error as the database reports it
    run(w, "Worksheet.RunScript", "insert into ws_fruit values (3, 'fig');\nselect count(*) from ws_fruit;\nselect * from ws_nosuch;\n");
    Supplier<String> output = () -> FilesMenuTest.all((Container) w.getGUI(), RunScriptPanel.class).stream()
        .map(p -> p.getTextPane().getText()).collect(Collectors.joining());
    waitUntil(() -> output.get().contains("WS_NOSUCH"), output);
    String out = output.get();
    assertTrue(out.contains("1 row inserted."), out);
    assertTrue(out.matches("(?s).*-+\\s+3\\s.*"), out);
    assertTrue(out.contains("Error starting at line : 3"), out);

    // SET WORKSHEETNAME, which the worksheet's addin registers, names the worksheet's tab
    run(w, "Worksheet.RunScript", "set worksheetname Fruits\n");
    Supplier<String> tab = () -> {
      javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, w.getGUI());
      for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
        if (SwingUtilities.isDescendingFrom(w.getGUI(), tabs.getComponentAt(i))) {
          return tabs.getTitleAt(i);
        }
      }
      return null;
    };
    waitUntil(() -> "Fruits".equals(tab.get()), () -> "tab named Fruits, is " + tab.get());
    // PINGALL (the addin's TNSPing, under the subtype for all events): each connection's ping time
    run(w, "Worksheet.RunScript", "pingall\n");
    waitUntil(() -> output.get().matches("(?s).*emulator-ws\\s+-?\\d+ms.*"), output);

    // the SQL history lists both runs
    waitUntil(() -> HistoryDB.getInstance().getItems().stream().anyMatch(i -> i.getSql().contains("ws_nosuch")),
        () -> "script in the history");
    assertTrue(HistoryDB.getInstance().getItems().stream()
        .anyMatch(i -> i.getSql().startsWith("select * from ws_fruit") && "emulator-ws".equals(i.getConnection())));

    // a double click on a statement in SQL History puts it in the worksheet
    String[] text = new String[1];
    javax.swing.JTable history = oracle.dbtools.worksheet.sqlhistory.SqlHistoryPanel.getInstance().getTable();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < history.getRowCount(); i++) {
        if (String.valueOf(history.getValueAt(i, 0)).startsWith("select * from ws_fruit")) {
          history.setRowSelectionInterval(i, i);
          history.dispatchEvent(new java.awt.event.MouseEvent(history, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
        }
      }
      text[0] = w.getFocusedEditorPane().getText();
    });
    assertTrue(text[0].startsWith("select * from ws_fruit"), text[0]);
    // a run added while the history shows keeps its table's columns (their widths and renderers); they were made anew
    javax.swing.table.TableColumn sqlColumn = history.getColumnModel().getColumn(0);
    int rows = history.getRowCount();
    run(w, "Worksheet.RunStatement", "select name from ws_fruit where id = 2;\n");
    waitUntil(() -> history.getRowCount() > rows, () -> "the run in the history");
    assertSame(sqlColumn, history.getColumnModel().getColumn(0));
    // after a docked window was active, a click into the worksheet makes it the view its tool bar's actions run on
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    SwingUtilities.invokeAndWait(() -> w.getFocusedEditorPane().dispatchEvent(
        new java.awt.event.MouseEvent(w.getFocusedEditorPane(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    assertEquals(w, Ide.getMainWindow().getLastActiveView());

    // Format (the editor's context menu) lays the text out by clause
    run(w, "Worksheet.Format", "select id, name from ws_fruit where id = 1;");
    SwingUtilities.invokeAndWait(() -> text[0] = w.getFocusedEditorPane().getText());
    assertEquals("SELECT\n    id,\n    name\nFROM\n    ws_fruit\nWHERE\n    id = 1;", text[0]);

    // To Upper/Lower/Initcap turns the word at the caret to its next case
    run(w, "oracle.dbtools.raptor.refactor.RefactorMenu.CASE_ID", "select id from ws_fruit");
    SwingUtilities.invokeAndWait(() -> text[0] = w.getFocusedEditorPane().getText());
    assertEquals("Select id from ws_fruit", text[0]);

    // Unshared SQL Worksheet: a worksheet of its own connection, which goes when it closes
    run(w, "Worksheet.UnsharedWorksheet", "select 1 from ws_fruit;");
    waitUntil(() -> EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && "emulator-ws_Unshared".equals(((Worksheet) EditorManager.getEditorManager().getCurrentEditor()).getConnectionName()),
        () -> "an unshared worksheet opens");
    Worksheet unshared = (Worksheet) EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(Connections.getInstance().isConnectionOpen("emulator-ws_Unshared"));
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(unshared));
    waitUntil(() -> Connections.getInstance().getConnectionInfo("emulator-ws_Unshared") == null,
        () -> "the unshared connection is removed");
  }

  /** A table's row dragged from the Connections window into the worksheet puts its name at the drop point (nothing went in: only text was taken). */
  @Test
  void aTableDraggedFromTheConnectionsWindowDropsItsName() throws Exception {
    assertEquals("select * from WS_FRUIT\n", drop("WS_FRUIT"));
  }

  /** A table whose name needs quotes ("Ws Lot") is dropped quoted (it went in bare, a name no statement can use). */
  @Test
  void aTableNamedInMixedCaseDraggedIntoTheWorksheetDropsItQuoted() throws Exception {
    assertEquals("select * from \"Ws Lot\"\n", drop("Ws Lot"));
  }

  static String drop(String table) throws Exception {
    Worksheet w = open();
    SwingUtilities.invokeAndWait(() -> w.replaceText("select * from \n"));
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    oracle.dbtools.raptor.navigator.model.NavigatorTree tree = ((oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    oracle.dbtools.raptor.navigator.model.NavigatorTreeNode row = NavigatorTest.child(tree,
        NavigatorTest.child(tree, NavigatorTest.child(tree, (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-ws"), "TABLE"), table);
    java.awt.Point[] at = new java.awt.Point[2];
    SwingUtilities.invokeAndWait(() -> {
      // the editor given room, as a user drags the divider: the split shares its height by preferred sizes when results
      // come back, and a long output left by earlier runs (in a full run, under more docked windows) squeezed the editor to nothing
      javax.swing.JSplitPane split = (javax.swing.JSplitPane) SwingUtilities.getAncestorOfClass(javax.swing.JSplitPane.class, w.getFocusedEditorPane());
      split.setDividerLocation(0.5);
      split.validate();
      javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(row.getPath());
      tree.getTree().scrollPathToVisible(path);
      tree.getTree().setSelectionPath(path); // pressed, the row is selected
      java.awt.Rectangle r = tree.getTree().getPathBounds(path);
      at[0] = new java.awt.Point(tree.getTree().getLocationOnScreen().x + r.x + r.width / 2, tree.getTree().getLocationOnScreen().y + r.y + r.height / 2);
      // the text scrolled to its top: in a full run the editors' wrapped tabs leave the text a line's room, scrolled to the caret
      w.getFocusedEditorPane().scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
      at[1] = new java.awt.Point(w.getFocusedEditorPane().getLocationOnScreen().x + 200, w.getFocusedEditorPane().getLocationOnScreen().y + 5); // past the first line's end
    });
    // a task an earlier test started may still block the window (its glass pane takes the drop)
    waitUntil(() -> !((javax.swing.RootPaneContainer) Ide.getMainWindow()).getGlassPane().isVisible(), () -> "the window unblocked");
    SpatialMapViewTest.dragAndDrop(tree.getTree(), at[1]);
    String[] text = new String[1];
    waitUntil(() -> { text[0] = w.getFocusedEditorPane().getText(); return text[0].contains(table); }, () -> text[0] + " (dragged "
        + at[0] + " " + under(at[0]) + " to " + at[1] + " " + under(at[1]) + "; window " + Ide.getMainWindow().getBounds() + ")");
    // the worksheet the active view again (a click into it), as the Connections window left it
    SwingUtilities.invokeAndWait(() -> w.getFocusedEditorPane().dispatchEvent(
        new java.awt.event.MouseEvent(w.getFocusedEditorPane(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    return text[0];
  }

  /** The components under a point of the screen, innermost first, and the text of an editor pane among them. */
  static String under(java.awt.Point at) {
    javax.swing.JRootPane root = ((javax.swing.RootPaneContainer) Ide.getMainWindow()).getRootPane();
    java.awt.Point p = new java.awt.Point(at);
    SwingUtilities.convertPointFromScreen(p, root);
    StringBuilder s = new StringBuilder();
    for (java.awt.Component c = SwingUtilities.getDeepestComponentAt(root, p.x, p.y); c != null && c != root; c = c.getParent()) {
      s.append(c.getClass().getSimpleName()).append(c instanceof javax.swing.text.JTextComponent ? "[" + ((javax.swing.text.JTextComponent) c).getText().lines().findFirst().orElse("") + "]" : "").append('<');
    }
    return s.toString();
  }

  /** INFO of a table whose quoted name holds a blank reports the table (it printed INFO's usage: the name was cut at its blank). */
  @Test
  void infoOfATableNamedWithABlankReportsIt() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunScript", "info \"Ws Lot\"\n");
    Supplier<String> output = () -> FilesMenuTest.all((Container) w.getGUI(), RunScriptPanel.class).stream()
        .map(p -> p.getTextPane().getText()).collect(Collectors.joining());
    waitUntil(() -> output.get().matches("(?s).*TABLE: \\w+\\.Ws Lot.*"), output);
  }

  /** ACCEPT in Run Script asks in a dialog titled Enter Value, HIDE's with OK and Cancel, and reports its errors (the title
   *  and the errors' texts were missing from 041's bundle: !ENTER_VALUE!, ...; HIDE's buttons read Yes and No). */
  @Test
  void acceptAsksInEnterValueDialogsAndReportsItsErrors() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunScript", "accept ws_p prompt\naccept ws_a char format 'A1' prompt 'A: '\n"
        + "accept ws_pw prompt 'Secret: ' hide\nprompt got &ws_pw\n");
    java.awt.Dialog tooLong = FilesMenuTest.waitFor("Enter Value");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(tooLong, javax.swing.JTextField.class).get(0).setText("ab");
      ConnectionDialogTest.button(tooLong, "OK").doClick();
    });
    waitUntil(() -> !tooLong.isShowing(), () -> "the first dialog closes");
    java.awt.Dialog secret = FilesMenuTest.waitFor("Enter Value");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(secret, javax.swing.JPasswordField.class).get(0).setText("s3");
      ConnectionDialogTest.button(secret, "OK").doClick();
    });
    Supplier<String> output = () -> FilesMenuTest.all((Container) w.getGUI(), RunScriptPanel.class).stream()
        .map(p -> p.getTextPane().getText()).collect(Collectors.joining());
    waitUntil(() -> output.get().contains("got s3"), output);
    assertTrue(output.get().contains("Prompt string not found") && output.get().contains("SP2-0002: ACCEPT statement must specify"), output);
  }

  /** To Upper/Lower/Initcap on a selection keeps its literals' and quoted names' case (they were upper-cased, and the toggle stuck at upper). */
  @Test
  void toggleCaseOfASelectionKeepsItsLiteralsAndQuotedNames() throws Exception {
    Worksheet w = open();
    String[] text = new String[2];
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText("Select 'Apple', q'[it's]' from \"Fruit\"");
      for (int i = 0; i < 2; i++) {
        w.getFocusedEditorPane().selectAll();
        IdeAction.find(Ide.findCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.CASE_ID")).performAction(new Context(w));
        text[i] = w.getFocusedEditorPane().getText();
      }
    });
    assertEquals("SELECT 'Apple', q'[it's]' FROM \"Fruit\"", text[0]);
    assertEquals("select 'Apple', q'[it's]' from \"Fruit\"", text[1]);
  }

  /** Toggle Case with nothing selected keeps the case of a quoted name at the caret, as of one selected (it turned "Fruit" to "FRUIT"). */
  @Test
  void toggleCaseAtTheCaretKeepsAQuotedName() throws Exception {
    Worksheet w = open();
    String[] text = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText("select * from \"Fruit\"");
      w.getFocusedEditorPane().setCaretPosition("select * from \"Fr".length());
      IdeAction.find(Ide.findCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.CASE_ID")).performAction(new Context(w));
      text[0] = w.getFocusedEditorPane().getText();
    });
    assertEquals("select * from \"Fruit\"", text[0]);
  }

  /** Navigate/Toggle Bookmark in a worksheet marks the caret's line in its gutter (212's bookmark addin and controller were
   *  named by no manifest: the item stayed disabled in a worksheet). */
  @Test
  void toggleBookmarkMarksTheCaretsLineInTheGutter() throws Exception {
    Worksheet w = open();
    IdeAction toggle = IdeAction.find(Ide.findCmdID("oracle.ide.bookmarks.toggleBookmark"));
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText("select 1\nfrom dual;\n");
      w.getFocusedEditorPane().setCaretPosition("select 1\nfr".length());
      Context c = w.getContext(null);
      toggle.updateAction(c);
      assertTrue(toggle.isEnabled(), "enabled in a worksheet");
      toggle.performAction(c);
    });
    oracle.javatools.editor.gutter.GutterColumn marks = w.getGutter().lookupGutterColumn("bookmark-category");
    assertEquals(List.of(2), marks.getGutterMarks().stream().map(oracle.javatools.editor.gutter.GutterMark::getLine).toList());
  }

  /** Edit/Undo takes back the last edit typed into the worksheet and Edit/Redo gives it again (the host's Undo had no item and kept no edit). */
  @Test
  void undoTakesBackTheLastEditAndRedoGivesItAgain() throws Exception {
    Worksheet w = open();
    oracle.javatools.editor.BasicEditorPane pane = w.getFocusedEditorPane();
    SwingUtilities.invokeAndWait(() -> {
      pane.dispatchEvent(new java.awt.event.MouseEvent(pane, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); // the active view
      w.replaceText("");
      pane.replaceSelection("select 1");
      pane.replaceSelection(" from dual");
    });
    javax.swing.JMenu edit = Ide.getMainWindow().getMenu("Edit");
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(edit.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Undo".equals(i.getText())).findFirst().orElseThrow().doClick());
    SwingUtilities.invokeAndWait(() -> assertEquals("select 1", pane.getText()));
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(edit.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Redo".equals(i.getText())).findFirst().orElseThrow().doClick());
    waitUntil(() -> pane.getText().equals("select 1 from dual"), pane::getText);
  }

  /** SQL History's filter, typed into, narrows the list by the whole text typed so far (it was one key behind: a key's own character counted from the next key). */
  @Test
  void theHistorysFilterCountsTheKeyJustTyped() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunStatement", "select 'hfq_find' from ws_fruit where id = 1;\n");
    waitUntil(() -> HistoryDB.getInstance().getItems().stream().anyMatch(i -> i.getSql().contains("hfq_find")), () -> "the run in the history");
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("Worksheet.History")).performAction(new Context(w)));
    oracle.dbtools.worksheet.sqlhistory.SqlHistoryPanel panel = oracle.dbtools.worksheet.sqlhistory.SqlHistoryPanel.getInstance();
    javax.swing.JTable history = panel.getTable();
    javax.swing.JTextField filter = FilesMenuTest.all(panel, javax.swing.JTextField.class).get(0);
    waitUntil(filter::isShowing, () -> "the SQL History window");
    java.util.function.BiConsumer<Integer, Character> key = (code, c) -> {
      for (int id : new int[] {java.awt.event.KeyEvent.KEY_PRESSED, java.awt.event.KeyEvent.KEY_TYPED, java.awt.event.KeyEvent.KEY_RELEASED}) {
        filter.dispatchEvent(new java.awt.event.KeyEvent(filter, id, System.currentTimeMillis(), 0,
            id == java.awt.event.KeyEvent.KEY_TYPED ? java.awt.event.KeyEvent.VK_UNDEFINED : code, c));
      }
    };
    int[] rows = new int[2];
    SwingUtilities.invokeAndWait(() -> {
      filter.setText("");
      for (char c : "hfq_findx".toCharArray()) {
        key.accept(java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c);
      }
      rows[0] = history.getRowCount(); // no statement holds hfq_findx
      key.accept(java.awt.event.KeyEvent.VK_BACK_SPACE, '\b');
      rows[1] = history.getRowCount(); // hfq_find: the run
      filter.setText("");
      key.accept(java.awt.event.KeyEvent.VK_BACK_SPACE, '\b');
    });
    // the History window closed and the worksheet the active view again (a click into it), as the test found them
    SwingUtilities.invokeAndWait(() -> oracle.ide.docking.DockStation.getDockStation().setDockableVisible(
        oracle.dbtools.worksheet.sqlhistory.SqlHistoryDockableFactory.getSqlHistoryDockable(), false));
    SwingUtilities.invokeAndWait(() -> w.getFocusedEditorPane().dispatchEvent(
        new java.awt.event.MouseEvent(w.getFocusedEditorPane(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    assertEquals(0, rows[0]);
    assertTrue(rows[1] > 0, "rows for hfq_find: " + rows[1]);
  }

  /** A grid's Find/Highlight... (its context menu) with no cell selected finds a match in the first cell (the find began at the second). */
  @Test
  void theGridsFindFindsAMatchInTheFirstCell() throws Exception {
    Worksheet w = open();
    run(w, "Worksheet.RunStatement", "select name, id from ws_fruit where id = 1;\n");
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w.getGUI(), ResultSetTable.class);
    waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1 && grids.get().get(0).getColumnCount() > 1 && "apple".equals(String.valueOf(grids.get().get(0).getValueAt(0, 0))),
        () -> "apple in the grid");
    ResultSetTable grid = grids.get().get(0);
    SwingUtilities.invokeAndWait(() -> {
      grid.clearSelection();
      for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED }) {
        grid.dispatchEvent(new java.awt.event.MouseEvent(grid, id, System.currentTimeMillis(), 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
      }
    });
    SwingUtilities.invokeLater(() -> {
      grid.getContextMenu().getGUI().setVisible(false);
      FilesMenuTest.all(grid.getContextMenu().getGUI(), javax.swing.JMenuItem.class).stream()
          .filter(i -> "Find/Highlight...".equals(i.getText())).findFirst().orElseThrow().doClick();
    });
    Supplier<List<oracle.dbtools.raptor.controls.grid.FinderHighlighter>> palettes = () -> FilesMenuTest.all(Ide.getMainWindow().getLayeredPane(),
        oracle.dbtools.raptor.controls.grid.FinderHighlighter.class).stream().filter(java.awt.Component::isShowing).toList();
    waitUntil(() -> !palettes.get().isEmpty(), () -> "the Find/Highlight palette");
    int[] at = new int[2];
    SwingUtilities.invokeAndWait(() -> {
      oracle.javatools.ui.search.SearchField find = FilesMenuTest.all(palettes.get().get(0), oracle.javatools.ui.search.SearchField.class).get(0);
      find.setText("apple");
      CloudMigrationTest.key(find.getTextField(), java.awt.event.KeyEvent.VK_ENTER);
      at[0] = grid.getSelectedRow();
      at[1] = grid.getSelectedColumn();
      palettes.get().get(0).hidePanel();
    });
    assertEquals("0,0", at[0] + "," + at[1]);
  }

  /** A sort kept with a grid's settings (two double clicks on a header: descending) orders the rows when the query is run again (it showed on the header only). */
  @Test
  void aGridsKeptSortOrdersTheRowsWhenTheQueryIsRunAgain() throws Exception {
    Worksheet w = open();
    sortDescending(runWithBind(w, "select id, name from ws_fruit where id < :hi;\n"));
    ResultSetTable grid = runWithBind(w, "select id, name from ws_fruit where id < :hi;\n");
    waitUntil(() -> grid.getRowCount() == 2 && "2".equals(String.valueOf(grid.getValueAt(0, 0))), () -> "pear first when run again");
  }

  /** Delete Saved Settings (the header's menu) shows the rows as the query gives them (they stayed sorted). */
  @Test
  void deleteSavedSettingsTakesTheGridsSortAway() throws Exception {
    Worksheet w = open();
    ResultSetTable grid = runWithBind(w, "select id, name from ws_fruit where id <= :hi - 1;\n");
    sortDescending(grid);
    SwingUtilities.invokeAndWait(() -> {
      for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED }) {
        grid.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(grid.getTableHeader(), id, System.currentTimeMillis(), 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
      }
    });
    SwingUtilities.invokeLater(() -> {
      grid.getHeaderContextMenu().getGUI().setVisible(false);
      FilesMenuTest.all(grid.getHeaderContextMenu().getGUI(), javax.swing.JMenuItem.class).stream()
          .filter(i -> "Delete Saved Settings".equals(i.getText())).findFirst().orElseThrow().doClick();
    });
    java.awt.Dialog done = AutoRestTest.waitForTitled("Delete Saved Settings");
    SwingUtilities.invokeAndWait(done::dispose);
    waitUntil(() -> grid.getRowCount() == 2 && "1".equals(String.valueOf(grid.getValueAt(0, 0))), () -> "apple first again");
  }

  /** Auto-fit All Columns (the header's menu) keeps the columns' widths when the query is run again (the widths kept were those before the fit). */
  @Test
  void anAutoFitIsKeptWhenTheQueryIsRunAgain() throws Exception {
    Worksheet w = open();
    ResultSetTable grid = runWithBind(w, "select id, name from ws_fruit where id < :hi and 1 = 1;\n");
    int[] width = new int[2];
    SwingUtilities.invokeAndWait(() -> {
      for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED }) {
        grid.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(grid.getTableHeader(), id, System.currentTimeMillis(), 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
      }
      grid.getHeaderContextMenu().getGUI().setVisible(false);
      IdeAction.find(Ide.findCmdID(oracle.dbtools.raptor.controls.grid.contextmenu.ColumnAutoFit.CMD_AUTO_FIT_ALL_ON_VALUE)).performAction();
    });
    SwingUtilities.invokeAndWait(() -> width[0] = grid.getColumnModel().getColumn(0).getWidth());
    ResultSetTable again = runWithBind(w, "select id, name from ws_fruit where id < :hi and 1 = 1;\n");
    waitUntil(() -> again.getColumnModel().getColumn(0).getWidth() == width[0], () -> "the fitted width " + width[0] + ", not " + again.getColumnModel().getColumn(0).getWidth());
  }

  /** Runs sql (its bind given 3: apple and pear) and gives its new grid once it shows the two rows. */
  static ResultSetTable runWithBind(Worksheet w, String sql) throws Exception {
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) w.getGUI(), ResultSetTable.class);
    List<ResultSetTable> before = grids.get();
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText(sql);
      w.getFocusedEditorPane().setCaretPosition(0);
    });
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.RunStatement")).performAction(new Context(w)));
    java.awt.Dialog binds = FilesMenuTest.waitFor("Enter Binds");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(binds, javax.swing.JTextField.class).get(0).setText("3");
      ConnectionDialogTest.button(binds, "OK").doClick();
    });
    ResultSetTable[] grid = new ResultSetTable[1];
    waitUntil(() -> (grid[0] = grids.get().stream().filter(g -> !before.contains(g)).findFirst().orElse(null)) != null && grid[0].getRowCount() == 2,
        () -> "the rows in the grid");
    return grid[0];
  }

  /** Two double clicks on the grid's first header: its rows ascending, then descending. */
  static void sortDescending(ResultSetTable grid) throws Exception {
    for (String first : new String[] { "1", "2" }) {
      waitUntil(grid::canSortNow, () -> "the grid ready to sort");
      SwingUtilities.invokeAndWait(() -> {
        java.awt.Rectangle r = grid.getTableHeader().getHeaderRect(0);
        grid.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(grid.getTableHeader(), java.awt.event.MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
      });
      waitUntil(() -> grid.getRowCount() == 2 && first.equals(String.valueOf(grid.getValueAt(0, 0))), () -> first + " first");
    }
  }

  /** Ctrl+Space in the worksheet holding sql, the caret at its |: the names the completion popup offers (in upper case: the case the editor's settings show them in aside). */
  static List<String> completions(Worksheet w, String sql) throws Exception {
    oracle.javatools.editor.BasicEditorPane pane = w.getFocusedEditorPane();
    SwingUtilities.invokeAndWait(() -> {
      w.replaceText(sql.replace("|", ""));
      pane.setCaretPosition(sql.indexOf('|'));
    });
    javax.swing.JList<?>[] shown = new javax.swing.JList<?>[1];
    Supplier<Boolean> up = () -> (shown[0] = java.util.Arrays.stream(java.awt.Window.getWindows()).flatMap(x -> FilesMenuTest.all(x,
        oracle.javatools.editor.insight.ListInsightView.class).stream()).filter(javax.swing.JList::isShowing).findFirst().orElse(null)) != null;
    // again while the worksheet's background parse still reads the text before (the statement it narrows to ends there)
    for (long end = System.currentTimeMillis() + 20_000; !up.get() && System.currentTimeMillis() < end; ) {
      SwingUtilities.invokeAndWait(() -> pane.getActionMap().get("insight-show").actionPerformed(null));
      for (long next = System.currentTimeMillis() + 3_000; !up.get() && System.currentTimeMillis() < next; Thread.sleep(100)) { }
    }
    waitUntil(up, () -> "completions offered for " + sql);
    List<String> names = new java.util.ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < shown[0].getModel().getSize(); i++) {
        names.add(((oracle.javatools.editor.insight.ListDataItem) shown[0].getModel().getElementAt(i)).getDisplayText().toUpperCase());
      }
      pane.dispatchEvent(new java.awt.event.KeyEvent(pane, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, (char) 27));
      // the hidden popup keeps no list another test's editor might find first (each showing puts the list in again)
      ((javax.swing.RootPaneContainer) SwingUtilities.getWindowAncestor(shown[0])).getContentPane().removeAll();
    });
    return names;
  }

  /** Ctrl+Space after WHERE offers the columns of the table in scope (it offered nothing: the aliases' map threw, ParseNode was no Comparable). */
  @Test
  void completionAfterWhereOffersTheColumnsOfTheTable() throws Exception {
    assertEquals(List.of("ID", "NAME"), completions(open(), "select * from ws_fruit where |"));
  }

  /** Completion after INS_A_B. offers INS_A_B's columns only (INS_AXB's too: the table's name is a LIKE pattern), and a
   *  prefix with an underscore offers its tables (none: it was escaped with a backslash, the emulator has no escape). */
  @Test
  void completionTakesAnUnderscoreInANameAsItself() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table ins_a_b (id int, name varchar(20))");
      s.execute("create table ins_axb (other_col int)");
    }
    try {
      Worksheet w = open();
      assertEquals(List.of("ID", "NAME"), completions(w, "select * from ins_a_b where ins_a_b.|"));
      assertTrue(completions(w, "select * from ins_a|").contains("INS_A_B"));
    } finally {
      try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
        s.execute("drop table ins_a_b");
        s.execute("drop table ins_axb");
      }
    }
  }

  /** A mixed-case or reserved column name is offered quoted, as the statement must name it ("Qty", "DATE"): it was offered bare. */
  @Test
  void completionQuotesANameThatNeedsIt() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table \"Ins Lot\" (\"Qty\" int, \"DATE\" date)");
    }
    try {
      assertEquals(List.of("\"DATE\"", "\"QTY\""), completions(open(), "select * from \"Ins Lot\" where |"));
    } finally {
      try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
        s.execute("drop table \"Ins Lot\"");
      }
    }
  }

  /** A table whose name needs quotes (mixed case, a blank) is offered quoted, with no prefix and with one: it was offered bare. */
  @Test
  void completionQuotesATableNameThatNeedsIt() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table \"INSQ Crate\" (id int)");
    }
    try {
      Worksheet w = open();
      assertTrue(completions(w, "select * from |").contains("\"INSQ CRATE\""));
      assertTrue(completions(w, "select * from insq|").contains("\"INSQ CRATE\""));
    } finally {
      try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
        s.execute("drop table \"INSQ Crate\"");
      }
    }
  }

  /** A quoted prefix left open offers the names it begins (nothing showed: the lexer types an unclosed quote INCOMPLETE). */
  @Test
  void completionAfterAnUnclosedQuotedPrefixOffersItsNames() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
      s.execute("create table \"INSU Crate\" (id int)");
    }
    try {
      assertTrue(completions(open(), "select * from \"INSU C|").contains("\"INSU CRATE\""));
    } finally {
      try (Statement s = Connections.getInstance().getConnection("emulator-ws").createStatement()) {
        s.execute("drop table \"INSU Crate\"");
      }
    }
  }

  /** Join conditions completion offers: those on _ID columns before those on _NAME columns, in whatever order they come. */
  @Test
  void joinConditionsOnIdColumnsSortBeforeThoseOnNameColumns() {
    oracle.dbtools.parser.plsql.SuggestedItem byId = new oracle.dbtools.parser.plsql.SuggestedItem("EQUIJOIN CONDITION", null, "e.dept_id = d.dept_id");
    oracle.dbtools.parser.plsql.SuggestedItem byName = new oracle.dbtools.parser.plsql.SuggestedItem("EQUIJOIN CONDITION", null, "e.dept_name = d.dept_name");
    List<oracle.dbtools.parser.plsql.SuggestedItem> items = new java.util.ArrayList<>(List.of(byId, byName));
    java.util.Collections.sort(items);
    assertEquals(List.of(byId.getName(), byName.getName()), items.stream().map(oracle.dbtools.parser.plsql.SuggestedItem::getName).collect(Collectors.toList()));
  }
}
