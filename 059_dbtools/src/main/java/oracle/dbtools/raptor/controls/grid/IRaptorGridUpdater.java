/*
 * Joins saving changed rows and answering cell edits into one contract and adds inserting and
 * deleting. The model's save calls only updateRows.
 */
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.javatools.db.DBException;

/**
 * Saves all the changes of an editable grid: its cells, changed, inserted and deleted rows.
 */
public interface IRaptorGridUpdater extends IRaptorGridUpdate, IRaptorGridCellUpdated {

    /**
     * In DataTabGridUpdater this takes rows that are new and not deleted, and answers how many
     * failed.
     */
    int insertRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
            List<String> columns) throws SQLException, DBException, ExecutionException;

    /**
     * In DataTabGridUpdater this removes rows that are deleted and not new, finding each by its
     * integrity columns.
     */
    int deleteRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
            List<String> columns) throws SQLException, DBException, ExecutionException;
}
