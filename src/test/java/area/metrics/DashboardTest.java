/*
 * Drives the metrics engine on the JavaFX application thread. A page factory loads markup into a
 * panel, the panel's named objects are read through its locals, and changing a variable updates
 * the labels bound to it until the panel's root leaves its scene. Further tests lay out small
 * graphs, read generated text, check that leaving a scene keeps the scene's own stylesheets, and
 * build a custom control from its markup. A once-per-class setup starts the toolkit, and every
 * test body runs through onFx so scene-graph work stays on that thread.
 */
package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import oracle.dbtools.javafx.scene.CustomControl;
import oracle.dbtools.raptor.metrics.control.Graph;
import oracle.dbtools.raptor.metrics.control.GraphEdge;
import oracle.dbtools.raptor.metrics.control.GraphLayout;
import oracle.dbtools.raptor.metrics.control.GraphVertex;
import oracle.dbtools.raptor.metrics.dataobject.GeneratedString;
import oracle.dbtools.raptor.metrics.dataobject.StringVar;
import oracle.dbtools.raptor.metrics.dataobject.VarReal;
import oracle.dbtools.raptor.metrics.dataobject.VarString;
import oracle.dbtools.raptor.metrics.facet.PropertyBinding;
import oracle.dbtools.raptor.metrics.panel.LocalsService;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The metrics engine builds a dashboard from its markup the way the metrics display does: a page
 * template factory names the markup, the page template makes a panel, and the panel opens when its
 * root enters a scene. Needs a display (Xvfb); skipped without one.
 */
class DashboardTest {

    /** The page factory a caller names; the markup is a test resource. */
    public static class UsagePage extends PageTemplateFactory<Region> {
        public UsagePage() {
            super("/area/metrics/usage.fxml", true);
        }
    }

    /** A control whose look is Badge.fxml, a test resource beside this class. */
    public static class Badge extends CustomControl {
    }

    @BeforeAll
    static void startToolkit() throws Exception {
        // Without a DISPLAY variable the assumption fails and JUnit skips every test of the class
        // instead of failing them.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            // Platform.startup throws IllegalStateException when the toolkit already runs in this
            // JVM, as after another test class started it, so that case counts as started too.
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyStarted) {
            started.complete(null);
        } catch (RuntimeException noToolkit) {
            // Any other runtime failure to start aborts the class, which reports it as skipped
            // with the cause in the message.
            Assumptions.abort("JavaFX cannot start: " + noToolkit);
        }
        // Waits at most 30 seconds for the startup callback, so later runLater calls find a
        // running toolkit.
        started.get(30, TimeUnit.SECONDS);
    }

    /**
     * Runs the job on the FX application thread and blocks the test thread for its result. A
     * Throwable from the job, a failed assertion included, completes the future exceptionally and
     * comes back from get wrapped in an ExecutionException; a job not done in 30 seconds gives a
     * TimeoutException.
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

    @Test
    void dashboardFromMarkupFollowsItsData() throws Exception {
        onFx(() -> {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("ConnectionName", "hr");
            parameters.put("Snapshot", false);
            // The template is made with these parameters, and newPanel makes the panel from it.
            PanelTemplate<Region> template = new UsagePage().newPageTemplate(parameters);
            TemplateInstance<Region> panel = template.newPanel();
            assertNotNull(panel, "the markup gives a panel");

            // Putting the root into a scene opens the panel, so the labels read below already
            // carry their bound values.
            Scene scene = new Scene(new StackPane(panel.getRootObject()));
            LocalsService locals = panel.getContext().getLocals();
            Label heading = locals.get(Label.class, "heading");
            Label usage = locals.get(Label.class, "usage");
            assertEquals("Tablespace USERS", heading.getText());
            assertEquals("0.25 used", usage.getText());
            Label state = locals.get(Label.class, "state");
            assertEquals("ONLINE", state.getText());

            // The labels change as soon as the variables are set, with no layout pass in between:
            // setting used to 60.0 turns the usage text from 0.25 used to 0.5 used.
            locals.get(VarReal.class, "used").setValue(60.0);
            locals.get(VarString.class, "title").setValue("Tablespace SYSAUX");
            assertEquals("0.5 used", usage.getText());
            assertEquals("Tablespace SYSAUX", heading.getText());
            locals.get(StringVar.class, "status").setValue("OFFLINE");
            assertEquals("OFFLINE", state.getText());

            // leaving the scene closes the panel: its bindings are released
            scene.setRoot(new Pane());
            // With the bindings released, raising used to 90.0 leaves the label at its last bound
            // text.
            locals.get(VarReal.class, "used").setValue(90.0);
            assertEquals("0.5 used", usage.getText());
            // and a closed binding does not bind again when its source changes
            VarString other = new VarString();
            other.setValue("Tablespace TEMP");
            // Giving the closed binding a new source object must not copy that source's text to
            // the heading.
            locals.get(PropertyBinding.class, "headingBinding").setSourceObject(other);
            assertEquals("Tablespace SYSAUX", heading.getText());
            return null;
        });
    }

    @Test
    void graphLayoutPlacesAChainOfTwoVertices() throws Exception {
        onFx(() -> {
            Graph<String, GraphVertex<String>, GraphEdge<String>> graph = new Graph<>();
            GraphVertex<String> from = new GraphVertex<>();
            GraphVertex<String> to = new GraphVertex<>();
            graph.getEdges().add(new GraphEdge<>(from, to));
            // Only the edge was added, yet the layout places both its ends: the start of the chain
            // at (0, 0) and its end one step right at (1, 0), on the same row.
            new GraphLayout<>(graph).run();
            assertEquals(0.0, from.getX());
            assertEquals(0.0, from.getY());
            assertEquals(1.0, to.getX());
            assertEquals(0.0, to.getY());
            return null;
        });
    }

    @Test
    void graphWithACycleReportsIt() throws Exception {
        onFx(() -> {
            Graph<String, GraphVertex<String>, GraphEdge<String>> graph = new Graph<>();
            GraphVertex<String> a = new GraphVertex<>(), b = new GraphVertex<>(), c = new GraphVertex<>(),
                d = new GraphVertex<>();
            graph.getEdges().add(new GraphEdge<>(a, new GraphVertex<>()));
            graph.getEdges().add(new GraphEdge<>(b, c));
            graph.getEdges().add(new GraphEdge<>(c, d));
            // The edge from d back to b closes the cycle b, c, d. The edge from d to a leads out
            // of it, so a is reachable from the cycle but not on it.
            graph.getEdges().add(new GraphEdge<>(d, b));
            graph.getEdges().add(new GraphEdge<>(d, a));
            // With the cycle present, getMaxVertexLevel throws IllegalStateException instead of
            // returning a level.
            assertThrows(IllegalStateException.class, graph::getMaxVertexLevel);
            return null;
        });
    }

    @Test
    void generatedTextFromASubfolderOfThePage() throws Exception {
        onFx(() -> {
            TemplateInstance<Region> panel = new UsagePage().newPageTemplate(new HashMap<>()).newPanel();
            // An empty parameter map is enough here. Trim drops any whitespace around the
            // generated text before it is compared with Hello.
            assertEquals("Hello", panel.getContext().getLocals().get(GeneratedString.class, "greeting").getValue().trim());
            return null;
        });
    }

    @Test
    void leavingTheSceneKeepsTheScenesOwnStylesheets() throws Exception {
        onFx(() -> {
            TemplateInstance<Region> panel = new UsagePage().newPageTemplate(new HashMap<>()).newPanel();
            Scene scene = new Scene(new StackPane(panel.getRootObject()));
            // The stylesheet is added after the panel has entered the scene, and setRoot then
            // takes the panel out. The list must still hold exactly this one entry, so closing the
            // panel leaves the scene's own entry in place and adds none.
            scene.getStylesheets().add("data:text/css,.label{}");
            scene.setRoot(new Pane());
            assertEquals(List.of("data:text/css,.label{}"), scene.getStylesheets());
            return null;
        });
    }

    @Test
    void graphLayoutResetPlacesAVertexAddedSinceTheLastReset() throws Exception {
        onFx(() -> {
            Graph<String, GraphVertex<String>, GraphEdge<String>> graph = new Graph<>();
            GraphVertex<String> from = new GraphVertex<>();
            GraphVertex<String> to = new GraphVertex<>();
            GraphVertex<String> last = new GraphVertex<>();
            graph.getEdges().add(new GraphEdge<>(from, to));
            GraphLayout<String, GraphVertex<String>, GraphEdge<String>> layout = new GraphLayout<>(graph);
            // The first reset sees only from and to; the edge to last is added afterwards.
            layout.reset();
            graph.getEdges().add(new GraphEdge<>(to, last));
            // The second reset must take in last. Along the chain, now three vertices long, to
            // moves to x = 0.5 and last takes x = 1.0, where the two-vertex chain put to at 1.0.
            layout.reset();
            assertEquals(0.5, to.getX());
            assertEquals(1.0, last.getX());
            return null;
        });
    }

    @Test
    void customControlShowsTheRootOfItsMarkup() throws Exception {
        onFx(() -> {
            Badge badge = new Badge();
            // Badge has no code of its own; its single child is the root loaded from its markup, a
            // label reading Busy.
            assertEquals(1, badge.getChildrenUnmodifiable().size());
            assertEquals("Busy", ((Label) badge.getChildrenUnmodifiable().get(0)).getText());
            return null;
        });
    }
}
