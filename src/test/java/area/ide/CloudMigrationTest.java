package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegator;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.preferences.CloudMigrationOptions;
import oracle.dbtools.migration.cloud.ui.preferences.RedshiftPreferencesPanel;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.DWCSPagePanel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.RedshiftPagePanel;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.wizard.FSMWizard;

/** Tools > Cloud Migrations... in the IDE host; needs a display (skipped when there is none). */
class CloudMigrationTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-cloud");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  /** The wizard opens on its source page and does not go on to the target page without a Redshift connection. */
  @Test
  void theWizardNeedsASourceConnectionToGoOn() throws Exception {
    IdeAction open = IdeAction.find(Ide.findCmdID("CloudMigrations.WIZARD"));
    assertTrue(open != null && "Cloud Migrations...".equals(open.getValue(javax.swing.Action.NAME)), "in the Tools menu");
    SwingUtilities.invokeLater(open::performAction);
    JDialog wizard = (JDialog) waitFor(null);
    assertTrue(wizard.getTitle().startsWith("Cloud Migrations"), wizard.getTitle());
    FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
    assertEquals(1, FilesMenuTest.all(wizard, RedshiftPagePanel.class).size(), "on the source page");
    // each label reads a text of the bundle (the schema lists' headings showed their keys, !KEY!)
    FilesMenuTest.all(wizard, JLabel.class).forEach(l -> assertTrue(l.getText() == null || !l.getText().startsWith("!"), l.getText()));
    SwingUtilities.invokeLater(fsm::doNext);
    Dialog refused = waitFor(wizard);
    StringBuilder text = new StringBuilder();
    FilesMenuTest.all(refused, JOptionPane.class).forEach(o -> text.append(o.getMessage()));
    FilesMenuTest.all(refused, JLabel.class).forEach(l -> text.append(l.getText()));
    SwingUtilities.invokeAndWait(refused::dispose);
    assertTrue(text.toString().contains("Choose a Redshift connection."), text::toString);
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(FilesMenuTest.all(wizard, DWCSPagePanel.class).isEmpty(), "not on the target page");
    SwingUtilities.invokeAndWait(wizard::dispose);
  }

  /** Tools > Preferences..., AWS Redshift: the page reads its texts (its titles, labels and choices showed their keys, !KEY!). */
  @Test
  void theRedshiftPreferencesPageShowsItsTexts() throws Exception {
    SwingUtilities.invokeLater(() -> oracle.ide.controller.IdeActions.getToolsPreferencesAction().performAction());
    Dialog prefs = IdeHostTest.awaitDialog("Preferences");
    StringBuilder text = new StringBuilder();
    SwingUtilities.invokeAndWait(() -> {
      JList<?> pages = FilesMenuTest.all(prefs, JList.class).get(0);
      for (int i = 0; i < pages.getModel().getSize(); i++) {
        if (pages.getModel().getElementAt(i).toString().contains("AWS Redshift")) {
          pages.setSelectedIndex(i);
        }
      }
      RedshiftPreferencesPanel page = FilesMenuTest.all(prefs, RedshiftPreferencesPanel.class).get(0);
      FilesMenuTest.all(page, JLabel.class).forEach(l -> text.append(l.getText()).append('|'));
      FilesMenuTest.all(page, AbstractButton.class).forEach(b -> text.append(b.getText()).append('|'));
      FilesMenuTest.all(page, JComboBox.class).forEach(c -> text.append(c.getItemAt(0)).append('|'));
      FilesMenuTest.all(page, JComponent.class).stream().filter(c -> c.getBorder() instanceof TitledBorder)
          .forEach(c -> text.append(((TitledBorder) c.getBorder()).getTitle()).append('|'));
      prefs.dispose();
    });
    assertTrue(text.toString().contains("Maximum number of threads:|") && text.toString().contains("Immediate|")
        && text.toString().contains("Migration Settings|") && !text.toString().contains("!"), text::toString);
  }

  /** Finish's task is handed the Redshift preferences with the pages' choices: its log names the thread count (it stopped there, not handed on) in words (its texts showed their keys). */
  @Test
  void theMigrationTaskIsHandedThePreferences() throws Exception {
    Path dir = Files.createTempDirectory("cloud-scripts");
    CloudMigrationController c = CloudMigrationController.getInstance();
    c.setRedshiftDatabase("IdeConnections%23nowhere");
    c.setDWCSConnection("IdeConnections%23nowhere");
    c.setRedshiftMigrationType(Utilities.nls("REDSHIFT_PAGE_MIGRATION_CHOICE_ONLY_DDL"));
    c.doMigrationNow(false);
    c.setSettingARSOverwrite(true); // as the target page copies the unload and copy settings
    c.setSettingCPD_rejlim(0);
    c.setScriptDownloadDirectory(dir.toString());
    new BackendDelegator(CloudMigrationModel.getInstance()).startBackendThread2();
    String log = "";
    for (long end = System.currentTimeMillis() + 30_000; !log.contains("The migration failed.") && System.currentTimeMillis() < end; Thread.sleep(100)) {
      try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
        for (Path f : (Iterable<Path>) files.filter(f -> f.endsWith("MigrationResults.log"))::iterator) {
          log = new String(Files.readAllBytes(f));
        }
      }
    }
    c.setRedshiftDatabase(""); // no source chosen, as the wizard opens
    c.setDWCSConnection("");
    assertTrue(log.matches("(?s).*Maximum number of threads *: " + CloudMigrationOptions.getUseMaxNumberThread() + "\\s.*") && !log.contains("!UILOGGER"), log);
  }

  /** The wizard (no owner given), or a message over it. */
  private static Dialog waitFor(Dialog over) throws InterruptedException {
    StringBuilder seen = new StringBuilder();
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w != over && w instanceof Dialog && w.isShowing()
            && (over == null ? !FilesMenuTest.all((Dialog) w, FSMWizard.class).isEmpty() : !FilesMenuTest.all((Dialog) w, JOptionPane.class).isEmpty())) {
          return (Dialog) w;
        }
      }
    }
    for (Window w : Window.getWindows()) {
      seen.append(w.getClass().getName()).append(w instanceof Dialog ? " " + ((Dialog) w).getTitle() : "").append(w.isShowing() ? " showing; " : "; ");
      if (w instanceof Dialog && w.isShowing()) {
        FilesMenuTest.all((Dialog) w, JLabel.class).forEach(l -> seen.append(l.getText()).append('|'));
        FilesMenuTest.all((Dialog) w, javax.swing.text.JTextComponent.class).forEach(l -> seen.append(l.getText()).append('|'));
      }
    }
    throw new AssertionError("no dialog; windows: " + seen);
  }
}
