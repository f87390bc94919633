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
   * says to choose one. Choosing the emulator's connection as the repository, its command to create
   * the repository checks the user's roles and offers to make the repository's as a privileged
   * user; the emulator keeps the roles and grants, the repository's script runs and the navigator
   * shows its folders. Needs a display.
   */
  @Test
  void navigatorOpensAndCreatingTheRepositoryRunsItsScript() throws Exception {
    host();
    javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
    UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
    WorksheetTest.waitUntil(() -> nav.getGUI().isShowing(), () -> "the unit test navigator shows");
    NavigatorTreeNode root = nav.getTree().getRoot();
    assertEquals("Unit Test", root.getElement().getShortLabel());
    WorksheetTest.waitUntil(() -> root.getChildCount() == 1
        && "Select Current Repository to open it".equals(((NavigatorTreeNode) root.getChildAt(0)).getElement().getShortLabel()),
        () -> "the root asks for a repository");
    // with none open, the Tools menu offers no Create/Update Repository (its controller's rule, asked as the menu opens)
    javax.swing.JMenu tools = Ide.getMainWindow().getMenu("Tools");
    javax.swing.SwingUtilities.invokeAndWait(() -> tools.setSelected(true));
    assertEquals(false, IdeAction.find(Ide.findCmdID("CreateUTRepository")).isEnabled());
    javax.swing.SwingUtilities.invokeAndWait(() -> tools.setSelected(false));

    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "UT_REPO");
    p.setProperty("subtype", "oraJDBC"); // as the connection dialog writes it: Manage Users lists the Oracle connections
    Connections.getInstance().addConnection("emulator-ut", p);
    // the repository's owner, a new user: its session is its own (USER, its roles; it was the database's owner, a DBA,
    // who then held the repository's roles) and works in its schema
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create user ut_repo identified by secret"); // made and committed: the IDE's connections do not commit by themselves
      st.execute("create user ut_tester identified by secret");
    }
    UtAddin.openRepository("emulator-ut");
    assertEquals("emulator-ut", UtAddin.getRepositoryConnectionName());
    // its session was set up: the module named and the user's roles enabled (the emulator had no USER_ROLE_PRIVS and
    // refused SET ROLE, so the block failed, kept unseen as the connection's last error)
    assertNull(oracle.dbtools.db.DBUtil.getInstance(UtAddin.getRepositoryManager().getConnection()).getLastException());
    assertEquals(false, RepositoryManager.doesRepositoryExist(UtAddin.getRepositoryManager().getConnection()));
    // Tools > Unit Test > Create/Update Repository...: the user has the basic privileges (SESSION_PRIVS, which the emulator
    // lacked: the check failed and nothing was shown), the repository's roles are missing, so they are to be made as a
    // privileged user, who grants the administrator's to the user
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CreateUTRepository"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Information"), "OK");
    AutoRestTest.click(AutoRestTest.waitForTitled("Privileged Connection"), "OK");
    java.awt.Dialog preview = AutoRestTest.waitForTitled("Run as Privileged User");
    String statements = FilesMenuTest.all(preview, javax.swing.JTextArea.class).get(0).getText();
    assertTrue(statements.startsWith("create role UT_REPO_ADMINISTRATOR;\ncreate role UT_REPO_USER;"), statements);
    assertTrue(statements.endsWith("grant UT_REPO_ADMINISTRATOR to \"UT_REPO\" with admin option;"), statements);
    AutoRestTest.click(preview, "OK");
    // the emulator keeps the roles and grants in its dictionary: the user now holds the repository's administrator role
    WorksheetTest.waitUntil(() -> RepositoryManager.isCurrentVersion(UtAddin.getRepositoryManager().getConnection()),
        () -> "the repository's script ran");
    AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK"); // the create task's message as it finishes
    java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
    assertTrue(oracle.dbtools.unit_test.manage_user.UserUtils.isAdminUser(repo, null, true));
    assertEquals(java.util.List.of(String.valueOf(oracle.dbtools.unit_test.manage_user.UserUtils.getUser(repo))),
        oracle.dbtools.unit_test.manage_user.UserUtils.getAdmins(repo));
    NavigatorTreeNode opened = UtNavigatorManager.getInstance().getNavigatorWindow().getTree().getRoot();
    WorksheetTest.waitUntil(() -> opened.getChildCount() > 1, () -> "the navigator shows the repository's folders");
    assertEquals("[Reports, Tests, Suites, Library, Lookups]", java.util.Collections.list(opened.children()).toString());
    // Tools > Unit Test: Manage Users...: on the administrator's connection, a user given the repository's user role moves
    // to the list of its users
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("ManageUsers"))::performAction);
    java.awt.Dialog choice = AutoRestTest.waitForTitled("Connection of the Administrator");
    javax.swing.SwingUtilities.invokeAndWait(() -> find(choice, javax.swing.JComboBox.class).setSelectedItem("emulator-ut"));
    AutoRestTest.click(choice, "OK");
    java.awt.Dialog users = AutoRestTest.waitForTitled("Manage Users");
    java.util.List<javax.swing.JList> lists = FilesMenuTest.all(users, javax.swing.JList.class);
    javax.swing.SwingUtilities.invokeAndWait(() -> lists.get(0).setSelectedValue("UT_TESTER", false));
    AutoRestTest.click(users, ">");
    WorksheetTest.waitUntil(() -> ((javax.swing.DefaultListModel<?>) lists.get(1).getModel()).contains("UT_TESTER"),
        () -> "the user holds the repository's user role");
    assertTrue(oracle.dbtools.unit_test.manage_user.UserUtils.isAdminUser(repo, "UT_TESTER", false));
    AutoRestTest.click(users, "OK");
    // Tools > Unit Test: Purge Repository empties it, its version kept; Drop Repository drops its tables
    try (java.sql.Statement st = repo.createStatement()) {
      st.execute("insert into ut_lookup_categories (id, name) values ('1', 'PURGED')");
    }
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("PurgeUTRepository"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Purge Repository"), "Yes");
    AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
    java.sql.Connection purged = UtAddin.getRepositoryManager().getConnection(); // reopened: the user's again
    assertEquals(java.util.List.of("0"), rows(purged, "select count(*) from ut_lookup_categories"));
    assertTrue(RepositoryManager.isCurrentVersion(purged));
    // Create Public Synonyms shares it: its tables granted to the users' role, named by public synonyms; Drop Public Synonyms
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CreateSynonyms"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
    assertTrue(oracle.dbtools.unit_test.utils.UtUtils.isSynonymsValid() && oracle.dbtools.unit_test.utils.UtUtils.isGrantsValid());
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("ShowShared"))::performAction);
    java.awt.Dialog shared = AutoRestTest.waitForTitled("Shared Repository");
    String owner = String.valueOf(FilesMenuTest.all(shared, javax.swing.JOptionPane.class).get(0).getMessage());
    assertEquals("The shared repository of UT_REPO is in use.", owner); // its owner's (the emulator's user was APP)
    AutoRestTest.click(shared, "OK");
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DropSynonyms"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
    assertEquals(false, oracle.dbtools.unit_test.utils.UtUtils.isSynonymsValid());
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DropUTRepository"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Drop Repository"), "Yes");
    java.awt.Dialog dropped = AutoRestTest.waitForTitled("Success");
    assertEquals("The repository was dropped.", FilesMenuTest.all(dropped, javax.swing.JOptionPane.class).get(0).getMessage());
    AutoRestTest.click(dropped, "OK");
    java.util.List<String> gone = rows(UtAddin.getRepositoryManager().getConnection(), "select count(*) from ut_repo.ut_test");
    assertTrue(gone.get(0).contains("does not exist"), gone::toString);
    UtAddin.closeRepository();
  }

  /**
   * Tools > Unit Test: Create Demo Objects on a connection whose user holds no repository: the demo script runs there
   * (its table and units made, the function answers). Needs a display.
   */
  @Test
  void createDemoObjectsRunsTheDemoScriptOnTheChosenConnection() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-demo", p);
    javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CreateDemo"))::performAction);
    java.awt.Dialog choice = AutoRestTest.waitForTitled("Connection for the Demo Objects");
    javax.swing.SwingUtilities.invokeAndWait(() -> find(choice, javax.swing.JComboBox.class).setSelectedItem("emulator-ut-demo"));
    AutoRestTest.click(choice, "OK");
    AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      assertEquals(24960, new java.math.BigDecimal(rows(c, "select ut_demo_annual_pay(2) from dual").get(0)).intValue());
      st.execute("drop procedure ut_demo_raise");
      st.execute("drop function ut_demo_annual_pay");
      st.execute("drop table ut_demo_emp");
    }
  }

  /**
   * Two tests selected at once in the unit test navigator (Ctrl-click), then Delete (the IDE's delete, which the navigator
   * enables where the first row is a test): both are deleted (the nearest row to select after it was asked of the one
   * selected row, none of two, and the delete stopped before either). Needs a display.
   */
  @Test
  void deleteOfTwoSelectedTestsDeletesBoth() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-two", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-two");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_two identified by secret");
        st.execute("alter session set current_schema = ut_two");
      }
      new RepositoryManager().installRepository(repo);
      for (String name : new String[] { "TWICE one", "TWICE two" }) {
        oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
            name, "UT_TWICE", null, "FUNCTION", "APP", null, "emulator-ut-two");
        test.createTestImpl(null, null, null);
        test.save(true);
      }
      UtAddin.openRepository("emulator-ut-two");
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode tests = node(tree, tree.getRoot(), "Tests");
      NavigatorTreeNode one = node(tree, tests, "TWICE one"), two = node(tree, tests, "TWICE two");
      oracle.ide.Context[] both = new oracle.ide.Context[1];
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        tree.getTree().setSelectionPaths(new javax.swing.tree.TreePath[] {
            new javax.swing.tree.TreePath(one.getPath()), new javax.swing.tree.TreePath(two.getPath()) });
        both[0] = nav.getContext(null);
      });
      IdeAction delete = IdeAction.find(20);
      javax.swing.SwingUtilities.invokeAndWait(() -> delete.updateAction(both[0]));
      assertTrue(delete.isEnabled(), "Delete is enabled on the two tests");
      javax.swing.SwingUtilities.invokeLater(() -> delete.performAction(both[0]));
      AutoRestTest.click(AutoRestTest.waitForTitled("Delete"), "Yes");
      WorksheetTest.waitUntil(() -> rows(repo, "select count(*) from ut_test").equals(java.util.List.of("0")),
          () -> "both deleted: " + rows(repo, "select name from ut_test"));
    } finally {
      UtAddin.closeRepository();
    }
  }

  /** Delete of a test selects the test below it, once the Tests folder is read again. Needs a display. */
  @Test
  void deleteOfATestSelectsTheTestBelowIt() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-next", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-next");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_next identified by secret");
        st.execute("alter session set current_schema = ut_next");
      }
      new RepositoryManager().installRepository(repo);
      saveTest("NEXT one", "emulator-ut-next");
      saveTest("NEXT two", "emulator-ut-next");
      UtAddin.openRepository("emulator-ut-next");
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode tests = node(tree, tree.getRoot(), "Tests");
      NavigatorTreeNode one = node(tree, tests, "NEXT one");
      node(tree, tests, "NEXT two");
      oracle.ide.Context[] selected = new oracle.ide.Context[1];
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(one.getPath()));
        selected[0] = nav.getContext(null);
      });
      IdeAction delete = IdeAction.find(20);
      javax.swing.SwingUtilities.invokeLater(() -> delete.performAction(selected[0]));
      AutoRestTest.click(AutoRestTest.waitForTitled("Delete"), "Yes");
      String[] shown = new String[1];
      WorksheetTest.waitUntil(() -> {
        javax.swing.tree.TreePath path = tree.getTree().getSelectionPath();
        shown[0] = path == null ? null : String.valueOf(((NavigatorTreeNode) path.getLastPathComponent()).getElement().getShortLabel());
        return "NEXT two".equals(shown[0]) && labels(tests).equals(java.util.List.of("NEXT two"));
      }, () -> "selected after the delete: " + shown[0] + " of " + labels(tests));
    } finally {
      UtAddin.closeRepository();
    }
  }

  /** The Tests folder's Refresh lists a test saved outside the navigator and drops one deleted by SQL. */
  @Test
  void theTestsFoldersRefreshShowsTestsMadeAndDeletedOutside() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-refresh", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-refresh");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_refresh identified by secret");
        st.execute("alter session set current_schema = ut_refresh");
      }
      new RepositoryManager().installRepository(repo);
      saveTest("REFRESH one", "emulator-ut-refresh");
      UtAddin.openRepository("emulator-ut-refresh");
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode tests = node(tree, tree.getRoot(), "Tests");
      node(tree, tests, "REFRESH one");
      saveTest("REFRESH two", "emulator-ut-refresh");
      try (java.sql.Connection other = java.sql.DriverManager.getConnection("jdbc:emulator");
          java.sql.Statement st = other.createStatement()) {
        st.execute("delete from ut_refresh.ut_test where name = 'REFRESH one'");
      }
      oracle.ide.Context[] folder = new oracle.ide.Context[1];
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(tests.getPath()));
        folder[0] = nav.getContext(null);
      });
      IdeAction refresh = IdeAction.find(Ide.findCmdID("ut.refresh"));
      javax.swing.SwingUtilities.invokeAndWait(() -> refresh.performAction(folder[0]));
      WorksheetTest.waitUntil(() -> labels(tests).equals(java.util.List.of("REFRESH two")), () -> "after Refresh: " + labels(tests));
    } finally {
      UtAddin.closeRepository();
    }
  }

  /**
   * Select Current Repository... on a repository of an older version (its VERSION row 10) offers its update (the question
   * said the version could not be read). Needs a display.
   */
  @Test
  void anOlderRepositoryChosenIsOfferedItsUpdate() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-older", p);
    UtAddin.openRepository("emulator-ut-older");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_older identified by secret");
        st.execute("alter session set current_schema = ut_older");
      }
      new RepositoryManager().installRepository(repo);
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("update ut_metadata set value = '10' where name = 'VERSION'");
      }
      javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DefaultUTRepository"))::performAction);
      java.awt.Dialog choice = AutoRestTest.waitForTitled("Repository Connection");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(choice, javax.swing.JComboBox.class).setSelectedItem("emulator-ut-older"));
      AutoRestTest.click(choice, "OK");
      java.awt.Dialog asked = AutoRestTest.waitForTitled("Error");
      String question = String.valueOf(FilesMenuTest.all(asked, javax.swing.JOptionPane.class).get(0).getMessage());
      AutoRestTest.click(asked, "No");
      assertEquals("The repository is not of the current version. Update it?", question);
    } finally {
      UtAddin.closeRepository();
    }
  }

  /**
   * A library validation used by both implementations of one test: its Usages tab (Open on its row in the Library) names the
   * test once (it was named once for each implementation). Needs a display.
   */
  @Test
  void theUsagesOfAValidationNameATestOfTwoImplementationsOnce() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-usages", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-usages");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_usages identified by secret");
        st.execute("alter session set current_schema = ut_usages");
      }
      new RepositoryManager().installRepository(repo);
      String kind = oracle.dbtools.unit_test.process_validation.ValidationRegistry.getLovValues().get(0);
      oracle.dbtools.unit_test.process_validation.IValidation check = oracle.dbtools.unit_test.process_validation.ValidationRegistry.getInstanceFor(kind);
      oracle.dbtools.unit_test.testObjects.UtLibraryRef ref = new oracle.dbtools.unit_test.testObjects.UtLibraryRef(null, "USED_CHECK");
      new oracle.dbtools.unit_test.testObjects.UtLibraryItem(ref, check.getClass().getName(), check.getXml()).save();
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "USAGES test", "UT_TWICE", null, "FUNCTION", "APP", null, "emulator-ut-usages");
      for (int i = 0; i < 2; i++) {
        test.createTestImpl(null, null, null);
        oracle.dbtools.unit_test.process_validation.IValidation used = oracle.dbtools.unit_test.process_validation.ValidationRegistry.getInstanceFor(kind);
        used.setLibraryRef(ref);
        test.getImpls().get(i).setValidationCodeHooks(java.util.List.of(used));
      }
      test.save(true);
      UtAddin.openRepository("emulator-ut-usages");
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode validations = node(tree, node(tree, node(tree, tree.getRoot(), "Library"), "Validations"), kind);
      expand(tree, validations);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, validations, "USED_CHECK"), "Open")::doClick);
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
          instanceof oracle.dbtools.unit_test.editor.UtLibraryEditor, () -> "the entry's editor opens");
      oracle.ide.editor.Editor editor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
      javax.swing.JList<?> usages = find(find((java.awt.Container) editor.getGUI(), oracle.dbtools.unit_test.editor.LibraryUsages.class),
          javax.swing.JList.class);
      WorksheetTest.waitUntil(() -> usages.getModel().getSize() > 0, () -> "the Usages list is read");
      javax.swing.SwingUtilities.invokeAndWait(() -> assertEquals("[USAGES test]", ((javax.swing.DefaultListModel<?>) usages.getModel()).toString()));
      javax.swing.SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor));
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-usages");
    }
  }

  /**
   * A run whose dynamic value query the database refuses says so in plain words (the formatted message was
   * looked up again as a key, and showed as "!The dynamic value query failed: ...!").
   */
  @Test
  void aRefusedDynamicValueQueryIsSaidWithoutTheMissingKeysMarks() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-dqv", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-dqv");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_dqv identified by secret");
        st.execute("alter session set current_schema = ut_dqv");
      }
      new RepositoryManager().installRepository(repo);
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "DQV test", "UT_TWICE", null, "FUNCTION", "APP", null, "emulator-ut-dqv");
      test.createTestImpl(null, null, null);
      oracle.dbtools.unit_test.editor.DynamicValueQuery query = new oracle.dbtools.unit_test.editor.DynamicValueQuery();
      query.setTemplateCode("select 1 as P_VALUE, 2 as RETURNS$ from no_such_table");
      test.getImpls().get(0).setDynamicQuery(query.getXml());
      test.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-dqv").executeTestCMD(
          new oracle.dbtools.unit_test.testObjects.UtTest(test.getId()), null, true, true);
      assertEquals("UT_ERROR", status.getStatus());
      assertTrue(status.getMessage().startsWith("DQV test failed: The dynamic value query failed: "), status.getMessage());
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-dqv");
    }
  }

  /**
   * A User PL/SQL Code startup whose code holds a CDATA end (an XML text inserted), as saved (its XML) and read
   * back, keeps its code (the saved XML did not parse: the startup came back empty).
   */
  @Test
  void aStartupsCodeHoldingACdataEndIsReadBackAsWritten() throws Exception {
    host();
    String code = "insert into app.docs values ('<a><![CDATA[x & y]]></a>');";
    oracle.dbtools.unit_test.startup.IStartup startup = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
    startup.loadFromXml("<startup><code>" + code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</code></startup>");
    assertEquals(code, startup.getDescription());
    oracle.dbtools.unit_test.startup.IStartup again = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
    again.loadFromXml(startup.getXml());
    assertEquals(code, again.getDescription());
  }

  /**
   * A lookup data type's value clicked into and left as it was is no edit: Commit Changes stays grey and
   * closing the editor asks nothing (it was marked changed, and the empty row's name clicked into added another row). Needs a display.
   */
  @Test
  void aLookupValueClickedIntoAndLeftIsNoEdit() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-lookup", p);
    UtAddin.openRepository("emulator-ut-lookup");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_lookup identified by secret");
        st.execute("alter session set current_schema = ut_lookup");
      }
      new RepositoryManager().installRepository(repo);
      UtAddin.openRepository("emulator-ut-lookup");
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode lookups = node(tree, tree.getRoot(), "Lookups");
      expand(tree, lookups);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, lookups, "Add Category...")::doClick);
      AutoRestTest.click(AutoRestTest.waitForTitled("Lookup Category"), "OK");
      NavigatorTreeNode category = node(tree, lookups, "New Category 1");
      expand(tree, category);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, category, "Add Data Type...")::doClick);
      java.awt.Dialog type = AutoRestTest.waitForTitled("Data Type");
      String first = String.valueOf(find(type, javax.swing.JComboBox.class).getItemAt(0));
      AutoRestTest.click(type, "OK");
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, category, first), "Open")::doClick);
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
          instanceof oracle.dbtools.unit_test.editor.UtLookupEditor, () -> "the type's editor opens");
      oracle.dbtools.unit_test.editor.UtLookupEditor editor = (oracle.dbtools.unit_test.editor.UtLookupEditor)
          oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
      javax.swing.JTable values = find((java.awt.Container) editor.getGUI(), javax.swing.JTable.class);
      javax.swing.AbstractButton commit = FilesMenuTest.all((java.awt.Container) editor.getGUI(), javax.swing.AbstractButton.class)
          .stream().filter(b -> "Commit Changes".equals(b.getText())).findFirst().get();
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        values.setValueAt("HALF", 0, 0);
        values.setValueAt("0.5", 0, 1);
      });
      WorksheetTest.waitUntil(commit::isEnabled, () -> "Commit Changes is offered");
      javax.swing.SwingUtilities.invokeAndWait(commit::doClick);
      WorksheetTest.waitUntil(() -> !editor.isDirty() && !commit.isEnabled(), () -> "the value is committed");
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        assertTrue(values.editCellAt(0, 1) && values.getCellEditor().stopCellEditing());
        assertTrue(values.editCellAt(1, 0) && values.getCellEditor().stopCellEditing());
      });
      assertEquals(false, editor.isDirty());
      assertEquals(false, commit.isEnabled());
      assertEquals(2, values.getRowCount());
      javax.swing.SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor));
    } finally {
      AutoRestTest.disposeDialogs();
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-lookup");
    }
  }

  /**
   * An argument's choices (the Details cell's list) name a value it had that is also a lookup value of its category once
   * (the lookup value, compared unnamed with the named value kept, was listed again).
   */
  @Test
  void aValueAnArgumentHadThatIsALookupValueIsOfferedOnce() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-choices", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_twice(p_value number) return number is begin return 2 * p_value; end;");
    }
    UtAddin.openRepository("emulator-ut-choices");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_choices identified by secret");
        st.execute("alter session set current_schema = ut_choices");
      }
      new RepositoryManager().installRepository(repo);
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "CHOICES test", "UT_TWICE", null, "FUNCTION", "APP", null, "emulator-ut-choices");
      test.createTestImpl(null, null, null);
      oracle.dbtools.unit_test.testObjects.UtTestImplArgs arg = test.getImpls().get(0).getParameters().values().stream()
          .filter(a -> a.getName() != null).findFirst().get();
      arg.setInput("5");
      java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
      oracle.dbtools.raptor.datatypes.xml.XMLUtil.marshallDataValue(xml, arg.getInputDataValue());
      try (java.sql.PreparedStatement ps = repo.prepareStatement("insert into ut_lookup_values (lv_id, dt_id, name, value) values ('V5', 'D5', 'FIVE', ?)");
           java.sql.Statement st = repo.createStatement()) {
        st.execute("insert into ut_lookup_categories values ('C5', 'CHOICES')");
        st.execute("insert into ut_lookup_datatypes values ('D5', 'C5', 2, 'NUMBER')");
        ps.setString(1, xml.toString("UTF-8"));
        ps.execute();
      }
      java.util.List<String> offered = new java.util.ArrayList<>();
      arg.getChoices(new oracle.dbtools.raptor.controls.celleditor.PairElement("C5", "CHOICES"))
          .forEach(v -> offered.add(String.valueOf(v.getStringValue())));
      assertEquals(1, java.util.Collections.frequency(offered, "5"), offered.toString());
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-choices");
    }
  }

  private static void saveTest(String name, String connection) throws Exception {
    oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
        name, "UT_TWICE", null, "FUNCTION", "APP", null, connection);
    test.createTestImpl(null, null, null);
    test.save(true);
  }

  /** Starts the host, where no other test class has. */
  static void host() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      java.nio.file.Path home = java.nio.file.Files.createTempDirectory("ide-ut");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      javax.swing.SwingUtilities.invokeAndWait(IdeHost::start);
    }
  }

  /**
   * A test of a PL/SQL function (its arguments read from the dictionary of the test's connection, ALL_ARGUMENTS) gets a
   * startup, a validation and a teardown, and its arguments are edited in the test editor's table: the input of the
   * argument and the expected return value. Saved into a repository and read back, it runs: the function's value is
   * checked and the results are written; a wrong expected value fails. Needs a display.
   */
  @Test
  void aTestOfAFunctionIsBuiltWithItsHooksAndItsArgumentsEdited() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-src", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator");
         java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.add_tax(p_amount number) return number is begin return p_amount * 1.1; end;");
    }
    UtAddin.openRepository("emulator-ut-src");
    try {
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "ADD_TAX test", "ADD_TAX", null, "FUNCTION", "APP", null, "emulator-ut-src");
      assertEquals(2, test.getCallableArgumentsSorted().size(), test.getTestCall());
      assertEquals("FUNCTION APP.ADD_TAX(P_AMOUNT IN NUMBER) RETURNS NUMBER", test.getTestCall());
      test.setStartupCodeHooks(java.util.List.of(oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor(
          oracle.dbtools.unit_test.startup.StartupRegistry.getLovValues().get(0))));
      test.setTeardownCodeHooks(java.util.List.of(oracle.dbtools.unit_test.teardown.TearDownRegistry.getInstanceFor(
          oracle.dbtools.unit_test.teardown.TearDownRegistry.getLovValues().get(0))));
      test.createTestImpl(null, null, null);
      oracle.dbtools.unit_test.testObjects.UtTestImpl impl = test.getImpls().get(0);
      impl.setValidationCodeHooks(java.util.List.of(oracle.dbtools.unit_test.process_validation.ValidationRegistry.getInstanceFor(
          oracle.dbtools.unit_test.process_validation.ValidationRegistry.getLovValues().get(0)),
          oracle.dbtools.unit_test.process_validation.ValidationRegistry.getInstanceFor("Boolean Function"))); // its template as given
      assertEquals(1, test.getStartupCodeHooks().size());
      assertEquals(1, test.getTeardownCodeHooks().size());
      assertEquals(2, impl.getValidationCodeHooks().size());

      oracle.dbtools.unit_test.editor.TestDetails details = new oracle.dbtools.unit_test.editor.TestDetails(null);
      javax.swing.SwingUtilities.invokeAndWait(() -> details.updateUI(test, null));
      // its four rows (startups, arguments, validations, teardowns) fit an editor: each was as high as the arguments' table (400)
      assertTrue(details.getPreferredSize().height < 800, details.getPreferredSize().toString());
      oracle.dbtools.unit_test.editor.ParamPanel params = find(details, oracle.dbtools.unit_test.editor.ParamPanel.class);
      javax.swing.JTable table = find(params, javax.swing.JTable.class);
      assertEquals(2, table.getRowCount());
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        for (int r = 0; r < table.getRowCount(); r++) {
          if ("P_AMOUNT".equals(table.getValueAt(r, 0))) {
            assertTrue(table.isCellEditable(r, 3), "an IN argument takes an input");
            table.setValueAt("100", r, 3);
          } else {
            assertEquals(false, table.isCellEditable(r, 3), "the return value takes none");
            table.setValueAt("110", r, 4);
          }
        }
      });
      java.util.Map<String, String> inputs = new java.util.TreeMap<>();
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : impl.getParameters().values()) {
        inputs.put(String.valueOf(a.getName()), a.getInputDataValue().isNull() ? "result " + a.getResultDataValue().getStringValue()
            : "input " + a.getInputDataValue().getStringValue());
      }
      assertEquals("{P_AMOUNT=input 100, null=result 110}", inputs.toString());

      // saved into a repository made by its script on the repository's connection, which does not commit by itself (the
      // user's definition commits, as the maker's database does, so the script's statements do not wait on it), and read back
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_save identified by secret");
        st.execute("alter session set current_schema = ut_save");
      }
      new RepositoryManager().installRepository(repo);
      test.save(true);
      oracle.dbtools.unit_test.testObjects.UtTest saved = new oracle.dbtools.unit_test.testObjects.UtTest(test.getId());
      assertEquals("ADD_TAX test", saved.getTestName());
      assertEquals("FUNCTION APP.ADD_TAX(P_AMOUNT IN NUMBER) RETURNS NUMBER", saved.getTestCall());
      assertEquals(1, saved.getStartupCodeHooks().size());
      assertEquals(1, saved.getTeardownCodeHooks().size());
      assertEquals(1, saved.getImpls().size());
      assertEquals(2, saved.getImpls().get(0).getValidationCodeHooks().size());
      inputs.clear();
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : saved.getImpls().get(0).getParameters().values()) {
        inputs.put(String.valueOf(a.getName()), a.getInputDataValue().isNull() ? "result " + a.getResultDataValue().getStringValue()
            : "input " + a.getInputDataValue().getStringValue());
      }
      assertEquals("{P_AMOUNT=input 100, null=result 110}", inputs.toString());
      // run: the function is called with the input, its value checked
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src")
          .executeTestCMD(saved, null, true, true);
      assertEquals("UT_SUCCESS", status.getStatus(), status.getMessage());
      // Debug (the test editor's): the call, its binds and its result, shown in a window
      new oracle.dbtools.unit_test.runner.Debugger("emulator-ut-src").debugImpl(saved.getImpls().get(0));
      java.awt.Dialog debug = AutoRestTest.waitForTitled(saved.getImpls().get(0).getName());
      String debugged = AutoRestTest.textContaining(debug, "Results:");
      javax.swing.SwingUtilities.invokeAndWait(debug::dispose);
      assertTrue(debugged.contains("Results:\nSuccess\n"), debugged);
      try (java.sql.PreparedStatement ps = repo.prepareStatement("select r.status, i.status from ut_test_results r,"
          + " ut_test_impl_results i where i.utr_id = r.utr_id and r.ut_id = ?")) {
        ps.setString(1, test.getId());
        try (java.sql.ResultSet rs = ps.executeQuery()) {
          assertTrue(rs.next());
          assertEquals("UT_SUCCESS UT_SUCCESS", rs.getString(1) + " " + rs.getString(2), "the run's results are kept");
        }
      }
      // the Results tab: the run, its implementation, its validations (whose library entry, none here, is outer joined)
      java.util.List<String> shown = results(saved);
      assertTrue(shown.stream().anyMatch(r -> r.startsWith("Validation 1: ") && r.contains("(local)")), shown.toString());
      assertTrue(shown.stream().anyMatch(r -> r.startsWith("Validation 2: Boolean Function") && r.endsWith("Success")), shown.toString());
      assertTrue(shown.contains("Return value Success"), shown.toString());
      // a click on the handle of the run's row opens it (it did nothing: the rows under a run were not seen)
      oracle.dbtools.unit_test.editor.ResultsTreePanel tab = new oracle.dbtools.unit_test.editor.ResultsTreePanel();
      javax.swing.JTable runs = find(tab, javax.swing.JTable.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        tab.updateUI(saved);
        tab.setSize(600, 300);
        tab.doLayout();
        javax.swing.JTree tree = ((oracle.ide.controls.JTreeTable) runs).getTree();
        tree.setSize(300, 300);
        java.awt.Rectangle run = tree.getRowBounds(1);
        for (int x = 0; x < run.x && !tree.isExpanded(1); x++) {
          runs.dispatchEvent(new java.awt.event.MouseEvent(runs, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
              java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, run.y + run.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        }
        assertTrue(tree.isExpanded(1), "the run's row opens");
      });
      // a wrong expected value: the run fails
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : saved.getImpls().get(0).getParameters().values()) {
        if (a.getName() == null) {
          a.setResult("111");
        }
      }
      saved.save(true);
      status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
          new oracle.dbtools.unit_test.testObjects.UtTest(test.getId()), null, true, true);
      assertEquals("UT_ERROR", status.getStatus());
      assertTrue(status.getMessage().contains("Expected 111, got 110"), status.getMessage());
      shown = results(saved);
      assertTrue(shown.contains("Return value Error") && shown.contains("Return value Success"), "both runs in the Results tab: " + shown);
      // a dynamic value query, written in Details' hook editor and committed: each of its rows is a run, its columns the input and
      // the expected value (the static input, 1, is not used); the rows' Oracle numbers are bound as their values (the
      // emulator's call handed them to JavaDB, which refused them)
      oracle.dbtools.unit_test.testObjects.UtTest dynamic = new oracle.dbtools.unit_test.testObjects.UtTest(test.getId());
      dynamic.getImpls().get(0).getParameters().values().stream().filter(a -> a.getName() != null).findFirst().get().setInput("1");
      javax.swing.SwingUtilities.invokeAndWait(() -> details.updateUI(dynamic, null));
      javax.swing.SwingUtilities.invokeLater(FilesMenuTest.all(details, javax.swing.JButton.class).stream()
          .filter(b -> "...".equals(b.getText())).findFirst().get()::doClick);
      java.awt.Dialog queryEditor = AutoRestTest.waitForTitled("Dynamic Value Query:");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(queryEditor, javax.swing.text.JTextComponent.class)
          .setText("select 100 as P_AMOUNT, 110 as RETURNS$ from dual union all select 10, 11 from dual"));
      AutoRestTest.click(queryEditor, "OK");
      WorksheetTest.waitUntil(() -> dynamic.getImpls().get(0).getDynamicQuery() != null, () -> "the query kept");
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        try {
          details.commit();
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
          new oracle.dbtools.unit_test.testObjects.UtTest(test.getId()), null, true, true);
      assertEquals("UT_SUCCESS", status.getStatus(), status.getMessage());
      shown = results(dynamic);
      assertEquals(3, java.util.Collections.frequency(shown, "Return value Success"), shown.toString()); // the first run's, and two rows now
      // an argument's row shows the status the runner stored as its text (it read !None!), its position a whole number
      assertTrue(shown.contains("P_AMOUNT (IN, position 1) None"), shown.toString());

      // a DATE argument and value, a VARCHAR2 argument and an OUT argument: the date typed as text is bound as a date and the date
      // read equals the one typed (a text and a date were two values, "Expected 2024-02-01, got 2024-02-01"); a text is a
      // function's argument in the unit (JavaDB's LENGTH took no place of no type)
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
        st.execute("create or replace function app.day_after(p_day date) return date is begin return p_day + 1; end;");
        st.execute("create or replace procedure app.name_len(p_name varchar2, p_len out number) is begin p_len := length(p_name); end;");
        st.execute("create or replace procedure app.add_to(p_n number, p_total in out number) is begin p_total := p_total + p_n; end;");
        st.execute("create or replace function app.twice(p_n integer) return pls_integer is begin return p_n * 2; end;");
        st.execute("create or replace function app.scaled(p_x binary_float) return binary_float is begin return p_x * 2; end;");
        st.execute("create or replace procedure app.no_out(p_o out number) is begin null; end;");
        st.execute("create or replace function app.squared(p_n number) return number is begin return p_n * p_n; end;");
        st.execute("create or replace function app.stamped(p_t timestamp with time zone) return timestamp with time zone is begin return p_t; end;");
      }
      for (String[] unit : new String[][] {{"DAY_AFTER", "FUNCTION", "2024-01-31", "2024-02-01"}, {"NAME_LEN", "PROCEDURE", "World", "5"},
          {"ADD_TO", "PROCEDURE", "3", "6"}, // an IN OUT argument: the inputs, bound as text, are numbers in the unit (3 + 3 was refused)
          {"TWICE", "FUNCTION", "21", "42"}, {"SCALED", "FUNCTION", "1.25", "2.5"}, // PL/SQL's integers, a binary float and a time
          {"STAMPED", "FUNCTION", "2024-01-31 10:11:12", "2024-01-31 10:11:12"}}) { // zone's time stamp ("Expected 42, got 42" failed)
        oracle.dbtools.unit_test.testObjects.UtTest typed = new oracle.dbtools.unit_test.testObjects.UtTest(
            unit[0] + " test", unit[0], null, unit[1], "APP", null, "emulator-ut-src");
        typed.createTestImpl(null, null, null);
        assertTrue(!unit[0].equals("TWICE") || typed.getTestCall().contains("P_N IN INTEGER"), typed.getTestCall()); // read as IN TEGER
        for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : typed.getImpls().get(0).getParameters().values()) {
          if (a.getName() == null || "P_LEN".equals(a.getName())) {
            a.setResult(unit[3]);
          } else {
            a.setInput(unit[2]);
          }
          if ("P_TOTAL".equals(a.getName())) {
            a.setResult(unit[3]);
          }
        }
        // a validation of date arithmetic on the binds (the value read a DATE, the input a TIMESTAMP; the days between two was -1, a
        // date's bind plus a number of binds was refused, "An attempt was made to put a data value of type 'java.sql.Timestamp' into a
        // data value of type 'DECIMAL'") and
        // of a date literal ("Comparisons between 'TIMESTAMP' and 'DATE' are not supported"), and of number arithmetic on an input
        // bound as text ("The '+' operator with a left operand type of 'VARCHAR' ... is not supported")
        String check = unit[0].equals("DAY_AFTER") ? ":P_DAY + 1 or :RETURNS$ <> date '2024-02-01' or :RETURNS$ - :P_DAY <> 1"
            + " or :P_DAY + (:RETURNS$ - :P_DAY) <> :RETURNS$"
            : unit[0].equals("TWICE") ? ":P_N + :P_N" : null;
        if (check != null) {
          oracle.dbtools.unit_test.process_validation.IValidation v = oracle.dbtools.unit_test.process_validation.ValidationRegistry
              .getInstanceFor(oracle.dbtools.unit_test.process_validation.ValidationRegistry.getLovValues().get(0));
          ((oracle.dbtools.unit_test.codehook.ICodeHook) v).loadFromXml("<validation><code><![CDATA[begin if :RETURNS$ <> " + check
              + " then raise_application_error(-20000, 'not the value'); end if; end;]]></code></validation>");
          typed.getImpls().get(0).setValidationCodeHooks(java.util.List.of(v));
        }
        typed.save(true);
        status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
            new oracle.dbtools.unit_test.testObjects.UtTest(typed.getId()), null, true, true);
        assertEquals("UT_SUCCESS", status.getStatus(), unit[0] + ": " + status.getMessage());
        if (!unit[0].equals("DAY_AFTER")) {
          continue;
        }
        // so from a dynamic value query's row, whose values are the driver's (Oracle) data ("Expected 2024-02-01 00:00, got
        // 2024-02-01" failed, and a text's "Expected ABC, got ABC")
        oracle.dbtools.unit_test.editor.DynamicValueQuery query = new oracle.dbtools.unit_test.editor.DynamicValueQuery();
        query.setTemplateCode("select date '2024-01-31' as P_DAY, date '2024-02-01' as RETURNS$ from dual");
        typed.getImpls().get(0).setDynamicQuery(query.getXml());
        typed.save(true);
        status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
            new oracle.dbtools.unit_test.testObjects.UtTest(typed.getId()), null, true, true);
        assertEquals("UT_SUCCESS", status.getStatus(), unit[0] + "'s query: " + status.getMessage());
      }
      // an expected value typed and cleared in Details (its cell then holds '') is no value, as the database's '' is null
      // ("Expected , got null" failed a procedure whose OUT number stays null); so a function given no input, whose arithmetic
      // on the null is null (the emulator handed JavaDB p_n * p_n as two places of no type, which it refused)
      for (String[] unit : new String[][] {{"NO_OUT", "PROCEDURE"}, {"SQUARED", "FUNCTION"}}) {
        oracle.dbtools.unit_test.testObjects.UtTest none = new oracle.dbtools.unit_test.testObjects.UtTest(
            unit[0] + " test", unit[0], null, unit[1], "APP", null, "emulator-ut-src");
        none.createTestImpl(null, null, null);
        none.getImpls().get(0).getParameters().values().forEach(a -> a.setResult(""));
        none.save(true);
        status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
            new oracle.dbtools.unit_test.testObjects.UtTest(none.getId()), null, true, true);
        assertEquals("UT_SUCCESS", status.getStatus(), unit[0] + ": " + status.getMessage());
      }
      // an implementation that expects an exception: the error the function raises (RAISE_APPLICATION_ERROR, which the emulator
      // did not know) passes where its code is the one expected and fails where another is
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
        st.execute("create or replace function app.checked(p_n number) return number is begin"
            + " if p_n < 0 then raise_application_error(-20001, 'negative'); end if; return p_n; end;");
        st.execute("create or replace function app.inverse(p_n number) return number is begin return 1 / p_n; end;");
      }
      for (String code : new String[] {"1476", "20001", "1403"}) { // so a division by zero, JavaDB's error, as the maker's ORA-01476
        String unit = code.equals("1476") ? "INVERSE" : "CHECKED";
        oracle.dbtools.unit_test.testObjects.UtTest raising = new oracle.dbtools.unit_test.testObjects.UtTest(
            unit + " " + code, unit, null, "FUNCTION", "APP", null, "emulator-ut-src");
        raising.createTestImpl(null, null, null);
        raising.getImpls().get(0).setExpectedStatus(oracle.dbtools.unit_test.editor.UiArb.get("EXCEPTION"));
        raising.getImpls().get(0).setExpectedErrorCode(code);
        raising.getImpls().get(0).getParameters().values().stream().filter(a -> a.getName() != null).findFirst().get()
            .setInput(unit.equals("INVERSE") ? "0" : "-1");
        raising.save(true);
        status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-src").executeTestCMD(
            new oracle.dbtools.unit_test.testObjects.UtTest(raising.getId()), null, true, true);
        assertEquals(code.equals("1403") ? "UT_ERROR" : "UT_SUCCESS", status.getStatus(), String.valueOf(status.getMessage()));
      }
      assertTrue(status.getMessage().contains("Expected error 1403, got 20001: ORA-20001: negative"), status.getMessage());
      // seeding (the create wizard's): one implementation for each lookup value of the argument's type in the chosen category
      java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
      oracle.dbtools.raptor.datatypes.xml.XMLUtil.marshallDataValue(xml, saved.getImpls().get(0).getParameters().values().stream()
          .filter(a -> a.getName() != null).findFirst().get().getInputDataValue());
      try (java.sql.PreparedStatement ps = repo.prepareStatement("insert into ut_lookup_values (lv_id, dt_id, name, value) values (?, 'D1', ?, ?)");
           java.sql.Statement st = repo.createStatement()) {
        st.execute("insert into ut_lookup_categories values ('C1', 'SEEDS')");
        st.execute("insert into ut_lookup_datatypes values ('D1', 'C1', 2, 'NUMBER')");
        for (String v : new String[] {"100", "7"}) {
          ps.setString(1, "V" + v);
          ps.setString(2, "n" + v);
          ps.setString(3, xml.toString("UTF-8").replace(">100<", ">" + v + "<"));
          ps.execute();
        }
      }
      oracle.dbtools.unit_test.config.UtConfig.getInstance().setPairElement("LOOKUP_CATEGORY",
          new oracle.dbtools.raptor.controls.celleditor.PairElement("C1", "SEEDS"));
      saved.removeAllImpls();
      saved.createSeedImpls();
      java.util.Set<String> seeded = new java.util.TreeSet<>();
      for (oracle.dbtools.unit_test.testObjects.UtTestImpl seed : saved.getImpls()) {
        for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : seed.getParameters().values()) {
          if (a.getName() != null) {
            seeded.add(String.valueOf(a.getInputDataValue().getStringValue()));
          }
        }
      }
      assertEquals("[100, 7]", seeded.toString());
      // Details: an argument's input is typed or chosen from the values of its type in that category (Preferences: Lookup
      // category of inputs; the cell was text only)
      java.util.Set<String> offered = new java.util.TreeSet<>();
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        details.updateUI(saved, null);
        for (int r = 0; r < table.getRowCount(); r++) {
          if ("P_AMOUNT".equals(table.getValueAt(r, 0)) && table.editCellAt(r, 3)) {
            javax.swing.JComboBox<?> choices = (javax.swing.JComboBox<?>) table.getEditorComponent();
            for (int i = 0; i < choices.getItemCount(); i++) {
              offered.add(String.valueOf(choices.getItemAt(i)));
            }
            table.getCellEditor().cancelCellEditing();
          }
        }
      });
      assertTrue(offered.containsAll(java.util.List.of("100", "7")), offered.toString());
    } finally {
      UtAddin.closeRepository();
    }
  }

  /** A test of each overload of a package's function runs that overload: the call names it quoted ("APP"."UT_OVL"."F") and
   *  its number input is bound as a number (the first overload ran for each, the text one refused a text); a package, function
   *  and procedure made with quoted names of mixed case run, the procedure's OUT and IN OUT values checked. Needs a display. */
  @Test
  void eachOverloadOfAPackagesFunctionIsTheOneItsTestRuns() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-ovl", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace package app.ut_ovl is function f(p number) return number; function f(p varchar2) return varchar2; end;");
      st.execute("create or replace package body app.ut_ovl is function f(p number) return number is begin return p + 1; end;"
          + " function f(p varchar2) return varchar2 is begin return p || '!'; end; end;");
      // names made quoted, of mixed case and with a space: the calls "APP"."Ut Pkg"."Fn"(..) and "APP"."outs"(..) (ORA-00904, not recognized)
      st.execute("create or replace package app.\"Ut Pkg\" is function \"Fn\"(p number) return number; end;");
      st.execute("create or replace package body app.\"Ut Pkg\" is function \"Fn\"(p number) return number is begin return p + 1; end; end;");
      st.execute("create or replace procedure app.\"outs\"(p_d in out date, p_t out timestamp, p_n in out number, p_v out varchar2,"
          + " p_c out clob) is begin p_d := p_d + 1; p_t := timestamp '2024-01-02 03:04:05'; p_n := p_n * 2; p_v := 'abc'; p_c := 'clob!'; end;");
    }
    UtAddin.openRepository("emulator-ut-ovl");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_ovl identified by secret");
        st.execute("alter session set current_schema = ut_ovl");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      for (String[] o : new String[][] {{"1", "4", "5"}, {"2", "ä & <ü>", "ä & <ü>!"}}) {
        oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(
            "F " + o[0], "UT_OVL", "F", "PACKAGE", "APP", o[0], "emulator-ut-ovl");
        t.createTestImpl(null, null, null);
        t.getImpls().get(0).getParameters().values().forEach(a -> {
          if (a.getName() == null) {
            a.setResult(o[2]);
          } else {
            a.setInput(o[1]);
          }
        });
        t.save(true);
        oracle.dbtools.unit_test.testObjects.UtTest read = new oracle.dbtools.unit_test.testObjects.UtTest(t.getId());
        assertEquals(o[1], String.valueOf(read.getImpls().get(0).getParameters().values().stream().filter(a -> a.getName() != null)
            .findFirst().get().getInputDataValue().getStringValue()), "the input read back from the repository"); // its letters past ASCII came back as '?'
        oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-ovl")
            .executeTestCMD(read, null, true, true);
        assertEquals("UT_SUCCESS", status.getStatus(), t.getTestCall() + ": " + status.getMessage());
      }
      // each argument's input and expected value (name, input, expected; the return value's name null)
      java.util.Map<String, String[][]> units = java.util.Map.of("Ut Pkg", new String[][] {{"P", "1", null}, {null, null, "2"}},
          "outs", new String[][] {{"P_D", "2024-01-31", "2024-02-01"}, {"P_T", null, "2024-01-02 03:04:05"}, {"P_N", "3", "6"},
          {"P_V", null, "abc"}, {"P_C", null, "clob!"}});
      for (String unit : units.keySet()) {
        oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(unit + " test", unit,
            unit.equals("outs") ? null : "Fn", unit.equals("outs") ? "PROCEDURE" : "PACKAGE", "APP", null, "emulator-ut-ovl");
        t.createTestImpl(null, null, null);
        for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : t.getImpls().get(0).getParameters().values()) {
          for (String[] v : units.get(unit)) {
            if (java.util.Objects.equals(v[0], a.getName())) {
              if (v[1] != null) {
                a.setInput(v[1]);
              }
              if (v[2] != null) {
                a.setResult(v[2]);
              }
            }
          }
        }
        t.save(true);
        oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-ovl")
            .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
        assertEquals("UT_SUCCESS", status.getStatus(), t.getTestCall() + ": " + status.getMessage());
      }
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-ovl");
    }
  }

  /** A Boolean Function validation whose code ends in a line comment runs to Success: the code was joined to the block's
   *  " end; begin doit; end;" on its last line, which the comment swallowed (a syntax error). */
  @Test
  void aBooleanFunctionEndingInALineCommentRunsToSuccess() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-cmt", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_cmt(p number) return number is begin return p + 1; end;");
    }
    UtAddin.openRepository("emulator-ut-cmt");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_cmt identified by secret");
        st.execute("alter session set current_schema = ut_cmt");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(
          "UT_CMT test", "UT_CMT", null, "FUNCTION", "APP", null, "emulator-ut-cmt");
      t.createTestImpl(null, null, null);
      t.getImpls().get(0).getParameters().values().forEach(a -> {
        if (a.getName() == null) {
          a.setResult("2");
        } else {
          a.setInput("1");
        }
      });
      oracle.dbtools.unit_test.process_validation.IValidation v =
          oracle.dbtools.unit_test.process_validation.ValidationRegistry.getInstanceFor("Boolean Function");
      ((oracle.dbtools.unit_test.codehook.ICodeHook) v).loadFromXml(
          "<validation><code><![CDATA[RETURN TRUE; -- the value is right]]></code></validation>");
      t.getImpls().get(0).setValidationCodeHooks(java.util.List.of(v));
      t.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-cmt")
          .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
      assertEquals("UT_SUCCESS", status.getStatus(), String.valueOf(status.getMessage()));
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-cmt");
    }
  }

  /** A DATE argument and its expected value typed in the session's date format, as the grid shows a date (31-JAN-24), run to
   *  Success: the text was read as yyyy-mm-dd alone, so the input was refused and the value never equalled the date read. */
  @Test
  void aDateTypedInTheSessionsFormatIsReadAsThatDate() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-nls", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.nls_day_after(p_day date) return date is begin return p_day + 1; end;");
    }
    UtAddin.openRepository("emulator-ut-nls");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_nls identified by secret");
        st.execute("alter session set current_schema = ut_nls");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(
          "NLS_DAY_AFTER test", "NLS_DAY_AFTER", null, "FUNCTION", "APP", null, "emulator-ut-nls");
      t.createTestImpl(null, null, null);
      t.getImpls().get(0).getParameters().values().forEach(a -> {
        if (a.getName() == null) {
          a.setResult("01-FEB-24");
        } else {
          a.setInput("31-JAN-24");
        }
      });
      t.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-nls")
          .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
      assertEquals("UT_SUCCESS", status.getStatus(), status.getMessage());
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-nls");
    }
  }

  /** A DATE argument typed as a day its month has not (2023-02-29) is not run as another date: it was read as 1 March, and the day
   *  after it equalled 2023-03-02, Success; now it goes to the database as the text it is, which refuses it. */
  @Test
  void aDayTheMonthHasNotIsNotRunAsAnotherDate() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-feb", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.feb_day_after(p_day date) return date is begin return p_day + 1; end;");
    }
    UtAddin.openRepository("emulator-ut-feb");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_feb identified by secret");
        st.execute("alter session set current_schema = ut_feb");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(
          "FEB_DAY_AFTER test", "FEB_DAY_AFTER", null, "FUNCTION", "APP", null, "emulator-ut-feb");
      t.createTestImpl(null, null, null);
      t.getImpls().get(0).getParameters().values().forEach(a -> {
        if (a.getName() == null) {
          a.setResult("2023-03-02");
        } else {
          a.setInput("2023-02-29");
        }
      });
      t.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-feb")
          .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
      assertEquals("UT_ERROR", status.getStatus(), status.getMessage()); // the database's refusal, as a text it can't read
    } finally {
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-feb");
    }
  }

  /** A failed check of a NUMBER function's value shows the value as the function returned it (10000000): the call's value, read
   *  from an unconstrained NUMBER column (JavaDB's double), was answered as a Double, shown as 1.0E7. */
  @Test
  void aFailedChecksNumberIsShownAsReturned() throws Exception {
    host();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-num", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create table app.ut_num_kept(v number)");
      st.execute("insert into app.ut_num_kept values (10000000)");
      st.execute("create or replace function app.ut_num_ten(p number) return number is r number; begin select v into r from app.ut_num_kept; return r; end;");
    }
    UtAddin.openRepository("emulator-ut-num");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_num identified by secret");
        st.execute("alter session set current_schema = ut_num");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(
          "UT_NUM_TEN test", "UT_NUM_TEN", null, "FUNCTION", "APP", null, "emulator-ut-num");
      t.createTestImpl(null, null, null);
      t.getImpls().get(0).getParameters().values().forEach(a -> {
        if (a.getName() == null) {
          a.setResult("5");
        } else {
          a.setInput("1000000");
        }
      });
      t.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-num")
          .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
      assertEquals("UT_ERROR", status.getStatus(), status.getMessage());
      assertTrue(status.getMessage().contains("Expected 5, got 10000000"), status.getMessage());
    } finally {
      UtAddin.closeRepository();
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
        st.execute("drop table app.ut_num_kept");
      }
      Connections.getInstance().removeConnection("emulator-ut-num");
    }
  }

  /** A test named as the create wizard names it, its function's name (here 125 characters), is saved and its run kept (the repository's
   *  name was 120 characters wide: the save was refused). Needs a display. */
  @Test
  void aTestNamedByALongFunctionsNameIsSavedAndRun() throws Exception {
    host();
    String fn = "UT_LONG_" + "N".repeat(117);
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-ut-long", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app." + fn + "(p number) return number is begin return p; end;");
    }
    UtAddin.openRepository("emulator-ut-long");
    try {
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
        st.execute("create user ut_long identified by secret");
        st.execute("alter session set current_schema = ut_long");
      }
      new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
      oracle.dbtools.unit_test.testObjects.UtTest t = new oracle.dbtools.unit_test.testObjects.UtTest(fn, fn, null, "FUNCTION", "APP", null, "emulator-ut-long");
      t.createTestImpl(null, null, null);
      t.getImpls().get(0).getParameters().values().forEach(a -> {
        if (a.getName() == null) {
          a.setResult("7");
        } else {
          a.setInput("7");
        }
      });
      t.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-long")
          .executeTestCMD(new oracle.dbtools.unit_test.testObjects.UtTest(t.getId()), null, true, true);
      assertEquals("UT_SUCCESS", status.getStatus(), status.getMessage());
      try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement();
           java.sql.ResultSet rs = st.executeQuery("select name from ut_test_results")) {
        assertTrue(rs.next() && fn.equals(rs.getString(1)));
      }
    } finally {
      UtAddin.closeRepository();
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
        st.execute("drop function app." + fn);
      }
      Connections.getInstance().removeConnection("emulator-ut-long");
    }
  }

  /** The create wizard's first step lists the connection user's operations (ALL_PROCEDURES): a PL/SQL function made on the emulator;
   *  its steps with a startup, a validation and a teardown lead to the summary, and Finish makes the test. Needs a display. */
  @Test
  void theCreateWizardListsAPlsqlFunctionOfTheEmulator() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator");
         java.sql.Statement st = c.createStatement()) {
      st.execute("create user ut_wiz identified by secret");
      st.execute("create or replace function app.ut_wiz_app(p_amount number) return number is begin return p_amount; end;");
    }
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "ut_wiz"); // a new user's connection: its function listed, not the database owner's (USER was APP)
    Connections.getInstance().addConnection("emulator-ut-wiz", p);
    UtAddin.openRepository("emulator-ut-wiz"); // the options step reads the repository's test names
    try (java.sql.Statement st = UtAddin.getRepositoryManager().getConnection().createStatement()) {
      st.execute("create or replace function ut_wiz_tax(p_amount number) return number is begin return p_amount * 1.1; end;");
    }
    new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
    javax.swing.SwingUtilities.invokeLater(() -> oracle.dbtools.unit_test.create_wizard.CreateWizMain.launch("emulator-ut-wiz"));
    java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create Unit Test");
    try {
      javax.swing.JList<?> operations = find(wizard, javax.swing.JList.class);
      WorksheetTest.waitUntil(() -> java.util.stream.IntStream.range(0, operations.getModel().getSize())
          .anyMatch(i -> "UT_WIZ_TAX".equals(String.valueOf(operations.getModel().getElementAt(i)))), () -> "the function listed");
      assertEquals(false, java.util.stream.IntStream.range(0, operations.getModel().getSize())
          .anyMatch(i -> "UT_WIZ_APP".equals(String.valueOf(operations.getModel().getElementAt(i)))), "APP's is not the user's");
      // its steps to the summary, with a startup, a validation and a teardown ticked
      javax.swing.SwingUtilities.invokeAndWait(() -> operations.setSelectedValue(java.util.stream.IntStream.range(0,
          operations.getModel().getSize()).mapToObj(operations.getModel()::getElementAt)
          .filter(o -> "UT_WIZ_TAX".equals(String.valueOf(o))).findFirst().get(), true));
      for (String step : new String[] {null, null, "Startup:", null, "Validations:", "Teardown:"}) {
        if (step != null) {
          AutoRestTest.click(wizard, step); // the step's box: add one
        }
        AutoRestTest.click(wizard, "Next >");
      }
      String summary = AutoRestTest.textContaining(wizard, "UT_WIZ_TAX(P_AMOUNT IN NUMBER)");
      assertTrue(summary.contains("Startup: User PL/SQL Code\nValidations: User PL/SQL Code\nTeardown: User PL/SQL Code"), summary);
      AutoRestTest.click(wizard, "Finish"); // the test is made in the repository
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      WorksheetTest.waitUntil(() -> rows(repo, "select name from ut_test").contains("UT_WIZ_TAX"), () -> "the test made");
    } finally {
      javax.swing.SwingUtilities.invokeAndWait(wizard::dispose);
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-wiz");
    }
  }

  /** The create wizard lists a package function's overloads in their numbers' order: the 2nd before the 10th (ALL_PROCEDURES'
   *  OVERLOAD is text: it listed 1, 10, 11, 2, ...). Needs a display. */
  @Test
  void theCreateWizardListsOverloadsInTheirNumbersOrder() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    StringBuilder spec = new StringBuilder(), body = new StringBuilder(), args = new StringBuilder("p1 number");
    for (int i = 1; i <= 11; i++, args.append(", p").append(i).append(" number")) {
      spec.append(" function f(").append(args).append(") return number;");
      body.append(" function f(").append(args).append(") return number is begin return 1; end;");
    }
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create user ut_ord identified by secret");
      st.execute("create or replace package ut_ord.ut_many is" + spec + " end;");
      st.execute("create or replace package body ut_ord.ut_many is" + body + " end;");
    }
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "ut_ord");
    Connections.getInstance().addConnection("emulator-ut-ord", p);
    UtAddin.openRepository("emulator-ut-ord");
    new RepositoryManager().installRepository(UtAddin.getRepositoryManager().getConnection());
    javax.swing.SwingUtilities.invokeLater(() -> oracle.dbtools.unit_test.create_wizard.CreateWizMain.launch("emulator-ut-ord"));
    java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create Unit Test");
    try {
      javax.swing.JList<?> operations = find(wizard, javax.swing.JList.class);
      java.util.function.Supplier<java.util.List<String>> listed = () -> java.util.stream.IntStream.range(0, operations.getModel().getSize())
          .mapToObj(i -> String.valueOf(operations.getModel().getElementAt(i))).filter(o -> o.startsWith("UT_MANY.F")).toList();
      WorksheetTest.waitUntil(() -> listed.get().size() == 11, () -> "the overloads listed: " + listed.get());
      assertEquals(java.util.stream.IntStream.rangeClosed(1, 11).mapToObj(i -> "UT_MANY.F (" + i + ")").toList(), listed.get());
    } finally {
      javax.swing.SwingUtilities.invokeAndWait(wizard::dispose);
      UtAddin.closeRepository();
      Connections.getInstance().removeConnection("emulator-ut-ord");
    }
  }

  /**
   * The navigator's actions on a repository: a startup is added to the library (Library, Startups, a kind of startup:
   * Add Startup...) and a test's startup subscribes to it; a suite is added (Suites: Add Suite...), the test added to it
   * (the suite's Tests: Add Test...) and the suite run (Run Suite, on its editor's connection), its results kept; the test is
   * renamed and copied (Rename Test..., Copy Test...: the copy has its own implementation and arguments); a lookup category
   * is added, given a data type, renamed and deleted. Needs a display.
   */
  @Test
  void aSuiteRunsItsTestWhoseStartupIsTheLibrarysAndTheTestIsRenamedAndCopied() throws Exception {
    Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      java.nio.file.Path home = java.nio.file.Files.createTempDirectory("ide-ut");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      javax.swing.SwingUtilities.invokeAndWait(IdeHost::start);
    }
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-suite", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.square_root(p_value number) return number is begin return sqrt(p_value); end;");
      st.execute("create table app.ut_started (n int)");
    }
    UtAddin.openRepository("emulator-ut-suite");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_suites identified by secret");
        st.execute("alter session set current_schema = ut_suites");
      }
      new RepositoryManager().installRepository(repo);
      UtAddin.openRepository("emulator-ut-suite"); // as Create/Update Repository does: the navigator shows the repository
      javax.swing.SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("UtNavigator.SHOW_NAVIGATOR")).performAction());
      UtNavigatorWindow nav = (UtNavigatorWindow) UtNavigatorManager.getInstance().getNavigatorWindow();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      NavigatorTreeNode root = tree.getRoot();
      NavigatorTreeNode startups = node(tree, node(tree, node(tree, root, "Library"), "Startups"), "User PL/SQL Code");

      // the library: Add Startup... on the opened kind names the new entry, which holds the kind's code
      expand(tree, startups);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, startups, "Add Startup...")::doClick);
      java.awt.Dialog named = AutoRestTest.waitForTitled("Add Startup");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(named, javax.swing.JTextField.class).setText("STARTED"));
      AutoRestTest.click(named, "OK");
      WorksheetTest.waitUntil(() -> labels(startups).contains("STARTED"), () -> "the library lists its startup: " + labels(startups)
          + rows(UtAddin.getRepositoryManager().getConnection(), "select name, class from ut_lib_startups"));
      oracle.dbtools.unit_test.startup.IStartup startup = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
      oracle.dbtools.unit_test.testObjects.UtLibraryRef ref = startup.getCandidateLibraryRefs()[0];
      assertEquals("STARTED", ref.getName());
      // its code edited in the entry's editor (Open: Details): the edit offers Commit Changes, which writes it back (the
      // editor had no tool bar and took no edit); the startup marks that it ran
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, startups, "STARTED"), "Open")::doClick);
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
          instanceof oracle.dbtools.unit_test.editor.UtLibraryEditor, () -> "the entry's editor opens");
      oracle.ide.editor.Editor libraryEditor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
      oracle.dbtools.unit_test.editor.LibraryDetails library = find((java.awt.Container) libraryEditor.getGUI(),
          oracle.dbtools.unit_test.editor.LibraryDetails.class);
      javax.swing.AbstractButton libraryCommit = FilesMenuTest.all(library, javax.swing.AbstractButton.class)
          .stream().filter(b -> "Commit Changes".equals(b.getText())).findFirst().get();
      assertEquals(false, libraryCommit.isEnabled());
      javax.swing.text.JTextComponent code = find(library, javax.swing.text.JTextComponent.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        code.setText(code.getText().replace("NULL; -- prepare the data of the test", "insert into app.ut_started values (1);"));
        code.dispatchEvent(new java.awt.event.KeyEvent(code, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
            java.awt.event.KeyEvent.VK_SEMICOLON, ';'));
      });
      WorksheetTest.waitUntil(libraryCommit::isEnabled, () -> "the entry's Commit Changes is offered");
      javax.swing.SwingUtilities.invokeAndWait(libraryCommit::doClick);
      WorksheetTest.waitUntil(() -> new oracle.dbtools.unit_test.testObjects.UtLibraryItem(oracle.dbtools.unit_test.testObjects
          .UtLibraryItem.Kind.STARTUP, ref.getLibId()).getXml().contains("insert into app.ut_started"), () -> "the entry is saved");
      // closed (its tab's Close) and opened again: it gave its edit lock back (kept, the entry opened read-only, "being changed
      // by another user")
      javax.swing.SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(libraryEditor));
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, startups, "STARTED"), "Open")::doClick);
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
          instanceof oracle.dbtools.unit_test.editor.UtLibraryEditor, () -> "the entry's editor opens again");
      oracle.ide.editor.Editor reopened = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
      WorksheetTest.waitUntil(find((java.awt.Container) reopened.getGUI(), javax.swing.text.JTextComponent.class)::isFocusable,
          () -> "the entry is editable again");
      javax.swing.SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(reopened));
      // a startup published to the library from its hook's editor (a test's startup: "...", Publish) subscribes to the new entry
      // (its reference kept no id: the Library box showed none and the saved startup named no entry)
      oracle.dbtools.unit_test.startup.IStartup published = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
      javax.swing.SwingUtilities.invokeLater(() -> new oracle.dbtools.unit_test.editor.CodeHookEditor(published, null).runDialog());
      java.awt.Dialog hookEditor = AutoRestTest.waitForTitled("Startup");
      javax.swing.JTextField publishName = FilesMenuTest.all(hookEditor, javax.swing.JTextField.class).stream()
          .filter(javax.swing.JTextField::isEditable).reduce((a, b) -> b).get();
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        publishName.setText("PUBLISHED");
        publishName.dispatchEvent(new java.awt.event.KeyEvent(publishName, java.awt.event.KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_D, 'D'));
      });
      AutoRestTest.click(hookEditor, "Publish");
      WorksheetTest.waitUntil(() -> "PUBLISHED".equals(String.valueOf(find(hookEditor, javax.swing.JComboBox.class).getSelectedItem())),
          () -> "the Library box names the published entry");
      AutoRestTest.click(hookEditor, "OK");
      assertEquals(rows(repo, "select lib_startup_id from ut_lib_startups where name = 'PUBLISHED'"),
          java.util.List.of(published.getLibraryRef().getLibId()));

      // a test whose startup subscribes to the library's (as the startup's Library box does)
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "SQUARE_ROOT test", "SQUARE_ROOT", null, "FUNCTION", "APP", null, "emulator-ut-suite");
      oracle.dbtools.unit_test.startup.IStartup subscribed = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
      subscribed.setLibraryRef(ref);
      subscribed.loadFromXml(new oracle.dbtools.unit_test.testObjects.UtLibraryItem(
          oracle.dbtools.unit_test.testObjects.UtLibraryItem.Kind.STARTUP, ref.getLibId()).getXml());
      test.setStartupCodeHooks(java.util.List.of(subscribed));
      test.createTestImpl(null, null, null);
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : test.getImpls().get(0).getParameters().values()) {
        if (a.getName() == null) {
          a.setResult("3");
        } else {
          a.setInput("9");
        }
      }
      test.save(true);
      oracle.dbtools.unit_test.testObjects.UtStartup saved = new oracle.dbtools.unit_test.testObjects.UtTest(test.getId()).getStartups().get(0);
      assertEquals("STARTED", saved.getLibraryRef().getName(), "the saved startup names the library's");

      // Suites: Add Suite..., then the suite's Tests: Add Test... picks the test
      NavigatorTreeNode suites = node(tree, root, "Suites");
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, suites, "Add Suite...")::doClick);
      java.awt.Dialog suiteName = AutoRestTest.waitForTitled("Suite");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(suiteName, javax.swing.JTextField.class).setText("NIGHTLY"));
      AutoRestTest.click(suiteName, "OK");
      NavigatorTreeNode suite = node(tree, suites, "NIGHTLY");
      NavigatorTreeNode suiteTests = node(tree, suite, "Tests");
      expand(tree, suiteTests);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, suiteTests, "Add Test...")::doClick);
      java.awt.Dialog picker = AutoRestTest.waitForTitled("Add Test");
      javax.swing.JList<?> choices = find(picker, javax.swing.JList.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> choices.setSelectedIndex(0));
      AutoRestTest.click(picker, "OK");
      node(tree, suiteTests, "SQUARE_ROOT test");

      // Run Suite: on its editor's connection, the test's startup (the library's code) runs, the function's value is checked
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, suite, "Run Suite")::doClick);
      WorksheetTest.waitUntil(() -> rows(repo, "select status from ut_suite_results where status <> 'UT_RUNNING'").size() == 1,
          () -> "the suite ran: " + rows(repo, "select status, message from ut_suite_results"));
      assertEquals(java.util.List.of("UT_SUCCESS"), rows(repo, "select status from ut_suite_results"));
      assertEquals(java.util.List.of("UT_SUCCESS"), rows(repo, "select r.status from ut_test_results r, ut_suite_item_results i"
          + " where i.utr_id = r.utr_id"), "the test's result belongs to the suite's");
      // Reports: Suite Runs opens on the repository's connection and lists the run (its session in the repository's
      // schema, as the repository's owner has it)
      try (java.sql.Statement st = Connections.getInstance().getConnection("emulator-ut-suite").createStatement()) {
        st.execute("alter session set current_schema = ut_suites");
        NavigatorTreeNode suiteRuns = node(tree, node(tree, root, "Reports"), "Suite Runs");
        javax.swing.SwingUtilities.invokeAndWait(SchedulerNavigatorTest.ReportEditors::close); // another's open report editor would run it on its connection
        javax.swing.SwingUtilities.invokeAndWait(() -> {
          javax.swing.JTree t = tree.getTree();
          javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(suiteRuns.getPath());
          t.setSelectionPath(path);
          java.awt.Rectangle r = t.getPathBounds(path);
          t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
              r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        java.util.function.Supplier<java.util.List<oracle.dbtools.raptor.controls.grid.ResultSetTable>> grids = () ->
            FilesMenuTest.all(ReportsTest.panel(), oracle.dbtools.raptor.controls.grid.ResultSetTable.class); // its panel, built by nothing but the editor
        WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1 && grids.get().get(0).getColumnCount() > 1,
            () -> "the suite's run listed");
        assertEquals("NIGHTLY UT_SUCCESS", grids.get().get(0).getValueAt(0, 0) + " " + grids.get().get(0).getValueAt(0, 1));
        st.execute("alter session set current_schema = app");
      }
      // the library's startup ran on the run's connection, committed as it closed
      WorksheetTest.waitUntil(() -> rows(repo, "select count(*) from app.ut_started").equals(java.util.List.of("1")),
          () -> "the library's startup ran: " + rows(repo, "select count(*) from app.ut_started"));
      // the suite's editor: its tool bar's actions show the manifest's labels, not their command names
      java.util.List<String> labels = new java.util.ArrayList<>();
      for (oracle.ide.editor.Editor e : oracle.ide.editor.EditorManager.getEditorManager().getAllEditors()) {
        if (e instanceof oracle.dbtools.unit_test.editor.UtSuiteEditor) {
          FilesMenuTest.all((java.awt.Container) e.getGUI(), javax.swing.AbstractButton.class).forEach(b -> labels.add(b.getText()));
        }
      }
      assertTrue(labels.containsAll(java.util.List.of("Refresh", "Edit", "Commit Changes", "Rollback Changes"))
          && labels.stream().noneMatch(l -> l != null && l.startsWith("UnitTestEditor.")), labels.toString());
      // its Details: the test's Run Startups box cleared enables Commit Changes, which saves it
      oracle.ide.editor.Editor suiteEditor = oracle.ide.editor.EditorManager.getEditorManager().getAllEditors().stream()
          .filter(e -> e instanceof oracle.dbtools.unit_test.editor.UtSuiteEditor).findFirst().get();
      oracle.dbtools.unit_test.editor.SuiteDetails suiteDetails = find((java.awt.Container) suiteEditor.getGUI(),
          oracle.dbtools.unit_test.editor.SuiteDetails.class);
      javax.swing.AbstractButton suiteCommit = FilesMenuTest.all(suiteDetails, javax.swing.AbstractButton.class)
          .stream().filter(b -> "Commit Changes".equals(b.getText())).findFirst().get();
      javax.swing.JTable items = FilesMenuTest.all(suiteDetails, javax.swing.JTable.class).get(1);
      javax.swing.SwingUtilities.invokeAndWait(() -> items.setValueAt(Boolean.FALSE, 0, 1));
      WorksheetTest.waitUntil(suiteCommit::isEnabled, () -> "the suite's Commit Changes is offered");
      javax.swing.SwingUtilities.invokeAndWait(suiteCommit::doClick);
      WorksheetTest.waitUntil(() -> rows(repo, "select run_start from ut_suite_items").equals(java.util.List.of("N")),
          () -> "the suite's item is saved: " + rows(repo, "select run_start from ut_suite_items"));
      // Rename Suite... with its editor open: the editor's tab takes the new name (it kept the old; another class's may be NIGHTLY)
      javax.swing.JTabbedPane editors = Ide.getMainWindow().getEditorArea();
      java.util.function.Supplier<java.util.List<String>> titles = () -> java.util.stream.IntStream.range(0, editors.getTabCount())
          .mapToObj(editors::getTitleAt).toList();
      long nightly = titles.get().stream().filter("NIGHTLY"::equals).count();
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, suite, "Rename Suite...")::doClick);
      java.awt.Dialog suiteRename = AutoRestTest.waitForTitled("Rename Suite");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(suiteRename, javax.swing.JTextField.class).setText("NIGHTLY RUN"));
      AutoRestTest.click(suiteRename, "OK");
      WorksheetTest.waitUntil(() -> titles.get().contains("NIGHTLY RUN") && titles.get().stream().filter("NIGHTLY"::equals).count() == nightly - 1,
          () -> "the suite's tab renamed: " + titles.get());

      // Rename Test... and Copy Test... on the test's row
      NavigatorTreeNode tests = node(tree, root, "Tests");
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "SQUARE_ROOT test"), "Rename Test...")::doClick);
      java.awt.Dialog rename = AutoRestTest.waitForTitled("Rename Test");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(rename, javax.swing.JTextField.class).setText("ROOT test"));
      AutoRestTest.click(rename, "OK");
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "ROOT test"), "Copy Test...")::doClick);
      AutoRestTest.click(AutoRestTest.waitForTitled("Copy Test"), "OK");
      node(tree, tests, "Copy of ROOT test");
      oracle.dbtools.unit_test.testObjects.UtTest copy = new oracle.dbtools.unit_test.testObjects.UtTest(
          oracle.dbtools.unit_test.utils.UtUtils.getTestId("Copy of ROOT test"));
      assertEquals("FUNCTION APP.SQUARE_ROOT(P_VALUE IN NUMBER) RETURNS NUMBER", copy.getTestCall());
      assertEquals("STARTED", copy.getStartups().get(0).getLibraryRef().getName());
      assertEquals(1, copy.getImpls().size());
      assertTrue(!copy.getImpls().get(0).getUtiId().equals(test.getImpls().get(0).getUtiId()), "the copy has its own implementation");
      java.util.Map<String, String> inputs = new java.util.TreeMap<>();
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : copy.getImpls().get(0).getParameters().values()) {
        inputs.put(String.valueOf(a.getName()), a.getInputDataValue().isNull() ? "result " + a.getResultDataValue().getStringValue()
            : "input " + a.getInputDataValue().getStringValue());
      }
      assertEquals("{P_VALUE=input 9, null=result 3}", inputs.toString());
      // the copy opened in its editor (Open on its implementation's row: it opened the implementation's id as a test's, and
      // showed the editor before): an argument's input edited in Details enables Commit Changes, which saves it
      NavigatorTreeNode copyRow = node(tree, tests, "Copy of ROOT test");
      expand(tree, copyRow);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, copyRow, copy.getImpls().get(0).getName()), "Open")::doClick);
      oracle.dbtools.unit_test.editor.UtTestEditor[] opened = new oracle.dbtools.unit_test.editor.UtTestEditor[1];
      WorksheetTest.waitUntil(() -> {
        for (oracle.ide.editor.Editor e : oracle.ide.editor.EditorManager.getEditorManager().getAllEditors()) {
          if (e instanceof oracle.dbtools.unit_test.editor.UtTestEditor && e.getGUI().isShowing()) {
            opened[0] = (oracle.dbtools.unit_test.editor.UtTestEditor) e;
          }
        }
        return opened[0] != null;
      }, () -> "the test's editor opens");
      assertEquals("Copy of ROOT test " + copy.getImpls().get(0).getName(), opened[0].getElementName() + " " + opened[0].getImplName());
      javax.swing.AbstractButton commit = FilesMenuTest.all((java.awt.Container) opened[0].getGUI(), javax.swing.AbstractButton.class)
          .stream().filter(b -> "Commit Changes".equals(b.getText())).findFirst().get();
      assertEquals(false, commit.isEnabled());
      javax.swing.JTable args = find(find((java.awt.Container) opened[0].getGUI(), oracle.dbtools.unit_test.editor.ParamPanel.class),
          javax.swing.JTable.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        for (int r = 0; r < args.getRowCount(); r++) {
          if ("P_VALUE".equals(args.getValueAt(r, 0))) {
            assertTrue(args.editCellAt(r, 3) && args.getCellEditor().stopCellEditing()); // clicked into and left: no edit (it was
            assertEquals(false, opened[0].isDirty()); // one, so Run Test asked to save the changes first)
            args.setValueAt("16", r, 3);
          }
        }
      });
      WorksheetTest.waitUntil(commit::isEnabled, () -> "Commit Changes is offered");
      javax.swing.SwingUtilities.invokeAndWait(commit::doClick);
      WorksheetTest.waitUntil(() -> !opened[0].isDirty(), () -> "the changes are committed");
      inputs.clear();
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : new oracle.dbtools.unit_test.testObjects.UtTest(copy.getId())
          .getImpls().get(0).getParameters().values()) {
        inputs.put(String.valueOf(a.getName()), a.getInputDataValue().isNull() ? "result " + a.getResultDataValue().getStringValue()
            : "input " + a.getInputDataValue().getStringValue());
      }
      assertEquals("{P_VALUE=input 16, null=result 3}", inputs.toString(), "the edited input is saved");
      // Open on another test's row shows it in that editor, as it is unchanged; the tab is named by it (it kept the first's name)
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "ROOT test"), "Open")::doClick);
      WorksheetTest.waitUntil(() -> "ROOT test".equals(opened[0].getElementName()), () -> "the editor shows the other test");
      javax.swing.JTabbedPane area = Ide.getMainWindow().getEditorArea();
      assertEquals("ROOT test", area.getTitleAt(area.getSelectedIndex()));
      // Run Test on its row: its editor runs it (sqrt of the input 16 edited above is 4, not the 3 expected), its Results tab lists the run
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "Copy of ROOT test"), "Run Test")::doClick);
      WorksheetTest.waitUntil(() -> rows(repo, "select status from ut_test_results where ut_id = '" + copy.getId() + "'")
          .equals(java.util.List.of("UT_ERROR")), () -> "the copy ran: " + rows(repo, "select status, message from ut_test_results"));
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor() instanceof
          oracle.dbtools.unit_test.editor.UtTestEditor && "Error".equals(find(find((java.awt.Container) oracle.ide.editor.EditorManager
          .getEditorManager().getCurrentEditor().getGUI(), oracle.dbtools.unit_test.editor.ResultsTreePanel.class), javax.swing.JTable.class)
          .getValueAt(1, 1)), () -> "the Results tab lists the run");
      assertEquals("Copy of ROOT test", area.getTitleAt(area.getSelectedIndex()));
      // Export to File..., Delete Test, then Tools > Unit Test: Import From File...: the navigator lists the imported test again
      java.io.File exported = java.nio.file.Files.createTempDirectory("ut-export").resolve("copy.xml").toFile();
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "Copy of ROOT test"), "Export to File...")::doClick);
      javax.swing.JFileChooser chooser = find(AutoRestTest.waitForTitled("Export to File"), javax.swing.JFileChooser.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        chooser.setSelectedFile(exported);
        chooser.approveSelection();
      });
      AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, tests, "Copy of ROOT test"), "Delete Test")::doClick);
      AutoRestTest.click(AutoRestTest.waitForTitled("Delete"), "Yes");
      WorksheetTest.waitUntil(() -> !labels(tests).contains("Copy of ROOT test"), () -> "the copy deleted: " + labels(tests));
      javax.swing.SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("ImportFile"))::performAction);
      AutoRestTest.click(AutoRestTest.waitForTitled("Open Editors"), "Yes"); // the suite's editor is closed first
      java.awt.Dialog importing = AutoRestTest.waitForTitled("Import Unit Tests");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(importing, javax.swing.JTextField.class).setText(exported.getPath()));
      AutoRestTest.click(importing, "OK");
      AutoRestTest.click(AutoRestTest.waitForTitled("Success"), "OK");
      WorksheetTest.waitUntil(() -> labels(tests).contains("Copy of ROOT test"), () -> "the imported test listed: " + labels(tests));

      // Lookups: Add Category..., its Add Data Type... (the types it has not yet), Rename Category..., Delete Category
      NavigatorTreeNode lookups = node(tree, root, "Lookups");
      expand(tree, lookups);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, lookups, "Add Category...")::doClick);
      AutoRestTest.click(AutoRestTest.waitForTitled("Lookup Category"), "OK");
      NavigatorTreeNode category = node(tree, lookups, "New Category 1");
      expand(tree, category);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, category, "Add Data Type...")::doClick);
      java.awt.Dialog type = AutoRestTest.waitForTitled("Data Type");
      javax.swing.JComboBox<?> types = find(type, javax.swing.JComboBox.class);
      String first = String.valueOf(types.getItemAt(0));
      AutoRestTest.click(type, "OK");
      node(tree, category, first);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, category, "Rename Category...")::doClick);
      java.awt.Dialog renamed = AutoRestTest.waitForTitled("Rename Category");
      javax.swing.SwingUtilities.invokeAndWait(() -> find(renamed, javax.swing.JTextField.class).setText("SALARIES"));
      AutoRestTest.click(renamed, "OK");
      NavigatorTreeNode salaries = node(tree, lookups, "SALARIES");
      assertEquals(java.util.List.of("SALARIES " + first), rows(repo, "select c.name, d.name from ut_lookup_categories c,"
          + " ut_lookup_datatypes d where d.cat_id = c.id"));
      // the type's values (Open on its row): one typed in the editor's empty row, Commit Changes writes it (the values were
      // listed only, none could be added)
      expand(tree, salaries);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node(tree, salaries, first), "Open")::doClick);
      WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
          instanceof oracle.dbtools.unit_test.editor.UtLookupEditor, () -> "the type's editor opens");
      java.awt.Container values = (java.awt.Container) oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor().getGUI();
      javax.swing.JTable valueTable = find(values, javax.swing.JTable.class);
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        valueTable.setValueAt("HALF", 0, 0);
        valueTable.setValueAt("0.5", 0, 1);
      });
      javax.swing.AbstractButton valuesCommit = FilesMenuTest.all(values, javax.swing.AbstractButton.class)
          .stream().filter(b -> "Commit Changes".equals(b.getText())).findFirst().get();
      WorksheetTest.waitUntil(valuesCommit::isEnabled, () -> "the values' Commit Changes is offered");
      javax.swing.SwingUtilities.invokeAndWait(valuesCommit::doClick);
      java.util.function.Supplier<String> kept = () -> oracle.dbtools.unit_test.utils.UtUtils.getLookupValues("SALARIES", first).stream()
          .map(v -> v.getName() + "=" + v.getValue().getStringValue()).toList().toString();
      WorksheetTest.waitUntil(() -> "[HALF=0.5]".equals(kept.get()), kept);
      javax.swing.SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, salaries, "Delete Category")::doClick);
      AutoRestTest.click(AutoRestTest.waitForTitled("Delete"), "Yes");
      WorksheetTest.waitUntil(() -> rows(repo, "select count(*) from ut_lookup_datatypes").equals(java.util.List.of("0")),
          () -> "the category and its types are deleted: " + rows(repo, "select name from ut_lookup_categories"));
    } finally {
      UtAddin.closeRepository();
    }
  }

  /**
   * The command line of the unit tester (a command of the IDE's headless run: unittest -run -test -name NAME -repo
   * CONNECTION -db CONNECTION -log 1 -return ID): the test saved in the repository is found by its name, run on the target
   * connection, its status printed and its result kept under the return id; -exp writes it to a file, -imp -skip skips it.
   */
  @Test
  void theCommandLineRunsASavedTestByItsName() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-cl", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.cl_root(p_value number) return number is begin return sqrt(p_value); end;");
    }
    UtAddin.openRepository("emulator-ut-cl");
    try {
      // the repository in a schema of its own, on the repository connection the command line opens (already open here)
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_cl identified by secret");
        st.execute("alter session set current_schema = ut_cl");
      }
      new RepositoryManager().installRepository(repo);
      oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
          "CL_ROOT test", "CL_ROOT", null, "FUNCTION", "APP", null, "emulator-ut-cl");
      oracle.dbtools.unit_test.startup.IStartup startup = oracle.dbtools.unit_test.startup.StartupRegistry.getInstanceFor("User PL/SQL Code");
      oracle.dbtools.unit_test.testObjects.UtLibraryRef ref = new oracle.dbtools.unit_test.testObjects.UtLibraryRef(null, "CL_START");
      new oracle.dbtools.unit_test.testObjects.UtLibraryItem(ref, startup.getClass().getName(), startup.getXml()).save();
      startup.setLibraryRef(ref); // a startup of the library's, exported with the test
      test.setStartupCodeHooks(java.util.List.of(startup));
      test.createTestImpl(null, null, null);
      for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : test.getImpls().get(0).getParameters().values()) {
        if (a.getName() == null) {
          a.setResult("4");
        } else {
          a.setInput("16");
        }
      }
      test.save(true);
      assertEquals("UT_SUCCESS", commandLine("-run", "-test", "-name", "CL_ROOT test", "-repo", "emulator-ut-cl", "-db", "emulator-ut-cl",
          "-log", "1", "-return", "R1"));
      assertEquals(java.util.List.of("R1 UT_SUCCESS"), rows(repo, "select utr_id, status from ut_test_results where ut_id = '" + test.getId() + "'"));
      // the return id is now used (it was looked for among the tests' ids), so a second run under it is refused
      assertTrue(oracle.dbtools.unit_test.utils.UtUtils.isReturnUsed("R1", "test"));
      // exported, then imported with -skip: the test of the same id is skipped (it was found only under another id, and written over)
      java.io.File file = java.io.File.createTempFile("ut-cl", ".xml");
      commandLine("-exp", "-test", "-name", "CL_ROOT test", "-file", file.getPath(), "-repo", "emulator-ut-cl");
      assertEquals("skipped library item 'CL_START'\nskipped test 'CL_ROOT test'", // the entry was written over, "imported"
          commandLine("-imp", "-file", file.getPath(), "-repo", "emulator-ut-cl", "-skip"));
      // a library teardown exported by its id (it was looked up by the name, not given: the export failed and the process ended)
      oracle.dbtools.unit_test.teardown.ITeardown teardown = oracle.dbtools.unit_test.teardown.TearDownRegistry.getInstanceFor("User PL/SQL Code");
      oracle.dbtools.unit_test.testObjects.UtLibraryRef tearRef = new oracle.dbtools.unit_test.testObjects.UtLibraryRef(null, "CL_CLEAN");
      new oracle.dbtools.unit_test.testObjects.UtLibraryItem(tearRef, teardown.getClass().getName(), teardown.getXml()).save();
      commandLine("-exp", "-teardown", "-id", tearRef.getLibId(), "-file", file.getPath(), "-repo", "emulator-ut-cl");
      assertTrue(java.nio.file.Files.readString(file.toPath()).contains("name=\"CL_CLEAN\""));
    } finally {
      oracle.dbtools.raptor.nls.NLSProvider.setNLSSupplier(null); // the run's supplier, for the connections of the tests after it
      UtAddin.closeRepository();
    }
  }

  /**
   * Under a Turkish default locale the command line knows its words with an "i" (-imp, -validation, -id): upper-cased with the
   * locale's dotted capital they matched none, so the command was refused and the process ended.
   */
  @Test
  void theCommandLinesWordsAreKnownUnderATurkishLocale() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-tr", p);
    UtAddin.openRepository("emulator-ut-tr");
    java.util.Locale before = java.util.Locale.getDefault();
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_tr identified by secret");
        st.execute("alter session set current_schema = ut_tr");
      }
      new RepositoryManager().installRepository(repo);
      oracle.dbtools.unit_test.process_validation.IValidation check = oracle.dbtools.unit_test.process_validation.ValidationRegistry
          .getInstanceFor(oracle.dbtools.unit_test.process_validation.ValidationRegistry.getLovValues().get(0));
      oracle.dbtools.unit_test.testObjects.UtLibraryRef ref = new oracle.dbtools.unit_test.testObjects.UtLibraryRef(null, "TR_CHECK");
      new oracle.dbtools.unit_test.testObjects.UtLibraryItem(ref, check.getClass().getName(), check.getXml()).save();
      java.io.File file = java.io.File.createTempFile("ut-tr", ".xml");
      java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
      commandLine("-exp", "-validation", "-id", ref.getLibId(), "-file", file.getPath(), "-repo", "emulator-ut-tr");
      assertTrue(java.nio.file.Files.readString(file.toPath()).contains("name=\"TR_CHECK\""));
      assertEquals("skipped library item 'TR_CHECK'", commandLine("-imp", "-file", file.getPath(), "-repo", "emulator-ut-tr", "-skip"));
    } finally {
      java.util.Locale.setDefault(before);
      UtAddin.closeRepository();
    }
  }

  /** An unknown first word on the command line prints the usage and ends there (it went on and failed on the null command). */
  @Test
  void anUnknownCommandLineWordPrintsTheUsageOnly() throws Exception {
    assertEquals("", commandLine("-bogus", "-test"));
  }

  /** A suite of two failing tests says each failure on its own line (the second was joined by the text "null"). */
  @Test
  void aSuiteOfTwoFailingTestsSaysEachFailureOnItsOwnLine() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-ut-fails", p);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement st = c.createStatement()) {
      st.execute("create or replace function app.ut_half(p_value number) return number is begin return p_value / 2; end;");
    }
    UtAddin.openRepository("emulator-ut-fails");
    try {
      java.sql.Connection repo = UtAddin.getRepositoryManager().getConnection();
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("create user ut_fails identified by secret");
        st.execute("alter session set current_schema = ut_fails");
      }
      new RepositoryManager().installRepository(repo);
      try (java.sql.Statement st = repo.createStatement()) {
        st.execute("insert into ut_suite (ut_sid, name, coverage) values ('S2', 'TWO FAILS', 0)");
      }
      oracle.dbtools.unit_test.testObjects.UtSuite suite = new oracle.dbtools.unit_test.testObjects.UtSuite("S2");
      for (String name : new String[] { "HALF one", "HALF two" }) {
        oracle.dbtools.unit_test.testObjects.UtTest test = new oracle.dbtools.unit_test.testObjects.UtTest(
            name, "UT_HALF", null, "FUNCTION", "APP", null, "emulator-ut-fails");
        test.createTestImpl(null, null, null);
        for (oracle.dbtools.unit_test.testObjects.UtTestImplArgs a : test.getImpls().get(0).getParameters().values()) {
          if (a.getName() == null) {
            a.setResult("3"); // half of 4 is 2: the test fails
          } else {
            a.setInput("4");
          }
        }
        test.save(true);
        suite.addItem(suite.new SuiteItem(test.getId(), null, false, false));
      }
      suite.save(true);
      oracle.dbtools.unit_test.runner.StatusObject status = new oracle.dbtools.unit_test.runner.Runner("emulator-ut-fails")
          .executeSuiteCMD(new oracle.dbtools.unit_test.testObjects.UtSuite("S2"), null, false, false);
      assertEquals("UT_ERROR", status.getStatus());
      assertEquals(2, status.getMessage().split(System.lineSeparator()).length, status.getMessage());
      assertTrue(!status.getMessage().contains("null"), status.getMessage());
    } finally {
      UtAddin.closeRepository();
    }
  }

  /**
   * What the unit tester's command line prints for the arguments. A failing command ends the process (System.exit, as it
   * was written to): here that exit is refused and fails the test, with its status and what was printed, instead of
   * ending the suite's JVM (on a Java that still lets a security manager be set: 17 does).
   */
  @SuppressWarnings("removal")
  static String commandLine(String... args) throws Exception {
    java.io.PrintStream out = System.out;
    java.io.PrintStream err = System.err;
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
    Integer[] exit = {null};
    java.util.concurrent.ForkJoinPool.commonPool(); // made before the security manager, which would give it threads of no rights
    boolean guarded = true;
    try {
      System.setSecurityManager(new SecurityManager() {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
          if (exit[0] == null) {
            exit[0] = status;
          }
          throw new SecurityException("System.exit(" + status + ")");
        }
      });
    } catch (UnsupportedOperationException none) {
      guarded = false;
    }
    System.setOut(new java.io.PrintStream(printed, true));
    System.setErr(new java.io.PrintStream(errors, true));
    try {
      new oracle.dbtools.unit_test.command_line.UnitTestCommandLineProcessor().parseCommandArguments(new oracle.dbtools.raptor.headless.HeadlessCore() {
        public boolean isOutputEnabled() { return false; }
        protected java.io.PrintWriter getOutputWriter() { return null; }
        protected java.io.PrintWriter getErrorWriter() { return null; }
      }, args).call();
    } catch (RuntimeException e) {
      if (exit[0] == null) {
        throw e;
      }
    } finally {
      System.setOut(out);
      System.setErr(err);
      err.print(errors);
      if (guarded) {
        System.setSecurityManager(null);
      }
    }
    assertNull(exit[0], () -> "the command line ended the process, System.exit(" + exit[0] + "), printing: " + printed.toString().trim() + " " + errors.toString().trim());
    return printed.toString().trim();
  }

  /** The rows of the test editor's Results tab: each run, its implementations, their steps, each row's name and status. */
  static java.util.List<String> results(oracle.dbtools.unit_test.testObjects.UtTest test) {
    oracle.dbtools.unit_test.editor.ResultsTreeTableModel results = new oracle.dbtools.unit_test.editor.ResultsTreeTableModel();
    results.updateContent(test);
    java.util.List<String> shown = new java.util.ArrayList<>();
    for (java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode) results.getRoot()).preorderEnumeration(); e.hasMoreElements();) {
      Object row = e.nextElement();
      shown.add(results.getValueAt(row, 0) + " " + results.getValueAt(row, 1));
    }
    return shown;
  }

  /** Opens the row (as a user's click on its handle does). */
  static void expand(oracle.dbtools.raptor.navigator.model.NavigatorTree tree, NavigatorTreeNode row) throws Exception {
    javax.swing.SwingUtilities.invokeAndWait(() -> tree.getTree().expandPath(new javax.swing.tree.TreePath(row.getPath())));
  }

  /** The child of parent labelled label, once its rows are read. */
  static NavigatorTreeNode node(oracle.dbtools.raptor.navigator.model.NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    NavigatorTreeNode[] hit = new NavigatorTreeNode[1];
    WorksheetTest.waitUntil(() -> {
      try {
        return (hit[0] = NavigatorTest.child(tree, parent, label)) != null;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    },
        () -> "no " + label + " under " + parent + ": " + labels(parent));
    return hit[0];
  }

  static java.util.List<String> labels(NavigatorTreeNode n) {
    try {
      return NavigatorTest.labels(n);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static java.util.List<String> rows(java.sql.Connection c, String sql) {
    java.util.List<String> rows = new java.util.ArrayList<>();
    try (java.sql.Statement st = c.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append(i > 1 ? " " : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    } catch (java.sql.SQLException e) {
      rows.add(e.getMessage());
    }
    return rows;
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
