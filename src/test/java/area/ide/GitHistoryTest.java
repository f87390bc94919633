package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;

/**
 * The Git commit history window (229) under the host, opened by Team > Commit History: the log of
 * the active workspace's repository, newest first, the selected commit's message and files with
 * their line counts; its context menu compares a file with its previous version, tags a commit
 * (a tag's name once only) and exports it; Path limits the log to the folder of the file being edited; a moved file
 * compares with its former path; another branch chosen in the tool bar shows its log, and so does a tag chosen then. The repository's folder name has a space.
 */
class GitHistoryTest {

  @Test
  void commitHistoryOfALocalRepository() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-githistory");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path repo = home.resolve("my shop"); // a commit's files were not read where the repository's path has a space
    try (Git git = Git.init().setDirectory(repo.toFile()).setInitialBranch("main").call()) {
      Files.writeString(repo.resolve("a.txt"), "-- one\n"); // its removal's patch line, "--- one", was taken for a file header and not counted
      git.add().addFilepattern("a.txt").call();
      git.commit().setMessage("first").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      Files.writeString(repo.resolve("a.txt"), "two\nthree\n");
      git.add().addFilepattern("a.txt").call();
      git.commit().setMessage("second").setAuthor("bob", "bob@example.com").setCommitter("bob", "bob@example.com").call();
    }
    Workspace before = Ide.getActiveWorkspace();
    Ide.getWorkspaces().setActiveWorkspace(new Workspace() {
      {
        setURL(URLFactory.newDirURL(repo.toFile()));
      }
    });
    try {
      // Team > Commit History shows the window on the active workspace's repository
      IdeAction show = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.commit-history"));
      assertEquals("Commit History", show.getValue(Action.NAME));
      SwingUtilities.invokeAndWait(() -> show.performAction(Context.newIdeContext()));
      View window = (View) DockStation.getDockStation().findDockable(new ViewId("GIT-Commit-History"));
      assertEquals("Commit History (Git)", window.getTabName());
      JTable commits = FilesMenuTest.all((java.awt.Container) window.getGUI(), JTable.class).get(0);
      for (long end = System.currentTimeMillis() + 20_000; commits.getRowCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals(2, commits.getRowCount());
      assertEquals("bob", commits.getModel().getValueAt(0, 1));
      assertEquals("second", commits.getModel().getValueAt(0, 3));
      assertEquals("first", commits.getModel().getValueAt(1, 3));
      String[] date = new String[1];
      SwingUtilities.invokeAndWait(() -> date[0] = ((JLabel) commits.prepareRenderer(commits.getCellRenderer(0, 2), 0, 2)).getText());
      assertEquals(java.text.DateFormat.getDateTimeInstance().format(commits.getValueAt(0, 2)), date[0], "the date and time (it showed the date alone)");

      SwingUtilities.invokeAndWait(() -> commits.setRowSelectionInterval(0, 0));
      JTextArea message = FilesMenuTest.all((java.awt.Container) window.getGUI(), JTextArea.class).get(0);
      JTable files = FilesMenuTest.all((java.awt.Container) window.getGUI(), JTable.class).get(1);
      for (long end = System.currentTimeMillis() + 20_000; files.getRowCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertTrue(message.getText().startsWith("second"));
      assertEquals("a.txt", files.getModel().getValueAt(0, 0));
      assertEquals("Modify", files.getModel().getValueAt(0, 1));
      assertEquals("+2", files.getModel().getValueAt(0, 2));
      assertEquals("-1", files.getModel().getValueAt(0, 3), "the removed line \"-- one\"");

      // its file's Compare with Previous shows the file before and in the commit
      SwingUtilities.invokeAndWait(() -> files.setRowSelectionInterval(0, 0));
      menuItem(window, commits, "Compare with Previous");
      Dialog compare = AutoRestTest.waitForTitled("Compare a.txt");
      List<JTextArea> sides = FilesMenuTest.all(compare, JTextArea.class);
      assertEquals("-- one\n", sides.get(0).getText());
      assertEquals("two\nthree\n", sides.get(1).getText());
      SwingUtilities.invokeAndWait(compare::dispose);

      // the first commit's context menu: Export Commit... writes it as a patch, Create Tag... tags it
      SwingUtilities.invokeAndWait(() -> {
        int row = commits.convertRowIndexToView(1);
        commits.setRowSelectionInterval(row, row);
      });
      Path patch = home.resolve("first.patch");
      menuItem(window, commits, "Export Commit...");
      Dialog export = AutoRestTest.waitForTitled("Export Committed Changes");
      GitTest.type(export, "Export File:", patch.toString());
      AutoRestTest.click(export, "OK");
      for (long end = System.currentTimeMillis() + 20_000; !(Files.exists(patch) && Files.readString(patch).contains("+-- one"))
          && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertTrue(Files.readString(patch).contains("\nfirst\n") && Files.readString(patch).contains("+-- one"), "the commit's patch");
      menuItem(window, commits, "Create Tag...");
      Dialog tag = AutoRestTest.waitForTitled("Create Tag");
      GitTest.type(tag, "Name:", "v1");
      AutoRestTest.click(tag, "OK");
      try (Git git = Git.open(repo.toFile())) {
        for (long end = System.currentTimeMillis() + 20_000; git.getRepository().resolve("v1") == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertEquals(git.getRepository().resolve("HEAD~1"), git.getRepository().resolve("v1^{commit}"), "the first commit is tagged");
      }
      // a second tag of that name is refused, and said so (the history shown anew has no selection)
      for (long end = System.currentTimeMillis() + 20_000; commits.getSelectedRowCount() > 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      SwingUtilities.invokeAndWait(() -> commits.setRowSelectionInterval(0, 0));
      menuItem(window, commits, "Create Tag...");
      Dialog again = AutoRestTest.waitForTitled("Create Tag");
      GitTest.type(again, "Name:", "v1");
      AutoRestTest.click(again, "OK");
      Dialog refused = AutoRestTest.waitForTitled("Tag Error");
      assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> "The tag v1 already exists.".equals(l.getText())));
      AutoRestTest.click(refused, "OK");
      AutoRestTest.click(AutoRestTest.waitForTitled("Create Tag"), "Cancel");

      // a file of a folder open in an editor, Path (clicked in the window, now the active view) limits the log to that folder
      try (Git git = Git.open(repo.toFile())) {
        Files.createDirectories(repo.resolve("sub"));
        Files.writeString(repo.resolve("sub").resolve("b.txt"), "b\n");
        git.add().addFilepattern("sub/b.txt").call();
        git.commit().setMessage("in sub").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      }
      Context sub = new Context(oracle.ide.model.NodeFactory.findOrCreate(URLFactory.newFileURL(repo.resolve("sub").resolve("b.txt").toFile())));
      SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().openEditor(new oracle.ide.editor.OpenEditorOptions(sub)));
      SwingUtilities.invokeAndWait(() -> show.performAction(Context.newIdeContext()));
      javax.swing.JCheckBox path = FilesMenuTest.all((java.awt.Container) window.getGUI(), javax.swing.JCheckBox.class).stream()
          .filter(b -> "Path".equals(b.getText())).findFirst().get();
      SwingUtilities.invokeAndWait(path::doClick);
      for (long end = System.currentTimeMillis() + 20_000; commits.getRowCount() != 1 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals(1, commits.getRowCount());
      assertEquals("in sub", commits.getModel().getValueAt(0, 3));
      SwingUtilities.invokeAndWait(path::doClick);
      for (long end = System.currentTimeMillis() + 20_000; commits.getRowCount() == 1 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      } // the whole log again, before the next commit (a later Refresh could finish first and be overwritten)

      // a commit that moves a.txt into a folder and adds a file of a non-ASCII name: the moved file compares with its former path
      try (Git git = Git.open(repo.toFile())) {
        git.branchCreate().setName("old").setStartPoint("HEAD~1").call();
        Files.move(repo.resolve("a.txt"), repo.resolve("sub").resolve("a.txt"));
        Files.writeString(repo.resolve("café.txt"), "crème\n");
        git.add().addFilepattern(".").call();
        git.rm().addFilepattern("a.txt").call();
        git.commit().setMessage("moved").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      }
      javax.swing.AbstractButton refresh = FilesMenuTest.all((java.awt.Container) window.getGUI(), javax.swing.AbstractButton.class).stream()
          .filter(b -> b.getAction() instanceof IdeAction && ((IdeAction) b.getAction()).getCommandId() == 51).findFirst().get();
      SwingUtilities.invokeAndWait(refresh::doClick); // Refresh
      for (long end = System.currentTimeMillis() + 20_000; !"moved".equals(commits.getModel().getValueAt(0, 3)) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      SwingUtilities.invokeAndWait(() -> commits.setRowSelectionInterval(0, 0));
      for (long end = System.currentTimeMillis() + 20_000; files.getRowCount() < 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      int moved = -1;
      for (int row = 0; row < files.getRowCount(); row++) {
        if ("café.txt".equals(files.getModel().getValueAt(row, 0))) {
          assertEquals("+1", files.getModel().getValueAt(row, 2), "the lines of a file whose path the patch quotes");
        }
        moved = "sub/a.txt".equals(files.getModel().getValueAt(row, 0)) ? row : moved;
      }
      assertEquals("Rename", files.getModel().getValueAt(moved, 1));
      int selected = files.convertRowIndexToView(moved);
      SwingUtilities.invokeAndWait(() -> files.setRowSelectionInterval(selected, selected));
      menuItem(window, commits, "Compare with Previous");
      Dialog renamed = AutoRestTest.waitForTitled("Compare a.txt");
      sides = FilesMenuTest.all(renamed, JTextArea.class);
      assertEquals("two\nthree\n", sides.get(0).getText(), "the file before the commit, at its former path");
      assertEquals("two\nthree\n", sides.get(1).getText());
      SwingUtilities.invokeAndWait(renamed::dispose);

      // the tool bar's popup of branches and tags: another branch chosen, the popup closed by a click elsewhere, shows its log
      javax.swing.AbstractButton branch = FilesMenuTest.all((java.awt.Container) window.getGUI(), oracle.javatools.ui.PopupButton.class).get(0);
      SwingUtilities.invokeAndWait(branch::doClick);
      JTable branches = FilesMenuTest.all(SwingUtilities.getWindowAncestor(branch), JTable.class).stream()
          .filter(t -> t.isShowing() && "Branches".equals(t.getColumnName(0))).findFirst().get();
      SwingUtilities.invokeAndWait(() -> {
        for (int row = 0; row < branches.getRowCount(); row++) {
          if ("old".equals(String.valueOf(branches.getValueAt(row, 0)))) {
            branches.setRowSelectionInterval(row, row);
          }
        }
      });
      SwingUtilities.invokeAndWait(javax.swing.MenuSelectionManager.defaultManager()::clearSelectedPath); // it threw, hiding the popup twice
      for (long end = System.currentTimeMillis() + 20_000; !"second".equals(commits.getModel().getValueAt(0, 3)) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("old", branch.getText());
      assertEquals("second", commits.getModel().getValueAt(0, 3));
      // a tag chosen while a branch is: its log (the branch's clearing cleared the tag chosen, and the branch's log stayed)
      SwingUtilities.invokeAndWait(branch::doClick);
      JTable tags = FilesMenuTest.all(SwingUtilities.getWindowAncestor(branch), JTable.class).stream()
          .filter(t -> t.isShowing() && "Tags".equals(t.getColumnName(0))).findFirst().get();
      SwingUtilities.invokeAndWait(() -> tags.setRowSelectionInterval(0, 0)); // v1, the first commit's
      SwingUtilities.invokeAndWait(javax.swing.MenuSelectionManager.defaultManager()::clearSelectedPath);
      for (long end = System.currentTimeMillis() + 20_000; commits.getRowCount() != 1 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("v1", branch.getText());
      assertEquals("first", commits.getModel().getValueAt(0, 3));
    } finally {
      Ide.getWorkspaces().setActiveWorkspace(before);
    }
  }

  /** Clicks the item of the window's context menu on its commits. */
  private static void menuItem(View window, JTable commits, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ContextMenu menu = window.getContextMenu();
      menu.show(window.getContext(null), commits, 0, 0);
      for (java.awt.Component c : menu.getGUI().getComponents()) {
        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
          SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
        }
      }
      menu.close();
    });
  }
}
