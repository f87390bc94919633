/*
 * Drives a live IDE host through the Files navigator, the worksheet and the snippets UI, and holds
 * helpers that other test classes call too. A one-time setup starts the host, or shows its main
 * window again if another class started it. Tests create files under the IDE work directory and
 * find their rows with row, which polls until the background listing shows them. They open files
 * with open and act through menus, actions and dialogs. Dialogs are found by title with waitFor
 * and their controls with all, a depth-first search of the component tree. Actions that open modal
 * dialogs are posted with invokeLater, so the test thread stays free to fill in and close those
 * dialogs.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.ide.util.MetaClass;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.snippet.Snippet;
import oracle.dbtools.raptor.snippet.SnippetAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.extension.WorksheetHook;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.view.View;
import oracle.ideri.navigator.DefaultNavigatorWindow;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The Files navigator's folder tools and the worksheet's Save Snippet action, as the IDE host starts
 * them from the parts' manifests; needs a display (skipped when there is none).
 */
class FilesMenuTest {
  @BeforeAll
  static void start() throws Exception {
    // Skipped rather than failed where no display exists, since every test here shows windows.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-files");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else { // another test class started the host in this JVM (and may have closed its window)
      // The window is shown again because an earlier class may have hidden it, and menus and views
      // need it visible.
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void tagSqlFromAFoldersContextMenuTagsItsStatements() throws Exception {
    // Made through the IDE's file system, whose events refresh an open folder of the navigator.
    Path dir = Path.of(Ide.getWorkDirectory()).resolve("tag" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(dir.toFile())));
    Path sql = dir.resolve("emp.sql");
    Files.writeString(sql, "select ename from emp;\nupdate emp set sal = sal * 2;\n");
    // The .txt file holds a statement too, so it checks the extension filter: it must stay
    // untouched.
    Path other = Files.writeString(dir.resolve("notes.txt"), "select 1 from dual;\n");

    // After the action runs, the last active view is expected to be the Files navigator, which the
    // next line checks.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR")).performAction());
    View v = Ide.getMainWindow().getLastActiveView();
    assertTrue(v instanceof DefaultNavigatorWindow, "files navigator shown: " + v);
    DefaultNavigatorWindow nav = (DefaultNavigatorWindow) v;
    TreeExplorer tree = nav.getTreeExplorer();
    TNode folder = null;
    // Polls for up to 30 seconds, 100 ms apart. Each try runs expandTo on the event thread,
    // because a folder's children load in the background and appear only later.
    for (long end = System.currentTimeMillis() + 30_000; folder == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      // A one-element array carries the result out of the lambda, which may only capture
      // effectively final locals.
      TNode[] found = new TNode[1];
      SwingUtilities.invokeAndWait(() -> found[0] = IdeHostTest.expandTo(tree, tree.getRoot(), dir));
      folder = found[0];
    }
    assertTrue(folder != null, "the folder is listed");

    // An effectively final copy of the loop's variable, for use inside the lambda.
    TNode f = folder;
    Context[] ctx = new Context[1];
    List<String> items = new ArrayList<>();
    JMenuItem[] tagItem = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      // The folder is selected first so that the navigator's context, and the menu built from it,
      // refer to that folder.
      tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(f.getPath()));
      ctx[0] = nav.getContext(null);
      ContextMenu menu = nav.getContextMenu();
      // The menu is shown so that its items are created; their labels are collected, the Tag SQL
      // item is kept, and the menu is closed without choosing.
      menu.show(ctx[0], tree.getTree(), 0, 0);
      for (Component c : menu.getGUI().getComponents()) {
        if (c instanceof JMenuItem) {
          items.add(((JMenuItem) c).getText());
          if ("Tag SQL...".equals(((JMenuItem) c).getText())) {
            tagItem[0] = (JMenuItem) c;
          }
        }
      }
      menu.close();
    });
    // The failure message lists the labels that were found.
    assertTrue(items.contains("Tag SQL...") && items.contains("Obfuscate...") && items.contains("SQL Patroller..."),
        items::toString);

    // the menu's item runs on the menu's context: the folder it was opened on
    SwingUtilities.invokeLater(tagItem[0]::doClick);
    JDialog select = (JDialog) waitFor("Select Files");
    SwingUtilities.invokeAndWait(() -> {
      // The first text field takes the tag prefix; with EMP, the two statements are tagged EMP_1
      // and EMP_2 in file order, as the check below expects.
      all(select, JTextField.class).get(0).setText("EMP");
      // Only the *.sql box is ticked and every other box is cleared, so notes.txt is left out.
      for (JCheckBox box : all(select, JCheckBox.class)) {
        box.setSelected("*.sql".equals(box.getText()));
      }
      // The default button confirms the dialog and starts the tagging.
      select.getRootPane().getDefaultButton().doClick();
    });
    JDialog done = (JDialog) waitFor("Task finished");
    // The message is read before the dialog is disposed.
    String summary = all(done, JOptionPane.class).get(0).getMessage().toString();
    SwingUtilities.invokeAndWait(done::dispose);

    // Each tag comment goes right after the statement's first keyword.
    assertEquals("select /* EMP_1 */ ename from emp;\nupdate /* EMP_2 */ emp set sal = sal * 2;\n", Files.readString(sql));
    assertEquals("select 1 from dual;\n", Files.readString(other), "only the ticked extensions are tagged");
    // Worked counts: one file processed (emp.sql only), two statements found in it, two tagged.
    assertTrue(summary.startsWith("Processed 1 files, found 2 SQL statements, tagged 2"), summary);
  }

  /** A file named with a # or a %xx shows its own name in View > Files, and opens with its text (it opened empty). */
  @Test
  void aFileNamedWithAHashOrAPercentShowsItsNameAndOpensItsText() throws Exception {
    Path dir = Path.of(Ide.getWorkDirectory()).resolve("names" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(dir.toFile())));
    Files.writeString(dir.resolve("a#b.sql"), "select 'hash' from dual;\n");
    Files.writeString(dir.resolve("50%25.sql"), "select 'pct' from dual;\n");
    DefaultNavigatorWindow nav = files();
    // The row shows the plain file name, with the # kept as it is.
    assertEquals("a#b.sql", row(nav, dir.resolve("a#b.sql")).getShortLabel());
    TNode pct = row(nav, dir.resolve("50%25.sql"));
    // The % sequence in the name is shown literally, not read as an escape.
    assertEquals("50%25.sql", pct.getShortLabel());
    open(nav, pct);
    // The front editor's node must hold the file's own text, not an empty buffer.
    assertEquals("select 'pct' from dual;\n",
        ((TextNode) EditorManager.getEditorManager().getCurrentEditor().getContext().getNode()).getTextBuffer().getString());
  }

  /** A file opened again moves to the end of Recent Files and is listed once (a Refresh listed it twice). */
  @Test
  void aFileOpenedAgainMovesToTheEndOfRecentFiles() throws Exception {
    Path dir = Path.of(Ide.getWorkDirectory()).resolve("recent" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(dir.toFile())));
    Files.writeString(dir.resolve("a.sql"), "select 'a' from dual;\n");
    Files.writeString(dir.resolve("b.sql"), "select 'b' from dual;\n");
    DefaultNavigatorWindow nav = files();
    TreeExplorer tree = nav.getTreeExplorer();
    // The first child of the root is taken to be Recent Files, and the next line checks its label.
    TNode recent = (TNode) tree.getRoot().getChildAt(0);
    assertEquals("Recent Files", recent.getShortLabel());
    // Expanded so that its children exist and can be read below.
    SwingUtilities.invokeAndWait(() -> tree.expand(recent));
    // Opening a, then b, then a again should leave a as the last entry.
    for (String name : List.of("a.sql", "b.sql", "a.sql")) {
      open(nav, row(nav, dir.resolve(name)));
    }
    java.net.URL a = URLFactory.newFileURL(dir.resolve("a.sql").toFile());
    // Two passes: the first reads the list and then refreshes it, the second reads it after that
    // refresh. Whatever else the list holds, a must be last and listed once both times.
    for (int refreshed = 0; refreshed < 2; refreshed++) {
      List<java.net.URL> urls = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int i = 0; i < recent.getChildCount(); i++) {
          urls.add(((oracle.ide.model.Locatable) ((TNode) recent.getChildAt(i)).getData()).getURL());
        }
        tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(recent.getPath()));
        IdeAction.find(51).performAction(nav.getContext(null)); // its Refresh
      });
      assertEquals(a, urls.get(urls.size() - 1), urls::toString);
      assertEquals(1, java.util.Collections.frequency(urls, a), urls::toString);
    }
  }

  /** A SQL script opened from View > Files opens in a worksheet on its file (a .pls file in the PL/SQL editor); Run Script asks for a connection and runs it there. */
  @Test
  void aSqlFileOpensInAWorksheetThatRunsItOnTheConnectionChosen() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-file", p);
    Path dir = Path.of(Ide.getWorkDirectory()).resolve("script" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(dir.toFile())));
    String text = "create table file_emp (id int, name varchar(20));\ninsert into file_emp values (1, 'ann');\nselect name from file_emp;\n";
    Files.writeString(dir.resolve("emp.sql"), text);
    Files.writeString(dir.resolve("block.pls"), "begin\n  null;\nend;\n/\n");
    DefaultNavigatorWindow nav = files();
    // The .pls file is opened first; it must open as a PL/SQL node, not in a worksheet.
    open(nav, row(nav, dir.resolve("block.pls")));
    assertTrue(EditorManager.getEditorManager().getCurrentEditor().getContext().getNode() instanceof PlSqlNode);
    open(nav, row(nav, dir.resolve("emp.sql")));
    Worksheet w = (Worksheet) EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(w.getContext().getNode() instanceof SqlNode);
    // The worksheet's pane holds the file's text exactly.
    assertEquals(text, w.getFocusedEditorPane().getText());
    // invokeLater, because Run Script asks for a connection in a modal dialog.
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.RunScript")).performAction(new Context(w)));
    Dialog select = waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      all(select, JComboBox.class).get(0).setSelectedItem("emulator-file");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    // Reads the first script output panel found in the worksheet's GUI, or an empty string until
    // one exists.
    Supplier<String> out = () -> all((java.awt.Container) w.getGUI(), RunScriptPanel.class).stream().map(r -> r.getTextPane().getText()).findFirst().orElse("");
    // The name 'ann' comes from the final select, so its presence shows that the whole script has
    // run.
    WorksheetTest.waitUntil(() -> out.get().contains("ann"), () -> "the query's row in the script output: " + out.get());
    assertTrue(out.get().contains("Table created.") && out.get().contains("1 row inserted."), out);
    // The connection chosen in the dialog stays attached to the worksheet.
    assertEquals("emulator-file", w.getConnectionName());
  }

  static DefaultNavigatorWindow files() throws Exception {
    // Shows the navigator on the event thread; the cast below relies on it having become the last
    // active view.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR")).performAction());
    return (DefaultNavigatorWindow) Ide.getMainWindow().getLastActiveView();
  }

  /** The file's row, the folders on the way expanded (their children load in the background). */
  static TNode row(DefaultNavigatorWindow nav, Path file) throws Exception {
    TreeExplorer tree = nav.getTreeExplorer();
    TNode[] found = new TNode[1];
    // Polls for up to 30 seconds, 100 ms apart, because folders' children load in the background.
    for (long end = System.currentTimeMillis() + 30_000; found[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> found[0] = IdeHostTest.expandTo(tree, tree.getRoot(), file));
    }
    assertTrue(found[0] != null, file + " listed");
    return found[0];
  }

  /** A double click's default action on the row. */
  static void open(DefaultNavigatorWindow nav, TNode row) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // The row is selected first; openSelection then opens whatever the context built from that
      // selection names.
      nav.getTreeExplorer().getTree().setSelectionPath(new javax.swing.tree.TreePath(row.getPath()));
      nav.openSelection(nav.getContext(null));
    });
  }

  /** A resource that is not there reads as none (it failed with a NullPointerException). */
  @Test
  void aMissingResourceReadsAsNone() {
    assertNull(oracle.dbtools.util.Resource.getResourceAsStream(FilesMenuTest.class, "no-such-resource.xml"));
  }

  @Test
  void theWorksheetHookListsTheSaveSnippetAction() throws Exception {
    ActionProvider<?> save = null;
    // Goes through every provider the hook lists and keeps an instance of the snippets provider;
    // if it were listed twice, the last match would be kept.
    for (Iterator<MetaClass> it = WorksheetHook.getProviders(); it.hasNext();) {
      MetaClass m = it.next();
      if (m.getClassName().equals("oracle.dbtools.raptor.snippet.SaveSnippetActionProvider")) {
        save = (ActionProvider<?>) m.newInstance();
      }
    }
    assertTrue(save != null, "the snippets part's provider is listed");
    WorksheetAction action = save.getActionAt(0);
    assertEquals("save_snippet_from_worksheet", action.getIds()[0]);
    // The action must appear in the context menu but not in the toolbar.
    assertTrue(action.getType().isContextMenuAction() && !action.getType().isToolbarAction());
    assertEquals("Save Snippet...", action.getIdeAction(action.getIds()[0]).getValue(javax.swing.Action.NAME));

    WorksheetContext context = new WorksheetContext();
    BasicEditorPane editor = new BasicEditorPane();
    editor.setText("select count(*) from emp");
    context.setEditor(editor);
    // The editor has text but no selection, so the action is disabled.
    assertFalse(save.checkActionEnabled(action.getIds()[0], context), "nothing selected, nothing to save");
    // Selecting characters 0 to 15 covers "select count(*)", which is exactly the code checked at
    // the end.
    editor.select(0, 15);
    assertTrue(save.checkActionEnabled(action.getIds()[0], context));

    // the user folder is fixed when the program first reads it, maybe under another test's temporary
    // folder that is gone by now
    oracle.dbtools.util.Resource.RAPTOR_USER.mkdirs();
    ActionProvider<?> provider = save;
    // invokeLater, because the action opens the modal Save Snippet dialog.
    SwingUtilities.invokeLater(() -> provider.doAction(action.getIds()[0], context));
    JDialog dialog = (JDialog) waitFor("Save Snippet");
    SwingUtilities.invokeAndWait(() -> {
      // The first combo box is the category; naming a new category puts the snippet there.
      all(dialog, JComboBox.class).get(0).setSelectedItem("Worksheet Picks");
      all(dialog, JTextField.class).get(1).setText("count rows"); // the name (after the category's editor)
      dialog.getRootPane().getDefaultButton().doClick();
    });
    SnippetAddin snippets = (SnippetAddin) AddinManager.getAddinManager().getAddin(SnippetAddin.class);
    // asked on the event thread, as the program asks: a load on another thread at the same time makes
    // the action's forced reload a no-op
    boolean[] listed = new boolean[1];
    // Polls for up to 30 seconds, 50 ms apart, until the reloaded categories include the new one.
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !listed[0]; Thread.sleep(50)) {
      SwingUtilities.invokeAndWait(() -> listed[0] = List.of(snippets.getCategories("PLSQL")).contains("Worksheet Picks"));
    }
    assertTrue(listed[0], "the snippets are loaded again with the new one");
    List<Snippet> saved = snippets.getSnippets("PLSQL", "Worksheet Picks");
    // Exactly one snippet is expected in that category, the one just saved.
    assertEquals(1, saved.size());
    assertEquals("select count(*)", saved.get(0).getCode());
  }

  /** A snippet saved to a user snippet file cut short keeps the file as it was (it was written over with the new snippet alone);
   *  an empty file takes the snippet. */
  @Test
  void aSnippetSavedToAFileCutShortLeavesItsSnippets() throws Exception {
    Path dir = Files.createTempDirectory("snippets");
    // The text stops after the first snippet with its group and root left unclosed, so the file is
    // not well-formed XML.
    String text = "<?xml version = '1.0' encoding = 'UTF-8'?>\n<snippets><group category=\"Mine\" language=\"PLSQL\">"
        + "<snippet name=\"old\" description=\"\"><code>select 1 from dual</code></snippet>";
    Path cut = Files.writeString(dir.resolve("cut.xml"), text);
    oracle.dbtools.raptor.snippet.SnippetController.getInstance().saveSnippet("select 2 from dual", "new", "", "Mine", cut.toFile(), false);
    // The file cut short must read back exactly as it was written.
    assertEquals(text, Files.readString(cut));
    // A file of zero bytes is treated as new, so the snippet is written into it.
    Path empty = Files.createFile(dir.resolve("empty.xml"));
    oracle.dbtools.raptor.snippet.SnippetController.getInstance().saveSnippet("select 2 from dual", "new", "", "Mine", empty.toFile(), false);
    assertTrue(Files.readString(empty).contains("select 2 from dual"));
  }

  /** Edit Snippets: a code cell typed in, then OK clicked (which takes the focus), saves the text typed. */
  @Test
  void aCellTypedInEditSnippetsIsSavedByOk() throws Exception {
    // The user folder is made first, since it may sit under a temporary folder that no longer
    // exists.
    oracle.dbtools.util.Resource.RAPTOR_USER.mkdirs();
    // Saved with no file given, into the category the dialog lists below.
    oracle.dbtools.raptor.snippet.SnippetController.getInstance().saveSnippet("select 'a' from dual", "inline edit", "", "Inline Picks", null, false);
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("SnippetWindow.ViewSnippet")).performAction()); // its tool bar's actions
    // invokeLater, because Edit Snippets is a modal dialog.
    SwingUtilities.invokeLater(() -> IdeAction.find(oracle.dbtools.raptor.snippet.SnippetController.EDIT_SNIPPETS).performAction());
    JDialog dialog = (JDialog) waitFor("Edit Snippets");
    javax.swing.JTable table = all(dialog, javax.swing.JTable.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      int row = 0;
      // Column 0 holds the snippet's name; rows are scanned until the one saved above is found.
      while (!"inline edit".equals(table.getValueAt(row, 0))) {
        row++;
      }
      // Column 3 is the code cell; an edit is started on it as a user's typing would.
      table.editCellAt(row, 3);
      ((JTextField) table.getEditorComponent()).setText("select 'b' from dual");
      // Focus moves to OK, as a user's click would move it, while the cell is still being edited.
      dialog.getRootPane().getDefaultButton().requestFocusInWindow();
    });
    // The loop has an empty body: it polls for up to 10 seconds until OK owns the focus, which
    // arrives asynchronously.
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !dialog.getRootPane().getDefaultButton().isFocusOwner(); Thread.sleep(50)) {
    }
    SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getDefaultButton().doClick());
    SnippetAddin snippets = (SnippetAddin) AddinManager.getAddinManager().getAddin(SnippetAddin.class);
    String[] code = new String[1];
    // Polls for up to 10 seconds for the saved code, reading the category's first snippet on the
    // event thread once the category is listed.
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !"select 'b' from dual".equals(code[0]); Thread.sleep(50)) {
      SwingUtilities.invokeAndWait(() -> code[0] = List.of(snippets.getCategories("PLSQL")).contains("Inline Picks")
          ? snippets.getSnippets("PLSQL", "Inline Picks").get(0).getCode() : null);
    }
    assertEquals("select 'b' from dual", code[0]);
  }

  /**
   * Polls all windows for up to 30 seconds, 50 ms apart, and returns the first showing dialog
   * whose title matches exactly. If none appears, it throws an AssertionError.
   */
  static Dialog waitFor(String title) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no dialog " + title);
  }

  /**
   * A depth-first search in component order, each parent checked before its children; the
   * container itself is not included. get(0) on the result is therefore the first match in that
   * order.
   */
  static <T> List<T> all(java.awt.Container c, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) {
        out.add(type.cast(k));
      }
      if (k instanceof java.awt.Container) {
        out.addAll(all((java.awt.Container) k, type));
      }
    }
    return out;
  }
}
