package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * A monitor of a {@link TabPane}.
 */
public class TabPaneMonitor extends AbstractMonitorObject {
    /**
     * Defaults to false, so a deselected tab keeps monitoring unless this is turned on.
     */
    private final BooleanProperty stopOnDeselectProperty = new SimpleBooleanProperty(this, "stopOnDeselect", false);

    private ChangeListener<Tab> selectionListener;

    public boolean isStopOnDeselect() {
        return stopOnDeselectProperty.get();
    }

    public void setStopOnDeselect(boolean stopOnDeselect) {
        stopOnDeselectProperty.set(stopOnDeselect);
    }

    public BooleanProperty stopOnDeselectProperty() {
        return stopOnDeselectProperty;
    }

    @Override
    protected Class<? extends Node> getBindToClass() {
        return TabPane.class;
    }

    @Override
    protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> adder) {
        // Add the content of each tab of the tab pane that has one.
        TabPane tabPane = context.getContainer(TabPane.class);
        // Tabs without an AbstractContent facet add nothing to the related objects.
        for (Tab tab : tabPane.getTabs()) {
            AbstractContent tabContent = context.getFacet(AbstractContent.class, tab.getProperties());
            if (tabContent != null) {
                adder.accept(Collections.singletonList(tabContent));
            }
        }
    }

    @Override
    protected void onInit(Context context) {
        // Register a listener for when the selected tab changes.
        selectionListener = (observable, oldTab, newTab) -> {
            // Hiding is only done when stopOnDeselect is set; oldTab is null when nothing was
            // selected before.
            if (isStopOnDeselect() && oldTab != null) {
                // Try to suspend the monitoring on the tab we deselected.
                AbstractContent tabContent = context.getFacet(AbstractContent.class, oldTab.getProperties());
                if (tabContent != null) {
                    tabContent.onHide();
                }
            }
            if (newTab != null) {
                // Start the monitoring on the tab we selected.
                AbstractContent tabContent = context.getFacet(AbstractContent.class, newTab.getProperties());
                if (tabContent != null) {
                    // The content panel is attached lazily, the first time the tab is shown, and
                    // an existing content is never replaced.
                    if (newTab.getContent() == null) {
                        newTab.setContent(tabContent.getContentPanel());
                    }
                    tabContent.onShow();
                }
            }
        };
        TabPane tabPane = context.getContainer(TabPane.class);
        SelectionModel<Tab> selectionModel = tabPane.getSelectionModel();
        // The listener fires only on later selection changes, so onStart must handle the tab
        // already selected.
        selectionModel.selectedItemProperty().addListener(selectionListener);
    }

    @Override
    protected void onStart(Context context) {
        // Start the monitoring on the selected tab.
        TabPane tabPane = context.getContainer(TabPane.class);
        SelectionModel<Tab> selectionModel = tabPane.getSelectionModel();
        // Listen for selection changes again, without registering the listener twice.
        selectionModel.selectedItemProperty().removeListener(selectionListener);
        selectionModel.selectedItemProperty().addListener(selectionListener);
        Tab newTab = selectionModel.getSelectedItem();
        // With no selected tab there is nothing to show until the listener sees a selection.
        if (newTab == null) {
            return;
        }
        AbstractContent tabContent = context.getFacet(AbstractContent.class, newTab.getProperties());
        if (tabContent != null) {
            if (newTab.getContent() == null) {
                newTab.setContent(tabContent.getContentPanel());
            }
            tabContent.onShow();
        }
    }

    @Override
    protected void onStop(Context context) {
        // Stop monitoring on all the tabs.
        TabPane tabPane = context.getContainer(TabPane.class);
        // Selection changes no longer show tabs until the monitor starts again.
        tabPane.getSelectionModel().selectedItemProperty().removeListener(selectionListener);
        // Every tab is hidden, not just the selected one, whatever the stopOnDeselect setting.
        for (Tab tab : tabPane.getTabs()) {
            AbstractContent tabContent = context.getFacet(AbstractContent.class, tab.getProperties());
            if (tabContent != null) {
                tabContent.onHide();
            }
        }
    }
}
