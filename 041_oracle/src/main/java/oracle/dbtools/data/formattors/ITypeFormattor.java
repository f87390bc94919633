package oracle.dbtools.data.formattors;

import java.sql.Connection;
import java.util.Locale;

import oracle.dbtools.data.model.Column;

/**
 * Turns a field read from a source into a value of a column's type: the value to bind
 * ({@link #formatDataForJava}), and the SQL literal that a script would write
 * ({@link #formatData}).
 */
public interface ITypeFormattor {
    void setLocale(Locale locale);

    void setConnection(Connection connection);

    /** The field as a SQL literal of the column's type ('text', 12.5, DATE '2024-01-31', NULL). */
    String formatData(Object data, Column column);

    /** The field as the value to bind: a String, a number, a date, or null. */
    Object formatDataForJava(Object data, Column column) throws Exception;

    /** The java.sql.Types code of the type. */
    int getSqlType(String type);
}
