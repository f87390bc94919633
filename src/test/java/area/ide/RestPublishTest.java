/*
 * Drives REST Publish in two ways: through the running IDE's UI, and through the wizard's summary
 * page on its own. The first test registers a connection to the program's own database and creates
 * a one-row table. It runs a query in a worksheet, right-clicks the result grid, picks REST
 * Publish, then waits for a dialog whose text names USER_ORDS_SCHEMAS. The second test builds a
 * module in memory and puts it in a wizard context under the keys the summary page reads. It then
 * checks the generated ORDS block, first for a new module and then for an existing one. Both tests
 * are skipped without a display.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.wizard.RestPublishWizard;
import oracle.dbtools.rest.wizard.RestWizPublishSummaryTabPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetOpenController;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.editor.EditorManager;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.WizardCallbacks;

/**
 * REST Publish from a query's result grid (061's RestAddin): the grid's context menu offers it, and it
 * first reads the connection's REST schema; the program's own database has no REST data services views,
 * which the error dialog reports. Needs a display (skipped when there is none).
 */
class RestPublishTest {
  @Test
  void publishingAQueryReadsTheRestSchemaFirst() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The connection is registered under the name emulator-rp, which the worksheet wait below
    // matches on.
    Connections.getInstance().addConnection("emulator-rp", p);
    // The table and its single row are made through a plain statement, so the grid wait below can
    // expect exactly one row.
    try (Statement s = Connections.getInstance().getConnection("emulator-rp").createStatement()) {
      s.execute("create table rp_fruit (id int, name varchar(20))");
      s.execute("insert into rp_fruit values (1, 'apple')");
    }
    // The IDE host starts only when no main window exists yet, so these system properties count
    // only on the first start in the JVM.
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-rp");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    WorksheetOpenController.openWorksheetWizard("emulator-rp");
    Worksheet[] ws = new Worksheet[1];
    // The one-element array carries the editor out of the lambda; the wait also checks the
    // connection name, because another worksheet could be the current editor.
    WorksheetTest.waitUntil(() -> (ws[0] = EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null) != null
        && "emulator-rp".equals(ws[0].getConnectionName()), () -> "a worksheet opens");
    WorksheetTest.run(ws[0], "Worksheet.RunStatement", "select * from rp_fruit;\n");
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all((Container) ws[0].getGUI(), ResultSetTable.class);
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1, () -> "a row in the grid");

    // the grid's context menu (a right click) holds REST Publish; choosing it reads the REST schema
    ResultSetTable grid = grids.get().get(0);
    // A synthetic MOUSE_PRESSED is sent straight to the grid: right button, point (5,5), one
    // click, popup trigger true. This opens the context menu without a real mouse.
    SwingUtilities.invokeAndWait(() -> grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
    JMenuItem[] publish = new JMenuItem[1];
    // Every window is searched, not just the main one, for a showing item whose text is exactly
    // REST Publish.
    WorksheetTest.waitUntil(() -> (publish[0] = Stream.of(Window.getWindows())
        .flatMap(w -> FilesMenuTest.all(w, JMenuItem.class).stream())
        .filter(i -> i.isShowing() && "REST Publish".equals(i.getText())).findFirst().orElse(null)) != null,
        () -> "REST Publish in the grid's menu");
    assertTrue(publish[0].isEnabled());
    SwingUtilities.invokeAndWait(publish[0]::doClick);
    // Joins the text of every showing dialog's text components with newlines; the same supplier
    // also gives the failure message.
    Supplier<String> dialogs = () -> Stream.of(Window.getWindows()).filter(w -> w instanceof Dialog && w.isShowing())
        .flatMap(w -> FilesMenuTest.all(w, JTextComponent.class).stream()).map(JTextComponent::getText)
        .collect(Collectors.joining("\n"));
    // Compared upper-cased, so the view name matches whatever its case in the error text.
    WorksheetTest.waitUntil(() -> dialogs.get().toUpperCase().contains("USER_ORDS_SCHEMAS"), dialogs);
    // Every showing dialog is disposed so the error dialog stays out of the way of later tests.
    SwingUtilities.invokeAndWait(() -> Stream.of(Window.getWindows()).filter(w -> w instanceof Dialog && w.isShowing())
        .forEach(Window::dispose));
  }

  @Test
  void theSummaryPageWritesTheOrdsCallsOfTheModule() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    RestModule module = new RestModule();
    module.setName("rp.fruit");
    module.setURIPrefix("/fruit/");
    module.setPaginationSize(25);
    RestTemplate template = new RestTemplate();
    template.setURIPattern("all");
    RestResourceHandler get = new RestResourceHandler();
    get.setMethodType(RestResourceHandler.HTTP_METHOD_TYPE.GET);
    get.setSourceType(RestResourceHandler.GENERATOR_COLLECTION_JSON);
    // The quotes around fig make the expected p_source literal show them doubled: 'fig' becomes
    // ''fig''.
    get.setSQL("select * from rp_fruit where name <> 'fig'");
    template.addResourceHandler(get.getMethodType(), get);
    module.addTemplate(template);
    // The wizard callbacks are a dynamic proxy whose every method returns null, so a context can
    // be built without a running wizard.
    TraversableContext ctx = new TraversableContext(new Namespace(), TraversableContext.FORWARD_TRAVERSAL,
        (WizardCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WizardCallbacks.class},
            (proxy, method, args) -> null));
    ctx.put(RestPublishWizard.KEY_NEW_MODULE, Boolean.TRUE);
    ctx.put("REST_MODULE", module);
    RestWizPublishSummaryTabPanel page = new RestWizPublishSummaryTabPanel();
    Supplier<String> script = () -> FilesMenuTest.all(page, JEditorPane.class).get(0).getText();

    // a new module: the module, its template and the handler, in one block
    SwingUtilities.invokeAndWait(() -> page.onEntry(ctx));
    String sql = script.get();
    // The (?s) flag lets .* span lines. The pattern needs DEFINE_MODULE, DEFINE_TEMPLATE and
    // DEFINE_HANDLER in that order, then COMMIT and END closing the block.
    assertTrue(sql.matches("(?s)BEGIN\\s+ORDS\\.DEFINE_MODULE\\(.*ORDS\\.DEFINE_TEMPLATE\\(.*ORDS\\.DEFINE_HANDLER\\(.*COMMIT;\\s+END;\\s*"), sql);
    // The spaces inside the expected strings must match the padding of the parameter names in the
    // generated script exactly.
    assertTrue(sql.contains("p_base_path      => '/fruit/'"), sql);
    assertTrue(sql.contains("p_method         => 'GET'"), sql);
    assertTrue(sql.contains("p_source_type    => 'json/collection'"), sql);
    assertTrue(sql.contains("p_source         => 'select * from rp_fruit where name <> ''fig'''"), sql);

    // an existing module: published, its new template and the template's GET handler
    ctx.put(RestPublishWizard.KEY_NEW_MODULE, Boolean.FALSE);
    // The same context and page are reused, and only the flags change before the second onEntry.
    // The next assertions therefore depend on the page rebuilding its script from those flags.
    ctx.put(RestPublishWizard.KEY_ADD_PUBLISHED, Boolean.TRUE);
    ctx.put(RestPublishWizard.KEY_NEW_TEMPLATE, Boolean.TRUE);
    SwingUtilities.invokeAndWait(() -> page.onEntry(ctx));
    sql = script.get();
    // For an existing module the script publishes it and adds a template and handler, and must not
    // define the module again.
    assertTrue(sql.contains("ORDS.PUBLISH_MODULE(") && sql.contains("ORDS.DEFINE_TEMPLATE(")
        && sql.contains("ORDS.DEFINE_HANDLER(") && !sql.contains("DEFINE_MODULE"), sql);
  }
}
