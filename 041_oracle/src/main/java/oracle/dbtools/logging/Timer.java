package oracle.dbtools.logging;

/**
 * Measures the time since it was created or last reset.
 */
public class Timer {
    private long m_start = System.currentTimeMillis();

    public void reset() {
        m_start = System.currentTimeMillis();
    }

    /** Milliseconds since creation or the last reset. */
    public long elapsed() {
        return System.currentTimeMillis() - m_start;
    }

    /** Starts the measure again. */
    public void start() {
        reset();
    }

    /** Seconds since the start. */
    public double durationInSecs() {
        return elapsed() / 1000.0;
    }
}
