/*
 * Hosts a JavaFX panel built from a page template inside a Swing component. open builds the UI
 * once: it adds a JFXPanel, runs createFXUI on the JavaFX application thread, and blocks the
 * calling thread until that work finishes, so the scene exists when open returns unless creation
 * failed. createFXUI fills the template parameters, creates the panel, initializes each command
 * against the panel's locals, and installs a MetricsPane wrapping the panel root as the scene
 * root. close queues clearing of that root on the FX thread and detaches this component from its
 * Swing parent at once.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.panel.LocalsService;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

@SuppressWarnings("serial")
public class MetricsPanelAdapter extends AbstractPanelAdapter {

    /*
     * Scene:          MetricsPane
     *                     Panel (through TemplateInstance):
     *                         represents the UI built from PageTemplate
     */
    private class MetricsPane extends Pane
    {
        private final Parent instanceRoot;

        MetricsPane(Parent instanceRoot) {
            super(instanceRoot);
            this.instanceRoot = instanceRoot;
        }

        @Override
        protected double computePrefHeight(double width) {
            return instanceRoot.prefHeight(width);
        }
        @Override
        protected double computePrefWidth(double height) {
            return instanceRoot.prefWidth(height);
        }
        @Override
        protected double computeMinHeight(double width) {
            return instanceRoot.minHeight(width);
        }
        @Override
        protected double computeMinWidth(double height) {
            return instanceRoot.minWidth(height);
        }
        @Override
        protected double computeMaxHeight(double width) {
            return instanceRoot.maxHeight(width);
        }
        @Override
        protected double computeMaxWidth(double height) {
            return instanceRoot.maxWidth(height);
        }

        @Override
        protected void layoutChildren()
        {
            // Gives the single child the whole pane area from the top-left corner, with a baseline
            // offset of 0.
            layoutInArea(instanceRoot, 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
        }
    }

    private final PageTemplateFactory<Region> factory;
    private volatile JFXPanel fxPanel;
    private TemplateInstance<Region> rootPanel;
    private Scene scene;
    private MetricsPane sceneRoot;
    /**
     * Guards open so that repeated calls build nothing more; it is set before the FX work starts,
     * so a failed build is not retried.
     */
    private boolean built = false;

    private final String connectionName;

    private final Collection<MetricsPanelCommand> commands;
    private final Map<String, Consumer<Boolean>> externalCallListeners = new HashMap<>();
    
    public MetricsPanelAdapter(PageTemplateFactory<Region> factory,
            String connectionName, Collection<MetricsPanelCommand> commands)
    {
        super(new BorderLayout());

        this.factory = factory;
        this.connectionName = connectionName;
        this.commands = commands;
    }

    /**
     * Returns null until createFXUI has produced a panel.
     */
    public Scene getScene() {
        return scene;
    }

    @Override
    public void open(Map<String, Object> objectMap) {
        if(!built) {
            built = true;

            fxPanel = new JFXPanel();
            add(fxPanel, BorderLayout.CENTER);

            // The latch makes open synchronous, and countDown sits in finally so that a failing
            // build still releases the waiting thread. open must therefore not run on the FX
            // application thread, whose queue holds the task it waits for.
            CountDownLatch latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    createFXUI(objectMap);
                }
                catch(RuntimeException ex) {
                    Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "error creating FX viewer UI", ex);
                }
                finally {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            }
            catch (InterruptedException e) {
                // On interruption open returns without waiting further, possibly before the scene
                // is set.
                Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "swing thread interrupted waiting for fx initialization");
            }
        }
    }

    @Override
    public void close() {
        // Clearing is queued on the FX thread, which owns the scene graph, while removal from the
        // Swing parent happens at once on the caller's thread.
        Platform.runLater(() -> closeFXUI());
        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    private void createFXUI(Map<String, Object> objectMap)
    {
        // The base parameters are fixed here; the caller's objectMap entries are added afterwards
        // to the template's own parameter map.
        Map<String, Object> templateParams = new HashMap<String, Object>();
        templateParams.put("ConnectionName", connectionName);
        templateParams.put("Snapshot", false);
        PanelTemplate template = factory.newPageTemplate(templateParams);
        template.getParameters().putAll(objectMap);

        rootPanel = template.newPanel();
        if(rootPanel != null) {

            // Commands are bound to this panel's locals before the scene is shown, so their
            // operations and disabled conditions refer to this instance; when newPanel returns
            // null, no command is initialized and the panel stays empty.
            LocalsService locals = rootPanel.getContext().getLocals();
            for(MetricsPanelCommand command : commands)
                command.initialize(locals);

            sceneRoot = new MetricsPane(rootPanel.getRootObject());
            scene = new Scene(sceneRoot);
            fxPanel.setScene(scene);
        }
    }

    private void closeFXUI()
    {
        // sceneRoot is still null when createFXUI produced no panel, failed, or never ran.
        if (sceneRoot != null) {
            sceneRoot.getChildren().clear();
        }
    }
}
