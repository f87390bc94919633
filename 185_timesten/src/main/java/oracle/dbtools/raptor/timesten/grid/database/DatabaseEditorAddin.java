/*
 * Registers DatabaseEditor with the IDE under the "Database Information" menu, offered only for
 * navigator nodes that report being database nodes.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class DatabaseEditorAddin extends EditorAddin {
    
    public DatabaseEditorAddin() 
    {
        super();
    }
    
    public Class getEditorClass(){
        return DatabaseEditor.class;
    }
    
    public MenuSpec getMenuSpecification(){
        return new MenuSpec("Database Information",null,null);
    }
    
    /**
     * Weight 0.5 for database nodes; NaN for any other node or element, so the editor is not
     * offered for them.
     */
    public float getEditorWeight(Element e){
       if(e instanceof AbstractNode){
            return ((AbstractNode)e).isDatabaseNode()? 0.5f:Float.NaN;
        }
        return Float.NaN;
    }

}
