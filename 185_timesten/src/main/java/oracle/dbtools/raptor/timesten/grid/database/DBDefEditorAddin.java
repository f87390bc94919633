/*
 * Registers DBDefEditor with the IDE and offers it only for navigator nodes that are database
 * definitions.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class DBDefEditorAddin extends EditorAddin {
    public DBDefEditorAddin() {
    }

    public Class getEditorClass() {
        return DBDefEditor.class;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec("Database definition Information", null, null);
    }

    /**
     * Weight 0.5 for database-definition nodes; every other element, node or not, gets NaN.
     */
    public float getEditorWeight(Element element) {
        if(element instanceof AbstractNode)
            return ((AbstractNode)element).isDBDefNode()? 0.5f:Float.NaN;
        else
            return Float.NaN;
    }
}
