/*
 * Registers InstallationEditor as the IDE editor for single installation nodes, under the menu
 * label Installation Information.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class InstallationEditorAddin extends EditorAddin {

    public InstallationEditorAddin() {
        super();
    }

    @Override
    public Class getEditorClass() {
        return InstallationEditor.class;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Installation Information", null, null);
    }

    @Override
    public float getEditorWeight(Element element) {
        // The weight is 0.5 only for an AbstractNode whose isInstallationNode is true; anything
        // else gets NaN.
        return (element instanceof AbstractNode ? (((AbstractNode)element).isInstallationNode() ? 0.5f : Float.NaN): Float.NaN); 
    }

}
