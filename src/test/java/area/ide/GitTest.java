package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.jdeveloper.vcs.generic.VCSProfileRegistry;
import oracle.jdeveloper.vcs.spi.VCSStatus;
import oracle.jdevimpl.vcs.git.GITPropertiesPanel;
import oracle.jdevimpl.vcs.git.GITProfile;

/**
 * The Git extension (229) under the host: a local repository is cloned through Team > Clone...,
 * the status of a changed and a new file is read, Team > Commit... commits both, and the file's
 * versioning properties show the last commit (the log), Team > Pull... brings in a commit made in
 * the origin, Team > Merge... merges a branch into the active one and Team > Cherry Pick... applies a
 * commit of another branch.
 */
class GitTest {

  @Test
  void cloneStatusCommitAndLogOnALocalRepository() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-git");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path origin = home.resolve("shop");
    try (Git git = Git.init().setDirectory(origin.toFile()).setInitialBranch("main").call()) {
      Files.writeString(origin.resolve("readme.txt"), "first\n");
      git.add().addFilepattern("readme.txt").call();
      git.commit().setMessage("first").setAuthor("ann", "ann@example.com").setCommitter("ann", "ann@example.com").call();
    }
    Path clones = Files.createDirectories(home.resolve("clones"));

    IdeAction clone = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.clone"));
    assertNotNull(clone, "Team > Clone... is in the menu");
    SwingUtilities.invokeLater(clone::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Clone from Git");
    AutoRestTest.click(wizard, "Next >"); // welcome
    type(wizard, "URL:", origin.toString());
    AutoRestTest.click(wizard, "Next >"); // the remote's branches are listed
    AutoRestTest.click(wizard, "Select All");
    AutoRestTest.click(wizard, "Next >");
    type(wizard, "Destination:", clones.toString());
    AutoRestTest.click(wizard, "Next >");
    AutoRestTest.click(wizard, "Finish");
    Path readme = clones.resolve("shop").resolve("readme.txt");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(readme) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(readme), "the branch is checked out");
    Path shop = clones.resolve("shop");
    try (Git git = Git.open(shop.toFile())) {
      // the checkout writes the index after the files: wait for it before changing one
      for (long end = System.currentTimeMillis() + 20_000; !git.status().call().isClean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      assertEquals("main", git.getRepository().getBranch());
      assertEquals(origin.toString(), git.getRepository().getConfig().getString("remote", "origin", "url"));
    }

    // status: a changed file and a new one
    Files.writeString(readme, "second\n");
    Path notes = Files.writeString(shop.resolve("notes.txt"), "new\n");
    GITProfile profile = (GITProfile) VCSProfileRegistry.getInstance().getProfile("oracle.jdeveloper.git");
    assertNotNull(profile, "the Git system is registered");
    assertEquals("Modified, not staged", ((VCSStatus) profile.getPolicyStatusCache().get(readme.toUri().toURL())).getOverlay().getToolTipText());
    assertEquals("Unversioned", ((VCSStatus) profile.getPolicyStatusCache().get(notes.toUri().toURL())).getOverlay().getToolTipText());

    // commit both, the new file added first (Commit non-staged files)
    Context context = Context.newIdeContext();
    context.setSelection(new Element[] { NodeFactory.findOrCreate(URLFactory.newFileURL(readme.toFile())),
        NodeFactory.findOrCreate(URLFactory.newFileURL(notes.toFile())) });
    IdeAction commit = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.commit"));
    assertNotNull(commit, "Team > Commit... is in the menu");
    SwingUtilities.invokeLater(() -> commit.performAction(context));
    Dialog dialog = AutoRestTest.waitForTitled("Commit");
    type(dialog, "Comments:", "second version");
    for (JCheckBox box : FilesMenuTest.all(dialog, JCheckBox.class)) {
      if (box.getText().startsWith("Commit non-staged")) {
        SwingUtilities.invokeAndWait(() -> box.setSelected(true));
      }
    }
    AutoRestTest.click(dialog, "OK");
    for (long end = System.currentTimeMillis() + 20_000; dialog.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    try (Git git = Git.open(shop.toFile())) {
      RevCommit head = git.log().setMaxCount(1).call().iterator().next();
      assertEquals("second version", head.getFullMessage());
      assertTrue(git.status().call().isClean(), "both files committed");
    }
    assertEquals("Unmodified", ((VCSStatus) profile.getPolicyStatusCache().get(notes.toUri().toURL())).getOverlay().getToolTipText(),
        "the status is asked again after the commit");

    // log: the file's properties show its last commit
    JPanel properties = (JPanel) new GITPropertiesPanel(readme.toUri().toURL()).getComponent();
    JTextArea message = FilesMenuTest.all(properties, JTextArea.class).get(0);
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
    AutoRestTest.click(pullWizard, "Next >"); // the clone's remote, origin
    AutoRestTest.click(pullWizard, "Next >"); // its branch main, merged into main
    AutoRestTest.click(pullWizard, "Finish");
    Path changes = shop.resolve("changes.txt");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(changes) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(changes), "the origin's commit is merged");

    // merge: a feature branch of the clone is merged into main through Team > Merge...
    try (Git git = Git.open(shop.toFile())) {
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
    for (JComboBox<?> box : FilesMenuTest.all(mergeDialog, JComboBox.class)) {
      SwingUtilities.invokeAndWait(() -> box.setSelectedItem("feature"));
    }
    AutoRestTest.click(mergeDialog, "OK");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(shop.resolve("feature.txt")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(shop.resolve("feature.txt")), "the feature branch is merged into main");

    // cherry-pick: the newest commit of a fix branch is applied to main through Team > Cherry Pick...
    try (Git git = Git.open(shop.toFile())) {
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
    AutoRestTest.click(pickDialog, "OK");
    for (long end = System.currentTimeMillis() + 20_000; !Files.exists(shop.resolve("fix.txt")) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(Files.exists(shop.resolve("fix.txt")), "the fix is applied to main");
    try (Git git = Git.open(shop.toFile())) {
      assertEquals("main", git.getRepository().getBranch());
      assertEquals("the fix", git.log().setMaxCount(1).call().iterator().next().getFullMessage());
    }
  }

  /** Types text into the field the label names. */
  static void type(Dialog d, String label, String text) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (JLabel l : FilesMenuTest.all(d, JLabel.class)) {
        if (label.equals(l.getText()) && l.isShowing() && l.getLabelFor() instanceof JTextComponent) {
          SwingUtilities.invokeAndWait(() -> ((JTextComponent) l.getLabelFor()).setText(text));
          return;
        }
      }
    }
    throw new AssertionError("no field " + label);
  }
}
