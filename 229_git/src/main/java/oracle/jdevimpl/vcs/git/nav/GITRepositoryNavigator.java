/*
 * Keeps the single list node of Git repository connections shown in the versioning navigator, and
 * keeps its tree in step with repository changes. createRepositoryConnection adds a connection
 * node unless an equal one is already listed. updateNavigator reloads the already-loaded tag,
 * remote, stash and branch nodes of the connection whose URL path matches, then expands them in
 * the tree explorer, and can also select a named remote. activate attaches one navigator
 * controller to the IDE actions that can be found.
 */
package oracle.jdevimpl.vcs.git.nav;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.ide.Ide;
import oracle.ide.cmd.RevertNodeCommand;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Node;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideimpl.vcscore.nav.VersioningNavigatorManager;
import oracle.jdevimpl.vcs.git.GITConnectionInfo;

public final class GITRepositoryNavigator {
    
    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to reach the
     * navigator.
     */
    private static final GITRepositoryNavigator _instance = new GITRepositoryNavigator();
    /**
     * Created on first use inside the synchronized getRepositoriesNode; code should read it only
     * through that method.
     */
    private GITConnectionListNode _connectionListNode;
    private GITNavigatorController _controller;
    
    private GITRepositoryNavigator() {
        super();
    }
    
    public static final GITRepositoryNavigator getInstance() {
        return _instance;
    }
    
    /**
     * A candidate node is built first so containsChild can compare it; when the connection is
     * already listed, the method returns and nothing changes. If the add leaves the list dirty,
     * that mark is cleared, so the list does not report itself modified after this call.
     */
    public void createRepositoryConnection(GITConnectionInfo info) {
        GITConnectionNode node = new GITConnectionNode(info);
        if(((GITConnectionListNode)getRepositoriesNode()).containsChild(node)) {
            return;
        }
        ((GITConnectionListNode)getRepositoriesNode()).add(node, true);
        if(getRepositoriesNode().isDirty()) {
            getRepositoriesNode().markDirty(false);
        }
    }
    
    /**
     * The reload runs before the selection, so the name is looked up among the freshly reloaded
     * children.
     */
    public void updateNavigator(URL url, boolean remote, Node type, String name) {
        updateNavigator(url, remote);
        selectInExplorer(url, type, name);
    }
    
    /**
     * A connection matches by URL path alone. Only nodes that are already loaded are touched, so
     * parts of the tree that were never expanded stay unloaded. Tag, remote and stash lists are
     * reloaded as a whole. Any other loaded child is treated as a branch container: its local
     * branch nodes are always reloaded, and its remote branch nodes only when remote is true. For
     * example, with remote false, local branches refresh and remote branches keep their old
     * children.
     */
    public void updateNavigator(URL url, boolean remote) {        
        Iterator<GITConnectionNode> it = getRepositoriesNode().getChildren();
        while(it.hasNext()){
            GITConnectionNode node = it.next();
            if(node.isLoaded()){
                URL clurl = node.getURL();
                if(clurl.getPath().equals(url.getPath())){
                    Iterator<DefaultContainer> bIt = node.getChildren();
                    while(bIt.hasNext()){
                        DefaultContainer bNode = bIt.next();
                        if(bNode.isLoaded()){
                            if(bNode instanceof GITTagListNode || bNode instanceof GITRemotesListNode || bNode instanceof GITStashListNode) {
                                // After the reload, the matching tree node is found and expanded
                                // so that the new children show.
                                RevertNodeCommand.reload(bNode, false);
                                updateExplorer(bNode);
                            } else {
                                Iterator<DefaultContainer> bcIt = bNode.getChildren();
                                while(bcIt.hasNext()) {
                                    Node conNode = bcIt.next();
                                    if(conNode instanceof GITBranchLocalNode) {
                                        RevertNodeCommand.reload(conNode, false);
                                        updateExplorer((DefaultContainer)conNode);
                                    } else if(conNode instanceof GITBranchRemoteNode && remote) {
                                        RevertNodeCommand.reload(conNode, false);
                                        updateExplorer((DefaultContainer)conNode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new controller and adds it to every action that getIdeActions finds.
     */
    void activate() {
        Ide.getSettings().getKeyStrokeOptions().solvePostponedMaps();
        _controller = new GITNavigatorController();
        IdeAction[] actions = getIdeActions();
        for(int i=0; i < actions.length; i++) {
            actions[i].addController(_controller);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single list node.
     */
    synchronized Node getRepositoriesNode() {
        if (_connectionListNode == null) {
            _connectionListNode = new GITConnectionListNode();
        }
        return _connectionListNode;
    }
    
    private IdeAction[] getIdeActions() {
        // IDE action ids handled by the navigator controller
        int[] actionIds = new int[] { 20, 51 };
        List actions = new ArrayList(10);
        for(int i=0; i < actionIds.length; i++) {
            IdeAction action = IdeAction.find(actionIds[i]);
            if(action != null) {
                actions.add(action);
            }
        }
        return (IdeAction[])actions.toArray(new IdeAction[actions.size()]);
    }
    
    /**
     * Acts only when type is a GITRemoteConfigNode, and type is used only for that class test.
     * Within the loaded remotes list of the matching connection, it selects the child whose short
     * label equals name.
     */
    private void selectInExplorer(URL url, Node type, String name){
        Iterator<GITConnectionNode> it = getRepositoriesNode().getChildren();
        while(it.hasNext()){
            GITConnectionNode cnode = it.next();
            if(cnode.isLoaded()){
                URL clurl = cnode.getURL();
                if(clurl.getPath().equals(url.getPath())){
                    Iterator<DefaultContainer> bIt = cnode.getChildren();
                    while(bIt.hasNext()){
                        DefaultContainer bNode = bIt.next();
                        if(bNode.isLoaded()){
                            if(bNode instanceof GITRemotesListNode && type instanceof GITRemoteConfigNode){
                                Node nNode = getNodeNamed(bNode, name);
                                selectExplorer(nNode);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Searches breadth-first from the explorer root. When no tree node matches, the selection is
     * left as it was.
     */
    private void selectExplorer(Node node) {
        final NavigatorWindow window = VersioningNavigatorManager.getInstance().getNavigatorWindow();
        TreeExplorer explorer = window.getTreeExplorer();          
        TNode tnode = explorer.searchTNodeBreadthFirst(node, explorer.getRoot());
        if(tnode != null) {
            explorer.setSelected(tnode);
        }
    }

    private void updateExplorer(DefaultContainer container) {
        final NavigatorWindow window = VersioningNavigatorManager.getInstance().getNavigatorWindow();
        TreeExplorer explorer = window.getTreeExplorer();          
        TNode tnode = explorer.searchTNodeBreadthFirst(container, explorer.getRoot());
        if(tnode != null) {
            explorer.expand(tnode, false);
        }
    }
    
    /**
     * Returns the first child whose short label equals name exactly, or null when none matches.
     */
    private Node getNodeNamed(DefaultContainer bNode, String name) {
        for (Iterator<Node> it = bNode.getChildren(); it.hasNext();) {
            Node node = it.next();
            if(node.getShortLabel().equals(name)) {
                return node;
            }
        }
        return null;
    }
}
