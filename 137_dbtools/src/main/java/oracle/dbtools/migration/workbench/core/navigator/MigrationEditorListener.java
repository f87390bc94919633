/*
 * Editor listener that acts only when a code editor opens on a captured node: it trims that
 * editor's toolbar and adds a captured-node filter to its context menu. The other callbacks do
 * nothing.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.CapturedNodeMenuFilter;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;

public class MigrationEditorListener implements EditorListener {

	public void editorActivated(Editor editor) {

	}

	public void editorClosed(Editor editor) {

	}

	public void editorDeactivated(Editor editor) {

	}

	/**
	 * Strip out the toolbar for captured items. The menu will also be inspected
	 * to remove captured item menus.
	 */
	public void editorOpened(Editor editor) {
    if (editor instanceof CodeEditor) {
      
      if (editor.getContext().getNode() instanceof CapturedNode){

		// Removes the component at index 2 until only the first two toolbar items remain; a
		// toolbar with two or fewer items is left unchanged.
		while (editor.getToolbar().getComponentCount() > 2) {
			editor.getToolbar().remove(2);
		}
		ContextMenu contextmenu = editor.getContextMenu();

		contextmenu.addMenuFilter(new CapturedNodeMenuFilter(contextmenu));
      }
	}

}
}
