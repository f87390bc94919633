/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) data source held
   in memory: a subclass sets the counts and labels of its rows and columns and answers the values
   of the cells. */
package oracle.dss.dataView;

import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.DataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.RowOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

public class LocalDataSource implements DataAccess {
  protected int rowCount;
  protected int columnCount;
  protected Object[] rowLabels;
  protected Object[] columnLabels;

  @Override
  public int getEdgeExtent(int edge) throws EdgeOutOfRangeException {
    switch (edge) {
      case 0:
        return columnCount;
      case 1:
        return rowCount;
      default:
        throw new EdgeOutOfRangeException(edge, 2);
    }
  }

  /** @return the label of a column (edge 0) or a row (edge 1), of any kind; null where none is set */
  @Override
  public Object getSliceLabel(int edge, int slice, String type) throws EdgeOutOfRangeException, SliceOutOfRangeException {
    int extent = getEdgeExtent(edge);
    if (slice < 0 || slice >= extent) {
      throw new SliceOutOfRangeException(slice, extent);
    }
    Object[] labels = edge == 0 ? columnLabels : rowLabels;
    return labels != null && slice < labels.length ? labels[slice] : null;
  }

  /** @return null: this source holds no values; a subclass answers them */
  @Override
  public Object getValue(int row, int column, String type) throws RowOutOfRangeException, ColumnOutOfRangeException {
    check(row, column);
    return null;
  }

  protected void check(int row, int column) throws RowOutOfRangeException, ColumnOutOfRangeException {
    if (row < 0 || row >= rowCount) {
      throw new RowOutOfRangeException(row, rowCount);
    }
    if (column < 0 || column >= columnCount) {
      throw new ColumnOutOfRangeException(column, columnCount);
    }
  }
}
