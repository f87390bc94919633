/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) data source made
   from given data: the labels of its columns and rows and a grid of values. */
package oracle.dss.dataView;

import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.RowOutOfRangeException;

public class LocalXMLDataSource extends LocalDataSource {
  private final Object[][] values;

  /** @param values the values by row, then column */
  public LocalXMLDataSource(Object[] columnLabels, Object[] rowLabels, Object[][] values) {
    this.columnLabels = columnLabels;
    this.rowLabels = rowLabels;
    this.columnCount = columnLabels.length;
    this.rowCount = rowLabels.length;
    this.values = values;
  }

  @Override
  public Object getValue(int row, int column, String type) throws RowOutOfRangeException, ColumnOutOfRangeException {
    check(row, column);
    return values[row][column];
  }
}
