/*
 * The top `Element` of the console tree: its children are the model's sources, each wrapped in a
 * `SourceElement`.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.scene.control.TreeView;

class ModelElement extends Element<SourceView> {				
	ModelElement(ConsoleModel model) {
		super(model.getSources());
	}

	/**
	 * Hiding the root makes the sources appear as the top-level entries of the tree.
	 */
	void setAsRoot(TreeView<Element<?>> treeView) {
		treeView.setRoot(getTreeItem());
		treeView.setShowRoot(false);
	}

	@Override
	boolean maintainChildAttributeRows() {
		return false;
	}
	
	/**
	 * Called for each source view, so every source is shown through its own `SourceElement`.
	 */
	@Override
	Element<?> createChildElement(SourceView sourceView) {
		return new SourceElement(sourceView);
	}
}
