package oracle.dbtools.raptor.data.ui;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;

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
}
