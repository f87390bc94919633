package oracle.ewt.dataSource;

/**
 * A data source whose rows can be sorted by the values of a column.
 */
public interface Sortable
{
  /**
   * Sorts the rows by the values of the column.
   */
  public void sort(int column, boolean ascending);
}
