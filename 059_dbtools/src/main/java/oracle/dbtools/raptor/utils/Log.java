package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the statements the tools run for the user (the logger
 * {@code oracle.dbtools.raptor.utils.Log}, level INFO).
 */
public final class Log {
    private static final Logger LOGGER = Logger.getLogger(Log.class.getName());

    private Log() {
    }

    public static void log(String text) {
        LOGGER.log(Level.INFO, text);
    }
}
