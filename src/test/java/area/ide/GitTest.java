/*
 * Drives the IDE's Git commands through their menus, wizards and dialogs against real repositories
 * built with JGit in temporary folders, then checks the result both in the repository (through
 * JGit) and in the UI (through tool tips, tables and labels). Each test starts the IDE host only
 * if no main window exists yet, so a single host serves the whole run. Each test then finds
 * actions by command id and opens them with invokeLater, fills and clicks their dialogs from the
 * test thread, and polls for results under time limits. The helpers commit, id, status and type
 * are shared by all the tests. Tests that point the active workspace at a repository put the
 * earlier one back in a finally block.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Workspace;
import oracle.ide.view.View;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ideri.navigator.DefaultNavigatorWindow;
import oracle.jdevimpl.vcs.git.GITPropertiesPanel;
import oracle.jdevimpl.vcs.git.branchcompare.GITBranchCompare;
import oracle.jdevimpl.vcs.git.branchcompare.GITBranchMergeCommand;

/**
 * The Git extension (229) under the host: a local repository is cloned through Team > Clone...,
 * the status of a changed and a new file is seen in View > Files (the row's tool tip), Team > Commit... commits both (a third, in a folder,
 * left out), and the file's
 * versioning properties show the last commit (the log), Team > Pull... brings in a commit made in
 * the origin, Team > Merge... merges a branch into the active one and Team > Cherry Pick... applies a
 * commit of another branch; with a second local repository, Team > Fetch... fetches its new commit,
 * View > Branch Compare lists the file the tracked branch adds, compares its versions and proposes that branch to Merge, and Team > Push... pushes a commit and a tag
 * (one over a commit it lacks is refused; pulled, that commit's conflict is reported); an empty repository is cloned, its first commit pushed.
 */
class GitTest {

  /**
   * One clone is carried through clone, status, commit, properties, pull, merge, cherry pick,
   * conflicting merge and pick, and rebase. Each section starts from the branches and files the
   * previous one left, so the sections cannot be reordered or run alone without redoing their
   * setup.
   */
  @Test
  void cloneStatusCommitAndLogOnALocalRepository() throws Exception {
    // Every step opens Swing windows, so without a display the test is skipped rather than failed.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // Each test makes its own temporary folder, but the properties below only take effect in
    // whichever test starts the host first.
    Path home = Files.createTempDirectory("ide-git");
    // The null check makes the host start once per JVM. In a later test, ide.work.dir still names
    // the first test's folder, so paths built from Ide.getWorkDirectory() may lie outside home.
    // Running the start on the event thread with invokeAndWait means the host is up before the
    // test continues.
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // The origin has a top-level file and a file with a non-ASCII name inside a folder, and both
    // are committed together as "first".
    Path origin = home.resolve("shop");
    try (Git git = Git.init().setDirectory(origin.toFile()).setInitialBranch("main").call()) {
      Files.writeString(origin.resolve("readme.txt"), "first\n");
      Files.writeString(Files.createDirectories(origin.resolve("docs")).resolve("née.txt"), "first\n");
      git.add().addFilepattern(".").call();
      git.commit().setMessage("first").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      // dev starts at the same commit as main, so the remote offers two branches with identical
      // content.
      git.branchCreate().setName("dev").call();
    }
    // made through the IDE's file system, whose events refresh an open folder of View > Files
    Path clones = Path.of(Ide.getWorkDirectory()).resolve("clones" + System.nanoTime());
    // The nanoTime suffix keeps the destination unique when several runs share one work directory.
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(clones.toFile())));

    IdeAction clone = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.clone"));
    assertNotNull(clone, "Team > Clone... is in the menu");
    // invokeLater is used because the action opens a modal wizard; invokeAndWait would block the
    // test thread until the wizard closed.
    SwingUtilities.invokeLater(clone::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Clone from Git");
    AutoRestTest.click(wizard, "Next >"); // welcome
    type(wizard, "Repository URL:", origin.toString());
    AutoRestTest.click(wizard, "Next >"); // the remote's branches are listed
    // Leaving the branch page and coming back to it is the case the row count below checks: a
    // second visit must not add the remote's branches again.
    AutoRestTest.click(wizard, "< Back");
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Deselect All"); // the branch page again
    // All wizard pages live in one dialog, so the filter keeps only the table of the page on
    // screen.
    assertEquals(2, FilesMenuTest.all(wizard, JTable.class).stream().filter(JTable::isShowing).findFirst().get().getRowCount(), "main and dev, once each");
    AutoRestTest.click(wizard, "Select All");
    AutoRestTest.click(wizard, "Next >");
    // The destination is the parent folder; the clone itself lands in a subfolder named after the
    // origin, shop.
    type(wizard, "Destination:", clones.toString());
    // the branch to check out, chosen, is kept when the user goes back to the branch page and on
    JComboBox<?> checkout = FilesMenuTest.all(wizard, JComboBox.class).stream().filter(JComboBox::isShowing).findFirst().get();
    // dev is picked, and after the Back and Next below it must still be selected. main is then
    // picked, so every later section starts on main.
    SwingUtilities.invokeAndWait(() -> checkout.setSelectedItem("dev"));
    AutoRestTest.click(wizard, "< Back");
    AutoRestTest.click(wizard, "Next >");
    assertEquals("dev", checkout.getSelectedItem());
    SwingUtilities.invokeAndWait(() -> checkout.setSelectedItem("main"));
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Finish");
    Path readme = clones.resolve("shop").resolve("readme.txt");
    // A polling pattern used throughout: the loop body is empty, the condition is re-read every
    // 100 ms, and the loop stops after 20 seconds. The assertion after the loop is what reports a
    // timeout.
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(readme) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(readme), "the branch is checked out");
    Path shop = clones.resolve("shop");
    try (Git git = Git.open(shop.toFile())) {
      // the checkout writes the index after the files: wait for it before changing one
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().isClean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("main", git.getRepository().getBranch());
      assertNotNull(git.getRepository().resolve("refs/remotes/origin/dev"), "both branches fetched");
      // The remote URL is the plain folder path typed into the wizard.
      assertEquals(origin.toString(), git.getRepository().getConfig().getString("remote", "origin", "url"));
    }

    // status: a changed file and a new one
    Files.writeString(readme, "second\n");
    Path notes = Files.writeString(shop.resolve("notes.txt"), "new\n");
    Path nee = Files.writeString(shop.resolve("docs").resolve("née.txt"), "second\n");
    // View > Files shows each file's status as its row's tool tip
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR")).performAction());
    // The last active view is taken to be the Files navigator just shown; the cast fails if
    // another view took the focus.
    TreeExplorer tree = ((DefaultNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTreeExplorer();
    assertEquals("Modified, not staged", status(tree, readme));
    assertEquals("Unversioned", status(tree, notes));
    assertEquals("Modified, not staged", status(tree, nee));

    // commit two of the three, the new file added first (Commit non-staged files); the one in a folder is left out
    Context context = Context.newIdeContext();
    // Every selected file belongs to the clone, so the commit action can find the repository from
    // any of them.
    context.setSelection(new Element[] { NodeFactory.findOrCreate(URLFactory.newFileURL(readme.toFile())),
        NodeFactory.findOrCreate(URLFactory.newFileURL(notes.toFile())), NodeFactory.findOrCreate(URLFactory.newFileURL(nee.toFile())) });
    IdeAction commit = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.commit"));
    assertNotNull(commit, "Team > Commit... is in the menu");
    SwingUtilities.invokeLater(() -> commit.performAction(context));
    Dialog dialog = AutoRestTest.waitForTitled("Commit");
    // The table lists one row per selected file: column 0 is the include check box and column 1
    // the file name.
    JTable selected = FilesMenuTest.all(dialog, JTable.class).get(0);
    assertEquals(3, selected.getRowCount());
    for (int row = 0; row < 3; row++) {
      int r = row;
      // Only née.txt's row is unticked, leaving readme.txt and notes.txt to be committed.
      if ("née.txt".equals(selected.getValueAt(row, 1))) {
        SwingUtilities.invokeAndWait(() -> selected.setValueAt(false, r, 0));
      }
    }
    type(dialog, "Comments:", "second version");
    for (JCheckBox box : FilesMenuTest.all(dialog, JCheckBox.class)) {
      // With this box ticked, changed and untracked files are staged by the dialog itself; without
      // it, notes.txt, which was never added, would not be committed.
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    AutoRestTest.click(dialog, "OK");
    // The dialog closing is taken as the sign that the commit finished; the JGit checks that
    // follow read the repository right away.
    for (long end = System.currentTimeMillis() + 20_000; dialog.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    try (Git git = Git.open(shop.toFile())) {
      RevCommit head = git.log().setMaxCount(1).call().iterator().next();
      assertEquals("second version", head.getFullMessage());
      // née.txt is the only modified file left, which shows the other two went into the commit.
      assertEquals(java.util.Set.of("docs/née.txt"), git.status().call().getModified(), "both files committed, not the third");
      // Checking née.txt out from the index discards its edit, so the later pull, merge and pick
      // run on a clean work tree.
      git.checkout().addPath("docs/née.txt").call();
    }
    assertEquals("Unmodified", status(tree, notes), "the status is asked again after the commit");

    // log: the file's properties show its last commit
    JPanel properties = (JPanel) new GITPropertiesPanel(readme.toUri().toURL()).getComponent();
    JTextArea message = FilesMenuTest.all(properties, JTextArea.class).get(0);
    // The text area becomes enabled when the log has been read. The fixed 300 ms pause that
    // follows gives its text time to be set before it is compared.
    for (long end = System.currentTimeMillis() + 20_000; !message.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    Thread.sleep(300);
    assertEquals("second version", message.getText());

    // pull: a commit made in the origin meanwhile is fetched and merged through Team > Pull...
    try (Git git = Git.open(origin.toFile())) {
      Files.writeString(origin.resolve("changes.txt"), "from origin\n");
      git.add().addFilepattern("changes.txt").call();
      git.commit().setMessage("upstream").setAuthor("bob", "bob@example.com").setCommitter("bob", "bob@example.com").call();
    }
    IdeAction pull = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.pull"));
    SwingUtilities.invokeLater(() -> pull.performAction(context));
    Dialog pullWizard = AutoRestTest.waitForTitled("Pull from Git");
    AutoRestTest.click(pullWizard, "Next >"); // welcome
    // The pages are accepted with their defaults: the comments name what each one offers.
    AutoRestTest.click(pullWizard, "Next >"); // the clone's remote, origin
    AutoRestTest.click(pullWizard, "Next >"); // its branch main, merged into main
    AutoRestTest.click(pullWizard, "Finish");
    Path changes = shop.resolve("changes.txt");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(changes) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(changes), "the origin's commit is merged");
    // Asking the status of changes.txt also expands the navigator to it, which shows the merged
    // file is known to View > Files.
    assertEquals("Unmodified", status(tree, changes), "View > Files shows the pulled file");
    // a local branch tracking origin/main under another name: Pull... preselects main and merges it (it ticked none)
    try (Git git = Git.open(shop.toFile())) {
      // work tracks origin/main under a different local name and becomes the checked-out branch.
      // The pull below therefore has to map origin/main to work by the upstream setting, not by
      // the branch name.
      git.checkout().setCreateBranch(true).setName("work").setStartPoint("origin/main")
          .setUpstreamMode(org.eclipse.jgit.api.CreateBranchCommand.SetupUpstreamMode.TRACK).call();
    }
    try (Git git = Git.open(origin.toFile())) {
      // A new commit in origin that only work's pull can bring in.
      commit(git, origin, "tracked.txt", "for work");
    }
    SwingUtilities.invokeLater(() -> pull.performAction(context));
    Dialog pullWork = AutoRestTest.waitForTitled("Pull from Git");
    // Three pages are accepted with their defaults; the merge only happens if the branch page
    // preselects the tracked branch.
    for (int page = 0; page < 3; page++) {
      AutoRestTest.click(pullWork, "Next >");
    }
    AutoRestTest.click(pullWork, "Finish");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(shop.resolve("tracked.txt")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(shop.resolve("tracked.txt")), "origin/main merged into work");
    try (Git git = Git.open(shop.toFile())) {
      git.checkout().setName("main").call();
      // The delete is forced because work holds the merged origin commit, which main does not
      // have.
      git.branchDelete().setBranchNames("work").setForce(true).call();
    }

    // merge: a feature branch of the clone is merged into main through Team > Merge...
    try (Git git = Git.open(shop.toFile())) {
      // feature gets one commit; switching back to main then removes feature.txt from the work
      // tree, as the next assertion checks.
      git.checkout().setCreateBranch(true).setName("feature").call();
      Files.writeString(shop.resolve("feature.txt"), "feature\n");
      git.add().addFilepattern("feature.txt").call();
      git.commit().setMessage("feature").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      git.checkout().setName("main").call();
    }
    assertTrue(!Files.exists(shop.resolve("feature.txt")));
    IdeAction merge = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.merge"));
    SwingUtilities.invokeLater(() -> merge.performAction(context));
    Dialog mergeDialog = AutoRestTest.waitForTitled("Merge");
    // Each combo box is offered feature. An uneditable JComboBox ignores setSelectedItem for an
    // item it does not list, so only the box that lists branches changes.
    for (JComboBox<?> box : FilesMenuTest.all(mergeDialog, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("feature"));
    }
    AutoRestTest.click(mergeDialog, "OK");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(shop.resolve("feature.txt")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(shop.resolve("feature.txt")), "the feature branch is merged into main");

    // cherry-pick: the newest commit of a fix branch is applied to main through Team > Cherry Pick...
    try (Git git = Git.open(shop.toFile())) {
      // This branch starts at main, which now includes feature, so it is ahead of main by exactly
      // the one commit made here.
      git.checkout().setCreateBranch(true).setName("fix").call();
      Files.writeString(shop.resolve("fix.txt"), "fix\n");
      git.add().addFilepattern("fix.txt").call();
      git.commit().setMessage("the fix").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      git.checkout().setName("main").call();
    }
    IdeAction pick = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.cherrypick"));
    SwingUtilities.invokeLater(() -> pick.performAction(context));
    Dialog pickDialog = AutoRestTest.waitForTitled("Cherry Pick");
    for (JComboBox<?> box : FilesMenuTest.all(pickDialog, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("fix"));
    }
    // reduce keeps the last JList found, which is taken to be the list of commits to apply.
    javax.swing.JList<?> commits = FilesMenuTest.all(pickDialog, javax.swing.JList.class).stream().reduce((a, b) -> b).get();
    assertEquals(1, commits.getModel().getSize(), "only the commit main lacks is offered");
    AutoRestTest.click(pickDialog, "OK");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(shop.resolve("fix.txt")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(shop.resolve("fix.txt")), "the fix is applied to main");
    try (Git git = Git.open(shop.toFile())) {
      assertEquals("main", git.getRepository().getBranch());
      assertEquals("the fix", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
    }

    // a merge that conflicts: reported, the file's status says so; edited, added and committed, it makes the merge commit
    try (Git git = Git.open(shop.toFile())) {
      git.checkout().setCreateBranch(true).setName("other").call();
      commit(git, shop, "readme.txt", "other");
      git.checkout().setName("main").call();
      commit(git, shop, "readme.txt", "ours");
    }
    SwingUtilities.invokeLater(() -> merge.performAction(context));
    Dialog conflicting = AutoRestTest.waitForTitled("Merge");
    // Only the first combo box is set; the other choice is left at its default.
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(conflicting, JComboBox.class).get(0).setSelectedItem("other"));
    AutoRestTest.click(conflicting, "OK");
    Dialog conflicts = AutoRestTest.waitForTitled("Merge Conflicts");
    // The conflict dialog names the file by its full path in one of its labels.
    assertTrue(FilesMenuTest.all(conflicts, JLabel.class).stream().anyMatch(l -> readme.toString().equals(l.getText())));
    AutoRestTest.click(conflicts, "OK");
    assertEquals("Merge conflicts", status(tree, readme));
    // Writing the resolved text and then running Add through the IDE marks the conflict resolved
    // in the index.
    Files.writeString(readme, "both\n");
    Context readmeOnly = new Context(NodeFactory.findOrCreate(URLFactory.newFileURL(readme.toFile())));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.add")).performAction(readmeOnly));
    AutoRestTest.click(AutoRestTest.waitForTitled("Add"), "OK");
    try (Git git = Git.open(shop.toFile())) {
      // The commit below would be refused while the index still holds conflict stages, so the test
      // waits for them to clear first.
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().getConflicting().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
    }
    // No non-staged box is ticked here, because readme.txt is already staged by the Add above.
    SwingUtilities.invokeLater(() -> commit.performAction(readmeOnly));
    Dialog resolved = AutoRestTest.waitForTitled("Commit");
    type(resolved, "Comments:", "merged other");
    AutoRestTest.click(resolved, "OK");
    try (Git git = Git.open(shop.toFile())) {
      // The repository stays in a merging state until the merge commit is written, so SAFE means
      // the commit completed.
      for (long end = System.currentTimeMillis() + 20_000; git.getRepository().getRepositoryState() != RepositoryState.SAFE && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      RevCommit head = git.log().setMaxCount(1).call().iterator().next();
      assertEquals("merged other", head.getFullMessage());
      assertEquals(2, head.getParentCount(), "a merge commit");
    }

    // a cherry pick that conflicts, kept; Team > Cherry Pick... then offers to finish it: Abort puts main back
    try (Git git = Git.open(shop.toFile())) {
      // hotfix and main again change readme.txt differently, so picking hotfix's commit onto main
      // conflicts.
      git.checkout().setCreateBranch(true).setName("hotfix").call();
      commit(git, shop, "readme.txt", "hotfix");
      git.checkout().setName("main").call();
      commit(git, shop, "readme.txt", "main");
    }
    SwingUtilities.invokeLater(() -> pick.performAction(context));
    Dialog picking = AutoRestTest.waitForTitled("Cherry Pick");
    for (JComboBox<?> box : FilesMenuTest.all(picking, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("hotfix"));
    }
    AutoRestTest.click(picking, "OK");
    AutoRestTest.click(AutoRestTest.waitForTitled("File Conflicts"), "Yes");
    // The pick dialog closing shows that the conflicting pick has been left in progress.
    for (long end = System.currentTimeMillis() + 20_000; picking.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    // Opening the action a second time, while the pick is still in progress, is what brings up the
    // not-completed dialog with Abort.
    SwingUtilities.invokeLater(() -> pick.performAction(context));
    AutoRestTest.click(AutoRestTest.waitForTitled("Cherry Pick Not Completed"), "Abort"); // its button read "&Abort"
    try (Git git = Git.open(shop.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; git.getRepository().getRepositoryState() != RepositoryState.SAFE && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals(RepositoryState.SAFE, git.getRepository().getRepositoryState());
    }
    // Abort restores main's own text, which the commit helper wrote as the message followed by a
    // newline.
    assertEquals("main\n", Files.readString(readme));

    // a rebase onto a branch that conflicts: edited and added, Team > Rebase... offers to continue it, which finishes it
    try (Git git = Git.open(shop.toFile())) {
      // topic and main conflict on readme.txt once more, for the rebase below.
      git.checkout().setCreateBranch(true).setName("topic").call();
      commit(git, shop, "readme.txt", "topic");
      git.checkout().setName("main").call();
      commit(git, shop, "readme.txt", "mine");
    }
    IdeAction rebase = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.rebase"));
    // first with readme.txt changed and not committed: the rebase can't change it, and says so under its own title
    Files.writeString(readme, "uncommitted\n");
    SwingUtilities.invokeLater(() -> rebase.performAction(readmeOnly));
    Dialog dirty = AutoRestTest.waitForTitled("Rebase");
    // Any combo box that lists topic is set to it, as in the merge above.
    for (JComboBox<?> box : FilesMenuTest.all(dirty, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("topic"));
    }
    AutoRestTest.click(dirty, "OK");
    Dialog failed = AutoRestTest.waitForTitled("Rebase Failed"); // it read Merge Failed
    // The refusal names readme.txt by its full path, the file the uncommitted change blocks.
    assertTrue(FilesMenuTest.all(failed, JLabel.class).stream().anyMatch(l -> readme.toString().equals(l.getText())));
    AutoRestTest.click(failed, "OK");
    // Writing back main's committed text leaves the work tree clean, so the second attempt can
    // start.
    Files.writeString(readme, "mine\n");
    SwingUtilities.invokeLater(() -> rebase.performAction(readmeOnly));
    Dialog onto = AutoRestTest.waitForTitled("Rebase");
    for (JComboBox<?> box : FilesMenuTest.all(onto, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("topic"));
    }
    AutoRestTest.click(onto, "OK");
    // Replaying main's commit onto topic stops on readme.txt with a conflict, reported in this
    // dialog.
    AutoRestTest.click(AutoRestTest.waitForTitled("Merge Conflicts"), "OK");
    Files.writeString(readme, "rebased\n");
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.add")).performAction(readmeOnly));
    AutoRestTest.click(AutoRestTest.waitForTitled("Add"), "OK");
    try (Git git = Git.open(shop.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().getConflicting().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
    }
    SwingUtilities.invokeLater(() -> rebase.performAction(readmeOnly));
    // The rebase is still in progress, so the action offers Continue, which commits the resolved
    // file and finishes the replay.
    AutoRestTest.click(AutoRestTest.waitForTitled("Rebase Not Completed"), "Continue");
    try (Git git = Git.open(shop.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; git.getRepository().getRepositoryState() != RepositoryState.SAFE && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("main", git.getRepository().getBranch());
      // After the rebase, main's single replayed commit sits directly on top of topic.
      assertEquals(git.getRepository().resolve("topic"), git.getRepository().resolve("main~1"), "main's commit now follows topic's");
      assertEquals("mine", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
    }
    // The replayed commit carries the resolved text, not topic's or main's original one.
    assertEquals("rebased\n", Files.readString(readme));
  }

  /**
   * Three repositories take part: a bare central one; other, which stands for a second user
   * committing and pushing; and mine, which the IDE works on. The sections share these
   * repositories and build on the commits made before them.
   */
  @Test
  void fetchCompareAndPushWithASecondLocalRepository() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-gitremote");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // a bare central repository, a colleague's clone that commits to it, and the user's clone
    Path central = home.resolve("central.git");
    // The bare repository is created empty and the Git handle is closed at once; the clones reach
    // it only by its path.
    Git.init().setBare(true).setDirectory(central.toFile()).setInitialBranch("main").call().close();
    Path other = home.resolve("other");
    Path mine = home.resolve("mine");
    try (Git git = Git.cloneRepository().setURI(central.toString()).setDirectory(other.toFile()).call()) {
      // A clone of an empty repository has no branch yet. The orphan checkout names main, so the
      // first commit and push create main in central.
      git.checkout().setOrphan(true).setName("main").call();
      commit(git, other, "a.txt", "first");
      git.push().call();
    }
    // mine is cloned after that push, so its main holds a.txt but not the b.txt commit made next.
    Git.cloneRepository().setURI(central.toString()).setDirectory(mine.toFile()).call().close();
    String upstream;
    try (Git git = Git.open(other.toFile())) {
      // upstream keeps the hash of the commit mine has not seen, which the fetch must bring into
      // origin/main.
      upstream = commit(git, other, "b.txt", "upstream").getName();
      git.push().call();
    }
    Context context = Context.newIdeContext();
    // a.txt of mine is selected so the actions find mine's repository.
    context.setSelection(new Element[] { NodeFactory.findOrCreate(URLFactory.newFileURL(mine.resolve("a.txt").toFile())) });

    // fetch: the central repository's new commit comes into origin/main, main stays where it was
    IdeAction fetch = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.fetch"));
    assertNotNull(fetch, "Team > Fetch... is in the menu");
    SwingUtilities.invokeLater(() -> fetch.performAction(context));
    Dialog wizard = AutoRestTest.waitForTitled("Fetch from Git");
    AutoRestTest.click(wizard, "Next >"); // welcome
    AutoRestTest.click(wizard, "Next >"); // the clone's remote, origin
    // All of the remote's branches are ticked for fetching.
    AutoRestTest.click(wizard, "Select All");
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Finish");
    try (Git git = Git.open(mine.toFile())) {
      // id returns null for a missing ref, and String.valueOf turns that into "null", so the
      // comparison stays false until the ref appears.
      for (long end = System.currentTimeMillis() + 20_000; !upstream.equals(String.valueOf(id(git, "refs/remotes/origin/main")))
          && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals(upstream, id(git, "refs/remotes/origin/main"), "fetched into origin/main");
      assertTrue(!upstream.equals(id(git, "refs/heads/main")), "main is not merged");
    }

    Workspace before = Ide.getActiveWorkspace();
    // An anonymous Workspace whose instance initializer sets its URL to mine's folder becomes
    // active. The finally block below puts the earlier workspace back so later tests do not see
    // it.
    Ide.getWorkspaces().setActiveWorkspace(new Workspace() {
      {
        setURL(URLFactory.newDirURL(mine.toFile()));
      }
    });
    try {
      // branch compare: View > Branch Compare lists the file the tracked branch has and main lacks
      IdeAction show = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.branch-compare"));
      assertNotNull(show, "View > Branch Compare is in the menu");
      SwingUtilities.invokeAndWait(() -> show.performAction(context));
      java.awt.Container window = (java.awt.Container) DockStation.getDockStation().findDockable(new ViewId("GIT-Branch-Compare")).getGUI();
      JTable files = FilesMenuTest.all(window, JTable.class).get(0);
      for (long end = System.currentTimeMillis() + 20_000; files.getRowCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      // Exactly one row: b.txt, which origin/main adds. Column 0 holds the change kind, column 1
      // the file and column 3 the branch compared with.
      assertEquals(1, files.getRowCount());
      assertEquals("Added", files.getModel().getValueAt(0, 0));
      assertEquals("b.txt", files.getModel().getValueAt(0, 1));
      assertEquals("origin/main", files.getModel().getValueAt(0, 3));
      // The label's text joins its two sentences with no space between them, and the assertion
      // matches it exactly.
      assertTrue(FilesMenuTest.all(window, JLabel.class).stream().anyMatch(l -> "On branch main, tracking origin/main.The tracked branch is ahead by 1 commits.".equals(l.getText())));
      // its Compare shows the file's version of each branch (main has none)
      SwingUtilities.invokeAndWait(() -> files.setRowSelectionInterval(0, 0));
      // The view's context is read after the row is selected, so it carries b.txt for the compare
      // and merge actions.
      Context selected = ((View) DockStation.getDockStation().findDockable(new ViewId("GIT-Branch-Compare"))).getContext(null);
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID(GITBranchCompare.COMMAND_ID)).performAction(selected));
      Dialog compare = AutoRestTest.waitForTitled("Compare b.txt");
      List<JTextArea> sides = FilesMenuTest.all(compare, JTextArea.class);
      // The left side is main's version, which is empty because main has no b.txt.
      assertEquals("", sides.get(0).getText());
      assertEquals("upstream\n", sides.get(1).getText());
      SwingUtilities.invokeAndWait(compare::dispose);
      // its Merge proposes the branch compared with, origin/main (it proposed the repository's first branch, here fix)
      try (Git git = Git.open(mine.toFile())) {
        // A second local branch whose name sorts before main and origin/main. A merge dialog that
        // simply took the first branch would show it instead of origin/main.
        git.branchCreate().setName("fix").call();
      }
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID(GITBranchMergeCommand.COMMAND_ID)).performAction(selected));
      Dialog merge = AutoRestTest.waitForTitled("Merge");
      assertEquals("origin/main", FilesMenuTest.all(merge, JComboBox.class).get(0).getSelectedItem());
      AutoRestTest.click(merge, "Cancel");
      try (Git git = Git.open(mine.toFile())) {
        // A plain delete works because the branch points at main's head, which is fully merged.
        git.branchDelete().setBranchNames("fix").call();
      }

      // push: main, brought up to date and with a commit of its own, goes to the central repository
      String mineHead;
      try (Git git = Git.open(mine.toFile())) {
        // Merging origin/main brings in b.txt. The new commit and the tag v1 on it are what the
        // wizard must push.
        git.merge().include(git.getRepository().resolve("refs/remotes/origin/main")).call();
        mineHead = commit(git, mine, "c.txt", "mine").getName();
        git.tag().setName("v1").call();
      }
      IdeAction push = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.push"));
      assertNotNull(push, "Team > Push... is in the menu");
      SwingUtilities.invokeLater(() -> push.performAction(context));
      Dialog pushWizard = AutoRestTest.waitForTitled("Push to Git");
      AutoRestTest.click(pushWizard, "Next >"); // welcome
      AutoRestTest.click(pushWizard, "Next >"); // the clone's remote, origin
      JTable refs = FilesMenuTest.all(pushWizard, JTable.class).stream().filter(JTable::isShowing).findFirst().get();
      // Row 1 of the refs table is the tag, column 3 its action on the remote, and column 0 its
      // push check box, ticked next.
      assertEquals("Create", refs.getValueAt(1, 3), "the tag v1 is new to the remote");
      SwingUtilities.invokeAndWait(() -> refs.setValueAt(true, 1, 0)); // the tag, pushed with the active branch main
      AutoRestTest.click(pushWizard, "Next >");
      AutoRestTest.click(pushWizard, "Next >"); // its commits
      AutoRestTest.click(pushWizard, "Finish");
      try (Git git = Git.open(central.toFile())) {
        for (long end = System.currentTimeMillis() + 20_000; !mineHead.equals(id(git, "refs/heads/main")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertEquals(mineHead, id(git, "refs/heads/main"), "pushed to the central repository");
        // The ^{commit} suffix peels the tag, so the check holds whether v1 is annotated or
        // lightweight.
        assertEquals(mineHead, id(git, "refs/tags/v1^{commit}"), "the tag too");
      }

      // a local branch tracking origin/main under another name: Push... updates main (it created a branch work and moved origin/main to it)
      String workHead;
      try (Git git = Git.open(mine.toFile())) {
        // work tracks origin/main and gets one new commit; the push below must send it to main on
        // central.
        git.checkout().setCreateBranch(true).setName("work").setStartPoint("origin/main")
            .setUpstreamMode(org.eclipse.jgit.api.CreateBranchCommand.SetupUpstreamMode.TRACK).call();
        workHead = commit(git, mine, "w.txt", "work").getName();
      }
      SwingUtilities.invokeLater(() -> push.performAction(context));
      Dialog pushWork = AutoRestTest.waitForTitled("Push to Git");
      // Four pages are accepted with their defaults, relying on the wizard to push work to its
      // upstream, main.
      for (int page = 0; page < 4; page++) {
        AutoRestTest.click(pushWork, "Next >");
      }
      AutoRestTest.click(pushWork, "Finish");
      try (Git git = Git.open(central.toFile())) {
        for (long end = System.currentTimeMillis() + 20_000; !workHead.equals(id(git, "refs/heads/main")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertEquals(workHead, id(git, "refs/heads/main"), "work pushed to main");
        // id returns null here because central has no branch named work.
        assertEquals(null, id(git, "refs/heads/work"));
      }
      try (Git git = Git.open(mine.toFile())) {
        git.checkout().setName("main").call();
        // Merging work brings main up to central's main, so the next push only fails for the
        // reason set up below.
        git.merge().include(git.getRepository().resolve("work")).call();
      }

      // a push over a commit of the central repository that main lacks is refused, and said so
      try (Git git = Git.open(other.toFile())) {
        // other pulls everything pushed so far, then pushes its own d.txt, leaving central's main
        // one commit ahead of mine's.
        git.pull().call();
        commit(git, other, "d.txt", "theirs");
        git.push().call();
      }
      try (Git git = Git.open(mine.toFile())) {
        // mine commits a different d.txt, so the two histories diverge and both add the same file.
        Files.writeString(mine.resolve("d.txt"), "ours\n");
        git.add().addFilepattern("d.txt").call();
        git.commit().setMessage("ours").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
      }
      SwingUtilities.invokeLater(() -> push.performAction(context));
      Dialog refused = AutoRestTest.waitForTitled("Push to Git");
      for (int page = 0; page < 4; page++) {
        AutoRestTest.click(refused, "Next >");
      }
      AutoRestTest.click(refused, "Finish");
      Dialog error = null;
      // The report is found by scanning all windows for a showing dialog titled Git, and the last
      // such dialog found is kept. The loop ends once one appears or 20 seconds pass.
      for (long end = System.currentTimeMillis() + 20_000; error == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing() && "Git".equals(((Dialog) w).getTitle())) {
            error = (Dialog) w;
          }
        }
      }
      assertNotNull(error, "the refusal is reported");
      assertTrue(FilesMenuTest.all(error, JLabel.class).stream()
          .anyMatch(l -> "The remote repository has commits that are not merged into the local repository.".equals(l.getText())));
      AutoRestTest.click(error, "OK");
      // The wizard remains open after the refusal and is closed here.
      AutoRestTest.click(refused, "Cancel");
      // pushed with a tag the remote has already, it is still refused (the up-to-date tag, listed before main, ended the check)
      try (Git git = Git.open(mine.toFile())) {
        git.tag().setName("v2").call();
        // v2 is pushed directly, so in the wizard below it is a tag central already has.
        git.push().add("refs/tags/v2").call();
      }
      SwingUtilities.invokeLater(() -> push.performAction(context));
      Dialog withTag = AutoRestTest.waitForTitled("Push to Git");
      AutoRestTest.click(withTag, "Next >");
      AutoRestTest.click(withTag, "Next >");
      JTable tagged = FilesMenuTest.all(withTag, JTable.class).stream().filter(JTable::isShowing).findFirst().get();
      // v2's row is found by its name in column 1 and ticked in column 0; the row order is not
      // assumed.
      for (int row = 0; row < tagged.getRowCount(); row++) {
        int r = row;
        if ("v2".equals(tagged.getValueAt(row, 1))) {
          SwingUtilities.invokeAndWait(() -> tagged.setValueAt(true, r, 0));
        }
      }
      AutoRestTest.click(withTag, "Next >");
      AutoRestTest.click(withTag, "Next >");
      AutoRestTest.click(withTag, "Finish");
      Dialog again = null;
      for (long end = System.currentTimeMillis() + 20_000; again == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing() && "Git".equals(((Dialog) w).getTitle())) {
            again = (Dialog) w;
          }
        }
      }
      // Ticking a tag central already has must not let main's diverged commit through.
      assertNotNull(again, "the refusal is reported");
      AutoRestTest.click(again, "OK");
      AutoRestTest.click(withTag, "Cancel");

      // Team > Pull... then merges the central repository's d.txt over the clone's own: the conflict is reported, the wizard stays open
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.pull")).performAction(context));
      Dialog pull = AutoRestTest.waitForTitled("Pull from Git");
      for (int page = 0; page < 3; page++) {
        AutoRestTest.click(pull, "Next >");
      }
      AutoRestTest.click(pull, "Finish");
      Dialog conflicts = AutoRestTest.waitForTitled("Merge Conflicts");
      // The conflict dialog lists d.txt by its full path in mine.
      assertTrue(FilesMenuTest.all(conflicts, JLabel.class).stream().anyMatch(l -> mine.resolve("d.txt").toString().equals(l.getText())));
      AutoRestTest.click(conflicts, "OK");
      try (Git git = Git.open(mine.toFile())) {
        // The clone is left in a merge with d.txt as the only conflicting file.
        assertEquals(java.util.Set.of("d.txt"), git.status().call().getConflicting());
      }
      // The pull wizard stays open behind the conflict report and is cancelled here.
      AutoRestTest.click(pull, "Cancel");
      WorksheetTest.waitUntil(() -> !pull.isShowing(), () -> "the wizard closed"); // not left over the next tests' windows
    } finally {
      Ide.getWorkspaces().setActiveWorkspace(before);
    }
  }

  /**
   * Runs the Team menu against a repository folder selected in View > Files. The test covers
   * commit and revert of that folder, a locked index, a repository of one branch, files outside
   * any repository, revert and add of a staged file, and a renamed-and-modified file.
   */
  @Test
  void commitAllAndRevertOfTheRepositorysFolderClickedInFiles() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-gitfolder");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // The repository is created under the IDE's work directory, so the Files navigator can show
    // and refresh it.
    Path repo = Path.of(Ide.getWorkDirectory()).resolve("proj" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(repo.toFile())));
    String first;
    try (Git git = Git.init().setDirectory(repo.toFile()).setInitialBranch("main").call()) {
      commit(git, repo, "a.txt", "a");
      // first holds the id of the b.txt commit, the HEAD the commit dialog's refusal must leave
      // unchanged.
      first = commit(git, repo, "b.txt", "b").getName();
      // The repository's user.name is set to 364 characters: four, plus twenty copies of an
      // 18-character string. The commit dialog shows this name, and the width check below uses it.
      git.getRepository().getConfig().setString("user", null, "name", "Ann " + "Featherstonehaugh-".repeat(20));
      git.getRepository().getConfig().save();
    }
    // a.txt changed and b.txt deleted: the two rows the dialog must list.
    Files.writeString(repo.resolve("a.txt"), "changed\n");
    Files.delete(repo.resolve("b.txt"));

    // a file is opened, then the repository's folder is clicked in View > Files: the Team menu works on the folder
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR")).performAction());
    TreeExplorer tree = ((DefaultNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTreeExplorer();
    // The tool tip returned is discarded; the call is made only because it expands the tree down
    // to that file.
    status(tree, repo.resolve(".git").resolve("HEAD")); // the .git folder is opened in View > Files
    Context file = new Context(NodeFactory.findOrCreate(URLFactory.newFileURL(repo.resolve("a.txt").toFile())));
    // Opening a.txt in an editor makes the editor the active view before the folder is clicked.
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().openEditor(new oracle.ide.editor.OpenEditorOptions(file)));
    javax.swing.JTree t = tree.getTree();
    java.awt.Rectangle[] r = new java.awt.Rectangle[1];
    // Polls for up to 30 seconds until the repository's row exists and has bounds on screen.
    for (long end = System.currentTimeMillis() + 30_000; r[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> {
        TNode row = IdeHostTest.expandTo(tree, tree.getRoot(), repo);
        r[0] = row == null ? null : t.getPathBounds(new javax.swing.tree.TreePath(row.getPath()));
      });
    }
    // A synthetic left button press inside the row selects the folder and activates the navigator.
    // The commit action below, run without a context, therefore works on that folder.
    SwingUtilities.invokeAndWait(() -> t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), 0, r[0].x + 5, r[0].y + 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    IdeAction commit = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.commit"));
    SwingUtilities.invokeLater(commit::performAction);
    Dialog dialog = null;
    // The equality check rejects any other dialog handed back for the title Commit and tries
    // again, for up to 30 seconds.
    for (long end = System.currentTimeMillis() + 30_000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      Dialog d = AutoRestTest.waitForTitled("Commit");
      dialog = "Commit".equals(d.getTitle()) ? d : null; // not the progress (Commit All) of the search for the folder's files
    }
    assertEquals(2, FilesMenuTest.all(dialog, JTable.class).get(0).getRowCount(), "the folder's changed and deleted file");
    // The dialog's width has to stay under 800 pixels despite the 364-character user name.
    assertTrue(dialog.getWidth() < 800, "a long user name does not widen the dialog: " + dialog.getWidth());
    type(dialog, "Comments:", "both");
    // nothing is staged: refused, and no empty commit made
    AutoRestTest.click(dialog, "OK");
    AutoRestTest.click(AutoRestTest.waitForTitled("Nothing to Commit"), "OK");
    try (Git git = Git.open(repo.toFile())) {
      // HEAD is unchanged, so the refused OK made no commit.
      assertEquals(first, id(git, "HEAD"));
    }
    // Commit non-staged files: the change and the deletion are staged and committed
    for (JCheckBox box : FilesMenuTest.all(dialog, JCheckBox.class)) {
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    // The same dialog is still open, now with the non-staged box ticked.
    AutoRestTest.click(dialog, "OK");
    try (Git git = Git.open(repo.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; first.equals(id(git, "HEAD")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("both", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
      assertTrue(git.status().call().isClean(), "b.txt's deletion committed too");
    }
    boolean[] open = new boolean[1];
    // The two seconds let the refresh that follows the commit start, so the check below sees the
    // tree after it rather than before.
    Thread.sleep(2000); // the folder's refresh is under way
    // Scans every row for an expanded node whose URL path is the .git folder; a folder URL's path
    // ends with a slash.
    for (long end = System.currentTimeMillis() + 10_000; !open[0] && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.JTree t2 = tree.getTree();
        for (int row = 0; row < t2.getRowCount(); row++) {
          Object data = ((TNode) t2.getPathForRow(row).getLastPathComponent()).getData();
          open[0] |= data instanceof oracle.ide.model.Locatable && t2.isExpanded(row)
              && ((oracle.ide.model.Locatable) data).getURL().getPath().equals(repo.resolve(".git") + "/");
        }
      });
    }
    assertTrue(open[0], "the commit's refresh of View > Files left the .git folder open");

    // Team > Revert... of the folder (the repository's root) puts back a changed and a deleted file
    Files.writeString(repo.resolve("a.txt"), "again\n");
    Files.writeString(repo.resolve("c.txt"), "c\n");
    try (Git git = Git.open(repo.toFile())) {
      git.add().addFilepattern("c.txt").call();
      git.commit().setMessage("c").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
    }
    Files.delete(repo.resolve("c.txt"));
    // With no context given, the revert works on the repository folder clicked earlier.
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.revert"))::performAction);
    AutoRestTest.click(AutoRestTest.waitForTitled("Revert"), "OK");
    try (Git git = Git.open(repo.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().isClean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertTrue(git.status().call().isClean(), "reverted");
    }
    // The revert restores a.txt to the text committed by "both".
    assertEquals("changed\n", Files.readString(repo.resolve("a.txt")));
    // a.txt, open in an editor, was read again by the revert: a later change outside the IDE is what Commit... commits
    SwingUtilities.invokeAndWait(() -> { }); // the revert's reload of the open files has run
    // This write comes after the reload, so it is the text Commit... must find on disk.
    Files.writeString(repo.resolve("a.txt"), "later\n");
    SwingUtilities.invokeLater(() -> commit.performAction(file));
    Dialog later = AutoRestTest.waitForTitled("Commit");
    type(later, "Comments:", "later");
    for (JCheckBox box : FilesMenuTest.all(later, JCheckBox.class)) {
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    AutoRestTest.click(later, "OK");
    try (Git git = Git.open(repo.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().isClean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("later", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
    }
    // The editor still holds a.txt open; its older text must not have been written back during the
    // commit.
    assertEquals("later\n", Files.readString(repo.resolve("a.txt")), "the editor's text was not saved over it");

    // a commit the repository refuses (its index locked) is reported with its cause; the dialog stays open
    Path lock = Files.writeString(repo.resolve(".git").resolve("index.lock"), "");
    Files.writeString(repo.resolve("a.txt"), "locked\n");
    SwingUtilities.invokeLater(() -> commit.performAction(file));
    Dialog locked = AutoRestTest.waitForTitled("Commit");
    type(locked, "Comments:", "locked");
    for (JCheckBox box : FilesMenuTest.all(locked, JCheckBox.class)) {
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    AutoRestTest.click(locked, "OK");
    Dialog failed = AutoRestTest.waitForTitled("Versioning");
    // The cause appears in a label that names the lock target, the index file of .git.
    assertTrue(FilesMenuTest.all(failed, JLabel.class).stream().anyMatch(l -> l.getText().contains("Cannot lock " + repo.resolve(".git").resolve("index"))),
        "the cause is shown under 'The commit operation did not complete.'");
    AutoRestTest.click(failed, "OK");
    AutoRestTest.click(locked, "Cancel");
    // The lock is removed so that the steps after this one can write the index again.
    Files.delete(lock);

    // Team > Merge... in a repository of one branch offers none: OK is refused
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.merge")).performAction(file));
    Dialog lone = AutoRestTest.waitForTitled("Merge");
    AutoRestTest.click(lone, "OK");
    AutoRestTest.click(AutoRestTest.waitForTitled("No Branches"), "OK");
    AutoRestTest.click(lone, "Cancel");

    // Team > Commit..., Add..., Revert..., Merge... and Cherry Pick... on a file in no work tree say so, as Pull... does
    Path plain = Files.writeString(Files.createTempDirectory("plain").resolve("x.txt"), "x\n");
    Context outside = new Context(NodeFactory.findOrCreate(URLFactory.newFileURL(plain.toFile())));
    // Each pair holds the suffix of a command id and the title of the dialog that command opens.
    for (String[] team : new String[][] { { "commit", "Commit" }, { "add", "Add" }, { "revert", "Revert" }, { "merge", "Merge" }, { "cherrypick", "Cherry Pick" } }) {
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git." + team[0])).performAction(outside));
      Dialog message = AutoRestTest.waitForTitled(team[1]);
      assertTrue(FilesMenuTest.all(message, JLabel.class).stream().anyMatch(l -> "Cannot determine the Git repository.".equals(l.getText())), team[1]);
      AutoRestTest.click(message, "OK");
    }

    // Team > Revert... of a file added to the index takes it out, and View > Files says so (it kept "Scheduled for addition")
    Path more = repo.resolve("more"); // made through the IDE's file system, whose events refresh the open folder
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(more.toFile())));
    Path added = Files.writeString(more.resolve("d.txt"), "d\n");
    try (Git git = Git.open(repo.toFile())) {
      git.add().addFilepattern("more/d.txt").call();
    }
    assertEquals("Scheduled for addition, staged", status(tree, added));
    Context staged = new Context(NodeFactory.findOrCreate(URLFactory.newFileURL(added.toFile())));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.revert")).performAction(staged));
    AutoRestTest.click(AutoRestTest.waitForTitled("Revert"), "OK");
    // The navigator's status of d.txt has to change once the revert has taken it out of the index.
    for (long end = System.currentTimeMillis() + 20_000; !"Unversioned".equals(status(tree, added)) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("Unversioned", status(tree, added));
    // Team > Add... of its folder stages it, and View > Files says so (it kept "Unversioned": only the folder's status was forgotten)
    Context moreFolder = new Context(NodeFactory.findOrCreate(URLFactory.newDirURL(more.toFile())));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.add")).performAction(moreFolder));
    AutoRestTest.click(AutoRestTest.waitForTitled("Add"), "OK");
    for (long end = System.currentTimeMillis() + 20_000; !"Scheduled for addition, staged".equals(status(tree, added)) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("Scheduled for addition, staged", status(tree, added));

    // a file moved in the index and changed since says so (it read "Renamed"); Commit... of the folder lists its former path once
    Path moved = repo.resolve("moved");
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(moved.toFile())));
    try (Git git = Git.open(repo.toFile())) {
      // e.txt is committed with four lines, then moved with rm and add, which stages a rename.
      commit(git, repo, "e.txt", "one\ntwo\nthree\nfour");
      Files.move(repo.resolve("e.txt"), moved.resolve("e.txt"));
      git.rm().addFilepattern("e.txt").call();
      git.add().addFilepattern("moved/e.txt").call();
    }
    // A fifth line is added after the rename is staged, so the file is both renamed and modified
    // but not staged.
    Files.writeString(moved.resolve("e.txt"), "one\ntwo\nthree\nfour\nfive\n");
    assertEquals("Renamed and modified, not staged", status(tree, moved.resolve("e.txt")));
    // Commit... on the repository's root folder lists every changed path under it.
    Context folder = new Context(NodeFactory.findOrCreate(URLFactory.newDirURL(repo.toFile())));
    SwingUtilities.invokeLater(() -> commit.performAction(folder));
    Dialog all = null;
    // The same retry as above, up to 30 seconds, until the dialog with the exact title Commit is
    // found.
    for (long end = System.currentTimeMillis() + 30_000; all == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      Dialog d = AutoRestTest.waitForTitled("Commit");
      all = "Commit".equals(d.getTitle()) ? d : null;
    }
    JTable listed = FilesMenuTest.all(all, JTable.class).get(0);
    List<String> paths = new java.util.ArrayList<>();
    for (int row = 0; row < listed.getRowCount(); row++) {
      // Column 2 holds each row's full path. The former path, e.txt at the root, must occur
      // exactly once in the list.
      paths.add(String.valueOf(listed.getValueAt(row, 2)));
    }
    assertEquals(1, java.util.Collections.frequency(paths, repo.resolve("e.txt").toString()), "listed once: " + paths);
    AutoRestTest.click(all, "Cancel");
  }

  /**
   * An empty bare repository is cloned through the wizard. Pull... must open on the branchless
   * clone, and the first commit made through Commit... is pushed, creating the branch in central.
   */
  @Test
  void cloneOfAnEmptyRepositoryCommittedAndPushed() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-gitempty");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path central = home.resolve("central.git");
    // A bare repository with no commits, so the clone wizard has no branches to list.
    Git.init().setBare(true).setDirectory(central.toFile()).setInitialBranch("main").call().close();
    // Team > Clone... of the empty repository: no branch to choose, none checked out
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.clone"))::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Clone from Git");
    AutoRestTest.click(wizard, "Next >"); // welcome
    type(wizard, "Repository URL:", central.toString());
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Next >"); // the remote's branches: none
    // The destination is home itself; the clone lands in home/central, as the path below expects.
    type(wizard, "Destination:", home.toString());
    assertEquals("No branch", FilesMenuTest.all(wizard, JComboBox.class).stream().filter(JComboBox::isShowing).findFirst().get().getSelectedItem());
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Finish");
    Path clone = home.resolve("central");
    Path config = clone.resolve(".git").resolve("config");
    // The config file is written with the remote's URL once the clone is set up; nothing else is
    // checked out.
    for (long end = System.currentTimeMillis() + 20_000; !(Files.exists(config) && Files.readString(config).contains(central.toString()))
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    try (Git git = Git.open(clone.toFile())) {
      // The clone has one remote, whose first URI is the bare repository's path.
      assertEquals(List.of(central.toString()), git.remoteList().call().stream().map(r -> r.getURIs().get(0).toString()).toList(), "its remote");
    }
    // the first commit, pushed: the central repository gets the branch
    Path hello = Files.writeString(clone.resolve("hello.txt"), "hello\n");
    Context context = new Context(NodeFactory.findOrCreate(URLFactory.newFileURL(hello.toFile())));
    // Team > Pull... with no branch yet, none active, opens its wizard (it failed with an error)
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.pull")).performAction(context));
    // Reaching the wizard's title is the check; it is cancelled right away.
    AutoRestTest.click(AutoRestTest.waitForTitled("Pull from Git"), "Cancel");
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.commit")).performAction(context));
    Dialog dialog = AutoRestTest.waitForTitled("Commit");
    type(dialog, "Comments:", "first");
    for (JCheckBox box : FilesMenuTest.all(dialog, JCheckBox.class)) {
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    AutoRestTest.click(dialog, "OK");
    String head;
    String branch;
    try (Git git = Git.open(clone.toFile())) {
      // HEAD resolves to null until the first commit exists.
      for (long end = System.currentTimeMillis() + 20_000; git.getRepository().resolve("HEAD") == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      head = id(git, "HEAD");
      assertNotNull(head, "committed");
      // The full name of the branch the clone committed on is kept, and central is then read under
      // the same ref name.
      branch = git.getRepository().getFullBranch();
    }
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.push")).performAction(context));
    Dialog push = AutoRestTest.waitForTitled("Push to Git");
    // Four pages are accepted with their defaults, then Finish.
    for (int page = 0; page < 4; page++) {
      AutoRestTest.click(push, "Next >");
    }
    AutoRestTest.click(push, "Finish");
    try (Git git = Git.open(central.toFile())) {
      for (long end = System.currentTimeMillis() + 20_000; !head.equals(id(git, branch)) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals(head, id(git, branch), "pushed");
    }
  }

  /**
   * Writes the message followed by a newline as the file's whole content, stages that one file and
   * commits it with a fixed author and committer. It returns the new commit, whose getName gives
   * the hash the tests compare.
   */
  private static RevCommit commit(Git git, Path dir, String file, String message) throws Exception {
    Files.writeString(dir.resolve(file), message + "\n");
    git.add().addFilepattern(file).call();
    return git.commit().setMessage(message).setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
  }

  /**
   * Resolves any revision JGit accepts, such as HEAD, a ref or a peel like v1^{commit}. It returns
   * the hash as hex, or null when nothing resolves.
   */
  private static String id(Git git, String ref) throws Exception {
    org.eclipse.jgit.lib.ObjectId id = git.getRepository().resolve(ref);
    return id == null ? null : id.getName();
  }

  /** A change staged by Git outside the IDE (the file itself untouched) shows in View > Files after the folder's Refresh. */
  @Test
  void filesRefreshShowsTheStatusOfAFileStagedOutside() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-gitrefresh");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path repo = Path.of(Ide.getWorkDirectory()).resolve("outside" + System.nanoTime());
    assertTrue(URLFileSystem.mkdirs(URLFactory.newDirURL(repo.toFile())));
    // The Git handle stays open across the UI steps, so the staging below happens while the
    // navigator is showing the file.
    try (Git git = Git.init().setDirectory(repo.toFile()).setInitialBranch("main").call()) {
      commit(git, repo, "a.txt", "a");
      Files.writeString(repo.resolve("a.txt"), "changed\n");
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR")).performAction());
      DefaultNavigatorWindow files = (DefaultNavigatorWindow) Ide.getMainWindow().getLastActiveView();
      TreeExplorer tree = files.getTreeExplorer();
      assertEquals("Modified, not staged", status(tree, repo.resolve("a.txt")));
      // The file is staged only after the navigator has reported it not staged, so the new status
      // can only come from the refresh.
      git.add().addFilepattern("a.txt").call();
      Context[] folder = new Context[1];
      SwingUtilities.invokeAndWait(() -> {
        // The repository's row is selected, and the navigator's context is read on the same
        // event-thread call so it carries that folder.
        tree.getTree().setSelectionPath(new javax.swing.tree.TreePath(IdeHostTest.expandTo(tree, tree.getRoot(), repo).getPath()));
        folder[0] = files.getContext(null);
      });
      // IdeAction.find is called with the command number directly, running the action on the
      // folder's context.
      SwingUtilities.invokeAndWait(() -> IdeAction.find(51).performAction(folder[0])); // View > Refresh on the folder
      assertEquals("Modified, staged", status(tree, repo.resolve("a.txt")));
    }
  }

  /** The tool tip of the file's row in the navigator, expanded to it. */
  private static String status(TreeExplorer tree, Path file) throws Exception {
    // Polls for up to 30 seconds. Each attempt expands the tree toward the file and, once its row
    // has bounds, asks the tree for the tool tip at the row's center with a synthetic mouse-moved
    // event. The method returns null if the row never appears.
    String[] tip = new String[1];
    for (long end = System.currentTimeMillis() + 30_000; tip[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> {
        TNode row = IdeHostTest.expandTo(tree, tree.getRoot(), file);
        java.awt.Rectangle r = row == null ? null : tree.getTree().getPathBounds(new javax.swing.tree.TreePath(row.getPath()));
        tip[0] = r == null ? null : tree.getTree().getToolTipText(
            new java.awt.event.MouseEvent(tree.getTree(), java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 0, false));
      });
    }
    return tip[0];
  }

  /** Clone from Git with no branch ticked: the branch page refuses Next under the title its refusal gives ("No Branches"; the host's wizard put its own). */
  @Test
  void cloneWithNoBranchTickedIsRefusedUnderItsTitle() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-gitnobranch");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path origin = home.resolve("lone");
    try (Git git = Git.init().setDirectory(origin.toFile()).setInitialBranch("main").call()) {
      commit(git, origin, "a.txt", "first");
    }
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.clone"))::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Clone from Git");
    // The finally block disposes of the wizard even when an assertion fails, so it is not left
    // open over later tests.
    try {
      AutoRestTest.click(wizard, "Next >");
      type(wizard, "Repository URL:", origin.toString());
      AutoRestTest.click(wizard, "Next >");
      // With every branch unticked, Next has to be refused.
      AutoRestTest.click(wizard, "Deselect All");
      AutoRestTest.click(wizard, "Next >");
      Dialog refused = FilesMenuTest.waitFor("No Branches");
      // The refusal is a JOptionPane, and its message is compared as the pane holds it.
      assertEquals("No branches were selected.", FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0).getMessage());
      SwingUtilities.invokeAndWait(refused::dispose);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /** Types text into the field the label names. */
  static void type(Dialog d, String label, String text) throws Exception {
    // Polls for up to 10 seconds because the wizard's page may still be changing. Only a showing
    // label with that exact text whose labelFor is a text component counts, so fields on hidden
    // pages are skipped.
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (JLabel l : FilesMenuTest.all(d, JLabel.class)) {
        if (label.equals(l.getText()) && l.isShowing() && l.getLabelFor() instanceof JTextComponent) {
          // setText runs on the event thread, and the method returns after the first field filled.
          SwingUtilities.invokeAndWait(() -> ((JTextComponent) l.getLabelFor()).setText(text));
          return;
        }
      }
    }
    // Reached only when no matching field showed within the time limit.
    throw new AssertionError("no field " + label);
  }
}
