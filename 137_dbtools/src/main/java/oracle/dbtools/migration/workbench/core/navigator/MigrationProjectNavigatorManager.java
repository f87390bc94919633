/*
 * Singleton navigator manager for migration projects. It creates the navigator window, supplies
 * its view id and site key, and refreshes or collapses tree entries for given elements. Loading
 * the class registers a connection recognizer on the registry and on the converted connection
 * registry, and registers each migration node type with the basic object modifier, so this happens
 * once before any instance exists. refreshElement rebuilds a node's children by closing and
 * reopening it while recording the tree's selection and expansion. It then restores both later on
 * the Swing event thread.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.navigator.nodes.ApplicationFileFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ApplicationFileNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CatalogFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IChildNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.SchemaFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.TSQLNode;
import oracle.dbtools.raptor.dialogs.BasicObjectModifier;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public class MigrationProjectNavigatorManager extends AbstractMigrationNavigatorManager {
	
	public static final Logger LOGGER = Logger.getLogger(MigrationProjectNavigatorManager.class.getName());
				
	/**
	 * Logs at WARNING with the message and the first stack frame as text, so it expects the
	 * throwable to carry at least one stack frame.
	 */
	protected static void log(Throwable t) {
		String s = t.getMessage() + " - " + t.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, s, t);
	}
	
    private static final String MIG_PRJ_NAV_LABEL = MigrationProjectNavigatorArb.getString("MIG_PRJ_NAV_LABEL");
    private static final String DEFAULT_NAME = "MigrationProjects";
    private static final String MIG_PRJ_NAV_WINDOW_ID = "MigrationProjectNavigatorWindow";
    	
    public static final String MIG_NAV_SITE_KEY = "mig_nav";
    static {
        getRegistry().registerRecognizer(new MigrationProjectConnectionRecognizer());
        getConvertedConnectionRegistry().registerRecognizer(new MigrationProjectConnectionRecognizer());        
        
        //Register the migration node types with the basic object modifier
        BasicObjectModifier.registerSupportedType(MigrationProjectsFolderNode.class);
        BasicObjectModifier.registerSupportedType(MigrationProjectNode.class);
        BasicObjectModifier.registerSupportedType(ApplicationFileFolderNode.class);
        BasicObjectModifier.registerSupportedType(ApplicationFileNode.class);
        BasicObjectModifier.registerSupportedType(CapturedObjectsFolderNode.class);
        BasicObjectModifier.registerSupportedType(CapturedNode.class);
        BasicObjectModifier.registerSupportedType(CatalogFolderNode.class);
        BasicObjectModifier.registerSupportedType(ConvertedModelsFolderNode.class);
        BasicObjectModifier.registerSupportedType(SchemaFolderNode.class);
        BasicObjectModifier.registerSupportedType(TSQLNode.class);
        BasicObjectModifier.registerSupportedType(MigrationConnectionNode.class);        
    }

    private static MigrationProjectNavigatorManager s_instance;

    /**
     * Synchronized lazy creation: the first call builds the instance and every later call returns
     * the same one.
     */
    public static synchronized MigrationProjectNavigatorManager getInstance()
    {
    	if (s_instance == null)
    		s_instance = new MigrationProjectNavigatorManager();
    	return s_instance; 
    }
    
    private MigrationProjectNavigatorManager()
    {
        super();
    }

    @Override
    protected NavigatorWindow createNavigatorWindow()
    {
    	// The context menu's refresh action is initialised each time a window is created, before
    	// the window is constructed with this manager's view id.
    	MigrationProjectNavigatorContextMenu.initRefreshAction();
        return new MigrationProjectNavigatorWindow(getViewId());
    }
    
    @Override
    public ViewId getViewId()
    {
        // A new ViewId is built on every call from the same two constant strings.
        return new ViewId(MIG_PRJ_NAV_WINDOW_ID, DEFAULT_NAME);
    }

    /**
     * If the element has no tree node, the root and its element are used instead. The overlay
     * tracker is removed before anything is reloaded.
     */
    public void refreshElement(Element element) {
        Element element1 = element;
        NavigatorTree navigatortree = getNavigatorWindow().getTree();
        NavigatorTreeNode navigatortreenode = navigatortree.findTreeNode(element1, navigatortree.getRoot());
        MigrationOverlayClient.removeTracker();
        if (null == navigatortreenode)
        {
            navigatortreenode = navigatortree.getRoot();
            element1 = navigatortreenode.getElement();
        }
        // Selection and expansion are recorded before the node is closed and reopened, so they can
        // be put back afterwards.
        final List<NavigatorTreeNode> selectedNodes = NavigatorContext.storeSelectionState(navigatortree);
        // For a captured objects folder, its parent element is the one reopened and re-expanded,
        // so the whole parent subtree is rebuilt.
        if (element1 instanceof CapturedObjectsFolderNode)
        	element1 = ((IChildNode) element1).getParentElement();
        final NavigatorTreeNode expandedNode = navigatortree.findTreeNode(element1, navigatortree.getRoot());
        final List expandedSet = NavigatorContext.storeExpansionState(navigatortree, expandedNode);
        
        if (element1 instanceof Node) {
            Node node = (Node)element1;
            // Closing a loaded node first makes open rebuild its children. An IOException is only
            // logged, and the tree work below still runs.
            try {
	            if (node.isLoaded())
	                node.close();
	            node.open();
            } catch (IOException ex) {
            	log(ex);
            }
           
        }
        
        // The nodes differ when a captured objects folder's parent was substituted. In that case
        // the parent is collapsed before being expanded again.
        if (expandedNode != navigatortreenode) {
            navigatortree.collapse(expandedNode, true);
        }
        navigatortree.expand(expandedNode, false);
        // Restoring is deferred to the event queue so it runs after the expansion above has been
        // processed. Expansion is restored first, then selection.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NavigatorContext.restoreExpansionState(navigatortree, expandedNode, expandedSet);
				NavigatorContext.restoreSelectionState(navigatortree, selectedNodes);
			}
		});
    }

    /**
     * The single site key under which this navigator is registered.
     */
    protected String[] getNavigatorSiteIDs()
    {
        return (new String[] {
            MIG_NAV_SITE_KEY
        });
    }

	@Override
	public void closeElement(Element element) {
		NavigatorTree navigatortree = getNavigatorWindow().getTree();
		NavigatorTreeNode navigatortreenode = navigatortree.findTreeNode(element, navigatortree.getRoot());
		navigatortree.collapse(navigatortreenode, true);		
	}

    
    
}
