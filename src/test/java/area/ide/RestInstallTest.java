package area.ide;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;

/**
 * The REST data services install wizard (061's RestInstallController, in the host's Tools menu):
 * the war file page reads the chosen war's version; the schema page connects to the database of a
 * custom URL, here the program's own, which lets the public user in but holds no REST data
 * services schema, and says so; skipping the schema install, the wizard walks on through the
 * gateway, features and standalone pages to its summary of the choices; Finish runs the war's
 * install command, whose answer shows in the Log window.
 */
class RestInstallTest {

  @Test
  void installWizardWalksItsPages() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-rest-install");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // the war holds the program's launcher (its command line's classes on its class path) and has its params folder beside it
    Path war = Files.createDirectories(home.resolve("params")).resolveSibling("ords.war");
    java.util.jar.Manifest mf = new java.util.jar.Manifest();
    mf.getMainAttributes().put(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0");
    mf.getMainAttributes().put(java.util.jar.Attributes.Name.MAIN_CLASS, "oracle.dbtools.cmdline.Launcher");
    mf.getMainAttributes().put(java.util.jar.Attributes.Name.CLASS_PATH, java.util.Arrays.stream(System.getProperty("java.class.path")
        .split(java.io.File.pathSeparator)).map(e -> Path.of(e).toUri().toString()).collect(java.util.stream.Collectors.joining(" ")));
    try (OutputStream out = Files.newOutputStream(war); ZipOutputStream zip = new java.util.jar.JarOutputStream(out, mf)) {
      zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
      zip.write(("<web-app><context-param><param-name>version</param-name><param-value>21.4.2.0.0</param-value>"
          + "</context-param></web-app>").getBytes(StandardCharsets.UTF_8));
      zip.putNextEntry(new ZipEntry("oracle/dbtools/cmdline/Launcher.class"));
      zip.write(oracle.dbtools.cmdline.Launcher.class.getResourceAsStream("Launcher.class").readAllBytes());
    }
    Path config = Files.createDirectories(home.resolve("ords-config"));

    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("rest.INSTALL"))::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Install REST Data Services");
    try {
      List<URLFileChooserPanel> choosers = FilesMenuTest.all(wizard, URLFileChooserPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        choosers.get(0).setText(war.toString());
        choosers.get(1).setText(config.toString());
      });
      AutoRestTest.click(wizard, "Next >");

      // the schema page: a custom URL to the program's own database
      JComboBox<?> type = FilesMenuTest.all(wizard, JComboBox.class).get(0);
      SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(2));
      for (JTextComponent t : FilesMenuTest.all(wizard, JTextComponent.class)) {
        if (t instanceof JPasswordField) {
          SwingUtilities.invokeAndWait(() -> t.setText("secret"));
        } else if (t.isShowing() && t.isEditable() && t.getText().isEmpty()) {
          SwingUtilities.invokeAndWait(() -> t.setText("jdbc:emulator"));
        }
      }
      AutoRestTest.click(wizard, "Next >");
      Dialog refused = other(wizard);
      assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("schema version is missing")),
          "the database holds no schema version");
      SwingUtilities.invokeAndWait(refused::dispose);

      // skip the schema install, and the gateway
      SwingUtilities.invokeAndWait(() -> showing(wizard).setSelected(true));
      AutoRestTest.click(wizard, "Next >");
      Thread.sleep(500);
      SwingUtilities.invokeAndWait(() -> showing(wizard).setSelected(false));
      AutoRestTest.click(wizard, "Next >");
      AutoRestTest.click(wizard, "Next >");
      AutoRestTest.click(wizard, "Next >");

      List<String> summary = new ArrayList<>();
      for (long end = System.currentTimeMillis() + 10_000; summary.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (JTree tree : FilesMenuTest.all(wizard, JTree.class)) {
          if (tree.isShowing()) {
            collect(tree.getModel(), tree.getModel().getRoot(), summary);
          }
        }
      }
      assertTrue(summary.stream().anyMatch(s -> s.endsWith(war.toString())), summary.toString());
      assertTrue(summary.stream().anyMatch(s -> s.endsWith(config.toString())), summary.toString());
      assertTrue(summary.stream().anyMatch(s -> s.endsWith("21.4.2.0.0")), summary.toString());
      // Finish runs the war's install command; its answer shows in the Log window (the program's install knows no --saveParameters)
      AutoRestTest.click(wizard, "Finish");
      java.util.function.Supplier<String> log = () -> FilesMenuTest.all(Ide.getMainWindow(), javax.swing.JTextArea.class).stream()
          .map(JTextComponent::getText).collect(java.util.stream.Collectors.joining());
      for (long end = System.currentTimeMillis() + 60_000; !log.get().contains("Unknown option: --saveParameters")
          && System.currentTimeMillis() < end; Thread.sleep(200)) { }
      assertTrue(log.get().contains("Unknown option: --saveParameters"), log.get());
    } finally {
      AutoRestTest.disposeDialogs(); // the wizard, and a message or error left open when a step failed
    }
  }

  /**
   * A custom URL connection stored by an earlier install, with a war before 19.3 (whose schema page offers only the
   * basic connection): the page opens on the basic fields, with their defaults.
   */
  @Test
  void aStoredCustomUrlWithAnOlderWarOpensTheBasicConnection() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-rest-install-old");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Path war = Files.createDirectories(home.resolve("params")).resolveSibling("ords.war");
    Files.writeString(home.resolve("params/ords_params.properties"), "db.connectionType=customurl\ndb.customURL=jdbc:emulator\n");
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(war))) {
      zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
      zip.write(("<web-app><context-param><param-name>version</param-name><param-value>18.4.1.0.0</param-value>"
          + "</context-param></web-app>").getBytes(StandardCharsets.UTF_8));
    }
    Path config = Files.createDirectories(home.resolve("ords-config"));

    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("rest.INSTALL"))::performAction);
    Dialog wizard = AutoRestTest.waitForTitled("Install REST Data Services");
    try {
      List<URLFileChooserPanel> choosers = FilesMenuTest.all(wizard, URLFileChooserPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        choosers.get(0).setText(war.toString());
        choosers.get(1).setText(config.toString());
      });
      AutoRestTest.click(wizard, "Next >");
      java.util.function.Supplier<List<String>> texts = () -> FilesMenuTest.all(wizard, javax.swing.JTextField.class).stream()
          .filter(JTextComponent::isShowing).map(JTextComponent::getText).toList();
      for (long end = System.currentTimeMillis() + 10_000; !texts.get().contains("localhost") && System.currentTimeMillis() < end; Thread.sleep(100)) { }
      assertTrue(texts.get().contains("localhost"), texts.get().toString());
    } finally {
      AutoRestTest.disposeDialogs();
    }
  }

  private static JCheckBox showing(Dialog d) {
    return FilesMenuTest.all(d, JCheckBox.class).stream().filter(JCheckBox::isShowing).findFirst().get();
  }

  private static Dialog other(Dialog wizard) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w != wizard && w.isShowing()) {
          return (Dialog) w;
        }
      }
    }
    assertNotNull(null, "a message");
    return null;
  }

  private static void collect(TreeModel model, Object node, List<String> out) {
    out.add(String.valueOf(node));
    for (int i = 0; i < model.getChildCount(node); i++) {
      collect(model, model.getChild(node, i), out);
    }
  }
}
