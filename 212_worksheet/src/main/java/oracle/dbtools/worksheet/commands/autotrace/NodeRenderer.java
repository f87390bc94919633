/*
 * Draws each plan tree node with the node's own icon, text, colour and tooltip, and sets the
 * selection background to the table's background.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.javatools.ui.treetable.JTreeTable;

public class NodeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	public JTreeTable tbl;

    public NodeRenderer(JTreeTable tbl) {
    	super();
    	this.tbl = tbl;
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JLabel lbl = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setBackgroundSelectionColor(tbl.getBackground());

        try {
            RowSrcNode n = (RowSrcNode)value;
            
            lbl.setIcon(n.getIcon());
            lbl.setText(n.toString());
            lbl.setForeground(n.getColor());
            lbl.setToolTipText(n.tooltip());
    
            // annotate multilines
            if(!expanded && n.isSpanned() && (n instanceof AutotraceTreeNode)) {
                if(((AutotraceTreeNode) n).filterPredicates != null) 
                    lbl.setText(((AutotraceTreeNode) n).filterPredicates );
                if(((AutotraceTreeNode) n).accessPredicates != null) 
                    lbl.setText(((AutotraceTreeNode) n).accessPredicates );
            }
    
        } catch (Exception e) {
            lbl.setText(e.getMessage());
            lbl.setForeground(Color.RED);
        }
        return lbl;
    }

}
