/*
 * Runs metrics pages against a JDBC emulator, in a bare Swing display and, for some tests, in a
 * started IDE host. Setup starts the JavaFX toolkit, creates and fills two tables over JDBC, and
 * registers the emulator as the named connection emulator-metrics. openDisplay then parses the
 * display definition, points its model at that connection and builds a DisplayPanel on the Swing
 * thread. Rows reach the page asynchronously, so tests poll on the FX thread against deadlines,
 * find nodes by id through the scene, and close each panel on the Swing thread at the end.
 */
package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.metrics.MetricsAddin;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.viewer.MetricsConsoleDockable;
import oracle.dbtools.raptor.metrics.viewer.MetricsConsoleViewer;
import oracle.dbtools.raptor.metrics.viewer.MetricsDisplay;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.BaseDockableFactory;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TabbedEditor;
import oracle.xml.parser.v2.DOMParser;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A viewer's display of the metrics style (registered by the metrics addin) shows the page its
 * definition names; the page's metrics model has an SQL source, so its table shows the rows the
 * source's job reads on the display's connection (a named connection of the IDE's registry, to the
 * emulator). Needs a display (Xvfb); skipped without one.
 */
class SqlPageTest {

    public static class EmployeesPage extends PageTemplateFactory<Region> {
        public EmployeesPage() {
            super("/area/metrics/employees.fxml", true);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Without DISPLAY every test of the class is skipped. The toolkit startup below also
        // accepts a toolkit that is already running.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyStarted) {
            started.complete(null);
        } catch (RuntimeException noToolkit) {
            Assumptions.abort("JavaFX cannot start: " + noToolkit);
        }
        started.get(30, TimeUnit.SECONDS);
        // The tables are made over a direct JDBC connection to the emulator. metrics_staff gets
        // two rows, ids 1 and 2, and metrics_runs starts empty so the script test can count what
        // it adds.
        try (Connection c = DriverManager.getConnection("jdbc:emulator")) {
            for (String sql : new String[] { "create table metrics_staff (id number(5), name varchar2(20))",
                    "insert into metrics_staff values (1, 'KING')", "insert into metrics_staff values (2, 'SCOTT')",
                    "create table metrics_runs (id number(5))" }) {
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    ps.execute();
                }
            }
        }
        Properties p = new Properties();
        p.setProperty("url", "jdbc:emulator");
        // This registered name is the one openDisplay sets on every model.
        Connections.getInstance().addConnection("emulator-metrics", p);
    }

    /**
     * Runs the job on the FX thread and returns its result, or rethrows its failure wrapped,
     * waiting up to 30 seconds.
     */
    private static <T> T onFx(java.util.concurrent.Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Opens the viewer's display of employees-display.xml on the connection, as a viewer does. */
    private static DisplayPanel openDisplay() throws Exception {
        // Runs before the model is read, for every display that is opened.
        new MetricsAddin().initialize();
        DOMParser parser = new DOMParser();
        // Whitespace-only text between elements is dropped, so the reference built from the root
        // element sees only element content.
        parser.setPreserveWhitespace(false);
        parser.parse(SqlPageTest.class.getResourceAsStream("/area/metrics/employees-display.xml"));
        DisplayModel model = DisplayModel.getDisplayModel(
                MetaXMLReference.createXMLReference(parser.getDocument().getDocumentElement(), SqlPageTest.class.getClassLoader()), null);
        // The connection is set on the model before the panel is built from it.
        model.setConnName("emulator-metrics");
        DisplayPanel[] panel = new DisplayPanel[1];
        // The panel is built on the Swing thread. The one-element array carries it out of the
        // lambda, and invokeAndWait returns only after construction.
        SwingUtilities.invokeAndWait(() -> panel[0] = new DisplayPanel(model, new HashMap<>(), false, null));
        return panel[0];
    }

    /** The names in the page's table once it shows two rows (or what it shows after 30 seconds). */
    private static List<String> names(DisplayPanel panel) throws Exception {
        // The display's main UI is a MetricsDisplay, whose scene holds the page.
        Scene scene = ((MetricsDisplay) panel.getMainUI()).getScene();
        List<String> names = null;
        // Polls every 200 ms for at most 30 seconds, because the source's rows arrive after the
        // display opens. The sleep in the update part runs only after a pass that did not break.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            names = onFx(() -> {
                // The table is read on the FX thread on each pass. Each row's name cell is turned
                // into text, so a null value becomes the string null.
                TableView<DXRow> table = (TableView<DXRow>) scene.lookup("#employees");
                return table.getItems().stream().map(r -> String.valueOf(r.get("name").getValue())).collect(Collectors.toList());
            });
            // Stops at two rows. On timeout the last snapshot, possibly shorter, is returned so
            // that the caller's assertion shows it.
            if (names.size() == 2) {
                break;
            }
        }
        return names;
    }

    @Test
    void metricsDisplayShowsTheRowsOfItsPagesSqlSource() throws Exception {
        DisplayPanel panel = openDisplay();
        assertEquals(List.of("KING", "SCOTT"), names(panel));
        SwingUtilities.invokeAndWait(panel::close);
    }

    /** The page's integer column (an IntegerCol over NUMBER(5), which the emulator reads as a Long) shows each row's id. */
    @Test
    void integerColumnShowsTheIdsOfTheRows() throws Exception {
        DisplayPanel panel = openDisplay();
        // Waiting for both rows first lets the id read below see a full table.
        assertEquals(2, names(panel).size());
        Scene scene = ((MetricsDisplay) panel.getMainUI()).getScene();
        // The ids are compared as Long values, so an Integer or Double value would not match.
        assertEquals(List.of(1L, 2L), onFx(() -> ((TableView<DXRow>) scene.lookup("#employees")).getItems().stream()
                .map(r -> r.get("id").getValue()).collect(Collectors.toList())));
        SwingUtilities.invokeAndWait(panel::close);
    }

    /** A row selected from the keyboard or by code (under row selection: no column) shows the table's menu on a right-click. */
    @Test
    void rowSelectedWithoutAColumnShowsTheTablesMenu() throws Exception {
        DisplayPanel panel = openDisplay();
        // The panel is put in a visible frame so the embedded scene is on screen before the
        // right-click.
        javax.swing.JFrame frame = new javax.swing.JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        assertEquals(2, names(panel).size());
        Scene scene = ((MetricsDisplay) panel.getMainUI()).getScene();
        assertTrue(onFx(() -> {
            TableView<DXRow> table = (TableView<DXRow>) scene.lookup("#employees");
            // CSS and layout are applied at once so the table has its cells before the selection
            // and the event.
            table.applyCss();
            table.layout();
            // Selecting by index sets no column, the case the test covers.
            table.getSelectionModel().select(0);
            // A synthetic context-menu request at (5, 5) in both scene and screen coordinates, not
            // keyboard-triggered, with no pick result.
            table.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 5, 5, 5, 5, false, null));
            // Any showing ContextMenu window counts, whichever node opened it.
            return javafx.stage.Window.getWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing());
        }));
        // Panel and frame are released together on the Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            panel.close();
            frame.dispose();
        });
    }

    /** Leaving the scene closes the page, coming back reopens it: its chart then shows each row once, in one series. */
    @Test
    void reopenedPageChartsEachRowOnce() throws Exception {
        DisplayPanel panel = openDisplay();
        assertEquals(2, names(panel).size());
        Scene scene = ((MetricsDisplay) panel.getMainUI()).getScene();
        onFx(() -> {
            Parent root = scene.getRoot();
            // Swapping in an empty pane takes the page's root out of the scene, which closes the
            // page; putting the same root back reopens it.
            scene.setRoot(new Pane());
            scene.setRoot(root);
            return null;
        });
        String bars = null;
        // Series are joined by ';' and points by ',', so a second series or a repeated row would
        // make the string longer than the expected one. The loop waits up to 30 seconds for a
        // match.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            bars = onFx(() -> ((XYChart<?, ?>) scene.lookup("#staffChart")).getData().stream()
                    .map(s -> s.getData().stream().map(d -> d.getXValue() + "=" + d.getYValue()).collect(Collectors.joining(",")))
                    .collect(Collectors.joining(";")));
            if (bars.equals("KING=1.0,SCOTT=2.0")) {
                break;
            }
        }
        assertEquals("KING=1.0,SCOTT=2.0", bars);
        SwingUtilities.invokeAndWait(panel::close);
    }

    /**
     * Starts the IDE host only when no main window exists yet, so later tests in the same JVM
     * reuse it. Its system and work directories go into a fresh temporary folder.
     */
    private static void startHost() throws Exception {
        if (Ide.getMainWindow() == null) {
            Path home = Files.createTempDirectory("ide-metrics");
            System.setProperty("ide.system.dir", home.resolve("system").toString());
            System.setProperty("ide.work.dir", home.toString());
            System.setProperty("ide.exit.noHalt", "true");
            SwingUtilities.invokeAndWait(IdeHost::start);
        }
    }

    /** The page's script action (its Run button) runs the generated script on the page's connection. */
    @Test
    void scriptActionRunsOnThePagesConnection() throws Exception {
        DisplayPanel panel = openDisplay();
        Scene page = ((MetricsDisplay) panel.getMainUI()).getScene();
        onFx(() -> {
            ((Button) page.lookup("#run")).fire();
            return null;
        });
        int runs = 0;
        // Polls every 100 ms for up to 10 seconds and stops as soon as metrics_runs holds any row;
        // exactly one row is then expected.
        for (long end = System.currentTimeMillis() + 10000; runs == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Connection c = DriverManager.getConnection("jdbc:emulator");
                    PreparedStatement ps = c.prepareStatement("select count(*) from metrics_runs");
                    java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                runs = rs.getInt(1);
            }
        }
        assertEquals(1, runs);
        // the finished task tells that the SQL completed: close its notice
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof javax.swing.JDialog && w.isShowing() && "Task Completed".equals(((javax.swing.JDialog) w).getTitle())) {
                        w.dispose();
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(panel::close);
    }

    /** View > Metrics Console in the IDE host lists the source of an open page. */
    @Test
    void consoleListsTheSourceOfAnOpenPage() throws Exception {
        startHost();
        // The action is found by its command id, and its name must be the menu text.
        IdeAction show = IdeAction.find(Ide.findCmdID("MetricsConsole.Show"));
        assertTrue(show != null && "Metrics Console".equals(show.getValue(javax.swing.Action.NAME)), "in the View menu");
        SwingUtilities.invokeAndWait(show::performAction);
        // The console viewer's first component is the JFXPanel that hosts its scene.
        JFXPanel fx = (JFXPanel) MetricsConsoleViewer.getInstance().getComponent(0);
        Scene console = onFx(fx::getScene); // made on the FX thread when the window shows

        DisplayPanel panel = openDisplay();
        assertEquals(2, names(panel).size());
        // The root's second child must be hidden while a page runs.
        assertFalse(onFx(() -> console.getRoot().getChildrenUnmodifiable().get(1).isVisible()), "no 'Nothing running'");
        // The tree's top-level items are the sources; their values, joined, must include the
        // display's connection name.
        String sources = onFx(() -> ((TreeView<?>) console.lookup(".tree-view")).getRoot().getChildren().stream()
                .map(i -> String.valueOf(i.getValue())).collect(Collectors.joining(",")));
        assertTrue(sources.contains("emulator-metrics"), sources);
        SwingUtilities.invokeAndWait(panel::close);
    }

    /** In the IDE host, the console's factory finds the console window by the window's own view id. */
    @Test
    void consoleFactoryFindsTheConsoleByItsViewId() throws Exception {
        startHost();
        // The factory is the one the dock station holds for the console's view type.
        BaseDockableFactory factory = (BaseDockableFactory) DockStation.getDockStation().getDockableFactory(MetricsConsoleDockable.VIEW_TYPE);
        Dockable[] console = new Dockable[1];
        // getDockable(null) runs on the Swing thread. Looking the result up by its own id must
        // give back the same instance.
        SwingUtilities.invokeAndWait(() -> console[0] = factory.getDockable(null));
        assertSame(console[0], factory.lookupView(console[0].getId()));
    }

    /** In the IDE host, the page's drill-down (its button) opens the table in the object viewer. */
    @Test
    void drillDownOpensTheTableInTheObjectViewer() throws Exception {
        startHost();
        DisplayPanel panel = openDisplay();
        Scene page = ((MetricsDisplay) panel.getMainUI()).getScene();
        onFx(() -> {
            ((Button) page.lookup("#drill")).fire();
            return null;
        });
        Editor viewer = null;
        // Polls every 100 ms for up to 10 seconds until the current editor is a tabbed editor
        // whose node URL ends with the table's path in upper case.
        for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            Editor e = EditorManager.getEditorManager().getCurrentEditor();
            viewer = e instanceof TabbedEditor && String.valueOf(e.getContext().getNode().getURL()).endsWith("/TABLE/METRICS_STAFF") ? e : null;
        }
        assertNotNull(viewer, "object viewer of METRICS_STAFF");
        SwingUtilities.invokeAndWait(panel::close);
    }
}
