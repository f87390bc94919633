/*
 * Builds and maintains the navigator tree for one grid: a root holding management instance,
 * database and grid model folders, with the model folder holding data hosts, physical groups,
 * database definitions, sites, repositories and configuration file nodes. Callers pass grid
 * objects to the add, remove and refresh methods, which turn each object into a subtree of
 * AbstractNode instances and attach it under the right folder, keyed by the object's name. Refresh
 * methods remove by name and then add again. A host filter, kept in memory and stored per grid
 * GUID, decides which hosts appear under the data hosts folder. Every method that calls refresh
 * repaints the attached CustomTree on the Swing event thread.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.awt.Dimension;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogFilter;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.grid.object.TTGridObject;
import oracle.dbtools.raptor.timesten.utils.FilterData;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;
import oracle.ideimpl.explorer.CustomTree;
import oracle.javatools.icons.OracleIcons;

public class GridNodeManager {
    private String label;
    /**
     * Root of the tree. It is created once and kept across clear(), so the label set by
     * setGridName survives a clear and stays the key latestVersionDisplayed uses to find the grid.
     */
    private AbstractNode gridRootNode;
    private AbstractNode gridModelFolderNode;
    private AbstractNode databasesFolderNode;
    private AbstractNode mgmtInstancesFolderNode;
    private AbstractNode dataHostFolderNode;
    private AbstractNode dbDefinitionsFolderNode;
    private AbstractNode PGFolderNode;
    private AbstractNode sitesFolderNode;
    private AbstractNode repositoriesFolderNode;
    /**
     * The shell and instance status nodes are built in init but never attached to the root; they
     * are reached only through their getters.
     */
    private AbstractNode shellNode;
    private AbstractNode instStatusNode;
    /**
     * The configuration file nodes are set only by addConfigNodes; refreshConfigNodes dereferences
     * them, so it must not run before addConfigNodes.
     */
    private AbstractNode memConfigNode;
    private AbstractNode instanceConfigNode;
    private AbstractNode sqlNetNode;
    private AbstractNode tnsNamesNode;
    /**
     * Current host filter text and mode. init replaces it with an empty FilterData,
     * loadStoredHostFilter replaces it with the stored one for the grid, and launchNodeFilter and
     * clearHostFilter change it in place.
     */
    private FilterData hostFilter;
    private Icon gridIcon;
    /**
     * Used only by refresh to repaint; while it is null, refresh does nothing.
     */
    private CustomTree customTree;

    public static final String DATABASES_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.databases");
    public static final String MODEL_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.gridModel");
    public static final String MGMTHOST_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.MgmtInstances");
    public static final String DATAHOST_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.DataHosts");
    public static final String FILTERED_DATAHOST_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.DataHostsFiltered");
    public static final String DBDEF_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.dbDefs");
    public static final String SITES_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.sites");
    public static final String REPOSITORIES_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.Repositories");
    public static final String PG_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.physicalGroups");
    public static final String INSTANCES_LABEL = Messages.getString("TimesTenGrid.instances");
    public static final String HOST_INSTANCES_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.DataInstances");
    public static final String HOST_INSTALLATIONS_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.installations");
    public static final String CS_CONN_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.CSConnFolder");
    public static final String DIR_CONN_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.DConnFolder");
    public static final String INST_STATUS_NODE_LABEL = Messages.getString("TimesTenGrid.instStatus");
    public static final String REPOSITORY_BACKUP_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.BackupFolder");
    public static final String REPOSITORY_EXPORT_FOLDER_NODE_LABEL = Messages.getString("TimesTenGrid.ExportFolder");

    /**
     * The label is stored before init runs because init uses it for both the root node and the
     * shell node.
     */
    public GridNodeManager (String label) {
        this.label = label;
        init();
    }

    private void init () {

        // The null check keeps the same root node when clear() runs init again, so a caller
        // holding the root from getGridRootNode keeps a live node and only the folders below it
        // are rebuilt.
        if (gridRootNode == null) {
            gridRootNode = new AbstractNode(label, true, OracleIcons.getIcon("accessors.png"), AbstractNode.NodeType.GRID_NODE);
        }

        // The last constructor argument is the parent passed to AbstractNode: the three top-level
        // folders take the root, and the five model folders take the model folder.
        databasesFolderNode = new AbstractNode(DATABASES_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.DB_FOLDER_NODE,gridRootNode);
        gridModelFolderNode = new AbstractNode(MODEL_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.MODEL_FOLDER_NODE,gridRootNode);
        mgmtInstancesFolderNode = new AbstractNode(MGMTHOST_FOLDER_NODE_LABEL, MGMTHOST_FOLDER_NODE_LABEL, true, Common.GEAR_FOLDER_ICON, false, AbstractNode.NodeType.MGMT_HOST_FOLDER_NODE, gridRootNode);
        dataHostFolderNode = new AbstractNode(DATAHOST_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.DATA_HOST_FOLDER_NODE, gridModelFolderNode);
        PGFolderNode = new AbstractNode(PG_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.PG_FOLDER_NODE, gridModelFolderNode);
        dbDefinitionsFolderNode = new AbstractNode(DBDEF_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.DBDEF_FOLDER_NODE, gridModelFolderNode);
        // The sites folder is the only folder here built with no node type.
        sitesFolderNode = new AbstractNode(SITES_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, null, gridModelFolderNode);
        repositoriesFolderNode = new AbstractNode(REPOSITORIES_FOLDER_NODE_LABEL,true, Common.FOLDER_ICON, AbstractNode.NodeType.REPOSITORY_FOLDER_NODE, gridModelFolderNode);

        // The order of the addChild calls fixes the folder order: management instances, databases
        // and grid model at the root, then data hosts, physical groups, definitions, sites and
        // repositories in the model folder.
        gridRootNode.addChild(mgmtInstancesFolderNode);
        gridRootNode.addChild(databasesFolderNode);
        gridRootNode.addChild(gridModelFolderNode);

        gridModelFolderNode.addChild(dataHostFolderNode);
        gridModelFolderNode.addChild(PGFolderNode);
        gridModelFolderNode.addChild(dbDefinitionsFolderNode);
        gridModelFolderNode.addChild(sitesFolderNode);
        gridModelFolderNode.addChild(repositoriesFolderNode);

        shellNode = new AbstractNode();
        shellNode.setShortLabel(label);
        shellNode.setLongLabel(label);
        shellNode.setType(AbstractNode.NodeType.SHELL_NODE);

        instStatusNode = new AbstractNode();
        instStatusNode.setShortLabel(INST_STATUS_NODE_LABEL);
        instStatusNode.setLongLabel(INST_STATUS_NODE_LABEL);
        instStatusNode.setType(AbstractNode.NodeType.INST_STATUS_NODE);

        // Because a fresh, empty filter is created here, clear() also drops the in-memory host
        // filter; the stored copy is left alone until clearHostFilter.
        hostFilter = new FilterData();
    }

    /**
     * Both labels change. Since latestVersionDisplayed looks the grid up by the root's short
     * label, the name given here must be the one TTGridRootNode knows the grid by.
     */
    public void setGridName(String name) {
        gridRootNode.setShortLabel(name);
        gridRootNode.setLongLabel(name);
    }
    
    /**
     * A null tree is ignored, so once a tree is set it cannot be unset through this method.
     */
    public void setCustomTree(CustomTree tree) {
        if (tree != null)
            this.customTree = tree;
    }
    
    public CustomTree getCustomTree() {
        return customTree;
    }
    
    /**
     * Passing true turns the root's overlay icon off and passing false turns it on; the tree is
     * then repainted.
     */
    public void updateIcon(boolean hideIcon) {
        this.gridRootNode.setShowOverlayIcon(!hideIcon);
        refresh();
    }

    /**
     * Swing components must be touched on the event dispatch thread, so a call from any other
     * thread queues the same update with invokeLater instead of running it directly.
     */
    private void refresh() {
        if (customTree != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                customTree.updateUI();
                customTree.repaint();
            } else {
                SwingUtilities.invokeLater(() -> {
                    customTree.updateUI();
                    customTree.repaint();
                });
            }
        }
    }

    /**
     * Only the three top-level folders are detached. The config nodes lived under the old model
     * folder and go with it, yet their fields still point at those detached nodes until
     * addConfigNodes runs again. Nothing is repainted here.
     */
    public void clear() {
        // Clear all nodes
        if (gridRootNode != null) {
            gridRootNode.removeChild(databasesFolderNode);
            gridRootNode.removeChild(gridModelFolderNode);
            gridRootNode.removeChild(mgmtInstancesFolderNode);
        }

        // And re-initialise
        init();
    }

    public void addHostNode(HostObject host) {
        addHostNode(host,null, null);
    }

    /**
     * Decides whether a host name passes the filter. success says whether a match keeps the name
     * or rejects it, and match holds the regular expression. LIKE and NOT_LIKE turn SQL wildcards
     * into regex, % into .* and _ into .{1}; EQUAL, NOT_EQUAL and REGEX use the search text as a
     * regex unchanged. For example, LIKE with "host_%" gives "host.{1}.*", which keeps "host12"
     * but not "host"; NOT_LIKE with the same text keeps "host" and drops "host12".
     */
    private boolean matches(String nodeName, String search, LogFilter.FilterMode type) {
        boolean success;
        String match = null;

        switch(type) {
            case NOT_EQUAL:
                success = false;
                match = search;
                break;
            case NOT_LIKE:
                success = false;
                match = search.replace("%",".*").replace("_",".{1}");
                break;
            case LIKE:
                success = true;
                match = search.replace("%",".*").replace("_",".{1}");
                break;
            case EQUAL:
            case REGEX:
                success = true;
                match = search;
                break;
            default:
                success = true;
                break;
        }

        Pattern pattern = Pattern.compile(match);
        // matches() requires the whole name to fit the pattern, not just part of it, so "host" is
        // rejected by LIKE "ho".
        if (success)
            return pattern.matcher(nodeName).matches();
        return !pattern.matcher(nodeName).matches();
    }

    /**
     * Builds a repository subtree with backup and export folders, each holding one leaf per entry
     * from getRecentBackups and getRecentExports. The node is returned unattached;
     * addRepositoryNode attaches it.
     */
    private AbstractNode getNewRepositoryNode(RepositoryObject repository) {
        AbstractNode repositoryNode = new AbstractNode(repository.getName(), true, Common.REPOSITORY_ICON, AbstractNode.NodeType.REPOSITORY_NODE, gridRootNode);
        AbstractNode repBackupFolder = new AbstractNode(REPOSITORY_BACKUP_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.BACKUP_FOLDER_NODE, repositoryNode);
        AbstractNode repExportFolder = new AbstractNode(REPOSITORY_EXPORT_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.EXPORT_FOLDER_NODE, repositoryNode);

        repositoryNode.addChild(repBackupFolder);
        repositoryNode.addChild(repExportFolder);

        List<RepositoryObject.Backup> backups = java.util.Arrays.asList(repository.getRecentBackups());

        for (RepositoryObject.Backup back : backups) {
            AbstractNode backupNode = new AbstractNode(back.getName(), false, Common.BACKUP_ICON, AbstractNode.NodeType.BACKUP_NODE, repositoryNode);
            repBackupFolder.addChild(backupNode);
        }

        List<RepositoryObject.Backup> exports =  java.util.Arrays.asList(repository.getRecentExports());
        for (RepositoryObject.Backup exp : exports) {
            AbstractNode exportNode = new AbstractNode(exp.getName(), false, Common.EXPORT_ICON, AbstractNode.NodeType.EXPORT_NODE, repositoryNode);
            repExportFolder.addChild(exportNode);
        }
        return repositoryNode;
    }

    public void addRepositoryNode(RepositoryObject repository) {
        // A repository whose name is already under the folder is left as it is rather than
        // updated, and nothing is repainted here.
        if (!repositoriesFolderNode.hasNode(repository.getName())) {
            AbstractNode repositoryNode = getNewRepositoryNode(repository);
            repositoriesFolderNode.addChild(repositoryNode);
        }
    }

    /**
     * Adds a host in up to three places: a full host node under data hosts when the host is new
     * and passes the filter, a node for each management instance of a management host, and a
     * childless host node under each physical group node it belongs to.
     */
    public void addHostNode(HostObject host, String filterData, LogFilter.FilterMode type) {
            if (!dataHostFolderNode.hasNode(host.getName())) {
                // if type is null, no filter has been set
                if ((type != null) ? matches(host.getName(), filterData, type) : true) {
                    AbstractNode hostNode = getNewHostNode(host, false);
                    dataHostFolderNode.addChild(hostNode);
                }
            }

            // Management instances are handled whatever the filter says, so a host filtered out of
            // data hosts can still show its management instances.
            if (host.isMgmtHost()) {
                List<InstanceObject> instances = host.getInstances();
                for (InstanceObject instance : instances) {
                    if (instance.isMgmtInstance()) {
                        if (!mgmtInstancesFolderNode.hasNode(instance.getName())) {
                            AbstractNode mgmtInstance = getMgmtInstance(instance);
                            mgmtInstancesFolderNode.addChild(mgmtInstance);
                        }
                    }
                }
            }

        // This second node is built even when the host was filtered out or already present, and
        // the same node object is added to every matching group. A group must already be under the
        // physical groups folder; the host is not attached to groups that are not there yet.
        AbstractNode hostNode = getNewHostNode(host, false);
        hostNode.setMayHaveChildren(false);
        List<PhysicalGroupObject> physGroups = (host.getPhysicalGroups());
        for (PhysicalGroupObject pg : physGroups) {
            if (PGFolderNode.hasNode(pg.getName())) {
                AbstractNode pgNode = PGFolderNode.getNode(pg.getName());
                pgNode.addChild(hostNode);
            }
        }
        refresh();
    }

    /**
     * Removing first is what lets addHostNode re-add the host, since it skips names already
     * present. Passing a null mode turns the filter off, and the folder label goes back to the
     * unfiltered one.
     */
    public void refreshHostNode(HostObject host) {
        removeHostNode(host);
        addHostNode(host,null, null);
        dataHostFolderNode.setShortLabel(DATAHOST_FOLDER_NODE_LABEL);
    }

    /**
     * Does the same remove-then-add with the filter applied, and switches the folder label to the
     * filtered one.
     */
    public void refreshHostNode(HostObject host, String filterData, LogFilter.FilterMode type) {
        removeHostNode(host);
        addHostNode(host, filterData, type);
        dataHostFolderNode.setShortLabel(FILTERED_DATAHOST_FOLDER_NODE_LABEL);
    }

    /**
     * Undoes addHostNode by name: it removes the data host node, the management instance nodes
     * keyed by full name, and the host node in each of the host's physical groups.
     */
    public void removeHostNode(HostObject host) {
        if (dataHostFolderNode.hasNode(host.getName())) {
            dataHostFolderNode.removeChild(host.getName());
        }

        List<InstanceObject> instances = host.getInstances();
        for (InstanceObject instance : instances) {
            if (mgmtInstancesFolderNode.hasNode(instance.getFullName())) {
                mgmtInstancesFolderNode.removeChild(instance.getFullName());
            }
        }

        List<PhysicalGroupObject> physGroups = host.getPhysicalGroups();
        for (PhysicalGroupObject pg : physGroups) {
            if (PGFolderNode.hasNode(pg.getName())) {
                PGFolderNode.getNode(pg.getName()).removeChild(host.getName());
            }
        }
        refresh();
    }

    /**
     * Builds a definition node whose connections are split between the two connection folders by
     * isCS: true goes to the CS folder and false to the other. The node is added without checking
     * for one of the same name, which is why refreshDBDefNode removes first.
     */
    public void addDatabaseNode(DBDefObject dbDef) {
        AbstractNode dbDefNode = new AbstractNode(dbDef.getName(), true, OracleIcons.getIcon("file.png"), AbstractNode.NodeType.DB_DEF_NODE, gridRootNode);
        AbstractNode csFolder = new AbstractNode(CS_CONN_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.CS_CONN_FOLDER_NODE, dbDefNode);
        AbstractNode dirFolder = new AbstractNode(DIR_CONN_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.DIR_CONN_FOLDER_NODE, dbDefNode);

        dbDefNode.setShowOverlayIcon(showWarningIcon(dbDef));
        dbDefNode.addChild(csFolder);
        dbDefNode.addChild(dirFolder);

        List<ConnectableObject> connectables = dbDef.getConnectables();
        for (ConnectableObject conn : connectables) {
            AbstractNode connNode = new AbstractNode(conn.getName(), false, OracleIcons.getIcon("dbconn.png"), AbstractNode.NodeType.CONN_NODE, dbDefNode);
            connNode.setShowOverlayIcon(showWarningIcon(conn));

            if (conn.isCS()) {
                csFolder.addChild(connNode);
            } else {
                dirFolder.addChild(connNode);
            }
        }

        dbDefinitionsFolderNode.addChild(dbDefNode);

        if (dbDef.isAppliedToCurrent()) {
            // Add As a database as well
            AbstractNode dbNode = new AbstractNode(dbDef.getName(), true, OracleIcons.getIcon("database.png"), AbstractNode.NodeType.DB_NODE, gridRootNode);
            // The database node reuses the same two folder objects, so both parents show a single
            // set of connection nodes.
            dbNode.addChild(csFolder);
            dbNode.addChild(dirFolder);
            databasesFolderNode.addChild(dbNode);
        }
        refresh();
    }

    /**
     * Removes by name from both folders, which covers a definition that was also shown as a
     * database.
     */
    public void removeDatabaseNode(DBDefObject dbDef) {
        if (dbDefinitionsFolderNode.hasNode(dbDef.getName())) {
            dbDefinitionsFolderNode.removeChild(dbDef.getName());
        }
        if (databasesFolderNode.hasNode(dbDef.getName())) {
            databasesFolderNode.removeChild(dbDef.getName());
        }
        refresh();
    }

    /**
     * Icons are set only for files with content; an empty file gets a node with a null icon.
     * Overlays are set not here but by refreshConfigNodes. A second call adds a second set of
     * nodes, since nothing checks for existing ones.
     */
    public void addConfigNodes(GridObject grid) {
        Icon memIcon = null;
        if (!grid.getMembershipConfiguration().getContent().isEmpty()) {
            memIcon = Common.FILE_ICON;
        }
        memConfigNode = new AbstractNode(Messages.getString("TimesTenGrid.membershipConf"), false, memIcon, AbstractNode.NodeType.MEMBERSHIP_CONFIG_NODE, gridModelFolderNode);
        Icon instIcon = null;
        if (!grid.getInstanceConfiguration().getContent().isEmpty()) {
            instIcon = Common.FILE_ICON;
        }
        instanceConfigNode = new AbstractNode(Messages.getString("TimesTenGrid.instanceConf"), false, instIcon, AbstractNode.NodeType.INSTANCE_CONFIG_NODE, gridModelFolderNode);
        Icon sqlIcon = null;
        if (!grid.getSQLNet().getContent().isEmpty()) {
            sqlIcon = Common.FILE_ICON;
        }
        sqlNetNode = new AbstractNode(Messages.getString("TimesTenGrid.sqlNet"), false, sqlIcon, AbstractNode.NodeType.SQLNET_NODE, gridModelFolderNode);
        Icon tnsIcon = null;
        if (!grid.getTNSNames().getContent().isEmpty()) {
            tnsIcon = Common.FILE_ICON;
        }
        tnsNamesNode = new AbstractNode(Messages.getString("TimesTenGrid.tnsNames"), false, tnsIcon, AbstractNode.NodeType.TNSNAMES_NODE, gridModelFolderNode);

        gridModelFolderNode.addChild(memConfigNode);
        gridModelFolderNode.addChild(instanceConfigNode);
        gridModelFolderNode.addChild(sqlNetNode);
        gridModelFolderNode.addChild(tnsNamesNode);
    }

    /**
     * Adds an empty group node when the name is new; its hosts are attached later by addHostNode,
     * which looks the group up by name. Nothing is repainted here.
     */
    public void addPhysicalGroupNode(PhysicalGroupObject physicalGroup) {
        AbstractNode physGroupNode = new AbstractNode(physicalGroup.getName(), true, OracleIcons.getIcon("group.png"), AbstractNode.NodeType.PG_NODE, gridRootNode);
        physGroupNode.setShowOverlayIcon(showWarningIcon(physicalGroup));

        if (!PGFolderNode.hasNode(physicalGroup.getName())) {
            PGFolderNode.addChild(physGroupNode);
        }
    }

    /**
     * Adds the group and its hosts in one step, taking each host from hostsInGrid for which
     * belongsToPG is true. A group that is already present is left untouched, hosts included.
     */
    public void addPhysicalGroupNode(PhysicalGroupObject physicalGroup, List<HostObject> hostsInGrid) {
        AbstractNode physGroupNode = new AbstractNode(physicalGroup.getName(), true, OracleIcons.getIcon("group.png"), AbstractNode.NodeType.PG_NODE, gridRootNode);
        if (!PGFolderNode.hasNode(physicalGroup.getName())) {
            PGFolderNode.addChild(physGroupNode);
            physGroupNode.setShowOverlayIcon(showWarningIcon(physicalGroup));

            // Add all the hosts in this Physical Group to the PG Node
            for (HostObject host : hostsInGrid) {
                if (host.belongsToPG(physicalGroup)) {
                    AbstractNode hostNode = getNewHostNode(host, false);
                    hostNode.setMayHaveChildren(false);
                    physGroupNode.addChild(hostNode);
                }
            }
        }
    }

    public void removePhysicalGroupNode(PhysicalGroupObject physicalGroup) {
        if (PGFolderNode.hasNode(physicalGroup.getName())) {
            PGFolderNode.removeChild(physicalGroup.getName());
        }
    }

    /**
     * Uses the overload without hosts, so the group comes back empty until its hosts pass through
     * addHostNode again.
     */
    public void refreshPhysicalGroupNode(PhysicalGroupObject physicalGroup) {
        removePhysicalGroupNode(physicalGroup);
        addPhysicalGroupNode(physicalGroup);
    }

    /**
     * Re-adds the group together with its hosts from the given list.
     */
    public void refreshPhysicalGroupNode(PhysicalGroupObject physicalGroup, List<HostObject> hostsInGrid) { removePhysicalGroupNode(physicalGroup); addPhysicalGroupNode(physicalGroup, hostsInGrid); }

    public void refreshDBDefNode(DBDefObject dbDef) {
        removeDatabaseNode(dbDef);
        addDatabaseNode(dbDef);
    }

    /**
     * Only updates the overlay flags of the nodes kept from addConfigNodes, then repaints.
     */
    public void refreshConfigNodes(GridObject grid) {
        memConfigNode.setShowOverlayIcon(showWarningIcon(grid.getMembershipConfiguration()));
        instanceConfigNode.setShowOverlayIcon(showWarningIcon(grid.getInstanceConfiguration()));
        sqlNetNode.setShowOverlayIcon(showWarningIcon(grid.getSQLNet()));
        tnsNamesNode.setShowOverlayIcon(showWarningIcon(grid.getTNSNames()));
        refresh();
    }

    /**
     * Builds a host subtree with installations and instances folders. When isMgmtHost is true only
     * management instances are kept, but every call here passes false, so all instances appear,
     * each typed as either a management or an ordinary instance node.
     */
    private AbstractNode getNewHostNode(HostObject host, boolean isMgmtHost) {
        AbstractNode hostNode = new AbstractNode(host.getName(), true, Common.HOST_ICON, AbstractNode.NodeType.HOST_NODE, gridRootNode);
        AbstractNode instFolder = new AbstractNode(HOST_INSTALLATIONS_FOLDER_NODE_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.INSTALL_FOLDER_NODE, hostNode);
        AbstractNode instanceFolder = new AbstractNode(INSTANCES_LABEL, true, Common.FOLDER_ICON, AbstractNode.NodeType.INSTANCE_FOLDER_NODE, hostNode);

        hostNode.setShowOverlayIcon(showWarningIcon(host));
        hostNode.addChild(instFolder);
        hostNode.addChild(instanceFolder);

        List<InstallationObject> installations = host.getInstallations();
        for (InstallationObject instObj : installations) {
            AbstractNode instNode = new AbstractNode(instObj.getName(), false, Common.INSTALLATION_ICON, AbstractNode.NodeType.INSTALL_NODE, hostNode);
            instNode.setShowOverlayIcon(showWarningIcon(instObj));
            instFolder.addChild(instNode);
        }

        List<InstanceObject> instances = host.getInstances();

        for (InstanceObject instance : instances) {

            if (isMgmtHost && !instance.isMgmtInstance()) {
                continue;
            }

            AbstractNode instanceNode = new AbstractNode(instance.getName(), false, Common.INSTANCE_ICON,
                    (instance.isMgmtInstance() ? AbstractNode.NodeType.MGMT_INSTANCE_NODE : AbstractNode.NodeType.INSTANCE_NODE), hostNode);
            instanceNode.setShowOverlayIcon(showWarningIcon(instance));
            instanceFolder.addChild(instanceNode);
        }

        return hostNode;
    }

    /**
     * Management instance nodes are labelled with the full name, which is also the key
     * removeHostNode uses to remove them.
     */
    private AbstractNode getMgmtInstance(InstanceObject instance) {
        AbstractNode instanceNode = new AbstractNode(instance.getFullName(), false, Common.INSTANCE_ICON, (instance.isMgmtInstance() ? AbstractNode.NodeType.MGMT_INSTANCE_NODE : AbstractNode.NodeType.INSTANCE_NODE), mgmtInstancesFolderNode);
        instanceNode.setShowOverlayIcon(showWarningIcon(instance));

        return instanceNode;
    }

    public AbstractNode getGridRootNode() {
        return gridRootNode;
    }

    public AbstractNode getShellNode() {
        return shellNode;
    }

    public AbstractNode getInstStatusNode() {
        return instStatusNode;
    }

    /**
     * Opens the filter dialog pre-filled with the current filter, at a fixed 350 by 130 size since
     * the minimum, preferred and maximum sizes are all the same. The result is read right after
     * setVisible(true), which relies on that call returning only once the dialog closes. On OK the
     * filter is updated, saved under the grid's GUID and applied to every host; otherwise nothing
     * changes.
     */
    public void launchNodeFilter(GridObject grid) {
        NodeFilterPanel panel = new NodeFilterPanel(grid);
        panel.setFilterInfo(hostFilter.getText(), hostFilter.getType());
        Dimension minSize = new Dimension(350, 130);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.LogFilter"), null);
        panel.setDialog(dialog);
        dialog.setButtonMask(3);
        dialog.setSize(minSize);
        dialog.setMinimumSize(minSize);
        dialog.setPreferredSize(minSize);
        dialog.setMaximumSize(minSize);
        dialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);

        dialog.setVisible(true);
        if (dialog.isOked()) {
            hostFilter.setText(panel.getFilterTxt());
            hostFilter.setType(panel.getFilterType());
            TTGridRootNode.getStorage().saveHostFilterData(grid.getGUID(), hostFilter);
            reloadAllHostsFiltered(grid, hostFilter.getText(), hostFilter.getType());
        }
    }

    /**
     * Only swaps in the stored filter; nothing is reloaded until reApplyHostFilter, so callers
     * should call the two in that order.
     */
    public void loadStoredHostFilter(GridObject grid) {
        hostFilter = TTGridRootNode.getStorage().getHostFilter(grid.getGUID());
    }

    public void reApplyHostFilter(GridObject grid) {
        // Reloads with the filter only when it is valid; otherwise the tree is left as it is.
        if (hostFilter.isValid()) {
            reloadAllHostsFiltered(grid,hostFilter.getText(), hostFilter.getType());
        }
    }

    /**
     * Clears the filter in memory and in storage, then reloads every host without a filter, which
     * also restores the unfiltered folder label.
     */
    public void clearHostFilter(GridObject grid) {
        hostFilter.clear();
        TTGridRootNode.getStorage().clearHostFilterData(grid.getGUID());
        reloadAllHosts(grid);
    }

    /**
     * Removes and re-adds each host in turn through refreshHostNode, repainting at each step.
     */
    public void reloadAllHosts(GridObject grid) {
        List<HostObject> hosts = grid.getHosts();

        for (HostObject host : hosts) {
            refreshHostNode(host);
        }
    }

    public void reloadAllHostsFiltered(GridObject grid, String filter, LogFilter.FilterMode mode) {
        List<HostObject> hosts = grid.getHosts();

        for (HostObject host : hosts) {
            refreshHostNode(host, filter, mode);
        }
    }

    /**
     * A warning overlay shows only while the latest version is displayed, and then only when the
     * object is not applied to the current version or has been edited in the latest. For example,
     * with latest shown, applied true and edited false give no overlay, while applied false gives
     * one; when another version is shown there is no overlay whatever the flags.
     */
    private boolean showWarningIcon(TTGridObject object) {
        return (latestVersionDisplayed() && (!(object.isAppliedToCurrent()) || object.isEditedInLatest()));
    }

    // No need to check if the object is applied when showing baseline;
    private boolean latestVersionDisplayed() {
        // The grid is found by the root's short label; if no grid matches, the latest version is
        // assumed, so warnings can still show.
        GridObject grid = TTGridRootNode.getInstance().getGrid(gridRootNode.getShortLabel());
        if (grid != null) {
            return grid.getShowingVersion() == GridObject.ModelVersion.LATEST;

        }
        return true;
    }
}
