/*
 * Shows, as a read-only tree, the parameters an uninstall or repair run will use, and rebuilds it
 * on each forward entry from the shared "ORDS_PARAMS" map. Below a root titled from the
 * "installer" value sit two branches: the war file path with the product version, and the database
 * connection details. The detail rows under the connection branch depend on the connection type.
 * Tree rows are drawn by NodeRenderer, which turns String nodes into text rows and returns any
 * other user object as the component itself. The getLabel helpers build JLabel objects of the kind
 * that renderer can return.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

/**
 * Provides a summary of the war file and database connection information used in the uninstall and repair operations.
 */
public class WizSummaryPanel extends DefaultTraversablePanel {

    private JTree _summary = new JTree();


    public WizSummaryPanel(){
        super();
        setLayout( new GridBagLayout() );
        JScrollPane scroll = new JScrollPane();
        _summary.setCellRenderer( new NodeRenderer() );
        scroll.setViewportView(_summary);
        add( scroll, new GridBagConstraints(0,0,5,5,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(10,8,0,0),0,0 ));
    }

    /**
     * Populates the JTree from the wizard parameters.
     * @param context
     */
    private void buildSummaryTree( TraversableContext context ){
        // A fresh model is set on every entry, so values from an earlier pass through the wizard
        // do not remain. Both branches are expanded once the model is installed.
        _summary.removeAll();
       
        Map<String, Object> controller = (Map<String, Object>)context.get("ORDS_PARAMS");
        
        Map<String, String> connparams = (Map<String, String>)controller.get("INSTALL_KEY_PARAMS");
        
        String rootDescrip = getRootDescription( connparams );
               
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( rootDescrip );
        DefaultMutableTreeNode warfileNode = getWarFileNode(controller);
        rootNode.add(warfileNode);
        DefaultMutableTreeNode tnsDirNode = null;
        DefaultMutableTreeNode dbInfoNode = getDBInfoNode(connparams);
        rootNode.add(dbInfoNode);
        
        
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        _summary.setModel( model );
        
        _summary.expandPath(new TreePath(warfileNode.getPath()));
        if (dbInfoNode != null) {
            _summary.expandPath(new TreePath(dbInfoNode.getPath()));
        }
    }

    
    private DefaultMutableTreeNode getWarFileNode(Map<String, Object> controller)
    {
        DefaultMutableTreeNode warNode =
            new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_WAR_FILE"));
       
        File warFile = (File)controller.get("ords.warfile");
        // A missing war file gives an empty name. format then shows the bare label rather than the
        // text "null".
        String name = (warFile != null) ? warFile.getPath() : "";
        DefaultMutableTreeNode fname =
            new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_WAR_FILE_NAME"), name));
        warNode.add(fname);
             
        DefaultMutableTreeNode warVersionNode = 
            new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_WAR_VERSION"),
                                              (String)controller.get("product.version")));
        warNode.add(warVersionNode);
 
        return warNode;
    }
    
    private DefaultMutableTreeNode getDBInfoNode(Map<String, String> params){
        // An empty type is treated as "basic". An unrecognised type, for example "xyz", also gets
        // the basic label but adds no detail rows, because the detail branches below match the
        // exact strings only.
        String dbConnType = params.get("db.connectionType");
        // Default to basic when no connection type is set
        if (RestUtils.nullOrEmpty(dbConnType)) {
            dbConnType = "basic";
        }
        String value = null;
        if( "basic".equals( dbConnType ) ) {
            value = RestArb.getString( "CONN_TYPE_BASIC" );//$NON-NLS-1$
        }else if( "tns".equals( dbConnType ) ){
            value = RestArb.getString( "CONN_TYPE_TNS" );//$NON-NLS-1$
        } else if ("customurl".equals(dbConnType)) {
            value = RestArb.getString( "CONN_TYPE_CUSTOM" );//$NON-NLS-1$
        } else {
            value = RestArb.getString( "CONN_TYPE_BASIC" );//$NON-NLS-1$
        }
        
        DefaultMutableTreeNode dbConnNode = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_DB_CONN"));
        
       
        DefaultMutableTreeNode connUserNode = new DefaultMutableTreeNode( format( RestArb.getString( "USERNAME" ), params.get( "sys.user" ) ) );
        
        dbConnNode.add(connUserNode);

        
        DefaultMutableTreeNode dbConnTypeNode = new DefaultMutableTreeNode( format( RestArb.getString( "CONN_TYPE" ), value ) );//$NON-NLS-1$
        DefaultMutableTreeNode dbHostNameNode = null;
        DefaultMutableTreeNode dbPortNode = null;
        DefaultMutableTreeNode dbSIDNode = null;
        DefaultMutableTreeNode dbServiceNameNode = null;
        DefaultMutableTreeNode dbAdvOptionsNode = null;
        DefaultMutableTreeNode warTNSNode = null;
        DefaultMutableTreeNode tnsAliasNode = null;
        DefaultMutableTreeNode dbCustomURLNode = null;

        dbConnNode.add( dbConnTypeNode );
        if( "basic".equals( dbConnType ) ) {
            dbHostNameNode = new DefaultMutableTreeNode( format( RestArb.getString( "HOST" ), params.get( "db.hostname" ) ) );//$NON-NLS-1$
            dbConnNode.add( dbHostNameNode );
            dbPortNode = new DefaultMutableTreeNode( format( RestArb.getString( "PORT" ), params.get( "db.port" ) ) );
            dbConnNode.add( dbPortNode );
            // When both keys are present only the SID row is shown; the service name appears only
            // when no "db.sid" key exists.
            if (params.containsKey("db.sid")) {
                dbSIDNode = new DefaultMutableTreeNode( format( RestArb.getString( "SID" ),params.get( "db.sid" ) ) );//$NON-NLS-1$
                dbConnNode.add( dbSIDNode );
            } else if (params.containsKey("db.servicename")) {
                dbServiceNameNode = new DefaultMutableTreeNode( format( RestArb.getString( "SERVICE_NAME" ),params.get( "db.servicename" ) ) );//$NON-NLS-1$
                dbConnNode.add( dbServiceNameNode );

            }
        }else if( "tns".equals( dbConnType ) ){
            warTNSNode = new DefaultMutableTreeNode( format( RestArb.getString( "TNS_DIRECTORY" ), params.get( "db.tnsDirectory" ) ) );//$NON-NLS-1$
            dbConnNode.add( warTNSNode );
            tnsAliasNode = new DefaultMutableTreeNode( format( RestArb.getString( "TNS_ALIAS_NAME" ), params.get( "db.tnsAliasName" ) ) );//$NON-NLS-1$
            dbConnNode.add( tnsAliasNode );
        } else if ("customurl".equals(dbConnType)) {
            dbCustomURLNode = new DefaultMutableTreeNode( format( RestArb.getString( "CUSTOM_URL" ), params.get( "db.customURL" ) ) );//$NON-NLS-1$
            dbConnNode.add( dbCustomURLNode );
        }

        return dbConnNode;
    }

       
    
    /**
     * Icon choice: the check icon for true, the delete icon for false.
     */
    public JLabel getLabel( String nodeText, boolean checked ){
        JLabel label = new JLabel();
        label.setText( nodeText );
        if(checked)
            label.setIcon( OracleIcons.getIcon("check.png") );
        else
            label.setIcon( OracleIcons.getIcon("delete.png") );
        
        return label;
    }
    
    public JLabel getLabel( String nodeText ){
        JLabel label = new JLabel();
        // A null text becomes an empty label instead of being passed to setText.
        label.setText( (nodeText == null) ? "" : nodeText );        
        return label;
    }

   
    /**
     * A null or blank value returns the label unchanged, with any mnemonic marker still in it.
     * Otherwise the marker is removed and the value appended after one space; for example, "Port:"
     * and "1521" give "Port: 1521".
     */
    private String format( String label, String value ){        
        if( value == null || value.trim().isEmpty() ) 
            return label;
            
        label = StringUtils.stripMnemonic(label);
        return label + " " + value;
    }

   
    
    public class NodeRenderer extends DefaultTreeCellRenderer{
               
        
        @Override
        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                       int row, boolean hasFocus ){
            // DefaultTreeCellRenderer returns itself, a JLabel, which gives this cast. Leaf rows
            // with text get the attribute icon, and branch rows keep the default folder icon.
            JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object panel = node.getUserObject();
            if( panel instanceof String ){
                label.setText((String)panel);
                if(leaf)
                    label.setIcon(OracleIcons.getIcon("attribute.png"));
                return label;
            }                                                        
  
            // A user object that is not a String is assumed to be a Swing component and is drawn
            // as it is, with no selection or focus styling.
            return (Component)panel;
        }
    }

    private String getRootDescription( Map<String, String> params ){
        String decrip = "";
        // "uninstall" and "cdb.uninstall" give the uninstall title, "validate" and "cdb.validate"
        // give the repair title, and a missing or other value leaves the root text empty.
        String installer = params.get( "installer" );
        if( installer != null ){
            if( installer.equals( "uninstall" ) || installer.equals( "cdb.uninstall" ) ){
                decrip = RestArb.getString( "WIZ_UNINSTALL_SUMMARY_ROOT" );
            }else if( installer.equals( "validate" ) || installer.equals( "cdb.validate" ) ){
                decrip = RestArb.getString( "WIZ_REPAIR_SUMMARY_ROOT" );
            }
        }

        return decrip;
    }


    @Override
    public void onEntry(TraversableContext context) {
        // 1 = forward traversal
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
                buildSummaryTree( context ); 
        }
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
    }

}
