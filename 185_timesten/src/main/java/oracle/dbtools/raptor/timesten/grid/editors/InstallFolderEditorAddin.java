/*
 * Registers InstallFolderEditor as the IDE editor for installation folder nodes, shown in the menu
 * as Installations Information.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class InstallFolderEditorAddin extends EditorAddin{

    public InstallFolderEditorAddin() {
        super();
        
    }

    @Override
    public Class getEditorClass() {
        return InstallFolderEditor.class;
    }

    @Override
    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Installations Information", null, null);
    }

    @Override
    public float getEditorWeight(Element element) {
        // Returns 0.5 only for an AbstractNode whose isInstallationFolderNode is true; every other
        // element gets NaN.
        return (element instanceof AbstractNode ? (((AbstractNode)element).isInstallationFolderNode() ? 0.5f : Float.NaN): Float.NaN);
    }

}
