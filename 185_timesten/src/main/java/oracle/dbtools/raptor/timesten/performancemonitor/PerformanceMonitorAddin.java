/*
 * Registers PerformanceMonitorEditor with the IDE as the editor for performance nodes, under the
 * menu label "Grid Performance Dashboard".
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class PerformanceMonitorAddin extends EditorAddin {

    public PerformanceMonitorAddin() {
        super();
    }

    /**
         * This will return the class of the PerformanceMonitorEditor.
         * @return the PerformanceMonitorEditor.class
         */
    public Class getEditorClass() {
        return PerformanceMonitorEditor.class;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Grid Performance Dashboard", null, null);
    }

    /**
     * A weight of 0.5 is given only to a PerformanceMonitorNode of type PERFORMANCE; every other
     * element, including TOPOLOGY nodes, gets Float.NaN.
     */
    public float getEditorWeight(Element element) {
        if (element instanceof PerformanceMonitorNode) {
            PerformanceMonitorNode node = (PerformanceMonitorNode) element;
            if (node.getType() == PerformanceMonitorNode.Type.PERFORMANCE) {
                return 0.5f;
            }
        }
        return Float.NaN;
    }
}
