package oracle.dbtools.migration.core.util;

/**
 * This simple class returns the time since it was created, in nanoseconds.
 */
public class StopWatch {
    /**
     * The clock starts at construction. Values come from nanoTime, so they are only meaningful as
     * differences, not as wall-clock time.
     */
    long _startTime=0L;

    public StopWatch() {
        _startTime = System.nanoTime();
    }
    
    /**
     * @return Time in nanoseconds since instantiation.
     */
    public long getDuration() {
        return System.nanoTime() - _startTime;
    }
}
