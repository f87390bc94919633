/*
 * Shows a summary of a RestObjectData model in two tabs. One tab is a tree listing the enable,
 * alias, authorisation and commit settings; the other is a code editor holding the SQL script
 * generated for the object. The constructor subscribes to the model and fills both tabs through
 * initialiseSummaryPanel, then jbInit lays them out. After that, any model property change
 * rebuilds the whole tree and regenerates the script on the event thread. SummaryTreeCellRenderer
 * draws the JLabel nodes that getLabel builds for the boolean settings.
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
import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.icons.OracleIcons;

public class RestObjectSummaryPanel extends JPanel {
	
    /**
     * Title for the code tab; when it is null, jbInit falls back to the localized default.
     */
    private String codeTitle = null;

	private transient RestObjectData restObjectDataModel;
    private transient ObjectDataModelListener objectDataModelListener = new ObjectDataModelListener();

	private BorderLayout borderLayout1 = new BorderLayout();
    private JTabbedPane summaryTabbedPane = new JTabbedPane();
	private JScrollPane summaryScrollPane = new JScrollPane();
	private JTree summaryTree = new JTree();
	private SummaryTreeCellRenderer summaryTreeCellRenderer= new SummaryTreeCellRenderer();
	private JEditorPaneScrollPaneWrapper sqlEditorPane = null;

	/**
     *   create new JEditorPaneScrollPaneWrapper and call this()
	 *   @param aModel REST object data
	 */
	public RestObjectSummaryPanel(RestObjectData aModel) {
	    // The default code pane is the IDE editor built by createEditorPane, and the code tab gets
	    // the default title.
	    this(aModel, null, new JEditorPaneScrollPaneWrapper(createEditorPane()));
	}

	public RestObjectSummaryPanel(RestObjectData aModel, String codeTitle, JEditorPaneScrollPaneWrapper scrollPane) {
		super();
        restObjectDataModel = aModel;
        restObjectDataModel.addPropertyChangeListener(objectDataModelListener);
        this.codeTitle = codeTitle;
        this.sqlEditorPane = scrollPane;

	   // Must run after sqlEditorPane is assigned, because it writes the generated script into
	   // that pane.
	   initialiseSummaryPanel();
	   
		// Failures while laying out the tabs are printed and not rethrown, so the panel is still
		// constructed.
		try {
			jbInit();
		} 
		catch (Throwable e) {
			e.printStackTrace();
		}
    }

	private void jbInit() {
	    setName("RestObjectSummaryPanel");
	    summaryTabbedPane.setName("summaryTabbedPane");
	    summaryScrollPane.setName("summaryScrollPane");
	    summaryTree.setName("summaryTree");
        sqlEditorPane.setName("RestsqlEditorPaneSummaryPanel");
		setLayout(borderLayout1);

        summaryTree.setCellRenderer(summaryTreeCellRenderer);
		summaryScrollPane.getViewport().add(summaryTree);

		summaryTabbedPane.addTab(AutoRestArb.getString("PANEL_OBJECT_SUMMARY_TAB_SUMMARY_TITLE"), summaryScrollPane);
        summaryTabbedPane.addTab(codeTitle != null ? codeTitle : AutoRestArb.getString("PANEL_OBJECT_SUMMARY_TAB_CODE_TITLE"),
                sqlEditorPane);
        this.add(summaryTabbedPane, BorderLayout.CENTER);
    }
    
    private static BasicEditorPane createEditorPane() {
        BasicEditorPane sqlEditorPane = EditorFactory.createIdeEditorPane();
        sqlEditorPane.setDocument(new BasicDocument("x.pls")); //$NON-NLS-1$
        LineGutterPlugin lineGutterPlugin = new LineGutterPlugin();
        HighlightEditorPlugin highlightEditorPlugin = new HighlightEditorPlugin();
        sqlEditorPane.installPlugin(lineGutterPlugin);
        sqlEditorPane.installPlugin(highlightEditorPlugin);
        // sqlEditorPane is in scrollpane clear defaults that relate to unwrapped oracleEditorPane
        sqlEditorPane.setPreferredSize(null);
        return sqlEditorPane;
    }

    /**
     * Rebuilds from scratch: a new tree model replaces the old one, so repeated calls never
     * accumulate nodes.
     */
    private void initialiseSummaryPanel() {
        
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(AutoRestArb.getString("WIZ_SUMMARY_ROOT")); 
        DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(AutoRestArb.get("PANEL_OBJECT_SUMMARY_TREE_ROOT_TITLE"));

        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        summaryTree.setModel(treeModel);
        // Boolean settings become JLabel nodes with a check or delete icon; the alias stays a
        // formatted String node.
        topNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_OBJECT_SUMMARY_TREE_DETAILS_ENABLED"), restObjectDataModel.isEnabled())));
        topNode.add(new DefaultMutableTreeNode(AutoRestArb.format("PANEL_OBJECT_SUMMARY_TREE_DETAILS_ALIAS",restObjectDataModel.getObjectAlias())));
        topNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_OBJECT_SUMMARY_TREE_AUTHORISATION_REQUIRED"), restObjectDataModel.isAuthorisationRequired())));
        topNode.add(new DefaultMutableTreeNode(getLabel(AutoRestArb.get("PANEL_OBJECT_SUMMARY_TREE_DETAILS_COMMIT"), restObjectDataModel.isCommit())));
        rootNode.add(topNode);
        // getRowCount grows as rows expand, so one pass opens the root at row 0 and then the top
        // node it reveals at row 1. That leaves all four settings visible.
        for (int i = 0; i < summaryTree.getRowCount(); i++) {
            summaryTree.expandRow(i);
        }
       
		// Asks the shared generator for AUTO_REST_ENABLE_OBJECT output for the model's version,
		// passing the model under the name restObjectData.
		String sqlscript = AutoRestCodeGenerator.getInstance().generate(
				restObjectDataModel.getVersion(), "AUTO_REST_ENABLE_OBJECT",
				"restObjectData", restObjectDataModel);
       	// Holds the pane's current editable flag. The pane is made editable just long enough to
       	// replace its text, and the finally block restores the flag even if setText throws.
       	boolean readOnly = sqlEditorPane.isEditable();
		try {  
            sqlEditorPane.setEditable(true);  
            sqlEditorPane.setText(sqlscript);
		}
    	finally {  
            sqlEditorPane.setEditable(readOnly);  
        }

 
    }
    
    public void updatePanel() {
		initialiseSummaryPanel();
	}
    
    /**
     * Pairs a label text with a check icon for true or a delete icon for false. The renderer shows
     * the returned JLabel itself as the tree cell.
     */
    public JLabel getLabel(String input, boolean enabled) {
		
		JLabel jLabel = new JLabel();
		jLabel.setText(input);
		if (enabled) {
			jLabel.setIcon(OracleIcons.getIcon("check.png"));
		}
		else {
			jLabel.setIcon(OracleIcons.getIcon("delete.png"));
		}

		return jLabel;
	}
       
    /**
     * This panel only listens to the model, which it subscribes to in the constructor. These
     * methods detach that listener and attach it again.
     */
    public void addListeners() {
        // Removing first keeps repeated calls from registering the listener twice, provided the
        // model drops one registration per remove.
        restObjectDataModel.removePropertyChangeListener(objectDataModelListener);
        restObjectDataModel.addPropertyChangeListener(objectDataModelListener);
    }
    
    public void removeListeners() {
        restObjectDataModel.removePropertyChangeListener(objectDataModelListener);
    }
    
	public class SummaryTreeCellRenderer extends DefaultTreeCellRenderer { 
	    
    
	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
                boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

	        // Called for each node; the superclass configures its default label for selection and
	        // focus.
	        JLabel jlabel = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
	                hasFocus);

	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	        Object obj = node.getUserObject();
	        // String nodes reuse the default label, and only String leaves such as the alias line
	        // get the attribute icon. Any other user object is cast to Component and returned as
	        // is, so the JLabels from getLabel keep their own check or delete icons.
	        if (obj instanceof String) {
	            jlabel.setText((String)obj);
	            if (leaf) {
	                 jlabel.setIcon(OracleIcons.getIcon("attribute.png"));
	            }
	        }
	        else {
	           Component comp = (Component) obj;
	           return comp;
	        }
	        return jlabel; 
	    } 

	} //summaryTreeCellRenderer
	
	 /*
     *  Respond to changes in restObjectDataModel
     */
    private class ObjectDataModelListener implements PropertyChangeListener {

        /**
         * Ignores which property changed and rebuilds the entire tree and script.
         */
        public void propertyChangeImpl(PropertyChangeEvent event) {
            initialiseSummaryPanel();
        }

        // May be called off the AWT event thread
        public void propertyChange(final PropertyChangeEvent evt) {
            // Tree and editor updates must happen on the event thread, so calls from other threads
            // are queued with invokeLater.
            if (EventQueue.isDispatchThread()) {
                propertyChangeImpl(evt);
            }
            else {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                       propertyChangeImpl(evt);
                    }
                });
            }
        }
    }


}
