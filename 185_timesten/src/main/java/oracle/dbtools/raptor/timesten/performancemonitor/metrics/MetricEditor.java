/*
 * An IDE editor whose GUI is one JFXMetricPane, built from the connection of the context's
 * MetricNode.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;

public class MetricEditor extends TTBaseEditor {

    JFXMetricPane metricPane;

    public MetricEditor() {
        init();
    }

    @Override
    protected void init() {
        // Scrolling is turned off because the FX pane resizes itself to fill the editor.
        setEditorAttribute("scrollable",false);
      
    }

    @Override
    public Component getGUI() {
        // The pane is built on the first getGUI call and then reused; the context node must be a
        // MetricNode, or the cast throws.
        if (metricPane == null) {
            final MetricNode node = (MetricNode) this.getContext().getNode();

           metricPane =  new JFXMetricPane(node.getConnection());
        }

        return metricPane;
    }
    public void updateContent() {
    }
}
