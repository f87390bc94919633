/*
 * Draws per-element row counts as a chart, reading them from the map that setData supplies. The
 * inner data source reads the outer fields directly, so changing the data only means swapping the
 * fields and refreshing the source's labels and sizes. Each key becomes one row of a single
 * column, and its value is the first entry of that key's array.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.countrows;

import java.util.LinkedHashMap;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dss.dataView.LocalDataSource;
import oracle.dss.graph.Graph;
import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.RowOutOfRangeException;

public class CountTableRowsGraph extends Graph {
	/**
	 * Only index 0 of each value array, the row count, is read here.
	 */
	private LinkedHashMap<String,Long[]> linkedMap;
	/**
	 * Field initializers run before the constructor body while linkedMap is still null, so the
	 * source starts with a column count of 0.
	 */
	private ChartDataSource _dataSource = new ChartDataSource();
	private String[] _keys;
	
	/** Row title */
	private static final String[] ROW_TITLE = { "Row count" };
	
	private class ChartDataSource extends LocalDataSource {
		public ChartDataSource() {
			if(CountTableRowsGraph.this.linkedMap != null)
				this.columnCount = CountTableRowsGraph.this.linkedMap.size();
			else
				this.columnCount = 0;
		}

		public void refreshColumnCount() {
			// The chart always has one column; each key is a row.
			this.columnCount = 1;
		}

		/**
		 * Dereferences _keys, so it is only safe after _keys is assigned, as setData does first.
		 */
		public void refreshColumnLabels() {
			this.columnLabels = CountTableRowsGraph.this._keys;
			this.rowLabels = CountTableRowsGraph.this._keys;
			this.rowCount = CountTableRowsGraph.this._keys.length;
		}

		@Override
		public Object getValue(int rows, int cols, String dataKey)
				throws RowOutOfRangeException, ColumnOutOfRangeException {
			// Ignores cols and dataKey and looks the row index up in _keys; for example, keys
			// {"1","2"} with row 1 returns the count stored for "2", or null if that key has no
			// entry.
			if(CountTableRowsGraph.this.linkedMap.get(CountTableRowsGraph.this._keys[rows]) != null)
				return CountTableRowsGraph.this.linkedMap.get(CountTableRowsGraph.this._keys[rows]) [0];
			return null;
		}
	}

	public CountTableRowsGraph() {
        super();
        setDataSource(this._dataSource);
        setGraphType(17);
        set3DEffect(false);
        setBackgroundTransparent(true);
        this.getX1Title().setText(Messages.getString("CountTableRows.elemenId"));//$NON-NLS-1$
        this.getX1Title().setVisible(true);
        this.getY1Title().setText(Messages.getString("CountTableRows.rowCount"));//$NON-NLS-1$
        this.getY1Title().setVisible(true);
        this.getY2Title().setText(Messages.getString("CountTableRows.rowCount"));//$NON-NLS-1$
        this.getY2Title().setVisible(true);
	}
	
	/**
	 * Fields are replaced first, then the source's sizes and labels are rebuilt, and finally the
	 * source is set again so the graph reads the new data.
	 */
	public void setData(LinkedHashMap<String,Long[]> data, String[] keys) {
		this.linkedMap = data;
		this._keys = keys;
		this._dataSource.refreshColumnCount();
		this._dataSource.refreshColumnLabels();
		setDataSource(this._dataSource);
	}
	
	public void changeGraphFormatBars() {
        setGraphType(17);
    }

    public void changeGraphFormatPie() {
        setGraphType(55);
    }

    public void changeGraphFormatRing() {
        setGraphType(56);
    }
}
