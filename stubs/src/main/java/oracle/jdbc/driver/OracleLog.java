/*
 * Stand-in for the maker's JDBC driver type OracleLog (not served by any registry): the driver's
 * trace levels, as java.util.logging levels.
 */
package oracle.jdbc.driver;

import java.util.logging.Level;

public final class OracleLog {

    public static final Level TRACE_1 = Level.FINE;
    public static final Level TRACE_16 = Level.FINER;
    public static final Level TRACE_32 = Level.FINEST;

    private OracleLog() {
    }
}
