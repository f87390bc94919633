package oracle.dbtools.rest.editor;

import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;

/**
 * An abstract class that can be used to insure appropriate base implementations for RESTful Editor
 * 
 */
public abstract class RestEditorAddin extends EditorAddin 
{
    /**
     * Registers dynamically with the editor manager so editors are chosen per element through
     * getEditorWeight.
     */
    public void initialize() {
        EditorManager.getEditorManager().registerDynamic( this );
    }
    
    /**
     * Non-duplicable: only one editor instance per node.
     */
    public boolean isDuplicable() {
        return false;
    }
}
