/*
 * Models the editable column grid for a new table: each row holds seven cells (key flag, name,
 * type, length, nullable, default, comment) stored at the fixed index constants. The row factory
 * builds new rows and carries a name counter across calls so each new row gets a fresh COLUMN_n
 * name. The header labels and cell classes are listed in that same index order and passed to the
 * base table control together with the starting rows.
 */
package oracle.dbtools.raptor.onsd.actions;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.ui.controls.GenericTableActionControl;

public class OnsdColumnTable extends GenericTableActionControl
{
  public enum DATATYPE
  { BINARY, DOUBLE, BOOLEAN, FLOAT, LONG, STRING
  }
  
  /**
   * Builds new column rows; one factory should serve one grid, since its counter carries over from
   * call to call.
   */
  public static class ColumnRowFactory implements RowFactory
  {
    /**
     * Next suffix to try for a generated column name; it only grows, so names already handed out
     * are not offered again.
     */
    int nextColumnSeq = 1;

    @Override
    public Row createRow(int row, TableActionControlModel model)
    {
      Row newRow;
      if (model != null) {
        List<Row> rows = model.getRows();
        Row copy;
        // Only an index inside the current row list picks a row to copy; any other index, such as
        // -1, leaves copy null and the defaults below apply.
        if (row > 0 && rows != null && row < rows.size()) {
          copy = rows.get(row);
        }
        else {
          copy = null;
        }
        // Ensure a unique column name
        boolean uniqueName = false;
        String name = null; 
        // Tries COLUMN_n, bumping n on any case-insensitive clash with an existing name; e.g. with
        // seq 2 and rows COLUMN_1 and COLUMN_2, COLUMN_2 clashes, seq becomes 3 and COLUMN_3 is
        // used. The counter is not advanced after a unique hit, so the next call retries the same
        // n against the updated rows.
        while (!uniqueName) {
          name = "COLUMN_" + nextColumnSeq;
          uniqueName = true;
          for (Row scan : rows) {
            if (name.equalsIgnoreCase((String) scan.getValue(INDEX_COLUMN_NAME))) {
              uniqueName = false;
              nextColumnSeq++;
              break;
            }
          }
        }
        // If possible copy the row at the given index
        newRow = createRow(Boolean.FALSE,
                           name,
                           copy!=null?copy.getValue(INDEX_COLUMN_DATATYPE):(DATATYPE.STRING), // a type typed into the combo is text
                           copy!=null?(String)copy.getValue(INDEX_COLUMN_LENGTH):"",
                           copy!=null?(Boolean)copy.getValue(INDEX_COLUMN_NULLABLE):Boolean.TRUE,
                           copy!=null?(String)copy.getValue(INDEX_COLUMN_DEFAULT):"",
                           copy!=null?(String)copy.getValue(INDEX_COLUMN_COMMENT):"");
      }
      else {
        // With no model this builds the starting row: a key column, not nullable, named from the
        // counter, which is then advanced, e.g. COLUMN_1 leaves seq at 2.
        newRow = createRow(Boolean.TRUE,
                           "COLUMN_" + nextColumnSeq++,
                           DATATYPE.STRING,
                           "",
                           Boolean.FALSE,
                           "","");
      }
      return newRow;
    }

    /**
     * Takes cell values in index order and wraps them in a ColumnRow.
     */
    public ColumnRow createRow(Boolean pk, String name, Object datatype, String length,
                                 Boolean nullable, String defaultValue, String comment)
    {
      return new ColumnRow(pk, name, datatype, length, nullable, defaultValue, comment);
    }
  }
  
  public static class ColumnRow implements Row
  {
    /**
     * One slot per column index; the seven slots match INDEX_COLUMN_MAX.
     */
    private Object[] fields = new Object[7];

    public ColumnRow(Boolean pk, String name, Object datatype, String length,
                       Boolean nullable, String defaultValue, String comment)
    {
      fields[INDEX_COLUMN_PK] = pk;
      fields[INDEX_COLUMN_NAME] = name;
      fields[INDEX_COLUMN_DATATYPE] = datatype;
      fields[INDEX_COLUMN_LENGTH] = length;
      fields[INDEX_COLUMN_NULLABLE] = nullable;
      fields[INDEX_COLUMN_DEFAULT] = defaultValue;
      fields[INDEX_COLUMN_COMMENT] = comment;
    }

    @Override
    public Object getValue(int column)
    {
      return fields[column];
    }

    @Override
    public boolean isValueEditable(int column)
    {
      // Every cell of every row may be edited, including the name and key flag.
      return true;
    }

    @Override
    public void setValue(int column, Object aValue)
    {
      fields[column] = aValue;
    }
  }
  
  public static final int INDEX_COLUMN_MAX = 7;
  public static final int INDEX_COLUMN_PK = 0;
  public static final int INDEX_COLUMN_NAME = 1;
  public static final int INDEX_COLUMN_DATATYPE = 2;
  public static final int INDEX_COLUMN_LENGTH = 3;
  public static final int INDEX_COLUMN_NULLABLE = 4;
  public static final int INDEX_COLUMN_DEFAULT = 5;
  public static final int INDEX_COLUMN_COMMENT = 6;
  /**
   * Header labels in index order; the dialog later reads cell values back by these same labels.
   */
  private static final List<String> COLUMN_NAMES = new ArrayList<String>();
  static {
    COLUMN_NAMES.add(OnsdBrowserResources.getString("PK_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("NAME_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("DATA_TYPE_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("LENGTH_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("NULLABLE_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("DEFAULT_LABEL"));
    COLUMN_NAMES.add(OnsdBrowserResources.getString("COMMENT_LABEL"));
  }
  /**
   * Cell classes in index order, matching COLUMN_NAMES position for position.
   */
  private static final List<Class<?>> COLUMN_CLASSES;
  static {
    COLUMN_CLASSES = new ArrayList<Class<?>>();
    COLUMN_CLASSES.add(Boolean.class);
    COLUMN_CLASSES.add(String.class);
    COLUMN_CLASSES.add(DATATYPE.class);
    COLUMN_CLASSES.add(String.class);
    COLUMN_CLASSES.add(Boolean.class);
    COLUMN_CLASSES.add(String.class);
    COLUMN_CLASSES.add(String.class);
  }
  
  public static ColumnRowFactory createRowFactory()
  {
    return new ColumnRowFactory();
  }
  
  public OnsdColumnTable(String name,
                          String title,
                          ColumnRowFactory rowFactory,
                          List<ColumnRow> rows,
                          int preferredVisibleRows)
  {
    // The typed row list is copied into a new list of the base Row type, since a List of ColumnRow
    // cannot be passed where a List of Row is expected.
    super(Object.class,
          name,
          title,
          rowFactory,
          COLUMN_NAMES,
          COLUMN_CLASSES,
          new ArrayList<Row>(rows),
    preferredVisibleRows,
    false);
  }
}
