package oracle.dbtools.raptor.controls.grid;

import java.util.List;

/**
 * The model of a result set grid as the grid's context menu items read it: its columns and their
 * SQL types, its values, and the query and connection it came from.
 */
public interface IResultSetTableModel {
    List<ResultSetGridColumn> getGridColumns();

    String getColumnName(int column);

    int getColumnSqlType(int column);

    Object getValueAt(int row, int column);

    String getSql();

    String getConnectionName();
}
