/*
 * Drives the desktop IDE host end to end inside one JVM. A class-wide setup starts the host once,
 * or reuses a host that another test class already started, and shares the main window and work
 * folder with every test through static fields. Tests run in @Order sequence because they build on
 * that shared state, and the highest-ordered test exits the host, so any test that needs a live
 * window must sort before it. Helpers poll the AWT window list from the test thread and make Swing
 * changes through invokeAndWait or invokeLater, because dialogs and task results appear
 * asynchronously.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.macos.JDK9Support;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.view.View;
import oracle.ideri.navigator.DefaultNavigatorWindow;

/** The desktop IDE host with the first addins; needs a display (skipped when there is none). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IdeHostTest {
  /**
   * Main window the host returned or already had; it stays null when setup was skipped for lack of
   * a display, which is why stop checks it.
   */
  static IdeMainWindow window;
  /**
   * Work folder: a fresh temp directory, or the running host's work directory when reused; tests
   * create scripts and bookmarked files under it.
   */
  static Path home;

  @BeforeAll
  static void start() throws Exception {
    // Skips the whole class on a headless JVM; the rest of setup, and every test, assume a real
    // window can be shown.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() != null) { // another test class started the host in this JVM
      window = Ide.getMainWindow();
      home = Path.of(Ide.getWorkDirectory());
      return;
    }
    // The properties below must be set before IdeHost.start, so the host reads the temp system and
    // work directories at startup.
    home = Files.createTempDirectory("ide-host");
    System.setProperty("ide.system.dir", home.resolve("system").toString());
    System.setProperty("ide.work.dir", home.toString());
    System.setProperty("ide.exit.noHalt", "true");
    // The host starts once a JVM (its addins initialize once): another test class may have started it.
    SwingUtilities.invokeAndWait(() -> window = Ide.getMainWindow() != null ? Ide.getMainWindow() : IdeHost.start());
  }

  /** The host stays open for the test classes after this one in the JVM (they find it started). */
  @AfterAll
  static void stop() throws Exception {
    // Null only when the display assumption skipped setup.
    if (window != null) {
      // Shows the window again on the EDT; after the quit test has disposed it, setVisible(true)
      // makes it displayable and showing for later test classes.
      SwingUtilities.invokeAndWait(() -> window.setVisible(true));
    }
  }

  /**
   * Flattens the menu bar into "Menu/Item" strings such as "File/Exit"; JMenu.getItem gives null
   * for entries that are not menu items, such as separators, so those are skipped.
   */
  static List<String> menus() {
    List<String> names = new ArrayList<>();
    JMenuBar bar = window.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu m = bar.getMenu(i);
      for (int j = 0; j < m.getItemCount(); j++) {
        if (m.getItem(j) != null) {
          names.add(m.getText() + "/" + m.getItem(j).getText());
        }
      }
    }
    return names;
  }

  /**
   * Returns the first showing Dialog whose title equals the given one exactly, or null;
   * Window.getWindows also lists hidden and disposed windows, hence the isShowing check.
   */
  static Dialog showingDialog(String title) {
    for (Window w : Window.getWindows()) {
      if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
        return (Dialog) w;
      }
    }
    return null;
  }

  /** The dialog with this title once it shows (a command may open it after a background task). */
  static Dialog awaitDialog(String title) throws Exception {
    // Polls up to 100 times, 100 ms apart (about ten seconds), reading the window list on the EDT
    // each time; returns null on timeout so the caller's assertion reports it.
    for (int i = 0; i < 100; i++) {
      // One-element array because the lambda cannot assign a local variable.
      Dialog[] d = new Dialog[1];
      SwingUtilities.invokeAndWait(() -> d[0] = showingDialog(title));
      if (d[0] != null) {
        return d[0];
      }
      Thread.sleep(100);
    }
    return null;
  }

  /**
   * Presses Cancel on the running task's dialog (the task dialog's own button) once it shows, then waits until no task
   * dialog shows; returns the texts of the message dialogs that showed meanwhile or in the second after (and closes them).
   */
  static List<String> cancelTheRunningTask() throws Exception {
    List<String> said = new ArrayList<>();
    boolean pressed = false;
    // Deadline for the task dialog to appear: if Cancel has not been pressed by then, the loop
    // ends and the assertion below fails.
    long shown = System.currentTimeMillis() + 30_000; // the task's dialog shows within a second of its start
    // Before the press the loop runs until the shown deadline; after it, until the 240-second end
    // or the quiet time, whichever is earlier. Example: pressed at 2 s, task dialog gone at 5 s,
    // so quiet becomes 6 s and the loop stops about one second later.
    for (long end = System.currentTimeMillis() + 240_000, quiet = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(pressed ? end : shown, quiet); Thread.sleep(100)) {
      boolean running = false;
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing()) {
          // The task dialog's button is recognised by its "cancel_task" action command, not by its
          // label.
          for (javax.swing.JButton b : FilesMenuTest.all((Dialog) w, javax.swing.JButton.class)) {
            if ("cancel_task".equals(b.getActionCommand())) {
              running = true;
              // Clicks only once, and only when enabled; a disabled Cancel is polled again on the
              // next pass.
              if (!pressed && b.isEnabled()) {
                SwingUtilities.invokeAndWait(b::doClick);
                pressed = true;
              }
            }
          }
          // Each option pane's message is recorded and its dialog disposed, so message dialogs
          // raised by the cancel do not stay open over later tests.
          for (javax.swing.JOptionPane o : FilesMenuTest.all((Dialog) w, javax.swing.JOptionPane.class)) {
            said.add(String.valueOf(o.getMessage()));
            SwingUtilities.invokeAndWait(w::dispose);
          }
        }
      }
      // Set only once, on the first pass after the press that finds no cancel button showing.
      if (pressed && !running && quiet == Long.MAX_VALUE) {
        quiet = System.currentTimeMillis() + 1_000;
      }
    }
    // The failure message lists every showing window with its title and whether it is modal.
    assertTrue(pressed, () -> "no task dialog showed (said: " + said + "); showing: " + java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing)
        .map(w -> w instanceof Dialog ? ((Dialog) w).getTitle() + (((Dialog) w).isModal() ? " (modal)" : "") : w.getClass().getSimpleName()).toList());
    return said;
  }

  /** Runs the action of a part's manifest; skips when the part's controller is not in the build yet. */
  static void perform(String command) throws Exception {
    // Looks the action up by its command id; a missing action, or one without controllers, skips
    // the test rather than failing it.
    IdeAction a = IdeAction.find(Ide.findCmdID(command));
    Assumptions.assumeTrue(a != null && !a.getControllers().isEmpty(), command + ": its part is not in the build yet");
    // Runs on the EDT and waits, so the action's synchronous effects are in place when this
    // returns.
    SwingUtilities.invokeAndWait(a::performAction);
  }

  /**
   * Depth-first, pre-order search for the first component of the type; a match that is itself a
   * container is returned without searching inside it; null when nothing matches.
   */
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

  @Test
  @Order(1)
  void mainWindowShowsTheAddinsMenus() {
    // Each assertion prints the whole item list on failure; the supplier is only evaluated then.
    assertTrue(window.isShowing());
    List<String> items = menus();
    assertTrue(items.contains("File/Exit"), items::toString);
    assertTrue(items.contains("Help/About"), items::toString);
    assertTrue(items.contains("Tools/Preferences..."), items::toString);
    assertTrue(items.contains("Navigate/Toggle Bookmark"), items::toString);
    assertTrue(items.contains("View/Task Progress"), items::toString);
    assertTrue(items.contains("View/Files") && items.contains("View/Snippets"), items::toString);
  }

  @Test
  @Order(2)
  void snippetsWindowShowsSnippetsGroupedByCategory() throws Exception {
    perform("SnippetWindow.ViewSnippet");
    // the snippets window's tab (another test's window may stand in the same area)
    java.awt.Container right = (java.awt.Container) window.getDockArea(SwingConstants.RIGHT).getSelectedComponent();
    // The first combo box under the selected tab is taken to be the category chooser.
    JComboBox<?> categories = find(right, JComboBox.class);
    assertTrue(categories != null, "snippets window shown");
    List<String> names = new ArrayList<>();
    for (int i = 0; i < categories.getItemCount(); i++) {
      names.add(String.valueOf(categories.getItemAt(i)));
    }
    assertTrue(names.contains("Aggregate Functions") && names.contains("Character Functions"), names::toString);
    // Selecting a category should refill the list: COUNT(expr) must appear and UPPER(char), a
    // character function, must not, which shows the list is filtered.
    SwingUtilities.invokeAndWait(() -> categories.setSelectedItem("Aggregate Functions"));
    JList<?> list = find(right, JList.class);
    List<String> codes = new ArrayList<>();
    for (int i = 0; i < list.getModel().getSize(); i++) {
      codes.add(String.valueOf(list.getModel().getElementAt(i)));
    }
    assertTrue(codes.contains("COUNT(expr)") && !codes.contains("UPPER(char)"), codes::toString);
    // a right click in the list: the snippets window's own menu offers Add Snippet... (its listener knows the view by its id)
    SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_PRESSED,
        0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3)));
    // Finds the snippets view among the visible views by comparing ids as strings; get() throws if
    // it is not visible.
    View snippets = window.getVisibleViews().stream().filter(v -> oracle.dbtools.raptor.snippet.SnippetWindow.getViewId().equals(String.valueOf(v.getId()))).findFirst().get();
    javax.swing.JPopupMenu popup = snippets.getContextMenu().getGUI();
    // Hides the popup the right click opened so it does not linger; its items can still be
    // inspected afterwards.
    SwingUtilities.invokeAndWait(() -> popup.setVisible(false));
    assertTrue(List.of(popup.getComponents()).stream().anyMatch(c -> c instanceof javax.swing.JMenuItem && "Add Snippet...".equals(((javax.swing.JMenuItem) c).getText())));
  }

  @Test
  @Order(3)
  void filesNavigatorListsAFolderAndOpensAFile() throws Exception {
    Path scripts = home.resolve("scripts"); // through the IDE's file system, which refreshes an open folder
    URLFileSystem.mkdirs(URLFactory.newDirURL(scripts.toFile()));
    // The file itself is written with java.nio after the folder exists in the IDE's file system.
    Files.writeString(scripts.resolve("hello.sql"), "select 1 from dual;\n");
    perform("FileNavigator.SHOW_NAVIGATOR");
    // After the show command the files navigator is expected to be the last active view.
    View v = window.getLastActiveView();
    assertTrue(v instanceof DefaultNavigatorWindow, "files navigator shown: " + v);
    DefaultNavigatorWindow nav = (DefaultNavigatorWindow) v;
    TreeExplorer tree = nav.getTreeExplorer();
    TNode file = null;
    // The tree may fill in after a delay, so the search is retried on the EDT every 100 ms for up
    // to ten seconds.
    for (long end = System.currentTimeMillis() + 10_000; file == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      TNode[] found = new TNode[1];
      SwingUtilities.invokeAndWait(() -> found[0] = expandTo(tree, tree.getRoot(), scripts.resolve("hello.sql")));
      file = found[0];
    }
    assertTrue(file != null, "hello.sql listed under the work folder");
    // Effectively final copy for the lambda below.
    TNode f = file;
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(f.getPath()));
      // Opens the selected node through the navigator's own context; the current editor must then
      // be on exactly the file's URL.
      nav.openSelection(nav.getContext(null));
    });
    Editor ed = EditorManager.getEditorManager().getCurrentEditor();
    assertEquals(URLFactory.newFileURL(scripts.resolve("hello.sql").toFile()), ed.getContext().getNode().getURL());
  }

  /** Expands the nodes on the way to the file (their children load as a user's expanding would). */
  static TNode expandTo(TreeExplorer tree, TNode n, Path file) {
    // Prunes by URL: a Locatable node equal to the target is returned, one that is not a base of
    // the target cuts off its subtree, and other nodes such as the root are searched through.
    // Example: root, then the work folder (a base of scripts/hello.sql), then scripts, then
    // hello.sql, while sibling folders are never expanded.
    java.net.URL target = URLFactory.newFileURL(file.toFile());
    if (n.getData() instanceof oracle.ide.model.Locatable) {
      java.net.URL u = ((oracle.ide.model.Locatable) n.getData()).getURL();
      if (URLFileSystem.equals(u, target)) {
        return n;
      }
      if (!URLFileSystem.isBaseURLFor(u, target)) {
        return null;
      }
    }
    // Expands before reading the child count, since children load on expand.
    tree.expand(n);
    for (int i = 0; i < n.getChildCount(); i++) {
      TNode hit = expandTo(tree, (TNode) n.getChildAt(i), file);
      if (hit != null) {
        return hit;
      }
    }
    return null;
  }

  @Test
  @Order(4)
  void aModalTaskShowsTheHostsTaskDialogUntilItEnds() throws Exception {
    // The latch holds doWork open until the test has seen the task dialog.
    java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
    RaptorTask<String> task = new RaptorTask<String>("Counting", true, IRaptorTaskRunMode.MODAL) {
      protected String doWork() throws TaskException {
        try {
          // The 60-second wait lets the task end on its own if the test fails before releasing it.
          release.await(60, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          throw new TaskException(e);
        }
        return "done";
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
    Dialog d = null;
    // Polls up to ten seconds for a dialog titled with the task's name.
    for (long end = System.currentTimeMillis() + 10_000; d == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      d = showingDialog("Counting");
    }
    assertTrue(d != null, "task dialog shown while the task runs");
    release.countDown();
    // Releases the task first, then expects its result to be "done".
    assertEquals("done", task.getResult());
    // Empty body: waits up to five seconds for the dialog to close after the task ends.
    for (long end = System.currentTimeMillis() + 5_000; d.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertFalse(d.isShowing(), "task dialog closed when the task ended");
  }

  /**
   * Escape on the task dialog does what its Cancel does: the task manager's close listener cancels the running task (the
   * dialog, 059's, has only its own buttons, and our JEWTDialog took Escape only for a Cancel of its own).
   */
  @Test
  @Order(4)
  void escapeOnTheTaskDialogCancelsTheTask() throws Exception {
    java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
    RaptorTask<String> task = new RaptorTask<String>("Waiting", true, IRaptorTaskRunMode.MODAL) {
      protected String doWork() throws TaskException {
        try {
          release.await(60, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          throw new TaskException(e);
        }
        return "done";
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
    Dialog d = AutoRestTest.waitForTitled("Waiting");
    // Sends Escape to the dialog's content pane rather than pressing any button.
    SwingUtilities.invokeAndWait(() -> CloudMigrationTest.key(((javax.swing.JDialog) d).getContentPane(), java.awt.event.KeyEvent.VK_ESCAPE));
    // Read before releasing the latch, so the cancel flag reflects the Escape and not the task
    // finishing.
    boolean cancelled = task.isCancelled();
    release.countDown();
    for (long end = System.currentTimeMillis() + 5_000; d.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    // Disposes the dialog in any case so later tests do not find it showing.
    SwingUtilities.invokeAndWait(d::dispose);
    assertTrue(cancelled, "Escape cancelled the task");
  }

  /** File > Save As of an XML schema node (174) proposes the schema's file name in the home folder. */
  @Test
  @Order(5)
  void saveAsOfAnXmlSchemaNodeProposesItsFileName() throws Exception {
    // Skips when no Save As item is on the File menu.
    Assumptions.assumeTrue(menus().contains("File/Save As..."), "174 is not in the build yet");
    oracle.dbtools.raptor.navigator.xmlschema.XmlSchemaNode node = new oracle.dbtools.raptor.navigator.xmlschema.XmlSchemaNode();
    node.setURL(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "emulator", null, "HR", "XML SCHEMA"),
        "http://example.com/po"));
    Context c = Context.newIdeContext();
    c.setNode(node);
    // invokeLater, not invokeAndWait: the chooser is modal, so waiting for the action would block
    // until the dialog closed.
    SwingUtilities.invokeLater(() -> IdeActions.getFileSaveAsAction().performAction(c));
    JFileChooser chooser = null;
    // Polls up to ten seconds for any showing dialog that contains a file chooser.
    for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && chooser == null) {
          chooser = find((Dialog) w, JFileChooser.class);
        }
      }
    }
    assertTrue(chooser != null, "Save As dialog shown");
    JFileChooser shown = chooser;
    assertEquals(new java.io.File(System.getProperty("user.home"), "po.xsd").getAbsolutePath(), shown.getSelectedFile().getAbsolutePath());
    // Cancels so the dialog closes without writing anything.
    SwingUtilities.invokeAndWait(shown::cancelSelection);
  }

  /**
   * File > Save As of a text into a folder named with a # (and a ?) writes it there (the host's file
   * system took the rest of the path for the URL's fragment and wrote a file named as the folder's start).
   */
  @Test
  @Order(5)
  void saveAsIntoAFolderNamedWithAHashWritesThere() throws Exception {
    // The temp folder's own name also holds a space.
    Path dir = Files.createTempDirectory("save as");
    // If the path after the # were taken as a URL fragment, a file named "a " would appear in dir,
    // which the last assertion rules out.
    Path file = Files.createDirectories(dir.resolve("a #1?")).resolve("x.sql");
    // The node's starting URL names first.sql, which is never written to disk.
    oracle.ide.model.TextNode node = new oracle.ide.model.TextNode(URLFactory.newFileURL(dir.resolve("first.sql").toFile()));
    node.getTextBuffer().setText("select 1 from dual");
    Context c = Context.newIdeContext();
    c.setNode(node);
    SwingUtilities.invokeLater(() -> IdeActions.getFileSaveAsAction().performAction(c));
    JFileChooser chooser = null;
    for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && chooser == null) {
          chooser = find((Dialog) w, JFileChooser.class);
        }
      }
    }
    JFileChooser shown = chooser;
    SwingUtilities.invokeAndWait(() -> {
      shown.setSelectedFile(file.toFile());
      shown.approveSelection();
    });
    // Empty body: the write may happen after approveSelection returns, so this waits up to ten
    // seconds for the file.
    for (long end = System.currentTimeMillis() + 10_000; !Files.exists(file) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("select 1 from dual", Files.readString(file));
    assertFalse(Files.exists(dir.resolve("a ")), "no file named as the folder's start");
  }

  /** A Save As that can't write (a path under a file) says why and leaves the text named as its own file (it took the new name) */
  @Test
  @Order(5)
  void aFailedSaveAsKeepsTheNodesFile() throws Exception {
    Path dir = Files.createTempDirectory("save as");
    Path first = dir.resolve("first.sql");
    oracle.ide.model.TextNode node = new oracle.ide.model.TextNode(URLFactory.newFileURL(first.toFile()));
    node.getTextBuffer().setText("select 1 from dual");
    // "file" is an ordinary empty file, so x.sql beneath it cannot be created and the save must
    // fail.
    Path target = Files.writeString(dir.resolve("file"), "").resolve("x.sql");
    Context c = Context.newIdeContext();
    c.setNode(node);
    SwingUtilities.invokeLater(() -> IdeActions.getFileSaveAsAction().performAction(c));
    JFileChooser chooser = null;
    for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && chooser == null) {
          chooser = find((Dialog) w, JFileChooser.class);
        }
      }
    }
    JFileChooser shown = chooser;
    SwingUtilities.invokeAndWait(() -> {
      shown.setSelectedFile(target.toFile());
      shown.approveSelection();
    });
    javax.swing.JOptionPane error = null;
    // Polls up to ten seconds for an option pane showing the error.
    for (long end = System.currentTimeMillis() + 10_000; error == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && error == null) {
          error = find((Dialog) w, javax.swing.JOptionPane.class);
        }
      }
    }
    assertTrue(error != null, "the error shown");
    javax.swing.JOptionPane pane = error;
    // Closes the error dialog so it does not block later tests.
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    // After the failure the node must still carry first.sql's URL.
    assertEquals(URLFactory.newFileURL(first.toFile()), node.getURL());
  }

  /** The desktop handlers of part 171, as the OS would call them, reach the IDE's actions. */
  static class Handlers extends JDK9Support {
    /**
     * Each method hands createHandler the desktop interface and the handler made for it; tests
     * cast the result to that interface and call it as the OS would.
     */
    Object about() { return createHandler(AboutHandler.class, createAboutHandler()); }
    Object preferences() { return createHandler(PreferencesHandler.class, createPreferencesHandler()); }
    Object quit() { return createHandler(java.awt.desktop.QuitHandler.class, createQuitHandler()); }
  }

  /** A bookmark (Navigate/Toggle Bookmark) stays on its text when a whole line above it is deleted, or one inserted before it. */
  @Test
  @Order(5)
  void aBookmarkFollowsItsLineWhenTheLineAboveIsDeleted() throws Exception {
    Path file = Files.writeString(home.resolve("marks.pls"), "a\nb\nc\nd\ne\n");
    oracle.ide.model.Node node = oracle.ide.model.NodeFactory.findOrCreate(URLFactory.newFileURL(file.toFile()));
    oracle.ide.ceditor.CodeEditor[] ed = new oracle.ide.ceditor.CodeEditor[1];
    SwingUtilities.invokeAndWait(() -> {
      ed[0] = (oracle.ide.ceditor.CodeEditor) EditorManager.getEditorManager().openEditor(new oracle.ide.editor.OpenEditorOptions(new Context(node)));
      ed[0].setCaretLine(3); // "d"
      IdeAction.find("oracle.ide.bookmarks.toggleBookmark").performAction(ed[0].getContext(null));
    });
    javax.swing.text.Document doc = ed[0].getFocusedEditorPane().getDocument();
    // Collects the line numbers of every line bookmark on this file, read fresh on each call.
    java.util.function.Supplier<List<Integer>> lines = () -> oracle.ide.bookmarks.BookmarkManager.getBookmarkManager().getAllBookmarks().stream()
        .filter(b -> b instanceof oracle.ide.bookmarks.LineBookmark && URLFileSystem.equals(node.getURL(), ((oracle.ide.bookmarks.LineBookmark) b).getURL()))
        .map(b -> ((oracle.ide.bookmarks.LineBookmark) b).getLine()).toList();
    assertEquals(List.of(3), lines.get());
    SwingUtilities.invokeAndWait(() -> {
      try {
        doc.remove(4, 2); // the line "c"
      } catch (javax.swing.text.BadLocationException e) {
        throw new AssertionError(e);
      }
    });
    assertEquals(List.of(2), lines.get(), "after the line above was deleted");
    SwingUtilities.invokeAndWait(() -> {
      try {
        doc.insertString(4, "x\n", null); // a line before "d"
      } catch (javax.swing.text.BadLocationException e) {
        throw new AssertionError(e);
      }
    });
    assertEquals(List.of(3), lines.get(), "after a line was inserted before it");
  }

  @Test
  @Order(9)
  void aboutPreferencesAndQuitReachTheirHandlers() throws Exception {
    Handlers h = new Handlers();
    // A null event is passed; the About dialog is checked right after, so it must show while the
    // call runs.
    SwingUtilities.invokeAndWait(() -> ((AboutHandler) h.about()).handleAbout(null));
    Dialog about = showingDialog("About");
    assertTrue(about != null, "About dialog shown");
    SwingUtilities.invokeAndWait(about::dispose);
    // invokeLater because the Preferences dialog is modal; awaitDialog then polls for it.
    SwingUtilities.invokeLater(() -> ((PreferencesHandler) h.preferences()).handlePreferences(null));
    Dialog prefs = awaitDialog("Preferences");
    assertTrue(prefs != null, "Preferences dialog shown");
    SwingUtilities.invokeAndWait(prefs::dispose);

    AtomicBoolean cancelled = new AtomicBoolean();
    AtomicBoolean hookRan = new AtomicBoolean();
    // A hook that allows shutdown and records that it ran.
    ExitCommand.addShutdownHook(new ShutdownHook() {
      public boolean canShutdown() { return true; }
      public void shutdown() { hookRan.set(true); }
    });
    // A dynamic proxy for QuitResponse; each call overwrites cancelled, so it ends true only if
    // the last call was cancelQuit.
    QuitResponse response = (QuitResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {QuitResponse.class}, (p, m, a) -> {
          cancelled.set("cancelQuit".equals(m.getName()));
          return null;
        });
    // The exit hooks of the JavaFX panes that test classes before this one opened end JavaFX, which no later test in this JVM
    // could start again (the start page stays blank): they are set aside while the host exits.
    java.lang.reflect.Field hooks = ExitCommand.class.getDeclaredField("HOOKS");
    // HOOKS is a private static field of ExitCommand, so reflection is needed to read it.
    hooks.setAccessible(true);
    // Picks the hooks whose enclosing class is a JFXPanel or a subclass of it.
    List<ShutdownHook> fx = ((List<?>) hooks.get(null)).stream().map(ShutdownHook.class::cast).filter(k -> k.getClass().getEnclosingClass() != null
        && javafx.embed.swing.JFXPanel.class.isAssignableFrom(k.getClass().getEnclosingClass())).toList();
    // Removed before the quit; the finally block adds them back even if the quit throws.
    fx.forEach(ExitCommand::removeShutdownHook);
    try {
      // invokeAndWait so the whole exit, hooks included, has run before the assertions.
      SwingUtilities.invokeAndWait(() -> ((QuitHandler) h.quit()).handleQuitRequestWith(null, response));
    } finally {
      fx.forEach(ExitCommand::addShutdownHook);
    }
    assertTrue(cancelled.get(), "the OS quit is cancelled in favour of the IDE's exit");
    assertTrue(hookRan.get(), "exit ran the shutdown hooks");
    assertFalse(window.isDisplayable(), "main window closed");
    assertTrue(Ide.isQuitting());
    // The host still reports the same main window object after exiting.
    assertEquals(Ide.getMainWindow(), window);
  }
}
