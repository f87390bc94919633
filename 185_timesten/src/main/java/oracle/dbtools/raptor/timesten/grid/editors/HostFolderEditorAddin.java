/*
 * Registers HostFolderEditor under the "Hosts Information" menu label and offers it only for
 * navigator nodes that report themselves as data-host folder nodes.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class HostFolderEditorAddin extends EditorAddin {

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getEditorClass()
     */
    @Override
    public Class getEditorClass() {
        return HostFolderEditor.class;
    }

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getMenuSpecification()
     */
    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec( "Hosts Information", null, null );
    }

    /* (non-Javadoc)
     * @see oracle.ide.editor.EditorAddin#getEditorWeight(oracle.ide.model.Element)
     */
    @Override
    public float getEditorWeight (Element element) {
        // The weight stays Float.NaN for every other element. It is 0.5 only when
        // isDataHostFolderNode returns true, the same weight HostEditorAddin gives host nodes.
        float weight = Float.NaN;

        if ( element instanceof AbstractNode ) {
            if ( ((AbstractNode)element).isDataHostFolderNode()) {
                weight = 0.5F;
            }
        }
        return weight;
    }
}
