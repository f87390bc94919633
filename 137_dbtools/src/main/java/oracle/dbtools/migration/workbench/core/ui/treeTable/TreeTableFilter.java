package oracle.dbtools.migration.workbench.core.ui.treeTable;

/**
 * Decides which nodes of the migration log's tree table are shown: those that pass for the
 * object the log is filtered on (none: every node passes).
 */
public interface TreeTableFilter {
    boolean pass(MigrationTreeNode node);

    void setFiltered(Object object);

    Object getFilterObject();
}
