package oracle.dbtools.raptor.report.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/* 
 * This class represents the data associated with
 * an element (node) of the tree.
 * This class knows about its parent ReportTreeNode
 * and the list of ReportTreeNode instances which are its children.
 * In addition, this class contains the DefaultMutableTreeNode which
 * represents this ReportTreeNode in the actual tree visual model.
 */
public abstract class ReportTreeNode {
	private ReportTreeContext context;
	private DefaultMutableTreeNode jNode;
	
	private ReportTreeNode parentNode;
	private LinkedList<ReportTreeNode> childNodes;
	
	public ReportTreeNode (ReportTreeContext context) {
		this.context = context;
		jNode = new DefaultMutableTreeNode(this);
		
		childNodes = new LinkedList<ReportTreeNode>();
	}

	public ReportTreeContext context () {
		return context;
	}
	
	@Override
	public String toString () {
		return typeLabel();
	}

	public abstract String typeLabel ();
	public String name () {
		return context().name();
	}
	public String iconName () {
		return null;
	}
	
	public String title () {
		StringBuffer titleSb = new StringBuffer();
		titleSb.append(typeLabel());
		
		String name = name();
		if (name != null && !name.isEmpty()) {
			titleSb.append(" - ").append(name);
		}
		
		return titleSb.toString();
	}

	public abstract JPanel panel ();
	public void onSelection () {};

	/**
	 * Each insert first detaches the node from any current parent, so a node is never listed under
	 * two parents; remove also hides it in the tree, so callers must call setVisible(true)
	 * afterwards to show it again.
	 */
	public void insertAt (ReportTreeNode parent, int location) {
		remove();
		
		this.parentNode = parent;
		parent.childNodes.add(location, this);
	}

	public void insertAtTail (ReportTreeNode parent) {
		remove();
		
		this.parentNode = parent;
		parent.childNodes.addLast(this);
	}

	public void insertAtHead (ReportTreeNode parent) {
		remove();
		
		this.parentNode = parent;
		parent.childNodes.addFirst(this);
	}

	public void insertBefore (ReportTreeNode parent, ReportTreeNode siblingNode) {
		remove();
		
		parentNode = parent;
		int where = parent.childNodes.indexOf(siblingNode);
		
		// The node is already detached and its parent field set at this point, so a missing
		// sibling leaves it parentless-in-list but pointing at parent.
		if (where < 0)
			throw new IllegalArgumentException();

		parent.childNodes.add(where, this);
	}
	
	public void insertAfter (ReportTreeNode parent, ReportTreeNode siblingNode) {
		remove();
		
		parentNode = parent;
		int where = parent.childNodes.indexOf(siblingNode);
		
		if (where < 0)
			throw new IllegalArgumentException();

		parent.childNodes.add(where + 1, this);
	}

	/*
	 * Removes this ReportTreeNode from the tree.
	 * This method also un-sets this ReportTreeNode's 
	 * parent node.	 	 
	 */
	public void remove () {
		// Hiding comes first because removeJNode needs the Swing node still attached to its
		// parent.
		setVisible(false);
		
		if (parentNode != null) {
			parentNode.childNodes.remove(this);
			parentNode = null;
		}
	}
	
	/*
	 * Permanently removes this ReportTreeNode from the tree.
	 * 
	 */
	public void close () {
		remove();
		
		cleanupAll();
	}
	
	/*
	 * GUI panels, property change listeners or other
	 * types of listeners should be cleaned up/removed
	 * on this call
	 */
	protected void cleanup () {}
	
	/*
	 * Hides or shows this node in the navigator tree.
	 * This method should be used instead of the 
	 * insert##() methods when the node should simply be
	 * hidden as opposed to removed.
	 * 
	 * @param visible {@code true} for visible, {@code false} for hidden
	 */
	public void setVisible (boolean visible) {
		// Acts only on a state change; showing a shown node or hiding a hidden one does nothing.
		// Showing needs a parentNode that is itself visible in the tree.
		if (jNode.getParent() == null && visible) {
			insertJNode();
			
		} else if (jNode.getParent() != null && !visible) {
			removeJNode();
		}
	}
	
	public boolean isVisible () {
		return jNode.getParent() != null;
	}

	public <C extends ReportTreeNode> C findChild (Class<C> childType, String name) {
		// The cast is unchecked; a child of another type fails only where the caller uses the
		// result. Matching is on toString, which is the type label, not name().
		return (C) findChild(name);
	}

	public ReportTreeNode findChild (String name) {
		ReportTreeNode childNode = null;
		
		for (ReportTreeNode child : childNodes) {
			if (child.toString().equals(name)) {
				childNode = child;
				break;
			}
		}
		
		return childNode;
	}	
	
	public <C extends ReportTreeNode> List<C> childNodes (Class<C> childType) {
		// Unchecked cast over a copy; the types of the elements are not verified.
		return (List<C>) childNodes();
	}
	
	public List<ReportTreeNode> childNodes () {
		// Returns a copy, so callers may iterate while nodes are added or removed.
		return new ArrayList<ReportTreeNode>(childNodes);
	}

	public <C extends ReportTreeNode> C parentNode (Class<C> parentType) {
		return (C) parentNode();
	}
	
	public ReportTreeNode parentNode () {
		return parentNode;
	}

	protected void refreshJNode () {
		DefaultTreeModel jTreeModel = (DefaultTreeModel) 
			context().treePanel().getReportTree().getModel();
		
		jTreeModel.nodeChanged(jNode);
	}
	
	protected DefaultMutableTreeNode jNode () {
		return jNode;
	}
	
	private void insertJNode () {
		DefaultTreeModel jTreeModel = (DefaultTreeModel) 
				context().treePanel().getReportTree().getModel();
		
		// position among the siblings that are currently visible
		int insertionLocation = 0;
		for (ReportTreeNode sibling : parentNode.childNodes()) {
			if (!sibling.equals(this))
				insertionLocation += sibling.jNode.getParent() != null ? 1 : 0;
			else
				break;
		}
		
		jTreeModel.insertNodeInto(jNode, parentNode.jNode, insertionLocation);
	}
	
	private void removeJNode () {
		DefaultTreeModel jTreeModel = (DefaultTreeModel) 
				context().treePanel().getReportTree().getModel();
		jTreeModel.removeNodeFromParent(jNode);
	}
	
	private void cleanupAll () {
		// Children are cleaned before their parent, depth first.
		for (ReportTreeNode childNode : childNodes) {
			childNode.cleanupAll();
		}
		
		cleanup();
	}
}
