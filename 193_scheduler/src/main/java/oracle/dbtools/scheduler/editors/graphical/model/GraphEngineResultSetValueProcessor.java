package oracle.dbtools.scheduler.editors.graphical.model;

import java.sql.ResultSet;

/**
 * API for JDBC result set processing of column values for a GraphEngine column
 *
 */
public interface GraphEngineResultSetValueProcessor {

    /**
     * Returns the value to store for the named column of the current row of the result set,
     * letting an implementation reshape a value instead of taking it as read.
     */
    public Object getColumnValue(ResultSet rs, String columnName);
}
