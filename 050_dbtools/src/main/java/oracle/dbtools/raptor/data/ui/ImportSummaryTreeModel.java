package oracle.dbtools.raptor.data.ui;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Rows of an import wizard's summary tree.
 */
public class ImportSummaryTreeModel {
    private ImportSummaryTreeModel() {
    }

    /** The row of the file the import loads. */
    public static DefaultMutableTreeNode getFileNode(ImportProperties props) {
        LoadFile file = (LoadFile) props.get(ImportKeys.LOAD_FILE);
        return new DefaultMutableTreeNode(ImportResources.getString(ImportResources.SOURCE_FILE) + " " + (file == null ? "" : file.getName()));
    }

    /** The row of the connection the import loads into, with the target table under it. */
    public static DefaultMutableTreeNode getConnectionNode(ImportProperties props) {
        String conn = (String) props.get(ImportKeys.CONNECTION_NAME);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ImportResources.getString("DEST_CONN") + ": " + (conn == null ? "" : Connections.getDisplayName(conn)));
        Object table = props.get(ImportKeys.TABLE_NAME);
        if (table != null) {
            node.add(new DefaultMutableTreeNode(ImportResources.getString("TABLE") + ": " + table));
        }
        return node;
    }

    /** The fields of the file that are loaded. */
    public static DefaultMutableTreeNode getSelectedFields(ImportProperties props) {
        return getFields(ImportResources.getString(ImportResources.SEL_FIELDS), (Column[]) props.get(ImportKeys.SELECTED_COLUMNS));
    }

    /** The fields of the file that are not loaded. */
    public static DefaultMutableTreeNode getSelectableFields(ImportProperties props) {
        return getFields(ImportResources.getString(ImportResources.NOT_SEL_FIELDS), (Column[]) props.get(ImportKeys.SELECTABLE_COLUMNS));
    }

    private static DefaultMutableTreeNode getFields(String label, Column[] columns) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
        for (Column c : columns == null ? new Column[0] : columns) {
            node.add(new DefaultMutableTreeNode(c.getName() + " " + c.getType()));
        }
        return node;
    }
}
