package oracle.dbtools.raptor.timesten.dialogs.cache;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A table of the cache group's table tree, by its Oracle name "OWNER.TABLE": the root table at
 * the top, each child table under the table its foreign key references.
 */
public class CGCTableTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private final String _realName;
	private final String _cacheGroup;

	/** cacheGroup: the cache group the table already belongs to, or null. */
	public CGCTableTreeNode(String realName, String cacheGroup) {
		super(realName);
		_realName = realName;
		_cacheGroup = cacheGroup;
	}

	public String getRealName() {
		return _realName;
	}

	/** The table the cache group starts from: no table above it. */
	public boolean isRootTable() {
		return !(getParent() instanceof CGCTableTreeNode);
	}

	/** Whether the table belongs to a cache group already. */
	public boolean isInCG() {
		return _cacheGroup != null;
	}

	/** No table above it whose key it references. */
	public boolean isNoParentTable() {
		return getParentTable() == null;
	}

	/** The table above it in the tree, or null. */
	public CGCTableTreeNode getParentTable() {
		return getParent() instanceof CGCTableTreeNode ? (CGCTableTreeNode) getParent() : null;
	}
}
