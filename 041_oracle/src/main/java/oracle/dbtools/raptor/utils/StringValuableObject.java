package oracle.dbtools.raptor.utils;

import java.sql.Connection;

import oracle.dbtools.raptor.nls.FormatType;

/**
 * A value that writes its own text for display, given all of the display flags of
 * {@link DataTypesUtil}.
 */
public interface StringValuableObject {
    String stringValue(Connection connection, int length, boolean exceptionSafe, int expandFlags, FormatType formatType)
        throws java.sql.SQLException, java.io.IOException;
}
