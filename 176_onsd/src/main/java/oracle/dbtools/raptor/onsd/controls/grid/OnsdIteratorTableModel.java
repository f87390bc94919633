/*
 * Table model that pulls rows lazily from a row iterator in batches. init binds a connection name
 * and an iterator and clears the cached columns; columns are then built once, on demand, from the
 * iterator's field count, names and metadata. Each fetch task calls fetchNext, which appends up to
 * the fetch size of rows as grid cells. It marks all rows fetched once the iterator is exhausted
 * or absent. Sorting, filtering and row totals are reported as unsupported, and closing the model
 * also closes the iterator when it is Closeable.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.controls.grid.IteratorTableModel;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.onsd.iterator.AbstractOnsdIterator;

public class OnsdIteratorTableModel extends IteratorTableModel {
    
    /**
     * Column cache; null means the columns have not yet been built from the current iterator.
     */
    protected transient ArrayList<GridColumn> columns = null;
    
    protected transient IRowIterator<Iterable> rowIterator = null;
    protected String connName = null;
    
    public OnsdIteratorTableModel() {
        super();
        // The default batch size comes from the ARRAYFETCHSIZE setting.
        setFetchSize(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"));
    }
    
    public void init(String conn, IRowIterator rowIter) {
        this.connName = conn;
        this.rowIterator = rowIter;
        // Clearing the cache makes getGridColumns rebuild the columns for the new iterator.
        columns = null;
        this.rowIterator = rowIter;    
    }

    protected RaptorTask<List<RaptorGridRowModel>> createFetchTask(String fetchTaskName, boolean cancelable, IRaptorTaskRunMode runMode, int aFetchSize) {
        final int fetchSize = aFetchSize; // fetchSize needs to be final for inner class 
        return new RaptorTask<List<RaptorGridRowModel>>(fetchTaskName, cancelable, runMode) {

            @Override
            protected List<RaptorGridRowModel> doWork() throws TaskException {
                try {
                    checkCanProceed();
                    OnsdIteratorTableModel.this.fetchNext(fetchSize, getRaptorTaskProgressUpdater());
                    checkCanProceed();
                } catch (ExecutionException e) {
                    // Iterator failures reach the task framework as a TaskException.
                    throw new TaskException(e);
                }
                // Returns the whole model list, not only the rows added by this batch.
                return OnsdIteratorTableModel.this.getModelList();
            }

            public boolean cancel() {
                return true;
            }
        };
    }

    /**
     * Appends up to aFetchSize rows from the iterator to the model.
     */
    protected void fetchNext(int aFetchSize, IRaptorTaskProgressUpdater progress)
            throws ExecutionException {
        if (rowIterator != null) {
            // New rows go after those already loaded; with 50 rows loaded and a fetch size of 50,
            // rows land at indexes 50 to 99.
            int rowIndex = getModelList().size();
            int fetchSize = aFetchSize;
            while (fetchSize > 0 && rowIterator.hasNext()) {
                Iterable data = rowIterator.next();
                
                ArrayList<RaptorGridCell> row = new ArrayList<RaptorGridCell>();
                // A null row from the iterator still adds an empty row, which keeps the model's
                // row count in step with the iterator.
                if (data != null) {
                    for (Object cellData : data) {
                        row.add(new RaptorGridCell(cellData));
                    }
                }
                addRow(row, rowIndex);
                rowIndex++;
                fetchSize--;
            }
        }
        // Checked again after the loop, so a batch that exactly drains the iterator also sets the
        // flag; with 100 rows and a fetch size of 50, the flag is set at the end of the second
        // batch.
        if (rowIterator == null || !rowIterator.hasNext()){
            setAllRowsFetched(true);
        }
    }

    @Override
    public int getColumnCount() {
        // The column count is the iterator's field count, and asking for it builds the column
        // cache on first use.
        return getGridColumns().size();
    }

    @Override
    public List<? extends GridColumn> getGridColumns() {
        if (columns == null) {
            columns = new ArrayList<GridColumn>();
            if (rowIterator != null) {
                int fieldCount = rowIterator.getFieldCount();
                for (int i = 0; i < fieldCount; i++) {
                    String fieldName = rowIterator.getFieldName(i);
                    Object fieldMetadata = rowIterator.getFieldMetadata(i);
                    // Every column starts as not skipped, so the filter field lists all of them.
                    GridColumn column = new OnsdGridColumn(fieldName, false);
                    column.setMetaData(fieldMetadata);
                    columns.add(column);
                }
            }
        }
        return columns;
    }

    public String getConnectionName() {
        return connName;
    }

    public String getModelUniqueName() {
        String uniqueName = null;
        if (rowIterator != null)
            uniqueName = rowIterator.getIteratorUniqueName();
        return uniqueName;
    }

    public boolean isFilterApplied() {
        //iterator based tables does not support filter
        return false;
    }

    public boolean isSortable() {
        //iterator based tables does not support sort
        return false;
    }
    
    protected int findTotalRows(boolean edtTask) {
        // Always -1; no total row count is computed for iterator data.
        return -1;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class col
        = (rowIterator != null)?rowIterator.getFieldClass(columnIndex): null;
        // Falls back to Object.class when there is no iterator or it reports no class, so the
        // table's Object renderer and editor apply.
        return col != null ? col : Object.class;
    }

    @Override
    public void closeModel(){
        super.closeModel();
        if (rowIterator instanceof Closeable) {
            try {
                ((Closeable)rowIterator).close();
            } catch (IOException e) {
                // close failures are ignored
            }
        }
    }
  
    public boolean isCellEditorEditable(int row, int column) {
        return false;
    }
    /**
     * Every cell reports itself as editable.
     */
    @Override
    public final boolean isCellEditable(int rowLoc, int columnLoc) {
        return true;
    }

    public String getFilterClause() {
        // Filter text is held on the iterator; only an AbstractOnsdIterator carries it, so other
        // iterators give null here and ignore setFilterClause.
        if (rowIterator instanceof AbstractOnsdIterator) {
            return ((AbstractOnsdIterator)rowIterator).getFilterClause();
        }
        return null;
    }

    public void setFilterClause(String filterClause) {
        if (rowIterator instanceof AbstractOnsdIterator) {
            ((AbstractOnsdIterator)rowIterator).setFilterClause(filterClause);
        }        
    }

}
