package oracle.dbtools.raptor.controls.grid;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.table.TableModel;

import oracle.dbtools.logging.IStatusMessageProducer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;

/**
 * Table model for grids that load rows from a data source in pages and report status messages.
 */
public interface IRaptorGridModel extends TableModel, IStatusMessageProducer
{
			
	
	/**
	 * Clears current data and fetches 'pageSize' first rows from current data source  
	 * @throws ExecutionException if update fails for any reason 
	 * @see #fetchAllRows(boolean)
	*/
	public abstract void refresh() throws ExecutionException;
	
	/**
	 * Fetch model arguments stored in given task and then opens model   
	 * @param task 
	 * @throws ExecutionException if opening fails
	 */
	public abstract void open(RaptorGridTaskWrapper task) throws ExecutionException;

	/**
	 * Retuns loaded rows count 
	 * @return loaded rows count
	 */
	public abstract int getLoadedRowCount();
	
	/**
	 * If allRows flag is set as 'false' then loads the next page data to model otherwise 
	 * time consuming task for all data sources loaded all of data rows 
	 * @param allRows the flag
	 * @throws ExecutionException if fetching fails
	 * @see #getFetchSize()
	 * @see #setFetchSize(int)
	 */
	public abstract void fetchAllRows(boolean allRows) throws ExecutionException;

	/**
	 * Retuns this model fetch size 
	 * @return the fetch size
	 * @see #fetchAllRows(boolean)
	 */
	public abstract int getFetchSize();

	/**
	 * Sets the fetch size.
	 * @param paramInt the fetch size 
	 */
	public abstract void setFetchSize(int paramInt);
	/**
	 * True if all the rows are loaded 
	 * @return true if all the rows are loaded 
	 */
	public abstract boolean allRowsFetched();

	/**
	 * Returns total rows count from this model data source
	 * @param filterApplyed - if true then counts filtered rows else counts regardless of filter
	 * @return total rows count
	 */
	public abstract int getTotalRows(boolean filterApplyed);

	/**
	 * @return list of columns 
	 */
	public <T extends GridColumn> List<T> getGridColumns();

	/**
	 * True if the column at this model index should be skipped.
	 */
	public abstract boolean isSkipColumn(int columnIndex);
	
	/**
	 * True if the column at this model index is hidden.
	 */
	public abstract boolean isHiddenColumn(int columnIndex);
	
	/**
	 * Makes model column names unique 
	 * @param toUnique
	 */
    public void makeColumnNamesUnique(boolean toUnique);
	
	/**
	 * Reports whether column names were made unique by makeColumnNamesUnique.
	 */
	public boolean hasColumnNamesUnique();
	
	/**
	 * Sets whether display mode is vertical
	 * @param isVerticalView true for vertical display mode
	 */
	public void setVerticalDisplay(boolean isVerticalView);
	
	/**
	 * true if display mode is vertical
	 * @return true if display mode is vertical
	 */
	public boolean isVerticalDisplay();	
	
	/**
	 * Called when the model is no longer used.
	 */
	public void closeModel();
	
	/**
	 * May return null, as IteratorTableModel does.
	 */
	public String getModelUniqueName();
	
    /**
     * IteratorTableModel returns false, so callers must check this before offering sorting.
     */
    public boolean isSortable();
    public boolean isColumnSortable(int column);
	
	/**
	 * Defines if model supports ordering nulls data.
	 * @return true if model supports ordering nulls
	 */
	public boolean supportsOrderingNulls();

	/**
	 * Returns string value according to column type, format, given width  
	 * @param rowIndex the cursor position
	 * @param columnIndex the column index
	 * @param columnWidth the column width
	 * @return string
	 */
	public String getDisplayValueAt(int rowIndex, int columnIndex, int columnWidth);
	
	/**
	 * Converts string value into readable model type object
	 * @param value value to be converted
	 * @param rowIndex the cursor position
	 * @param columnIndex the column index
	 * @return object of readable model type
	 */	
	public Object formatDisplayValueAt(String value, int rowIndex, int columnIndex);
	    
	/**
	 * Listeners are notified about the tasks that fetch rows into this model.
	 */
	public abstract void addFetchTaskListener(IRaptorTaskListener listener);
	public abstract void removeFetchTaskListener(IRaptorTaskListener listener);

}
