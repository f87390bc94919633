/*
 * Adapts a tree of MigrationTreeNode entries, each wrapping a java.util.logging LogRecord, to the
 * IDE tree-table model with three columns: message, date/time and source. The root is a node built
 * from a CONFIG-level record carrying a localized root message, and child navigation goes to each
 * node's own child list. getValueAt picks the cell text by column index, so the column order must
 * match across _cNames, _cTypes and its switch.
 */
package oracle.dbtools.migration.workbench.core.ui.treeTable;

import java.sql.Date;
import java.sql.Time;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;

public class MigrationLogModel extends AbstractTreeTableModel   {
    private static final String ROOT_MESSAGE = MigrationAddinArb.getString("MIGRATION_LOG_ROOT_MESSAGE");
    public static final String MESSAGE = MigrationAddinArb.getString("MIGRATION_LOG_COL_MESSAGE");
    public static final String DATE = MigrationAddinArb.getString("MIGRATION_LOG_COL_DATE");
    public static final String SOURCE = MigrationAddinArb.getString("MIGRATION_LOG_COL_SOURCE");

    /**
     * Column headers indexed by column number; their order must agree with _cTypes and with the
     * cases in getValueAt.
     */
    private final String[] _cNames = {
        MESSAGE,
        DATE,
        SOURCE
    };
    /**
     * Column 0 reports TreeTableModel.class, the tree-table convention for the column that draws
     * the tree hierarchy; the other two are plain object cells.
     */
    private final Class[] _cTypes = {
        TreeTableModel.class,
        Object.class,
        Object.class
    };


    public MigrationLogModel() {
        // The root's record is created here, so its timestamp is the moment the model was built.
        super(new MigrationTreeNode(new LogRecord(Level.CONFIG,ROOT_MESSAGE)));
    }
    
    public MigrationTreeNode getRoot(){
        return (MigrationTreeNode)super.getRoot();
    }


    public Class getColumnClass(int column) {
        return _cTypes[column];
    }

    public int getChildCount(Object obj) {
        return ((MigrationTreeNode)obj).getChildCount();
    }


    public Object getChild(Object parent, int index) {
       return  ((MigrationTreeNode)parent).getChildren().get(index);
    }


    public boolean isLeaf(Object obj) {
        // The root always reports itself as a branch, so it stays expandable even before any child
        // is added.
        if (obj==this.getRoot()) return false;
        return getChildCount(obj) == 0;
    }


    /**
     * Returns the number of columns in this model
     */
    public int getColumnCount() {
        return _cNames.length;
    }

    /**
     * Returns the name of the column at column index
     */
    public String getColumnName(int column) {
        return _cNames[column];
    }

    public Object getValueAt(Object rowObject, int column) {
        // Rows that are not nodes are returned unchanged for every column.
        if (!(rowObject instanceof MigrationTreeNode))
            return rowObject;

        MigrationTreeNode catalog = (MigrationTreeNode) rowObject;
        
        // Any exception or error while building a cell is swallowed, and the cell falls back to
        // the empty string below.
        try {
            switch (column) {
                case 0:
                    return catalog.toString();
                case 1: {
                    LogRecord logRecord = catalog.getUserObject();
                    // Date and time come from the same millisecond value; a record logged at
                    // 14:05:09 gives the NLS-formatted date, a hyphen, then "14:05:09" from Time's
                    // hh:mm:ss form.
                    java.sql.Date date = new java.sql.Date(logRecord.getMillis());
                    Time time = new java.sql.Time(logRecord.getMillis());
                    return MigrationUtils.formatNLSDate(date)+"-"+time.toString();
                }
                case 2: {
                    
                    List list = MigrationLogUtil.searchParameterByType(catalog.getUserObject().getParameters(), LogInfo.class);
                    String source = "";
                    // The source is shown only when exactly one LogInfo parameter is attached;
                    // zero or several leave the cell empty.
                    if (list.size() ==1) source = ((LogInfo) list.get(0)).getSourceDisplayString();
                    return source;
                }
            }
        } catch (Throwable t) {
        }

        // Also reached for any column index outside 0 to 2.
        return "";
    }

}
