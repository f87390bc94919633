/*
 * Grid model whose rows come from an IRowIterator and are fetched a page at a time by a background
 * task. The task calls fetchNext, which wraps each value of a row in a RaptorGridCell, adds the
 * row under the next row id, and marks the model fully fetched once the iterator runs out or is
 * absent. Columns come from the iterator's field names. This model reports no filter and no
 * sorting, and returns -1 from findTotalRows as an unknown row count.
 */
package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;

public class IteratorTableModel<R extends IterableRow> extends AbstractRaptorGridModel
{

	private transient IRowIterator<R> rowIterator = null; 
	private transient ArrayList<GridColumn> columns = null;
	
	public void setIterator(IRowIterator<R> rowIterator) {
		if (this.rowIterator != rowIterator) {
			this.rowIterator = rowIterator;
		}
	}
	
	@Override
	protected RaptorTask<List<RaptorGridRowModel>> createFetchTask(String title, boolean fromOpen, IRaptorTaskRunMode runMode, final int fetchSize) {
		// The task returns the whole model list, not only the rows added by this fetch.
		return new RaptorTask<List<RaptorGridRowModel>>(title, fromOpen, runMode){
			protected List<RaptorGridRowModel> doWork() throws TaskException {
				try {
					this.checkCanProceed();
					fetchNext(fetchSize, this.getRaptorTaskProgressUpdater());
					this.checkCanProceed();
				} catch (ExecutionException e) {
					// Wrapping lets the task framework see an iterator failure as a task failure.
					throw new TaskException(e);
				}
				return getModelList();
			}

			@Override
			public boolean cancel() {
				return true;
			}
		}; 
	}

	protected void fetchNext(int fetchSize, IRaptorTaskProgressUpdater progress) throws ExecutionException {
		if (rowIterator == null) {
			// Obtain the iterator lazily, e.g. when the model is re-opened
			setIterator(getTableIterator());
		}
		if (rowIterator != null) {
			// Row ids continue after the rows already loaded. With 100 loaded, fetchSize 50 and 20
			// rows left, rows 100 to 119 are added, the iterator is then empty, and the model is
			// marked fully fetched.
			int rowId = getModelList().size();
			while (fetchSize > 0 && rowIterator.hasNext()) {
				addRow(this.getGridRow(rowIterator.next()), rowId++);
				fetchSize--;
			}
		}
		if (rowIterator == null || false == rowIterator.hasNext()) {
			setAllRowsFetched(true);
		}
	}
	
    protected List<? extends RaptorGridCell> getGridRow(R row) {
    	List<RaptorGridCell> gridRow = new ArrayList<RaptorGridCell>();
		for (Object value : row) {
			gridRow.add(new RaptorGridCell(value));
		}
		return gridRow;
    }
    
	@Override
	public List<? extends GridColumn> getGridColumns() {
		// The list is built once and then reused, so if it is first asked for while no iterator is
		// set it stays empty.
		if (columns == null) {
			columns = new ArrayList<GridColumn>();
			if (rowIterator != null) {
				for (int i=0; i < rowIterator.getFieldCount(); i++) {
					String name = rowIterator.getFieldName(i);
					if (name == null) {
						// A field with no name is named by its index, for example "2".
						name = ""+i;
					}
					columns.add(new GridColumn(name, false));
				}
			}
		}
		return columns;
	}

	@Override
	public int getColumnCount() {
		return getGridColumns().size();
	}

	@Override
	public boolean isFilterApplied() {
		return false;
	}

	@Override
	public boolean isSortable() {
		return false;
	}

	@Override
	protected int findTotalRows(boolean filterApplied) {
		// -1 means unknown
		return -1;
	}

	@Override
	public String getModelUniqueName() {
		return null;
	}

	/**
	 * Subclasses can override this to supply an iterator; here it returns the current field, so
	 * when that is null fetchNext finds no rows and marks all rows fetched.
	 */
	protected IRowIterator<R> getTableIterator() {
		return rowIterator;
	}
	
}
