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
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegator;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.preferences.CloudMigrationOptions;
import oracle.dbtools.migration.cloud.ui.preferences.RedshiftPreferencesPanel;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.migration.cloud.ui.widgets.AvailableDatabasesShuttlePanel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.DWCSPagePanel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.RedshiftPagePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.wizard.FSMWizard;
import oracle.javatools.ui.HyperlinkButton;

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

  /** The summary names each choice of the target page in words (the target's rows showed their keys, !KEY!). */
  @Test
  void theSummaryShowsTheTargetPagesChoices() throws Exception {
    Path dir = Files.createTempDirectory("cloud-scripts");
    JDialog wizard = onTargetPage();
    StringBuilder rows = new StringBuilder();
    try {
      SwingUtilities.invokeAndWait(() -> {
        DWCSPagePanel page = FilesMenuTest.all(wizard, DWCSPagePanel.class).get(0);
        FilesMenuTest.all(page, JComboBox.class).get(0).setSelectedItem("cloud-adw");
        FilesMenuTest.all(page, JTextField.class).stream().filter(t -> !(t instanceof JPasswordField)).findFirst().get().setText(dir.toString());
        FilesMenuTest.all(wizard, FSMWizard.class).get(0).doNext();
        JTree tree = FilesMenuTest.all(wizard, JTree.class).get(0);
        for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
          rows.append(e.nextElement()).append('|');
        }
      });
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      Connections.getInstance().removeConnection("cloud-adw");
    }
    assertTrue(rows.toString().contains("|Migration repository user = SQLDEV_MIGREPOS|Migration repository password = ***********|")
        && rows.toString().contains("|Migrate now = false|Scripts directory = " + dir + "|") && !rows.toString().contains("!"), rows::toString);
  }

  /** The target page's Preferences link opens Tools > Preferences on AWS Redshift, whose output directory becomes the page's (the link never opened it: the host's link button turned selected before the page read it). */
  @Test
  void theTargetPagesPreferencesLinkSetsTheScriptsDirectory() throws Exception {
    Path dir = Files.createTempDirectory("cloud-out");
    JDialog wizard = onTargetPage();
    try {
      JTextField scripts = FilesMenuTest.all(FilesMenuTest.all(wizard, DWCSPagePanel.class).get(0), JTextField.class).stream()
          .filter(t -> !(t instanceof JPasswordField)).findFirst().get();
      SwingUtilities.invokeLater(FilesMenuTest.all(wizard, HyperlinkButton.class).get(0)::doClick);
      Dialog prefs = IdeHostTest.awaitDialog("Preferences");
      assertTrue(prefs != null, "Preferences opened");
      SwingUtilities.invokeAndWait(() -> {
        RedshiftPreferencesPanel page = FilesMenuTest.all(prefs, RedshiftPreferencesPanel.class).get(0);
        FilesMenuTest.all(page, JTextField.class).get(0).setText(dir.toString());
        FilesMenuTest.all(prefs, javax.swing.JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
      });
      WorksheetTest.waitUntil(() -> dir.toString().equals(scripts.getText()), scripts::getText);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      Connections.getInstance().removeConnection("cloud-adw");
    }
  }

  /**
   * The source page's shuttle offers Move All once the schemas are listed and moves a schema out of the available list (listed
   * from the database by setListData, a new model of the list: Move All stayed off until an item was clicked, and the list gave
   * none up, so a moved schema stayed available too).
   */
  @Test
  void theSourcePagesShuttleMovesASchemaOutOfTheAvailableList() throws Exception {
    CloudMigrationController c = CloudMigrationController.getInstance();
    String[] lists = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      AvailableDatabasesShuttlePanel shuttle = new AvailableDatabasesShuttlePanel();
      JPanel ui = shuttle.createShuttlePanel();
      shuttle.updateAvailableSchemasListModel(new String[] { "public", "sales" }); // as the page lists a connection's schemas
      shuttle.addShuttleListener(new ShuttleListener() { // as the page's listener
        public void shuttleItemsMoved(ShuttleEvent e) { shuttle.updateBothList(); }
        public void shuttleItemsRemoved(ShuttleEvent e) { shuttle.updateBothList(); }
        public void shuttleItemsReordered(ShuttleEvent e) { }
      });
      lists[0] = FilesMenuTest.all(ui, javax.swing.JButton.class).stream().filter(b -> "Move All".equals(b.getText())).findFirst().get().isEnabled() + "";
      FilesMenuTest.all(ui, JList.class).get(0).setSelectedIndex(0);
      FilesMenuTest.all(ui, javax.swing.JButton.class).stream().filter(b -> "Move".equals(b.getText())).findFirst().get().doClick();
      lists[0] += java.util.Arrays.toString(c.getAvailableSchemas()) + java.util.Arrays.toString(c.getSelectedSchemas());
      c.clearSchemaLists();
    });
    assertEquals("true[sales][public]", lists[0], "Move All offered once the schemas are listed, a moved schema no longer available");
  }

  /** The wizard by the keyboard: Enter presses Next (refused here: no Redshift connection), Escape cancels it (it had no default button and no Escape key). */
  @Test
  void enterPressesNextAndEscapeCancelsTheWizard() throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CloudMigrations.WIZARD"))::performAction);
    JDialog wizard = (JDialog) waitFor(null);
    JList<?> list = FilesMenuTest.all(wizard, JList.class).get(0);
    SwingUtilities.invokeLater(() -> key(list, java.awt.event.KeyEvent.VK_ENTER));
    Dialog refused = waitFor(wizard);
    SwingUtilities.invokeAndWait(refused::dispose);
    SwingUtilities.invokeAndWait(() -> key(list, java.awt.event.KeyEvent.VK_ESCAPE));
    boolean showing = wizard.isShowing();
    SwingUtilities.invokeAndWait(wizard::dispose);
    assertTrue(!showing, "Escape closed the wizard");
  }

  /** Tools > Preferences... by the keyboard: Enter presses OK, Escape Cancel (the host's dialog had neither). */
  @Test
  void thePreferencesDialogTakesEnterAndEscape() throws Exception {
    for (int code : new int[] {java.awt.event.KeyEvent.VK_ENTER, java.awt.event.KeyEvent.VK_ESCAPE}) {
      SwingUtilities.invokeLater(() -> oracle.ide.controller.IdeActions.getToolsPreferencesAction().performAction());
      JDialog prefs = (JDialog) IdeHostTest.awaitDialog("Preferences");
      String[] seen = new String[1];
      SwingUtilities.invokeAndWait(() -> {
        seen[0] = prefs.getRootPane().getDefaultButton() == null ? null : prefs.getRootPane().getDefaultButton().getText();
        key(FilesMenuTest.all(prefs, JList.class).get(0), code);
      });
      boolean showing = prefs.isShowing();
      SwingUtilities.invokeAndWait(prefs::dispose);
      assertTrue("OK".equals(seen[0]) && !showing, seen[0] + " " + showing);
    }
  }

  /** The target page's password check counts a tilde as the special character it asks for (its range of printable specials stopped before '~'). */
  @Test
  void aTildeIsASpecialCharacterOfTheRepositoryPassword() throws Exception {
    assertEquals("", nextWithPassword("Abcdefghijklmn1~"));
  }

  /** The target page's password check names the word it refuses (its text spoke of a reserved word; the check is for "oracle"). */
  @Test
  void theRepositoryPasswordsRefusalNamesTheWordOracle() throws Exception {
    assertTrue(nextWithPassword("Abcdoraclejklmn1#").contains("\"oracle\""));
  }

  /** The target page goes on with Migrate now ticked and no scripts directory (a blank directory was always refused). */
  @Test
  void migrateNowGoesOnWithoutAScriptsDirectory() throws Exception {
    assertEquals("", nextWithPassword("Abcdefghijklmn1#", null));
  }

  /** The controller gives back the metadata repository's name it was given (it read the name as a flag: false). */
  @Test
  void theControllerGivesBackTheMetadataRepositorysName() {
    CloudMigrationController.getInstance().setMetadataRepository("MIGREPO");
    assertEquals("MIGREPO", CloudMigrationController.getInstance().getMetadataRepository());
  }

  /** Next on the target page (cloud-adw, a scripts directory) with the repository password typed: the refusal's text, or "" on the summary. */
  private static String nextWithPassword(String password) throws Exception {
    return nextWithPassword(password, Files.createTempDirectory("cloud-scripts"));
  }

  /** As above, with the scripts directory dir, or with it cleared and Migrate now ticked when dir is null. */
  private static String nextWithPassword(String password, Path dir) throws Exception {
    JDialog wizard = onTargetPage();
    StringBuilder text = new StringBuilder();
    try {
      SwingUtilities.invokeAndWait(() -> {
        DWCSPagePanel page = FilesMenuTest.all(wizard, DWCSPagePanel.class).get(0);
        FilesMenuTest.all(page, JComboBox.class).get(0).setSelectedItem("cloud-adw");
        JTextField scripts = FilesMenuTest.all(page, JTextField.class).stream().filter(t -> !(t instanceof JPasswordField)).findFirst().get();
        scripts.setText(dir == null ? "" : dir.toString());
        if (dir == null) {
          key(scripts, java.awt.event.KeyEvent.VK_BACK_SPACE); // the page reads the directory as a key is released
          FilesMenuTest.all(page, javax.swing.JCheckBox.class).stream().filter(b -> "Migrate now".equals(b.getText())).findFirst().get().doClick();
        }
        JPasswordField field = FilesMenuTest.all(page, JPasswordField.class).get(0);
        field.setText(password);
        key(field, java.awt.event.KeyEvent.VK_END); // the page reads the password as a key is released
      });
      SwingUtilities.invokeLater(FilesMenuTest.all(wizard, FSMWizard.class).get(0)::doNext);
      for (long end = System.currentTimeMillis() + 30_000; text.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
        SwingUtilities.invokeAndWait(() -> {
          if (!FilesMenuTest.all(wizard, JTree.class).isEmpty()) {
            text.append("summary");
          }
          for (Window w : Window.getWindows()) {
            if (w != wizard && w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, JOptionPane.class).isEmpty()) {
              FilesMenuTest.all((Dialog) w, JOptionPane.class).forEach(o -> text.append(o.getMessage()));
              w.dispose();
            }
          }
        });
      }
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      Connections.getInstance().removeConnection("cloud-adw");
    }
    return "summary".equals(text.toString()) ? "" : text.toString();
  }

  /** A key pressed and released on c. */
  static void key(java.awt.Component c, int code) {
    for (int id : new int[] {java.awt.event.KeyEvent.KEY_PRESSED, java.awt.event.KeyEvent.KEY_RELEASED}) {
      c.dispatchEvent(new java.awt.event.KeyEvent(c, id, System.currentTimeMillis(), 0, code, java.awt.event.KeyEvent.CHAR_UNDEFINED));
    }
  }

  /**
   * Tools > Cloud Migrations..., on its target page with an Autonomous Data Warehouse connection, cloud-adw, to choose: the
   * source page goes on only with a Redshift database, which can't be had here, so the wizard is moved on past it.
   */
  private static JDialog onTargetPage() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("user", "ADMIN"); // the page takes the target's ADMIN user alone
    Connections.getInstance().addConnection("cloud-adw", p);
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CloudMigrations.WIZARD"))::performAction);
    JDialog wizard = (JDialog) waitFor(null);
    FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
    SwingUtilities.invokeAndWait(() -> fsm.setSelectedPage(fsm.getNextPage(fsm.getSelectedPage())));
    return wizard;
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
