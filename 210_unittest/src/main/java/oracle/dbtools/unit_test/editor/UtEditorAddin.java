/*
 * Registers itself dynamically with the editor manager on initialize, and marks its editors as not
 * restorable from a URL, not duplicable and not restored at startup.
 */
package oracle.dbtools.unit_test.editor;

import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;

public abstract class UtEditorAddin extends EditorAddin {

	@Override
    public void initialize() {
        EditorManager emgr = EditorManager.getEditorManager();
        emgr.registerDynamic(this);
    }

    @Override     
    public Object getAttribute(Object attributeName) {
        if ("restorable-from-url".equals(attributeName)) {
            return Boolean.FALSE;
        }
        return super.getAttribute(attributeName);
    } 

	@Override
    public boolean isDuplicable() {
        return false;
    }

	@Override	
    public boolean restoreAtStartup() {
        return false;
    }
 
}
