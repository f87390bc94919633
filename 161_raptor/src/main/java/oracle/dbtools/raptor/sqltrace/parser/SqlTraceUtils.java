package oracle.dbtools.raptor.sqltrace.parser;

public class SqlTraceUtils {
    static public double toSec(double usec) {
        return usec / 1000000.0;
    }

    /**
     * The long overload divides by a double constant, so it carries full double precision.
     */
    static public double toSec(long usec) {
        return usec / 1000000.0;
    }
}
