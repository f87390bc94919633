package oracle.dbtools.raptor.utils;

import java.sql.Connection;

import oracle.dbtools.raptor.nls.FormatType;

/**
 * A value that writes its own text for display.
 */
public interface StringValuable {
    /**
     * @param length the most characters to give (0 or less: all)
     * @param exceptionSafe true to give an error text in place of throwing
     * @param expandStruct true to show the fields of a structured value
     */
    String stringValue(Connection connection, int length, boolean exceptionSafe, boolean expandStruct, FormatType formatType);
}
