package oracle.dbtools.raptor.navigator.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

/**
 * The tree of a navigator window (a platform explorer tree): each row shows its element's label and icon.
 */
public class CustomTree extends oracle.ideimpl.explorer.CustomTree {
    public CustomTree(TreeModel model) {
        super(model);
        setCellRenderer(new javax.swing.tree.DefaultTreeCellRenderer() {
            @Override
            public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof NavigatorTreeNode && ((NavigatorTreeNode) value).getElement() != null) {
                    oracle.ide.model.Element e = ((NavigatorTreeNode) value).getElement();
                    setText(e.getShortLabel());
                    setToolTipText(e.getToolTipText());
                    if (e.getIcon() != null) {
                        setIcon(e.getIcon());
                    }
                }
                return this;
            }
        });
        javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
    }

    /** A row's text is its element's label, as shown (Copy puts it on the clipboard; it was the element's Object.toString()). */
    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return value instanceof NavigatorTreeNode && ((NavigatorTreeNode) value).getElement() != null
                ? ((NavigatorTreeNode) value).getShortLabel() : super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }
}
