/*
 * Tree-table model that shows an R2RML node tree in three columns: node value, description or
 * value, and an Edit action. Structure queries (children, child count, index of child, leaf test)
 * are answered from each R2RMLNode's own children list. Edits reach the node only through the
 * description/value column, and removeRow deletes direct children of the root.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.treeview;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.javatools.ui.treetable.TreeTableModel;

public class R2RMLTreeTableModel implements TreeTableModel {

    /**
     * Column positions used by getValueAt, isCellEditable and setValueAt.
     */
    public static final int NODE_COL_IDX = 0;
    public static final int DESC_VAL_COL_IDX = 1;
    public static final int ACTIONS_COL_IDX = 2;

      // Names of the columns.
    private Object[] columnNames = {R2RMLArb.getString("NODE"),
                                 R2RMLArb.getString("R2RMLTreeTableModel.DESCRIPTION_VALUE"),
                                 R2RMLArb.getString("R2RMLTreeTableModel.ACTIONS")};

    // Types of the columns.
    protected static  Class[] cTypes = {TreeTableModel.class, String.class,
         String.class, String.class, String.class};

    private Object root;
    public R2RMLTreeTableModel(Object root) {
        this.root =root;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return (String)columnNames[column];
    }

    /**
     * @param node -node which detail value is required
     * @param col -column (column 0 is a tree, column1 -edit value, column2- actions)
     * @return value that appears in the particular row/column
     */
    public Object getValueAt(Object node, int col) {
        R2RMLNode theNode=(R2RMLNode)node;
        switch(col) {
            // Blank node labels such as "_:b1" are shown as an empty string, so anonymous nodes
            // get no text in the tree column.
            case 0: String val=((R2RMLNode)node).getValue();
                if (val.startsWith("_:", 0)) {
                     val ="";
                }
                return val;
            // Leaves show their raw value, while inner nodes show a description of what they
            // contain.
            case 1: if (theNode.isLeaf()){
                    return theNode.getValue();
                } else {
                    return((R2RMLNode)node).getDescription();
                }
           case 2: 
        	   // Only triples map rows get the underlined HTML Edit link; every other row shows an
        	   // empty actions cell.
        	   if(theNode instanceof TriplesMapNode) {
            	   return  "<HTML><FONT color=\"#000099\"><U>Edit</U></FONT></HTML>";
               }
        	   return "";
           // Indexes past the three columns fall back to the node's type.
           default: 
        	   return ((R2RMLNode)node).getNodeType();
        }
    }


    public Object getChild(Object par, int indx) {
        return ((R2RMLNode)par).getChildren().get(indx);
    }


    public int getChildCount(Object parent) {
        return ((R2RMLNode)parent).getChildCount();
    }

    public Class getColumnClass(int col) {
        return cTypes[col];
    }


    /**
     * Together the two checks make columns 0, 1 and 2 editable and any higher index read-only.
     */
    public boolean isCellEditable(Object node,int col) {
        if (col==ACTIONS_COL_IDX)
        {
            return true;
        }
        return (col <= DESC_VAL_COL_IDX );
    }

    public void setValueAt(Object newValue, Object node, int col) {
        // Writes for any column except description/value are ignored, so the node's value changes
        // only through column 1.
        if (col!=DESC_VAL_COL_IDX) {
            return;
        }
        ((R2RMLNode) node).setValue((String) newValue);
    }

    public Object getRoot() {
        return root;
    }

    // Leaves have no children
    @Override
    public boolean isLeaf(Object node) {
        return ((R2RMLNode)node).isLeaf();
    }

    public void valueForPathChanged(TreePath path, Object newValue) {

    }


    public int getIndexOfChild(Object parent, Object child) {
        return ((R2RMLNode)parent).getChildren().indexOf(child);
    }


    public void addTreeModelListener(TreeModelListener l) {
    
    }

    public void removeTreeModelListener(TreeModelListener l) {

    }

    /**
     * rowIndex indexes the root's direct children, not visible table rows, so it matches only
     * while every row above it is a collapsed top-level node.
     */
    public void removeRow(int rowIndex) {
        R2RMLNode rootNode=(R2RMLNode)root;
        R2RMLNode node=rootNode.getChildren().get(rowIndex);
        rootNode.removeChild(node);
    }
}
