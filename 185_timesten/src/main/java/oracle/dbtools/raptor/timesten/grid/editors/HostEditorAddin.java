/*
 * Registers HostEditor with the IDE under the "Host Information" menu label and offers it only for
 * navigator nodes that report themselves as host nodes.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class HostEditorAddin extends EditorAddin {

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getEditorClass()
     */
    @Override
    public Class getEditorClass () {
        return HostEditor.class;
    }

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getMenuSpecification()
     */
    @Override
    public MenuSpec getMenuSpecification () {
        return new MenuSpec( "Host Information", null, null );
    }

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getEditorWeight(oracle.ide.model.Element)
     */
    @Override
    public float getEditorWeight (Element element) {
        // The weight stays Float.NaN for any other element, including elements that are not an
        // AbstractNode. It is 0.5 only when isHostNode returns true.
        float weight = Float.NaN;

        if (element instanceof AbstractNode) {
            if (((AbstractNode) element).isHostNode ()) {
                weight = 0.5F;
            }
        }
        return weight;
    }
}
