/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) handle of a part
   of a view that shows one data value: its cell (row and column of the data source) and its
   series and group as the view draws them. */
package oracle.dss.dataView;

public class DataComponentHandle extends ComponentHandle {
  private static final long serialVersionUID = 1L;
  private final int row;
  private final int column;
  private final int series;
  private final int group;

  /** A part whose series is its row and whose group is its column. */
  public DataComponentHandle(int id, String name, Object component, int row, int column) {
    this(id, name, component, row, column, row, column);
  }

  public DataComponentHandle(int id, String name, Object component, int row, int column, int series, int group) {
    super(id, name, component);
    this.row = row;
    this.column = column;
    this.series = series;
    this.group = group;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getSeries() {
    return series;
  }

  public int getGroup() {
    return group;
  }
}
