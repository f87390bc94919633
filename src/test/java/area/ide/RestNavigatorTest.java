package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import area.rest.PoolModulesTest;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.rest.RestConnectionType;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.connection.RestConnection;
import oracle.dbtools.rest.editor.RestHandlerEditor;
import oracle.dbtools.rest.editor.RestHandlerEditorAddin;
import oracle.dbtools.rest.editor.RestHandlerEditorPanel;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.navigator.RestHandlerNode;
import oracle.dbtools.rest.navigator.RestModuleNode;
import oracle.dbtools.rest.navigator.RestNavigatorManager;
import oracle.dbtools.rest.navigator.RestNavigatorWindow;
import oracle.dbtools.rest.ui.RestResourceHandlerPanel;
import oracle.dbtools.rest.ui.RestTablePanel;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.utils.RestValidator;
import oracle.dbtools.rest.utils.RestXMLUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;

/**
 * View/REST Development (061): the navigator opens a file of REST definitions, a handler opens in the
 * handler editor, and Save As writes the definitions with the editor's change to a file again. Needs a display (skipped when
 * there is none).
 */
class RestNavigatorTest {
  @Test
  void aModuleOpensFromAFileItsHandlerInTheEditorAndSavesToAFile() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-rn");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    RestModule module = module();
    Path dir = Files.createTempDirectory("rest-nav");
    File in = dir.resolve("in.zip").toFile();
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(in.toPath()))) {
      zip.putNextEntry(new ZipEntry("fruit.v1.xml"));
      zip.write(RestXMLUtil.resourceModuletoXML(module).getBytes(StandardCharsets.UTF_8));
    }

    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("RestNavigator.SHOW_NAVIGATOR")).performAction());
    RestNavigatorWindow nav = (RestNavigatorWindow) RestNavigatorManager.getInstance().getNavigatorWindow();
    WorksheetTest.waitUntil(() -> nav.getGUI().isShowing(), () -> "the REST navigator shows");

    // Open File...: the definitions of the file in the navigator
    choose("rest.OPEN_FILE", nav, in);
    NavigatorTreeNode[] handler = new NavigatorTreeNode[1];
    WorksheetTest.waitUntil(() -> (handler[0] = find(nav.getTree().getRoot(), RestHandlerNode.class)) != null, () -> "the GET handler in the tree");

    // Open: the handler in the handler editor
    SwingUtilities.invokeAndWait(() -> {
      Context ctx = new Context(nav);
      ctx.setNode((RestHandlerNode) handler[0].getElement());
      IdeAction.find(Ide.findCmdID("rest.OPEN")).performAction(ctx);
    });
    WorksheetTest.waitUntil(() -> EditorManager.getEditorManager().getCurrentEditor() instanceof RestHandlerEditor,
        () -> "the handler editor opens");
    RestHandlerEditor editor = (RestHandlerEditor) EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(editor.getEditorAddin() instanceof RestHandlerEditorAddin, "opened through the addin's registration");
    assertTrue(editor.getResourceHandler().getSQL().contains("from fruit"));
    // the Details page's example URL: the server's part and the module's joined by one slash
    String example = FilesMenuTest.all((java.awt.Container) editor.getGUI(), javax.swing.text.JTextComponent.class).stream()
        .map(javax.swing.text.JTextComponent::getText).filter(t -> t.startsWith("http://host:port/ords")).findFirst().orElse("");
    assertTrue(example.startsWith("http://host:port/ords/") && !example.contains("ords//"), example);
    // an edit of the handler's SQL in the editor
    SwingUtilities.invokeAndWait(() -> {
      java.awt.Component gui = editor.getGUI();
      RestHandlerEditorPanel panel = gui instanceof RestHandlerEditorPanel ? (RestHandlerEditorPanel) gui
          : FilesMenuTest.all((java.awt.Container) gui, RestHandlerEditorPanel.class).get(0);
      panel.getRESTWorksheet().setSQL("select name from fruit");
    });

    // Save As...: the definitions to a file
    File out = dir.resolve("out.zip").toFile();
    choose("rest.SAVE_FILE", nav, out);
    // the file is written on another thread: wait until it reads as a whole zip
    WorksheetTest.waitUntil(() -> zipText(out).contains("select name from fruit"), () -> "the definitions saved: " + zipText(out));
    assertTrue(zipText(out).contains("fruit.v1"), zipText(out));
    // the template's secure hash entity tag (an empty etag element) is read back as such and saved again
    assertTrue(zipText(out).contains("<etag />"), zipText(out));
  }

  /**
   * Connect... to the program's standalone server on 127.0.0.1 opens a REST development session and retrieves the
   * definitions, Upload... sends a module; the server has no REST development resources ({@code /rt/modules/}), so
   * its 404s are reported.
   */
  @Test
  void connectRetrievesFromTheStandaloneServerAndReportsItsAnswer() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-rn");
    if (Ide.getMainWindow() == null) {
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    PoolModulesTest.Server server = PoolModulesTest.Server.start(home.resolve("server"), "");
    try {
      CConnections.getInstance(RestConnectionType.getInstance()).addConnection(new SessionInfo("local-dev",
          URI.create(server.base + "/hr/"), null, "dev", "devpw".toCharArray()));
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("RestNavigator.SHOW_NAVIGATOR")).performAction());
      RestNavigatorWindow nav = (RestNavigatorWindow) RestNavigatorManager.getInstance().getNavigatorWindow();
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("rest.CONNECT")).performAction(new Context(nav)));
      AutoRestTest.click(AutoRestTest.waitForTitled(RestArb.getString("CONNECTION_TITLE")), "OK");
      // the answers, one dialog after the other (after a question when definitions are loaded already)
      String text = answers(RestArb.getString("REST_ADMIN_TITLE"));
      assertTrue(text.contains(RestArb.getString("ERROR_RETRIEVE_REST")) && text.contains("404"), text);
      assertTrue(RestConnection.getInstance().isConnectionOpen(), "the session is open");
      // Upload... of a module in the navigator: the server refuses it too
      SwingUtilities.invokeAndWait(() -> RestUtils.loadAdmin(List.of(module()), null));
      NavigatorTreeNode[] node = new NavigatorTreeNode[1];
      WorksheetTest.waitUntil(() -> (node[0] = find(nav.getTree().getRoot(), RestModuleNode.class)) != null, () -> "the module in the tree");
      SwingUtilities.invokeLater(() -> {
        Context ctx = new Context(nav);
        ctx.setNode((RestModuleNode) node[0].getElement());
        IdeAction.find(Ide.findCmdID("rest.UPLOAD")).performAction(ctx);
      });
      text = answers(RestArb.getString("REST_ADMIN_TITLE"));
      assertTrue(text.contains(RestArb.format("ERROR_UPLOAD", RestArb.getString("LABEL_MODULE"), "fruit.v1")) && text.contains("404"), text);
      // its GET handler opened while connected: the Details page's copy button for the example URL is named (it read !Clipboard!)
      NavigatorTreeNode handler = find(node[0], RestHandlerNode.class);
      SwingUtilities.invokeAndWait(() -> {
        Context ctx = new Context(nav);
        ctx.setNode((RestHandlerNode) handler.getElement());
        IdeAction.find(Ide.findCmdID("rest.OPEN")).performAction(ctx);
      });
      java.util.function.Supplier<List<String>> buttons = () -> EditorManager.getEditorManager().getCurrentEditor() instanceof RestHandlerEditor e
          ? FilesMenuTest.all((java.awt.Container) e.getGUI(), javax.swing.JButton.class).stream().map(javax.swing.JButton::getText).toList() : List.of();
      WorksheetTest.waitUntil(() -> buttons.get().contains("Copy to Clipboard"), () -> "the copy button: " + buttons.get());
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("rest.DISCONNECT")).performAction(new Context(nav)));
    } finally {
      server.process.destroyForcibly();
    }
  }

  /**
   * The Error-Reason header's description is read after its key: a quote earlier in the header (here in the
   * error's URI) is not taken as the charset's delimiter.
   */
  @Test
  void theErrorReasonIsReadAfterItsKey() {
    String header = "error=invalid_request, error_uri='http://localhost:8080/ords/help', "
        + "error_description*=UTF-8''Referenced%20tables%20do%20not%20exist";
    assertEquals("Referenced tables do not exist",
        RestConnection.getInstance().getErrorReasonDetails(header));
  }

  /** A handler whose SQL is not written yet is saved with an empty source, not the word null read back as its SQL. */
  @Test
  void aHandlerWithoutSqlIsSavedWithAnEmptySource() {
    RestModule module = module();
    RestResourceHandler delete = new RestResourceHandler();
    delete.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.DELETE);
    module.getTemplates().get(0).addResourceHandler(delete.getMethodType(), delete);
    String xml = RestXMLUtil.resourceModuletoXML(module);
    assertTrue(xml.contains("<![CDATA[]]>") && !xml.contains("CDATA[null]"), xml);
  }

  /** The MIME types of a POST handler shown again in the editor (updateValues) are read from the table on screen. */
  @Test
  void aPostHandlersMimeTypesEditedAfterARefreshAreKept() {
    RestResourceHandler post = new RestResourceHandler();
    post.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.POST);
    post.setMimeTypes(new java.util.ArrayList<>(List.of("text/plain")));
    RestResourceHandlerPanel panel = new RestResourceHandlerPanel(post, true);
    panel.updateValues(post, true);
    List<RestTablePanel> tables = FilesMenuTest.all(panel, RestTablePanel.class);
    assertEquals(1, tables.size());
    ((javax.swing.table.DefaultTableModel) tables.get(0).getTable().getModel()).addRow(new Object[] {"application/json"});
    assertEquals(List.of("text/plain", "application/json"), panel.getValues().getMimeTypes());
  }

  /** Each name of a compound URI parameter (:dept,job) must be a bind of the handler's query; the names were left out, so a missing one passed. */
  @Test
  void eachNameOfACompoundUriParameterIsCheckedAgainstTheBinds() {
    RestResourceHandler get = new RestResourceHandler();
    get.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.GET);
    get.setSourceType(RestResourceHandler.GENERATOR_COLLECTION_JSON);
    get.setSQL("select * from emp where deptno = :dept");
    RestValidator validator = new RestValidator();
    assertTrue(validator.isValidHandler("hr.v1", "emp/:dept", get), validator.getErrorMessages());
    assertEquals(false, validator.isValidHandler("hr.v1", "emp/:dept,job", get));
    String messages = validator.getErrorMessages();
    assertTrue(messages.contains(RestArb.format("MISSING_BINDVAR_URIPARM", "job", get.getMethodType().getNLS(), RestArb.getString("QUERY")))
        && !messages.contains(RestArb.format("MISSING_BINDVAR_URIPARM", "dept", get.getMethodType().getNLS(), RestArb.getString("QUERY"))), messages);
  }

  /** A module with a GET handler of a query. */
  private static RestModule module() {
    RestModule module = new RestModule();
    module.setName("fruit.v1");
    module.setURIPrefix("/fruit/");
    RestTemplate template = new RestTemplate();
    template.setURIPattern("all");
    template.setEntityTag(RestTemplate.ENTITY_TAG_TYPE.SECURE_HASH);
    RestResourceHandler get = new RestResourceHandler();
    get.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.GET);
    get.setSourceType(RestResourceHandler.GENERATOR_COLLECTION_JSON);
    get.setSQL("select * from fruit");
    template.addResourceHandler(get.getMethodType(), get);
    module.addTemplate(template);
    return module;
  }

  /** The texts of the dialogs titled title, one after the other, each answered (Yes to a question). */
  private static String answers(String title) throws Exception {
    String text = "";
    for (Dialog d; (d = titled(title)) != null;) {
      String shown = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining(" "));
      text += shown;
      AutoRestTest.click(d, shown.contains(RestArb.getString("QUESTION_CONTINUE")) ? "Yes" : "OK");
    }
    return text;
  }

  /** The dialog whose title is title, shown within 3 seconds, or null. */
  private static Dialog titled(String title) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
          return (Dialog) w;
        }
      }
    }
    return null;
  }

  /** The entries of a zip file one after the other, or "" while it can't be read. */
  private static String zipText(File file) {
    try (ZipFile zip = new ZipFile(file)) {
      String xml = "";
      for (ZipEntry e : Collections.list(zip.entries())) {
        xml += new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
      }
      return xml;
    } catch (java.io.IOException e) {
      return "";
    }
  }

  /** Runs the action and picks the file in the file chooser it opens. */
  private static void choose(String command, RestNavigatorWindow nav, File file) throws Exception {
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID(command)).performAction(new Context(nav)));
    JFileChooser[] chooser = new JFileChooser[1];
    WorksheetTest.waitUntil(() -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && !FilesMenuTest.all(w, JFileChooser.class).isEmpty()) {
          chooser[0] = FilesMenuTest.all(w, JFileChooser.class).get(0);
          return true;
        }
      }
      return false;
    }, () -> "a file chooser for " + command);
    SwingUtilities.invokeAndWait(() -> {
      chooser[0].setSelectedFile(file);
      chooser[0].approveSelection();
    });
  }

  private static NavigatorTreeNode find(NavigatorTreeNode node, Class<?> type) {
    // the tree is read (and its folders loaded) on the event thread, which changes it too
    if (!SwingUtilities.isEventDispatchThread()) {
      NavigatorTreeNode[] found = new NavigatorTreeNode[1];
      try {
        SwingUtilities.invokeAndWait(() -> found[0] = find(node, type));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      return found[0];
    }
    node.loadChildren();
    if (type.isInstance(node.getElement())) {
      return node;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      NavigatorTreeNode found = find((NavigatorTreeNode) node.getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
