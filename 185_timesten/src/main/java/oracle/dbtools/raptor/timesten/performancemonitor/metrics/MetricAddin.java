/*
 * Registers MetricEditor as the editor for MetricNode elements and gives it the menu label "Grid
 * Metrics".
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class MetricAddin extends EditorAddin {
    public MetricAddin() {
        super();
    }

    public Class getEditorClass() {
        return MetricEditor.class;
    }

    /**
     * Returns weight 0.5 for a MetricNode and NaN for any other element.
     */
    public float getEditorWeight(final Element element) {
        if (element instanceof MetricNode) {
            final MetricNode node = (MetricNode)element;

            return 0.5F;
            
        }
        return Float.NaN;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Grid Metrics", null, null);
    }
}
