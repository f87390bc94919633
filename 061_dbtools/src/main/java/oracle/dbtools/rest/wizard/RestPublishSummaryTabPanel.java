/*
 * Summary page of the publish wizard: it builds a tree describing one REST module and shows it in
 * the inherited summary tab. The tree has a fixed root that holds one publish node. That node's
 * children list the module name, the URI prefix, the first template's URI pattern, the published
 * state as an icon label, and the GET handler's pagination size.
 */
package oracle.dbtools.rest.wizard;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.autorest.ui.JEditorPaneScrollPaneWrapper;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

@SuppressWarnings("serial")
public class RestPublishSummaryTabPanel extends RestBaseSummaryTabPanel{
    
    /**
     * The superclass sets up the tabs and SQL pane before the tree is built from the module.
     */
    public RestPublishSummaryTabPanel( RestModule module, JEditorPaneScrollPaneWrapper pane ) {
        super(pane);
        buildSummaryTree(module);
    }

    public void buildSummaryTree(RestModule module) {
    	// removeAll clears the JTree's child components; the displayed nodes are replaced by the
    	// model set below.
    	getSummaryTree().removeAll();
    	DefaultMutableTreeNode top = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_ROOT"));
        DefaultMutableTreeNode rootNode = null;

        rootNode = getPublishSummaryNode(module);
        // A null module leaves only the root node.
        if(rootNode!= null){
        top.add(rootNode);
        }
        getSummaryTree().setModel(new DefaultTreeModel(top));
        // Expanding the publish node shows its detail rows at once. Its path runs through the
        // root, so the root is expanded as well.
        if (rootNode != null)
         getSummaryTree().expandPath(new TreePath(rootNode.getPath()));
    }

    private DefaultMutableTreeNode getPublishSummaryNode(RestModule module){
    	DefaultMutableTreeNode rootNode = null;
    	String tmp = null;
    	
    	if (module == null){
    		return null;
    	}
    	
    	rootNode = new DefaultMutableTreeNode(StringUtils.stripMnemonic(RestArb.getString("REST_MENU_PUBLISH")));
    	tmp = format(StringUtils.stripMnemonic(RestArb.getString("MODULE_NAME")), module.getName());
        rootNode.add(new DefaultMutableTreeNode(tmp)); 
        
        tmp = format(StringUtils.stripMnemonic(RestArb.getString("URI_PREFIX")), module.getURIPrefix());
        rootNode.add(new DefaultMutableTreeNode(tmp)); 
        
        // Only the first template is summarised; an empty list yields no template.
        RestTemplate template = module.getTemplates() != null && !module.getTemplates().isEmpty()? module.getTemplates().get(0) : null;
        if(template != null) {
        tmp = format(StringUtils.stripMnemonic(RestArb.getString("URI_PATTERN")), template.getURIPattern());
        rootNode.add(new DefaultMutableTreeNode(tmp)); 
        }
        
        // The user object here is a JLabel, which NodeRenderer returns as the cell component.
        rootNode.add(new DefaultMutableTreeNode(getLabel(StringUtils.stripMnemonic(RestArb.getString("PUBLISH")), module.isPublished())));
        
        // Pagination size appears only when the first template has a GET handler.
        RestResourceHandler gethandler = template != null ? template.getResourceHandler(RestResourceHandler.HTTP_METHOD_TYPE.GET) : null;
        if(gethandler != null) {
        tmp = format(StringUtils.stripMnemonic(RestArb.getString("PAGINATION_SIZE")), Long.toString(gethandler.getPaginationSize()));
        rootNode.add(new DefaultMutableTreeNode(tmp)); 
        }
       
        return rootNode;
    }

}
