package oracle.dbtools.raptor.extract.models;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Helpers of the export summaries.
 */
public class ExtractListModelHelper {
    private ExtractListModelHelper() {
    }

    /** A summary tree's row "label: value". */
    public static DefaultMutableTreeNode getSummaryLabelItem(String label, String value) {
        return new DefaultMutableTreeNode(label + ": " + value);
    }
}
