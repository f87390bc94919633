package oracle.dbtools.raptor.timesten.dialogs.cache;

/**
 * Told when a table of the cache group's table tree is selected (null: none is).
 */
public interface CGCTreeNodeSelectionListener {
	void nodeSelected(CGCTableTreeNode node);
}
