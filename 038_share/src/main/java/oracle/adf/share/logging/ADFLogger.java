package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the shared application utilities: a named java.util.logging logger, which the
 * logger extensions and the metrics read through getLogger.
 */
public class ADFLogger
{
    private final Logger m_logger;

    protected ADFLogger(Logger logger)
    {
        m_logger = logger;
    }

    public static ADFLogger createADFLogger(String name)
    {
        return new ADFLogger(Logger.getLogger(name));
    }

    public static ADFLogger createADFLogger(Class<?> c)
    {
        return createADFLogger(c.getName());
    }

    public Logger getLogger()
    {
        return m_logger;
    }

    public boolean isLoggable(Level level)
    {
        return m_logger.isLoggable(level);
    }

    /** Logs msg at INFO. */
    public void log(String msg)
    {
        m_logger.log(Level.INFO, msg);
    }

    public void log(Level level, String msg, Throwable t)
    {
        m_logger.log(level, msg, t);
    }
}
