package oracle.adf.share.metrics;

/**
 * What Timer.startWithToken hands back and stopWithToken takes, so that one timer can time
 * several overlapping runs: the time the run started.
 */
public class TimerToken
{
    private final long m_startNanos;

    public TimerToken(long startNanos)
    {
        m_startNanos = startNanos;
    }

    public long getStartNanos()
    {
        return m_startNanos;
    }
}
