package oracle.adf.share.logging.internal;

/**
 * Values shared by the performance logging classes.
 */
public final class LoggingConstants
{
    private LoggingConstants()
    {
    }

    /** The line separator ending each formatted performance line. */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** The time (milliseconds) at which the current thread's request started. */
    public static final ThreadLocal<Long> STARTTIME = ThreadLocal.withInitial(System::currentTimeMillis);
}
