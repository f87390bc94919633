/*
 * At startup, registers the user snippet file as a snippet source and adds the snippet controller
 * to the editor context menu.
 */
package oracle.dbtools.raptor.snippet;

import oracle.ide.Addin;
import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFactory;

public class SaveSnippetAddin implements Addin {
    @Override
    public void initialize() {
        SnippetAddin.registerSnippet(URLFactory.newFileURL(SnippetController.snippetFile), getClass().getClassLoader());
        EditorManager.getEditorManager().getContextMenu().addContextMenuListener(SnippetController.getInstance(), null);
    }
}
