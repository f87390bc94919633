/*
 * Registers InstStatusEditor as the IDE editor for instance status nodes, under the menu label
 * Instance Status Information.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class InstStatusAddin extends EditorAddin {

    public InstStatusAddin() {
        super();
    }

    @Override
    public Class getEditorClass() {
        return InstStatusEditor.class;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Instance Status Information", null, null);
    }

    /**
     * The weight is 0.5 only for an AbstractNode whose isInstStatusNode is true; every other
     * element, node or not, gets NaN.
     */
    @Override
    public float getEditorWeight(Element element) {
        return (element instanceof AbstractNode) ? ((((AbstractNode)element).isInstStatusNode()) ? 0.5f : Float.NaN): Float.NaN; 
    }

}
