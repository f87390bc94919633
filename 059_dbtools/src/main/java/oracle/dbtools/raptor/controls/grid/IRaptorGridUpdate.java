package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.javatools.db.DBException;

/**
 * Saves the changed rows of an editable grid. {@code updateRows} answers 0 when done (or nothing
 * ran) and not 0 after a failure it has already reported.
 */
public interface IRaptorGridUpdate {

    int updateRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
            List<String> columns) throws SQLException, DBException, ExecutionException;

    /** The grid being edited, handed over before its rows are saved. */
    void setGridInfo(EditableGridInfo info);
}
