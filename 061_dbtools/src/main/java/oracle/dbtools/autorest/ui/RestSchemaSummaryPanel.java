/*
 * Read-only summary for the schema wizard: a tabbed pane whose first tab is a tree of the model's
 * enabled, alias, authorisation and commit values, and whose second tab holds code that
 * AutoRestCodeGenerator produces from the same model. initialiseSummaryPanel rebuilds both tabs
 * from the constructor, from updatePanel, and from the model listener on any property change,
 * handled on the event dispatch thread. Tree leaves hold either a text string or a JLabel carrying
 * a check or delete icon, and SummaryTreeCellRenderer draws each kind.
 */
package oracle.dbtools.autorest.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.autorest.model.RestSchemaData;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.icons.OracleIcons;

/* 
 * Summary panel where information for the wizard is presented
 */
public class RestSchemaSummaryPanel extends JPanel  {
	 
	/**
	 * When null, the code tab uses the localized default title.
	 */
	private String codeTitle = null;
	private transient RestSchemaData restSchemaDataModel = null;
	private transient SchemaDataModelListener schemaDataModelListener = new SchemaDataModelListener();
		private BorderLayout borderLayout1 = new BorderLayout();
    private JTabbedPane summaryTabbedPane = new JTabbedPane();
    private JScrollPane summaryScrollPane = new JScrollPane();
    private JTree summaryTree = new JTree();
    private SummaryTreeCellRenderer summaryTreeCellRenderer = new SummaryTreeCellRenderer();
    /**
     * Supplied by the caller, or built by createEditorPane through the one-argument constructor.
     */
    private JEditorPaneScrollPaneWrapper sqlEditorPane = null;

    public RestSchemaSummaryPanel(RestSchemaData schemaData) {
    	this(schemaData, null, new  JEditorPaneScrollPaneWrapper(createEditorPane()));
    }  
    /**
     * sqlEditorPane must be assigned before initialiseSummaryPanel, which writes the generated
     * code into it. Any error from jbInit is printed and swallowed, which can leave the panel
     * without its tabs.
     */
    public RestSchemaSummaryPanel(RestSchemaData restSchemaDataModel, String codeTitle, JEditorPaneScrollPaneWrapper sqlEditorPane) {
    	this.restSchemaDataModel = restSchemaDataModel;
    	this.codeTitle = codeTitle;
    	this.sqlEditorPane = sqlEditorPane;
    	restSchemaDataModel.addPropertyChangeListener(schemaDataModelListener);
        initialiseSummaryPanel();
        try {
            jbInit();
        } catch(Throwable e) { 
        	e.printStackTrace();
        }
       	
    }
    
    private void jbInit() {
        setLayout(borderLayout1);
        setName("RestSchemaSummaryPanel");
        summaryTabbedPane.setName("summaryTabbedPane");
        summaryScrollPane.setName("summaryScrollPane");
        summaryTree.setName("summaryTree");
        sqlEditorPane.setName("sqlEditorPane");
        summaryTree.setCellRenderer(summaryTreeCellRenderer);
        summaryScrollPane.getViewport().add(summaryTree);
        summaryTabbedPane.addTab(AutoRestArb.getString("PANEL_OBJECT_SUMMARY_TAB_SUMMARY_TITLE"), summaryScrollPane);
        summaryTabbedPane.addTab(codeTitle != null ? codeTitle: AutoRestArb.getString("PANEL_OBJECT_SUMMARY_TAB_CODE_TITLE"), sqlEditorPane);
        this.add(summaryTabbedPane, BorderLayout.CENTER);
    }
    /**
     * Builds an IDE editor pane on a document named x.pls, with a line-number gutter and the
     * highlight plugin. Clearing the preferred size lets Swing compute it again.
     */
    private static BasicEditorPane createEditorPane() {
        BasicEditorPane ep = EditorFactory.createIdeEditorPane();
       BasicDocument doc = new BasicDocument("x.pls");
       ep.setDocument(doc);
       LineGutterPlugin lgp = new LineGutterPlugin();
       HighlightEditorPlugin hiEP = new HighlightEditorPlugin();
       ep.installPlugin(lgp);
       ep.installPlugin(hiEP);
       ep.setPreferredSize(null);
       return  ep;
    }    
    /**
     * Each call builds a fresh tree model that replaces the previous one, with a root, one details
     * node and four leaves. The three boolean values become JLabel leaves from getLabel, and the
     * alias becomes a formatted string.
     */
    private void initialiseSummaryPanel() {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(AutoRestArb.getString("WIZ_SUMMARY_ROOT"));
        DefaultMutableTreeNode detailsNode = new DefaultMutableTreeNode(AutoRestArb.get("PANEL_SCHEMA_SUMMARY_TREE_ROOT_TITLE"));
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        summaryTree.setModel(treeModel);
        // details
        detailsNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ENABLED"), restSchemaDataModel.isEnabled())));
        detailsNode.add(new DefaultMutableTreeNode(AutoRestArb.format("PANEL_SCHEMA_SUMMARY_TREE_DETAILS_ALIAS", restSchemaDataModel.getSchemaAlias())));
        detailsNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_SCHEMA_SUMMARY_TREE_AUTHORISATION_REQUIRED"), restSchemaDataModel.isAuthorisationRequired())));
        detailsNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_SCHEMA_SUMMARY_TREE_DETAILS_COMMIT"), restSchemaDataModel.isCommit())));
        rootNode.add(detailsNode);

        // Expands rows in order. getRowCount is read again after each expansion, so rows revealed
        // by expanding a node are expanded too.
        int i = 0;
        while (i < summaryTree.getRowCount()) {
            summaryTree.expandRow(i);
            i++;
        }

        // generate code 
    		String source = AutoRestCodeGenerator.getInstance().generate(restSchemaDataModel.getVersion(), "AUTO_REST_ENABLE_SCHEMA", "restSchemaData", restSchemaDataModel);
    		// restore the previous editable state after setting text
    		boolean canEdit = sqlEditorPane.isEditable();
    		try {
    			sqlEditorPane.setEditable(true);
    			sqlEditorPane.setText(source);
    		} finally {
    			sqlEditorPane.setEditable(canEdit);
    		}

    }     
    public void updatePanel () {
    	initialiseSummaryPanel();
   }	    
    /**
     * A true value gets the check icon and a false value gets the delete icon. The label becomes a
     * tree node's user object and is drawn as is by the renderer.
     */
    public JLabel getLabel(String txt, boolean exists) {
    	JLabel label = new JLabel();
    	label.setText(txt);
    	if (exists) {
    		label.setIcon(OracleIcons.getIcon("check.png"));
    	} else {
    		label.setIcon(OracleIcons.getIcon("delete.png"));
    	} 
    	return label;
    }
    public void addListeners() {
    	restSchemaDataModel.removePropertyChangeListener(schemaDataModelListener);
    	restSchemaDataModel.addPropertyChangeListener(schemaDataModelListener);
    }
    public void removeListeners() {
    	restSchemaDataModel.removePropertyChangeListener(schemaDataModelListener);
    }    
    public class SummaryTreeCellRenderer extends DefaultTreeCellRenderer {   
        /**
         * String user objects reuse the default renderer's label and get an attribute icon when
         * they are leaves. Any other user object is cast to Component and returned as is, without
         * the default renderer's selection colours, so every non-string user object must be a
         * Component.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);	
            JLabel panel = (JLabel)comp;

            DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
            Object o = n.getUserObject();
            if (o instanceof String) {
                String txt = (String)o;
                panel.setText(txt);
                if (leaf) {
                    panel.setIcon(OracleIcons.getIcon("attribute.png"));
                }
                return panel;
            } else {
                return (Component)o;
            }
        }  
    }
	/**
	 * Rebuilds the whole summary for any property change, whatever its name.
	 */
	private class SchemaDataModelListener implements PropertyChangeListener {
		
		public void propertyChangeImpl(PropertyChangeEvent event){
			RestSchemaSummaryPanel.this.initialiseSummaryPanel();	
		}
	
		/**
		 * Rebuilding touches Swing components, so events from other threads are queued onto the
		 * event dispatch thread with invokeLater.
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			if (EventQueue.isDispatchThread()) {
				propertyChangeImpl(evt);
			} else {
				EventQueue.invokeLater(new Runnable() {
					public void run() {		
						propertyChangeImpl(evt);
					}
				});
			}
		}
	}  
}
