/*
 * Base panel for wizard summary pages. It holds a tabbed pane with a summary tree in a scroll pane
 * and a SQL editor pane supplied by the caller. Subclasses fill the tree through getSummaryTree(),
 * adding DefaultMutableTreeNode nodes whose user objects are either strings or ready-made
 * components such as the labels from getLabel. NodeRenderer draws strings as labels and returns
 * components as they are, and setSqlEditorCode replaces the SQL tab's text.
 */
package oracle.dbtools.rest.wizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.dbtools.autorest.ui.JEditorPaneScrollPaneWrapper;
import oracle.dbtools.rest.RestArb;
import oracle.javatools.icons.OracleIcons;

@SuppressWarnings("serial")
public abstract class RestBaseSummaryTabPanel extends JPanel {

	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane summaryTabbedPane = new JTabbedPane();
	private JScrollPane summaryScrollPane = new JScrollPane();
	private JTree summaryTree = new JTree();
	private JEditorPaneScrollPaneWrapper sqlEditorPane = null;
    
    /**
     * The pane must be non-null: setUpTabs names it and adds it as the SQL tab.
     */
    public RestBaseSummaryTabPanel( JEditorPaneScrollPaneWrapper pane ) {
        this.sqlEditorPane = pane;
        setUpTabs();
    }
    
    private void setUpTabs() {

        setLayout(borderLayout1);      
        
        setName("RestSchemaSummaryPanel");
        
        summaryTabbedPane.setName("summaryTabbedPane");
        summaryScrollPane.setName("summaryScrollPane");
        summaryTree.setName("summaryTree");
        sqlEditorPane.setName("sqlEditorPane");
           
        // Installed before the tree is shown, so component user objects render as themselves.
        summaryTree.setCellRenderer( new NodeRenderer() );
        
       
        // Adding the tree to the viewport makes it the scroll pane's view.
        summaryScrollPane.getViewport().add(summaryTree);
 		summaryTabbedPane.addTab(RestArb.getString("WIZ_TAB_SUMMARY"), summaryScrollPane);
 		summaryTabbedPane.addTab(RestArb.getString("WIZ_TAB_SQL"), sqlEditorPane);
        add(summaryTabbedPane, BorderLayout.CENTER);

    }
   

    /**
     * A read-only pane is made editable only around setText and then set back, so its editable
     * state is the same after the call as before.
     */
    public void setSqlEditorCode(String code) {
        if (!sqlEditorPane.isEditable()) {
            sqlEditorPane.setEditable(true);
            sqlEditorPane.setText(code);
            sqlEditorPane.setEditable(false);
        } else {
            sqlEditorPane.setText(code);
        }
    }
 
    
    public void setSummaryTree(JTree summaryTree) {
		this.summaryTree = summaryTree;
	}

	/**
	 * Creates a new tree if the field was set to null through setSummaryTree.
	 */
	public JTree getSummaryTree() {
		if (summaryTree == null){
			summaryTree = new JTree();
		}
		return summaryTree;
	}
    
    /**
     * Assumes every tree value is a DefaultMutableTreeNode; any other value raises
     * ClassCastException.
     */
    public class NodeRenderer extends DefaultTreeCellRenderer {
	    public Component getTreeCellRendererComponent(JTree tree,
	                                                  Object value,
	                                                  boolean sel,
	                                                  boolean expanded,
	                                                  boolean leaf,
	                                                  int row,
	                                                  boolean hasFocus) {
	        // super call sets the following
	        // (1) background color
	        // (2) textSelectionColor (DefaultTreeCellRenderer)
	        // (3) textNonSelectionColor (DefaultTreeCellRenderer)
	        // (4) font
	        // (5) leaf icon (DefaultTreeCellRenderer)
	        // (6) closed icon (DefaultTreeCellRenderer)
	        // (7) open icon (DefaultTreeCellRenderer)
	        JLabel label = (JLabel)super.getTreeCellRendererComponent(tree,
	                                                                    value, 
	                                                                    sel,
	                                                                    expanded,
	                                                                    leaf,
	                                                                    row,
	                                                                    hasFocus);
	        
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
                Object o =n.getUserObject();
                // Strings reuse the label the superclass configured, and leaves get the attribute
                // icon in place of the default leaf icon.
                if (o instanceof String){
                    label.setText((String) o);
	                if (leaf) {
                          label.setIcon(OracleIcons.getIcon("attribute.png"));
	                } 
	                
	                return label;
                } else {
                    // Any user object that is not a string must be a Component. It is returned
                    // unchanged, so the superclass's selection styling does not apply to it.
                    return (Component)o;
                }
	        
	    } // getTreeCellRendererComponent()
    } 
    
    /**
     * Status label: true shows the check icon and false the delete icon, for example for a
     * published flag.
     */
    public JLabel getLabel(String text, boolean status) {
    	JLabel label = new JLabel();
    	label.setText(text);
    	
    	if(status) {
    		label.setIcon(OracleIcons.getIcon("check.png"));
    	} else {
    		label.setIcon(OracleIcons.getIcon("delete.png"));
    	}
    	
    	return label;
    }
    
    /**
     * A null text becomes an empty label.
     */
    public JLabel getLabel(String text) {
    	JLabel label = new JLabel();
    	label.setText(text!= null? text : "");
    	return label;
    }
    
    /**
     * Joins label and value with one space, so "Module Name" and "hr" give "Module Name hr".
     */
    public String format(String label, String value){
    	return label + " " + value;
    }

}
