package oracle.dbtools.plusplus.util;

import java.util.logging.Level;

import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.util.Logger;

/**
 * The error and trace logger of a {@link MessageLogger} that writes to the program's log under a
 * class's name.
 */
public final class DefaultLoggerWrapper implements MessageLogger.ErrorLogger, MessageLogger.TraceLogger {
    private final Class<?> referenceClass;

    private DefaultLoggerWrapper(Class<?> cls) {
        referenceClass = cls;
    }

    public static DefaultLoggerWrapper logger(Class<?> cls) {
        return new DefaultLoggerWrapper(cls);
    }

    @Override
    public void error(String msg, Throwable t) {
        Logger.warn(referenceClass, msg, t);
    }

    @Override
    public void trace(Level level, String msg) {
        Logger.log(referenceClass, level, msg, null);
    }
}
