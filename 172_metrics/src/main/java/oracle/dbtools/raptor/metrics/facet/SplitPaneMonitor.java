/*
 * Fills a linked SplitPane with one panel per configured template and switches the data streams of
 * those panels on and off with the monitor. onOpen builds a TemplateInstance from each template in
 * list order, records it in instances and replaces the pane's items with the instances' root
 * nodes. onStart and onStop then enable or disable the stream of each recorded instance. Because
 * instances is cleared on every open, start and stop act only on the panels from the most recent
 * open. If onStart runs before any open, the list is empty and nothing is switched.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * This class is used to monitor UI based changes in an associated {@link SplitPane} in the associated {@link Context}.
 *
 */
@DefaultProperty(value = "panelTemplates")
public class SplitPaneMonitor implements Monitor
{
    protected class Listener implements InstanceListener
    {
        @Override
        public void onOpen(Context context)
        {
            // The pane is found as the context's target linked to this monitor.
            SplitPane splitPane = context.getLinkedTarget(SplitPane.class, SplitPaneMonitor.this);

            List<Node> nodes = new ArrayList<>(instances.size());
            // Instances of an earlier open are replaced in the pane below and not switched again.
            instances.clear();

            for (PanelTemplate<Parent> template : getPanelTemplates())
            {
                TemplateInstance<Parent> instance = template.newPanel();
                // Templates that yield no instance add neither an entry nor a node, so the pane
                // can hold fewer items than there are templates.
                if (instance != null)
                {
                    instances.add(instance);
                    nodes.add(instance.getRootObject());
                }
            }

            // setAll drops any previous items, and the new node order matches the template order.
            splitPane.getItems().setAll(nodes);
        }

        @Override
        public void onStart(Context context, DXListenerList listeners)
        {
            for (TemplateInstance<Parent> instance : instances)
            {
                instance.getContext().setDataStreamEnabled(true);
            }
        }

        @Override
        public void onStop(Context context, DXListenerList listeners)
        {
            for (TemplateInstance<Parent> instance : instances)
            {
                instance.getContext().setDataStreamEnabled(false);
            }
        }
    }

    /**
     * Create a SplitPaneMonitor
     */
    public SplitPaneMonitor()
    {
        init(new Listener());
    }

    private final List<TemplateInstance<Parent>> instances = new ArrayList<>();
    /**
     * As the default property, child elements in FXML fill this list; templates added after an
     * open appear only at the next open.
     */
    private final ObservableList<PanelTemplate<Parent>> panelTemplates = FXCollections.observableArrayList();

    /**
     * Return the Panel Templates
     *
     * @return The templates
     */
    public ObservableList<PanelTemplate<Parent>> getPanelTemplates()
    {
        return panelTemplates;
    }

    @Override
    public Class<?> getBindToClass()
    {
        return SplitPane.class;
    }
}
