package oracle.dbtools.raptor.sqltrace.parser;

public class SqlTraceUtils {
    static public double toSec(double usec) {
        return usec / 1000000.0;
    }

    /**
     * The long overload divides by a float constant, so it carries float rounding rather than full
     * double precision.
     */
    static public double toSec(long usec) {
        return usec / 1000000.0f;
    }
}
