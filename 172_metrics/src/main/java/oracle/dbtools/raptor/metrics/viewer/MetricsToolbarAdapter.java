/*
 * Embeds a JavaFX panel built from a page template into a Swing toolbar. The JFXPanel is created
 * with the component. openToolbarUI shrinks the component to zero size and queues prepareToolbarUI
 * on the FX thread. That method builds the panel and installs a scene root which, after each
 * layout with positive bounds, resizes this component on the Swing thread to the laid-out content
 * and adds it to the toolbar the first time. MetricsToolbar reads the layout string and actions
 * held here, and closeToolbarUI clears the scene root on the FX thread but leaves the component in
 * the toolbar.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;
import oracle.ide.controls.Toolbar;

@SuppressWarnings("serial")
public class MetricsToolbarAdapter extends AbstractPanelAdapter {

	private final PageTemplateFactory<Region> factory;
	private volatile JFXPanel fxPanel;
	private StackPane sceneRoot;
	private Scene scene;

	private final String connectionName;
	private final String toolbarLayout;
	private final List<ObjectAction> actions;

	public MetricsToolbarAdapter(PageTemplateFactory<Region> factory, String connectionName, String toolbarLayout,
			List<ObjectAction> actions) {
		super(new BorderLayout());

		this.factory = factory;
		this.connectionName = connectionName;
		this.toolbarLayout = toolbarLayout;
		this.actions = actions;

		fxPanel = new JFXPanel();

		add(fxPanel);
	}

	public String getToolbarLayout() {
		return toolbarLayout;
	}

	public List<ObjectAction> getActions() {
		return actions;
	}

    public void openToolbarUI(Toolbar toolbar)
    {
        // Zero size hides the component until FX layout reports real content bounds.
        setPreferredSize(new Dimension(0, 0));
        setMaximumSize(new Dimension(0, 0));

        Platform.runLater(() -> prepareToolbarUI(toolbar));
    }
    private void prepareToolbarUI(Toolbar toolbar)
    {
        // Uses the same base parameters as MetricsPanelAdapter, but adds no caller-supplied object
        // map.
        Map<String, Object> templateParams = new HashMap<>();
        templateParams.put("ConnectionName", connectionName);
        templateParams.put("Snapshot", false);

        PanelTemplate template = factory.newPageTemplate(templateParams);
        TemplateInstance<Region> panel = template.newPanel();
        // When newPanel returns null, nothing is built and the component keeps its zero size.
        if(panel != null) {
            sceneRoot = new StackPane(panel.getRootObject()) {
                // Read and set only inside the Swing-thread task, so the glue and the component
                // are added once even though layout runs many times.
                private boolean populated = false;
                @Override
                protected void layoutChildren()
                {
                    super.layoutChildren();

                    Bounds bounds = panel.getRootObject().getLayoutBounds();
                    double width = bounds.getWidth();
                    double height = bounds.getHeight();
                    if(width > 0 && height > 0) {
                        // size the Swing host to the laid-out FX content and add it to the toolbar once
                        SwingUtilities.invokeLater(() -> {
                            // Bounds are truncated, e.g. 120.7 by 24.3 becomes 120 by 24, and used
                            // as the preferred, maximum and minimum size so the toolbar can
                            // neither stretch nor shrink the component.
                            Dimension size = new Dimension((int)width, (int)height);
                            MetricsToolbarAdapter.this.setPreferredSize(size);
                            MetricsToolbarAdapter.this.setMaximumSize(size);
                            MetricsToolbarAdapter.this.setMinimumSize(size);

                            if(!populated) {
                                // The glue goes in first, so it sits just ahead of this component
                                // in the toolbar.
                                toolbar.add(Box.createHorizontalGlue());
                                toolbar.add(MetricsToolbarAdapter.this);
                                populated = true;
                            }

                            toolbar.revalidate();
                            toolbar.repaint();
                        });
                    }
                }
            };

            scene = new Scene(sceneRoot);
            fxPanel.setScene(scene);

            // CSS and layout are forced right after the scene is set, so the first sizing pass
            // happens now instead of waiting for the next pulse.
            sceneRoot.applyCss();
            sceneRoot.layout();
        }
    }

    public void closeToolbarUI()
    {
        Platform.runLater(() -> {
            if(sceneRoot != null) {
                sceneRoot.getChildren().clear();
            }
        });
    }
}
