package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;

/**
 * Negotiates between requests to {@link JTable} and the underlying data fetching
 * implementation.
 *
 */

public abstract class AbstractRaptorGridModel extends AbstractTableModel implements
        IRaptorGridModel {

    private static final long serialVersionUID = -7369633135172272916L;

    protected final CopyOnWriteArrayList<IStatusMessageConsumer> _statusMessageListeners = new CopyOnWriteArrayList<IStatusMessageConsumer>();
    
    protected String _lastStatusMessage = "";
    
    protected int _FETCH_SIZE = 5;

    protected boolean _verticalDisplay = false;
    
    protected boolean _uniqueColNames = true;
    
    private List<RaptorGridRowModel> _data = new ArrayList<RaptorGridRowModel>();
    
    protected FetchTaskAdapter fetchTaskAdapter = new FetchTaskAdapter();
    
    protected RaptorGridTaskWrapper _taskWrapper = null;
    
    protected RowHeaderTableModel _rowHeaderModel;
    
    protected List<RaptorTask<?>> _tasks = new ArrayList<RaptorTask<?>>();
	private boolean _allRowsFetched = false;

    protected final List<String> _highlightCols = new ArrayList<String>();
    
    public AbstractRaptorGridModel() {
        // These are the ten reserved column names that getRowHighlightColor accepts as highlight
        // flags.
        for (int i = 0; i < 10; i++) {
            _highlightCols.add("SQLDEV_HIGHLIGHT_COL"+i);
        }

    }
   
    /**
     * Returns the value for the cell at <B>columnIndex</B> and
     * <B>rowIndex</B>.
     *
     * @param rowIndex    the row whose value is to be looked up
     * @param columnIndex the column whose value is to be looked up
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Reading past the loaded rows starts a fetch only when no fetch task is alive, so
        // repeated repaints while scrolling don't queue duplicate tasks. Rows still on their way
        // read as the ghost value.
        if (rowIndex >= getLoadedRowCount() && !allRowsFetched() && !isTaskRunning()) {
            try {
                // The request covers the gap plus two rows of margin, and fetchNext raises it to
                // at least the fetch size. For example, with 10 rows loaded and row 12 asked for,
                // 4 rows are requested, which becomes 5 with the default fetch size.
                fetchNext((rowIndex - getLoadedRowCount()) + 2,_taskWrapper);
            } catch (ExecutionException e) {
                publishStatusMessage(e.getLocalizedMessage(),e);
                return null;
            }
        }
        Object obj = RaptorGridTable._GHOST_VALUE;
        if (rowIndex < getLoadedRowCount()) {
            try {
                RaptorGridCell cell =  _data.get(rowIndex).getRow().get(columnIndex);
                obj = cell.getCellData();
            }
            catch (Exception e) {    
                // A row shorter than the column list, or one replaced under this call, shows as
                // the ghost value instead of throwing into the JTable paint code.
                return RaptorGridTable._GHOST_VALUE;
            }
        }
        return obj;
    }

    /* 
     * Retrieve display value for grid based on the display mode.
     * Current values are DISPLAY_DEFAULT or DISPLAY_FORMATTED.
     * @see oracle.dbtools.raptor.controls.grid.IRaptorGridModel#getDisplayValueAt(int, int, int)
     */
    public String getDisplayValueAt(int rowIndex, int columnIndex, int DISPLAY_MODE) {
    	// Columns are checked with <=, so an index equal to the count falls through to the catch
    	// and yields null.
    	if (rowIndex < getLoadedRowCount() && columnIndex <= getColumnCount()) {
    		final RaptorGridCell cell;
            try {
                cell =  _data.get(rowIndex).getRow().get(columnIndex);
            	return cell.getDisplayValue(DISPLAY_MODE);
            }
            catch (Exception e) {    
                return null;
            }
    	}
        return null;
	}
    
    /**
     * Format the display value if some grid formatting is needed. For example to convert date from oracle format
     * to display format where display format is not same as oracle format.
     * {@inheritDoc}
     * @see oracle.dbtools.raptor.controls.grid.IRaptorGridModel#formatDisplayValueAt(java.lang.String, int, int)
     */
    public Object formatDisplayValueAt(String displayValue, int rowIndex, int colIndex) {
    	// default grid does not format the display value
    	return displayValue;
    }
    /**
     * Returns the name of the column appearing in the view at
     * column position <B>column</B>.
     *
     * @param column the column in the view being queried
     * @return the name of the column at position <B>column</B> in the view
     *         where the first column is column <B>0</B>
     */
    public String getColumnName(int column) {
        String colName = null;
        if (hasColumnNamesUnique()) {
            colName = getGridColumns().get(column).getAlias();
        } else {
            colName = getGridColumns().get(column).getOriginal();
        }
        return colName;
    }

    /**
     * Returns boolean if requested column is a skipped column.
     *
     * @param pColNum 
     * @return true if the column is skipped
     */
    public boolean isSkipColumn(int pColNum) {
    	return getGridColumns().get(pColNum).isSkiped();
    }

    /**
     * Returns boolean if requested column is a hidden column.
     *
     * @param pColNum 
     * @return true if the column is hidden
     */
    public boolean isHiddenColumn(int pColNum) {
    	return getGridColumns().get(pColNum).isHidden();
    }
   
    
    public List<GridColumn> getHiddenCols(){
    	List<GridColumn> list = new ArrayList<>();
    	for (GridColumn col: getGridColumns()){
    		if (col.isHidden()){
    			list.add(col);
    		}
    	}
    	return list;
    }
    
    public List<GridColumn> getSkipCols(){
    	List<GridColumn> list = new ArrayList<>();
    	for (GridColumn col: getGridColumns()){
    		if (col.isSkiped()){
    			list.add(col);
    		}
    	}
    	return list;
    }
    
    
    /**
     * Adds a row with the given id to the end of the model.
     *
     * @param rowData data of the row being added
     * @param rowId id of the row being added
     */
    protected void addRow(List<? extends RaptorGridCell> rowData, int rowId) {
    	// A row may be shorter than the column list but never longer.
    	if (rowData.size() > getColumnCount())
    		throw new IllegalArgumentException();
    	
    	RaptorGridRowModel rowModel = new RaptorGridRowModel(rowData, rowId);
    	_data.add(rowModel);
    }
    
    
    /**
     * Adds a row to the end of the model, using the current row count as its id.
     *
     * @param rowData data of the row being added
     */
    protected void addRow(List<? extends RaptorGridCell> rowData) {
    	// Using the list size as the id means ids match positions only while rows are appended and
    	// never removed or inserted.
    	addRow(rowData, this._data.size());
    }


    
    
    protected void addRowImpl(int rowNum,RaptorGridRowModel rowModel) {
    	// An index at or past the end appends the row, so gaps are never created.
    	if (rowNum < _data.size()){
    		_data.add(rowNum,rowModel);
    	}
    	else{
    		_data.add(rowModel);
    	}
    }
    
    
    public RaptorGridRowModel getRowModel(int rowNum) {
        if (rowNum >= 0 && rowNum < _data.size()){
        	return _data.get(rowNum);
        }
        else{
        	return null;
        }
    }
    
    protected List<RaptorGridRowModel> getModelList() {
    	return _data;
    }
    protected void setModelList(List<RaptorGridRowModel> models) {
    	_data = models;
    }
    
    protected void clearModelList() {
    	_data.clear();
    }
    
    
    /**
     * Responsible for providing some initial data to the underlying
     * model after the Swing grid component has made a request.
     * 
     * @throws ExecutionException
     *             - if open fails.
     */
    public void open(RaptorGridTaskWrapper pTaskWrapper) throws ExecutionException {
    	_taskWrapper = pTaskWrapper;
    	fetchNext(getFetchSize(),_taskWrapper);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.dbtools.raptor.controls.grid.IRaptorGridModel#fetchAllRows(boolean)
     */
    public void fetchAllRows(boolean pUseTaskWrapper) throws ExecutionException {
    	// Once everything is loaded, a further fetch would find no rows, so it is skipped.
    	if (allRowsFetched())
    		return;
    	
    	if (pUseTaskWrapper){
    		fetchNext(Integer.MAX_VALUE,_taskWrapper);
    	}
    	else{
    		fetchNext(Integer.MAX_VALUE,(RaptorGridTaskWrapper)null);
    	}
    }

    protected void fetchNext(int requestedRowCount, RaptorGridTaskWrapper pTaskWrapper) throws ExecutionException {        
        // The request never falls below the fetch size. Integer.MAX_VALUE stays as it is and means
        // fetch everything.
        int rowcount = Math.max(getFetchSize(), requestedRowCount);
        
        if (_data == null)
        	_data = new ArrayList<RaptorGridRowModel>();
        
        if (pTaskWrapper != null) {
        	List<IRaptorTaskListener> listeners = pTaskWrapper.getRaptorTaskListeners();
        	if (listeners != null) {
        		// The row counts are captured before the task starts so notifyGridTable can fire
        		// precise insert or delete events against them once the task ends.
        		fetchTaskAdapter.savedModelState();
        		// The adapter is added only once, since the wrapper's listener list persists
        		// across fetches and a second copy would notify the table twice.
        		if (!listeners.contains(fetchTaskAdapter))
        			pTaskWrapper.getRaptorTaskListeners().add(fetchTaskAdapter);
        	}
        	
        	RaptorTask<List<RaptorGridRowModel>> task = createFetchTask(pTaskWrapper.getTaskName(),
        			pTaskWrapper.isDeterminate(),
        			pTaskWrapper.getTaskRunMode(),
        			rowcount);
        	
            submitTask(pTaskWrapper,task);
        	// The message is set after submission; the task may already be running when it is
        	// shown.
        	task.setMessage(MessageFormat.format(Messages.getString("AbstractRaptorGridModel.0"), rowcount)); //$NON-NLS-1$
        } else {
        	// Without a wrapper the fetch runs synchronously on the calling thread, so the
        	// structure-changed events below only fire after all rows are in.
        	fetchNext(rowcount, (IRaptorTaskProgressUpdater) null);
        	Runnable updater = new Runnable() {
				public void run() {
					AbstractRaptorGridModel.this.fireTableStructureChanged();
		        	AbstractRaptorGridModel.this.getRowHeaderModel().fireTableStructureChanged();
				}
        	};
			// Table events must reach Swing listeners on the event dispatch thread.
			if (SwingUtilities.isEventDispatchThread()) {
				updater.run();
			} else {
				SwingUtilities.invokeLater(updater);
			}
        }
    }
    

	public final boolean allRowsFetched() {
		return _allRowsFetched;
	}
	
	protected void setAllRowsFetched(boolean flag){
		_allRowsFetched = flag;
	}

    /**
     * Template method that implementations should return a concrete RaptorTask that
     * fetches the requested number of rows according to the requested settings.
     * 
     * @param taskName  name of the task.
     * @param determinate if the task will be measuring its progress in terms of a well-defined set of subtasks.
     * @param runMode the desired run mode for the task.
     * @param fetchSize number of rows to retrieve.
     */
    protected abstract RaptorTask<List<RaptorGridRowModel>> createFetchTask(
            String taskName, boolean determinate, IRaptorTaskRunMode runMode, int fetchSize);
   
    /**
     * Template method that implementations should perform the requested
     * operation to fetch rows. Implementation should provide feedback to the
     * given updater with the percentage of the operation that is complete.
     * 
     * @param requested
     *            the number of rows that is to be fetched.
     * @param updater
     *            the receiver of progress information.
     * 
     * @throws ExecutionException
     *             - if fetch fails.
     */
    protected abstract void fetchNext(int requested, IRaptorTaskProgressUpdater updater)
            throws ExecutionException;

    /**
     * Closes the model by removing all of the rows in the model.
     */
    public void closeModel() {
    	_data.clear();
    	// Marking all rows fetched after clearing stops getRowCount from padding the empty model
    	// and stops getValueAt from starting a new fetch.
    	setAllRowsFetched(true);
        fireTableDataChanged();
        getRowHeaderModel().fireTableDataChanged();
        
    	// Tasks that are still alive are only asked to cancel. Their listeners may still run
    	// afterwards on the event dispatch thread.
    	for (RaptorTask task : _tasks) {
			if (IRaptorTaskStatus.isAlive(task.getStatus())) {
				task.requestCancel();
			}
		}
    	_tasks.clear();

        _lastStatusMessage = "";                   //$NON-NLS-1$
        System.gc();
    }
    
    protected boolean isTaskRunning() {
    	for (RaptorTask task: _tasks) {
    		if (IRaptorTaskStatus.isAlive(task.getStatus()))
    			return true;
    	}
    	return false;
    }
    
    /**
     * Returns the number of rows currently loaded into this model.
     * 
     * @return the number of rows currently loaded into this model.
     */
    public int getLoadedRowCount() {
    	return _data.size();
    }

    /**
     * Returns the number of rows in the model. A
     * <code>JTable</code> uses this method to determine how many rows it
     * should display. This method should be quick, as it is
     * called by <code>JTable</code> quite frequently.
     *
     * @return the number of rows in the model
     * @see #getColumnCount
     */
    public int getRowCount() {
    	int extra = 0;
    	int loadedRows = getLoadedRowCount();
    	// While more rows may exist, the count is padded by one fetch size of ghost rows so the
    	// table can scroll past the loaded end. That scrolling drives getValueAt into the next
    	// fetch. With 50 loaded and a fetch size of 5, the table sees 55 rows. An empty model gets
    	// no padding.
    	if (!allRowsFetched() && loadedRows > 0)
    		extra = getFetchSize();
        return loadedRows + extra;
    }
    
    /**
     * Get the total rows in the underlying data source.
     * 
     * @param maintainFilter whether to consider the filter when getting the total row count.
     * @return the total rows in the underlying data source upon which this model is based.
     */
    public int getTotalRows(boolean maintainFilter) {
    	// With no filter, or a filter that must be kept, the loaded count is exact once everything
    	// is fetched. Otherwise the subclass has to count the rows.
    	int totalrows = 0;
    	if (!isFilterApplied()) {
    		if(allRowsFetched())
    			totalrows = getLoadedRowCount();  
    		else
    			totalrows = findTotalRows(false);
    	}
    	else {
    		if (maintainFilter) {
    			if(allRowsFetched())
    				totalrows = getLoadedRowCount();  
    			else
    				totalrows = findTotalRows(true);
    		}
    		else {  
    			// Ignoring an active filter needs the unfiltered total, which the loaded rows
    			// cannot give.
    			totalrows = findTotalRows(false);
    		}
    	}
        return totalrows;
    }
    
    protected abstract int findTotalRows(boolean maintainFilter);
    
	public boolean hasColumnNamesUnique() {
		return _uniqueColNames;
	}

	public boolean isVerticalDisplay() {
		return _verticalDisplay;
	}

	public void makeColumnNamesUnique(boolean unique) {
		_uniqueColNames = unique;
	}
	
	/**
	 * Refreshes the model.
	 * @throws ExecutionException
	 */
	public void refresh() throws ExecutionException {
        // A refresh during a running fetch is ignored rather than clearing rows that the task is
        // still adding to.
        if (isTaskRunning()) {
        	return;
        }
		this.closeModel();
		// closeModel leaves the flag set to true, so it has to be reset before reopening, or
		// getRowCount would not pad and no further pages would load.
		setAllRowsFetched(false);
		this.open(_taskWrapper);
	}

	/**
	 * Returns the current fetch size.
	 * @return int the fetch size.
	 */
	public int getFetchSize() {
    	return _FETCH_SIZE;
	}
	
	/**
	 * Sets the number of rows that will be fetched upon request.
	 * @param int size the fetch size.
	 */
	public final void setFetchSize(int size){
		_FETCH_SIZE = size;
	}
	
	/**
	 * Determines whether data should be displayed vertically.
	 * @param display Boolean TRUE if data should be displayed vertically, FALSE otherwise.
	 */
	public void setVerticalDisplay(boolean display) {
		_verticalDisplay = display;
	}

	/**
	 * Retrieve the last status message that was published.
	 */
	public String getLastStatusMessage() {
		return _lastStatusMessage;
	}


    public void publishStatusMessage(String message,Exception e){
        // The listener list is copy-on-write, so consumers can register or unregister while a
        // message is being sent.
        for (IStatusMessageConsumer statusMessageListener : _statusMessageListeners) {
        	statusMessageListener.setStatusMessage(message, e);
        }
        _lastStatusMessage = message;
    }

    public void registerConsumer(IStatusMessageConsumer consumer){
        this._statusMessageListeners.add(consumer);
    }



    public void unRegisterConsumer(IStatusMessageConsumer consumer){
        this._statusMessageListeners.remove(consumer);
    }

    /**
     * Returns the class of the value in the first row of the column. This is
     * used by the <code>JTable</code> to set up a default renderer and editor
     * for the column.
     *
     * @param columnIndex the index of the column
     * @return the class of the first value, or <code>Object</code> if there is none.
     */
    public Class<?> getColumnClass(int columnIndex) {
    	// Asking for row 0 of an empty model can start a fetch through getValueAt. A ghost value
    	// then decides the class until real data arrives.
    	Object obj = getValueAt(0, columnIndex);
        return obj != null ? obj.getClass() : Object.class;
    }
    
    protected void submitTask(RaptorGridTaskWrapper taskWrapper, RaptorTask<?> task) {
        if (taskWrapper != null) {
        	for (IRaptorTaskListener listener : taskWrapper.getRaptorTaskListeners()) {
            	task.getDescriptor().addListener(listener);
        	}
            RaptorTaskManager.getInstance().addTask(task, taskWrapper.getRaptorTaskUIListeners(), taskWrapper.getTaskViewers());
            // Tasks are tracked so isTaskRunning can gate new fetches and closeModel can cancel
            // them.
            _tasks.add(task);
        } else {
        	// Without a wrapper the task runs inline, and a failure is reported to status
        	// consumers instead of being thrown.
        	try {
				task.call();
			} catch (Exception e) {
				this.publishStatusMessage(e.getMessage(),e);	
			}
        }
        
    }
    
    /**
     * A <code>RaptorTaskAdapter</code> that notifies table listeners once the task
     * to fetch rows is complete.
     */
    private class FetchTaskAdapter extends RaptorTaskAdapter {
    	protected int savedFetchSize = 0;
    	protected int savedRowCount = 0;
    	protected int savedLoadedRowCount = 0;
    	
    	protected FetchTaskAdapter() {
    		savedModelState();
    	}
    	
    	public void taskFinished(RaptorTaskEvent event) {
    		SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					notifyGridTable();
				}
        	});
    	}
    	
    	public void taskFailed(RaptorTaskEvent event) {
    		SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// The task could have failed in the middle after
					// some rows were already retrieved.
					if (getLoadedRowCount() == 0) {
						closeModel();
						// Without grid columns the last persisted sort is removed.
						if (getGridColumns() == null) {
							RaptorGridPersistedSettings.removeLastSort(getModelUniqueName());
						}
					} else {
						notifyGridTable();
					}
				}
        	});
    		
    	}
    	
    	public void taskCancelled(RaptorTaskEvent event) {
    		SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// The task could have been cancelled in the middle after
					// some rows were already retrieved.
					if (getLoadedRowCount() == 0) {
						closeModel();
						// Without grid columns the last persisted sort is removed.
						if (getGridColumns() == null) {
							RaptorGridPersistedSettings.removeLastSort(getModelUniqueName());
						}
					} else {
						notifyGridTable();
					}
				}
        	});
    	}

    	protected void notifyGridTable() {
    		notifyGridTable(false);
    	}
    	
    	// This method must be called on the EDT.
    	protected void notifyGridTable(boolean updateStructure) {
    		int rowCount = getRowCount();

    		// A model that was empty before has nothing to extend, so the whole structure is
    		// rebuilt, which also picks up columns that may have just become known.
    		if (updateStructure || savedRowCount == 0) {
        		fireTableStructureChanged();
    		}  else if (rowCount < savedRowCount) {
    			// Shrinking removes the rows from the new count up to the old last index. For
    			// example, going from 55 to 52 deletes rows 52 to 54.
    			fireTableChanged(new TableModelEvent(
    				AbstractRaptorGridModel.this, rowCount, (savedRowCount - 1), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    		} else if (rowCount > savedRowCount) {
    			// Growth inserts rows from the old count to the new last index. For example, going
    			// from 55 to 60 inserts rows 55 to 59. Both counts include the ghost padding.
    			fireTableChanged(new TableModelEvent(
    				AbstractRaptorGridModel.this, savedRowCount, (rowCount - 1), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    		}
    		
			if (updateStructure || savedRowCount == 0) {
				getRowHeaderModel().fireTableStructureChanged();
    		} else {
				// The row header only shows row numbers, so a data change is enough for it to
				// repaint to the new count.
				getRowHeaderModel().fireTableDataChanged();
    		}
    	}
    	
    	protected void savedModelState() {
    		savedFetchSize = getFetchSize();
    		savedRowCount = getRowCount();
    		savedLoadedRowCount = getLoadedRowCount();
    	}
    }
    
    /**
     * A table model that is the column header for the row header.
     */
    protected class RowHeaderTableModel extends DefaultTableModel {

        public String getColumnName(int column) {
            return ConnectionArb.getString("RS_MODEL_ROW_COLUMN");
        }

        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int column) {
            // rows are 0 based, the displayed row numbers start at 1
            return new Integer(row + 1);
        }

        public int getRowCount() {
            return AbstractRaptorGridModel.this.getRowCount();
        }
    }

    public RowHeaderTableModel getRowHeaderModel() {
        if (_rowHeaderModel == null) {
            _rowHeaderModel = new RowHeaderTableModel();
        }
        return _rowHeaderModel;
    }
    
    /**
     * Cells of this model are never editable.
     *
     * @param rowIndex    the row being queried
     * @param columnIndex the column being queried        
     * @return false
     */        
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	return false;
    }

    @Override
    public boolean isColumnSortable(int column) {
        if (isSortable() && !isVerticalDisplay() && !isSkipColumn(column)) {
            return true;
        }
        return false;    
    }

    @Override
    public boolean supportsOrderingNulls() {
    	return true;
    }
    
	public Color getRowHighlightColor(int pRow) {
		
		if (pRow >= getLoadedRowCount())
			return null;

		RaptorGridRowModel row = _data.get(pRow);
        GridColumnHighlightParameter highlightCol = null;
		String colAlias = null;
		Object isHighlight = null;
		
		if (row != null) {
    		int currCol = 0;
    		// Only the first column that has a highlight parameter is looked at. Its cell in this
    		// row holds the flag, and the position of the column in the list is taken as the cell
    		// index.
    		for (GridColumn col :this.getGridColumns()) {		
    			highlightCol = col.getHighlightParameter();
    			if (highlightCol != null) {
   					colAlias = col.getOriginal();
   					isHighlight = currCol < row.getRow().size() ? row.getRow().get(currCol).getCellData() : null;
   					break;
    			}
    			currCol++;
    		}
    		
            // The row is highlighted only when that column's original name is one of the reserved
            // SQLDEV_HIGHLIGHT_COL0 to 9 names and its value reads as "true", ignoring case.
            if (colAlias != null && isHighlight != null && highlightCol != null && this._highlightCols.contains(colAlias) && Boolean.valueOf(isHighlight.toString()) == true) {
                return highlightCol.getHighlightColor();
            } else {
                return null;
            }
    		
    	}
    	else
    		return null;
    		
	}
	
	public void addFetchTaskListener(IRaptorTaskListener listener) {
		if (_taskWrapper != null)
			_taskWrapper.getRaptorTaskListeners().add(listener);
	}

	public void removeFetchTaskListener(IRaptorTaskListener listener) {
		if (_taskWrapper != null)
			_taskWrapper.getRaptorTaskListeners().remove(listener);
	}
	
    public boolean hasDuplicateColumnNames() {
    	List<GridColumn> cols = getGridColumns();
    	if (cols != null) {
    		for (int index = 0; index < cols.size(); index++) {
    			GridColumn col = cols.get(index);
    			// An alias that differs from the original name means the name was changed to make
    			// it unique, which implies a clash.
    			if (!col.getAlias().equals(col.getOriginal()))
    				return true;
    		}
    	}
    		
    	return false;
    }
    
    public boolean isNewRow(int row) {
    	if (row < _data.size())
    		return _data.get(row).isNew();
    	return false;
    }

    public boolean isDeletedRow(int row) {
    	if (row < _data.size())
    		return _data.get(row).isDeleted();
    	return false;
    }

    public boolean isUpdatedRow(int row) {
    	if (row < _data.size())
    		return _data.get(row).isUpdated();
    	return false;
    }
    
    public abstract boolean isFilterApplied();
    
    public String getFilterClause() {
    	return null;
    }
    
    public void setFilterClause(String clause) {
    }
    
    public String getSortString() {
    	return null;
    }
    
    public boolean isBusy() {
    	return false;
    }
}
