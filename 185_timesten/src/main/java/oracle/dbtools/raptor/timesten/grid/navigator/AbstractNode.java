/*
 * A node in the grid navigator tree that holds short and long labels, an icon with an optional
 * warning overlay, a NodeType and a parent link. Children live in the inherited container list and
 * are found by short label. getNode returns a shared sentinel node rather than null, which hasNode
 * and the add and remove helpers rely on. The is... predicates only compare the node's type, so
 * setType changes every answer at once.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.util.ArrayList;

import javax.swing.Icon;

import oracle.ide.controls.OverlayIcon;
import oracle.ide.model.DefaultContainer;
import oracle.javatools.icons.OracleIcons;

public class AbstractNode extends DefaultContainer {

	private String shortLabel;
	private String longLabel;
	private boolean mayHaveChildren;
	private Icon icon;
	/**
	 * A single warning image is shared by all nodes and layered over each node's own icon.
	 */
	private final static Icon warningIcon = OracleIcons.getIcon("overlay/warning.png");
	/**
	 * Shown instead of the plain icon only while showOverlayIcon is true.
	 */
	protected OverlayIcon overlayWarningIcon;
	protected boolean showOverlayIcon;
	/**
	 * Returned by getNode when no child matches. It is built with the no-argument constructor, so
	 * its type is null and every type predicate returns false for it.
	 */
	private final static AbstractNode NODE_DOESNT_EXIST = new AbstractNode();
	private NodeType type;
	/**
	 * Set only through the constructor or setParentNode; it is kept apart from the container's own
	 * child list.
	 */
	private AbstractNode parentNode;

	/**
	 * List of node types existant in Navigator tree
	 * 
	 * 
	 */
	public enum NodeType {
		/**
		 * Each is... predicate below tests one or more of these constants.
		 */
		GRID_NODE, MODEL_FOLDER_NODE, SHELL_NODE, PG_FOLDER_NODE, DBDEF_FOLDER_NODE, PG_NODE, MGMT_HOST_FOLDER_NODE, DATA_HOST_FOLDER_NODE, HOST_NODE,INSTALL_FOLDER_NODE, INSTALL_NODE, INSTANCE_FOLDER_NODE, INSTANCE_NODE, MGMT_INSTANCE_NODE, DB_FOLDER_NODE, DB_NODE, DB_DEF_NODE, CS_CONN_FOLDER_NODE, DIR_CONN_FOLDER_NODE, CONN_NODE, MEMBERSHIP_CONFIG_NODE, INSTANCE_CONFIG_NODE, SQLNET_NODE, TNSNAMES_NODE, INST_STATUS_NODE, REPOSITORY_FOLDER_NODE, REPOSITORY_NODE, BACKUP_FOLDER_NODE, EXPORT_FOLDER_NODE, BACKUP_NODE, EXPORT_NODE
	}

	public AbstractNode(String shortLabel, boolean mayHaveChildren, Icon icon, NodeType type) {
		// The long label defaults to the short label, there is no overlay and there is no parent.
		this(shortLabel, shortLabel, mayHaveChildren, icon, false, type, null);
	}
	
	public AbstractNode(String shortLabel, boolean mayHaveChildren, Icon icon, NodeType type, AbstractNode parent) {
		this(shortLabel, shortLabel, mayHaveChildren, icon, false, type, parent);
	}

	/**
	 * The only short constructor that can turn on the warning overlay from the start.
	 */
	public AbstractNode(String shortLabel, boolean mayHaveChildren, Icon icon, boolean showOverlay, NodeType type) {
		this(shortLabel, shortLabel, mayHaveChildren, icon, showOverlay, type, null);
	}


	public AbstractNode(String shortLabel, String longLabel, boolean mayHaveChildren, Icon icon, boolean showOverIcon, NodeType type, AbstractNode parent) {
		this.shortLabel = shortLabel;
		this.longLabel = longLabel;
		this.mayHaveChildren = mayHaveChildren;
		this.icon = icon;
		this.showOverlayIcon = showOverIcon;
		this.type = type;
		this.parentNode = parent;
		// The overlay wraps the current icon; setIcon rebuilds it when the icon changes.
		this.overlayWarningIcon = new OverlayIcon(icon, warningIcon);
	}

	/**
	 * Leaves every field null or false and builds no overlay icon.
	 */
	public AbstractNode() { 
		}

	public boolean mayHaveChildren() {
		return mayHaveChildren;
	}

	@Override
	public String getShortLabel() {
		return shortLabel;
	}

	public String getLongLabel() {
		return longLabel;
	}

	public Icon getIcon() {
		// Returns the overlay only when showOverlayIcon is set; otherwise the plain icon.
		return showOverlayIcon ? this.overlayWarningIcon : icon;
	}

	public boolean isMayHaveChildren() {
		return mayHaveChildren;
	}
	public void setMayHaveChildren(boolean mayHaveChildren) {
		this.mayHaveChildren = mayHaveChildren;
	}
	/**
	 * Changing the short label changes how getNode finds this node and which child addChild treats
	 * as a duplicate.
	 */
	public void setShortLabel(String shortLabel) {
		this.shortLabel = shortLabel;
	}
	public void setLongLabel(String longLabel) {
		this.longLabel = longLabel;
	}
	public void setIcon(Icon icon) {
		this.icon = icon;
		this.overlayWarningIcon = new OverlayIcon(icon, warningIcon);
	}
	public void setType(NodeType type) {
		this.type = type;
	}

	public AbstractNode getParentNode() {
		return parentNode;
	}


	public void setParentNode(AbstractNode parentNode) {
		this.parentNode = parentNode;
	}

	public void setShowOverlayIcon(boolean showOI) {
		// Only chooses which icon getIcon returns; a tree that is already drawn must be repainted
		// by its caller to show the change.
		this.showOverlayIcon = showOI;
	}


	protected boolean hasNode(String lbl) {
		// True when getNode found a real child, meaning anything other than the sentinel.
		return !getNode(lbl).equals(NODE_DOESNT_EXIST);
	}

	/**
	 * Searches the children in order and returns the first whose short label equals lbl. A null
	 * lbl never matches, so it gives the sentinel.
	 */
	public AbstractNode getNode(String lbl) {

		for (AbstractNode eachChild: (ArrayList<AbstractNode>) (ArrayList) _children) {
			if (eachChild.getShortLabel().equals(lbl)) {
				return eachChild;
			} 
		}
		return NODE_DOESNT_EXIST;
	}


	public void addChild(AbstractNode child) {
		// Short labels act as unique keys: if a child with that label already exists, the new
		// child is skipped with no error. For example, adding a second "db1" leaves only the
		// first.
		if (!hasNode(child.getShortLabel())) {
			add(child, true);
		}
	}
	
	public void removeChild(AbstractNode child) {
		// Only the label is checked before the given object is passed to remove.
		if (hasNode(child.getShortLabel())) {
			remove(child, true);
		}
	}
	public void removeChild(String label) {
		if (hasNode(label)) {
			// Removes the first child that has the label.
			remove(getNode(label), true);
		}
	}
	
	public boolean isGridNode() {
		return type == NodeType.GRID_NODE;
	}

	public boolean isDatabaseNode() {
		return type == NodeType.DB_NODE;
	}
	
	public boolean isDatabaseFolderNode() {
		return type == NodeType.DB_FOLDER_NODE;
	}
	
	public boolean isDBDefNode() {
		return type == NodeType.DB_DEF_NODE;
	}

	public boolean isConnectableNode() {
		return type == NodeType.CONN_NODE;
	}	

	public boolean isConnectableFolderNode() {
		// Covers both connection-folder kinds; the two methods after it tell them apart.
		return type == NodeType.DIR_CONN_FOLDER_NODE || type == NodeType.CS_CONN_FOLDER_NODE;
	}	
	public boolean isDirConnectableFolderNode() {
		return type == NodeType.DIR_CONN_FOLDER_NODE;
	}	
	public boolean isCSConnectableFolderNode() {
		return type == NodeType.CS_CONN_FOLDER_NODE;
	}	
	
	public boolean isDBDefFolderNode() {
		return type == NodeType.DBDEF_FOLDER_NODE;
	}
	
	public boolean isInstanceFolderNode() {
		return type == NodeType.INSTANCE_FOLDER_NODE;
	}
	public boolean isInstanceNode() {
		return type == NodeType.INSTANCE_NODE;		
	}
	
	public boolean isHostNode() {
		return type == NodeType.HOST_NODE;		
	}
	
	public boolean isFolderNode() {
		// True for every enum constant ending in FOLDER_NODE, all thirteen of them.
		return isHostFolderNode() || isConnectableFolderNode() || isDatabaseFolderNode() || isPGFolderNode() || isInstallationFolderNode() || isInstanceFolderNode() || type == NodeType.DBDEF_FOLDER_NODE || type == NodeType.MODEL_FOLDER_NODE || type == NodeType.BACKUP_FOLDER_NODE  || type == NodeType.EXPORT_FOLDER_NODE || type == NodeType.REPOSITORY_FOLDER_NODE;
	}
	
	public boolean isHostFolderNode() {
		return type == NodeType.MGMT_HOST_FOLDER_NODE || type == NodeType.DATA_HOST_FOLDER_NODE ;
	}

	public boolean isMgmtHostFolderNode() {
		return type == NodeType.MGMT_HOST_FOLDER_NODE;
	}
	
	public boolean isDataHostFolderNode() {
		return type == NodeType.DATA_HOST_FOLDER_NODE;
	}
	

	public boolean isInstallationNode() {
		return type == NodeType.INSTALL_NODE;
	}
	
	public boolean isInstallationFolderNode() {
		return type == NodeType.INSTALL_FOLDER_NODE;
	}
	
	public boolean isPGFolderNode() {
		return type == NodeType.PG_FOLDER_NODE;
	}
	public boolean isPGNode() {
		return type == NodeType.PG_NODE;
	}
	
	public boolean isMgmtInstanceNode() {
		return type == NodeType.MGMT_INSTANCE_NODE;
	}
	public boolean isShellNode() {
		return type == NodeType.SHELL_NODE;
	}
	
	public boolean isMembershipConfigNode() {
		return type == NodeType.MEMBERSHIP_CONFIG_NODE;
	}
	public boolean isInstanceConfigNode() {
		return type == NodeType.INSTANCE_CONFIG_NODE;
	}
	
	public boolean isSQLNetNode() {
		return type == NodeType.SQLNET_NODE;
	}
	
	public boolean isTNSNamesNode() {
		return type == NodeType.TNSNAMES_NODE;
	}
	
	public boolean isRepositoryNode() {
		return type == NodeType.REPOSITORY_NODE;
	}
	
	public boolean isRepositoryFolderNode() {
		return type == NodeType.REPOSITORY_FOLDER_NODE;
	}
	
	public boolean isBackupNode() {
		return type == NodeType.BACKUP_NODE;
	}
	
	public boolean isExportNode() {
		return type == NodeType.EXPORT_NODE;
	}
	
	public boolean isConfigObjectNode() {
		// Groups the four configuration-file node types.
		return type == NodeType.MEMBERSHIP_CONFIG_NODE || type == NodeType.INSTANCE_CONFIG_NODE || type == NodeType.SQLNET_NODE || type == NodeType.TNSNAMES_NODE;
	}
	
	public boolean isInstStatusNode() {
		return type == NodeType.INST_STATUS_NODE;
	}

	
}
