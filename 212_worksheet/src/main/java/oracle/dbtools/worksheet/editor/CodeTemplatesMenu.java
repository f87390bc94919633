/*
 * Adds the code template item to a context menu opened over a text component, when canShow accepts
 * the context's node and view. ActionController runs the same canShow check before inserting a
 * template, so the menu and the command accept the same contexts.
 */
package oracle.dbtools.worksheet.editor;

import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPaneContainer;

/**
 * Adds the code template item to editor context menus.
 */
public class CodeTemplatesMenu implements ContextMenuListener {

	/**
	 * The ID is looked up or created by name when the class loads, and ActionController compares
	 * incoming commands against it.
	 */
	public static int CODE_TEMPLATE = Ide.findOrCreateCmdID("Worksheet.code_template");

	public CodeTemplatesMenu() {
		super();
	}

	@Override
	public boolean handleDefaultAction(Context context) {
		// Returning false claims no default action for this listener.
		return false;
	}

	@Override
	public void menuWillHide(ContextMenu contextmenu) {
	}

	@Override
	public void menuWillShow(ContextMenu contextmenu) {
		Context context = contextmenu.getContext();
		if (canShow(context) && context.getEvent().getSource() instanceof JTextComponent) {
			final IdeAction action = IdeAction.find(CODE_TEMPLATE);
			contextmenu.add(contextmenu.createMenuItem(action));
		}
	}

	static boolean canShow(Context context) {
		Node node = context.getNode();
		if (node != null) {
			View view = context.getView();
			// Only two pairs are accepted: a database source node in a BasicEditorPaneContainer
			// view, or a SQL node in a Worksheet view.
			return (((node instanceof DatabaseSourceNode) && view instanceof BasicEditorPaneContainer) ||
					(node instanceof SqlNode) && view instanceof Worksheet);
		}
		// A context without a node never shows the item.
		return false;
	}

}
