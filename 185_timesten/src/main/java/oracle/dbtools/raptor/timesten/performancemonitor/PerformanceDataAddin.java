/*
 * Registers PerformanceDataEditor as an editor for GenericPerformanceMonitorNode elements, under
 * the menu label Grid Performance Dashboard.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class PerformanceDataAddin extends EditorAddin {
    public PerformanceDataAddin() {
        super();
    }
    
    public Class getEditorClass() {
        return PerformanceDataEditor.class;
    }

    /**
     * Only GenericPerformanceMonitorNode elements get a numeric weight; every other element gets
     * NaN, which compares false against any number.
     */
    public float getEditorWeight(Element element) {
        if (element instanceof GenericPerformanceMonitorNode ) {
            return 0.5f;
        }
        return Float.NaN;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Grid Performance Dashboard", null, null);
    }


}
