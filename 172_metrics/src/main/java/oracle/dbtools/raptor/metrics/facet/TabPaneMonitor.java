package oracle.dbtools.raptor.metrics.facet;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * A monitor to react on tab changes.
 *
 */
public class TabPaneMonitor implements Monitor
{
    protected class Listener implements InstanceListener
    {
        @Override
        public void onOpen(Context context)
        {
            // Content is attached lazily the first time a tab is shown.
            selectionListener = (model, oldTab, newTab) ->
            {
                // The old tab is hidden only when stopOnDeselect is set; otherwise it keeps
                // running.
                if (isStopOnDeselect() && oldTab != null)
                {
                    AbstractContent contentMonitor = context.getLinkedSource(AbstractContent.class, oldTab);
                    if (contentMonitor != null)
                    {
                        contentMonitor.onHide();
                    }
                }

                if (newTab != null)
                {
                    AbstractContent contentMonitor = context.getLinkedSource(AbstractContent.class, newTab);
                    if (contentMonitor != null)
                    {
                        // Existing content is kept, so the panel is created once per tab.
                        if (newTab.getContent() == null)
                        {
                            newTab.setContent(contentMonitor.getContentPanel());
                        }

                        contentMonitor.onShow();
                    }
                }

            };
        }

        @Override
        public void onStart(Context context, DXListenerList listeners)
        {
            // Selection changes show tabs only while the monitor runs; onStop removes the listener.
            context.getLinkedTarget(TabPane.class, TabPaneMonitor.this).getSelectionModel().selectedItemProperty().addListener(selectionListener);

            // Re-trigger the current selection later on the UI thread so the selected tab's content is shown.
            Platform.runLater(() ->
            {
                TabPane tabPane = context.getLinkedTarget(TabPane.class, TabPaneMonitor.this);
                SingleSelectionModel<Tab> selection = tabPane.getSelectionModel();

                // Clearing and reselecting fires the selection listener again, so the current tab
                // is shown even if it was already selected.
                int index = selection.getSelectedIndex();
                selection.clearSelection();
                selection.select(index);
            });
        }

        @Override
        public void onStop(Context context, DXListenerList listeners)
        {
            TabPane tabPane = context.getLinkedTarget(TabPane.class, TabPaneMonitor.this);
            tabPane.getSelectionModel().selectedItemProperty().removeListener(selectionListener);

            // Stopping hides every tab, not only the selected one.
            for (Tab tab : tabPane.getTabs())
            {
                AbstractContent contentMonitor = context.getLinkedSource(AbstractContent.class, tab);
                if (contentMonitor != null)
                {
                    contentMonitor.onHide();
                }
            }
        }

    }

    /**
     * Create a TabPaneMonitor
     */
    public TabPaneMonitor()
    {
        init(new Listener());
    }

    private ChangeListener<Tab> selectionListener;
    private final BooleanProperty stopOnDeselectProperty = new SimpleBooleanProperty(this, "stopOnDeselect", false);

    /**
     * Indicates if the monitor will execute an onHide callback when a tab is deselected.
     * By default, this value is set to false, and the previous tab is not hidden.
     *
     * @return true if deselected tabs are hidden, false otherwise.
     */
    public boolean isStopOnDeselect()
    {
        return stopOnDeselectProperty.get();
    }

    /**
     * Update the stop on deselct property. If this is set to true, each tab, when deselected,
     * will execute its {@link AbstractContent#onHide()} callback.
     *
     * @param stopOnDeselect The value to use
     */
    public void setStopOnDeselect(boolean stopOnDeselect)
    {
        stopOnDeselectProperty.set(stopOnDeselect);
    }

    /**
     * Return the Property holding the stop on deselct state.
     *
     * @return The correct stopOnDeselect property.
     */
    public BooleanProperty stopOnDeselectProperty()
    {
        return stopOnDeselectProperty;
    }

    @Override
    public Class<?> getBindToClass()
    {
        return TabPane.class;
    }
}
