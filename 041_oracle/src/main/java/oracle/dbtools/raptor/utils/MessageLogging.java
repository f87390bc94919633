package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where messages for the user's message log go; without a host log they go to the logger.
 */
public class MessageLogging {
    private static final Logger LOGGER = Logger.getLogger(MessageLogging.class.getName());
    private static final MessageLogging INSTANCE = new MessageLogging();

    public static MessageLogging getInstance() {
        return INSTANCE;
    }

    public void log(String msg) {
        LOGGER.info(msg);
    }

    /** An error a caller met using an API the wrong way. */
    public void reportAPIException(String msg, Throwable e, String method) {
        LOGGER.log(Level.WARNING, method + ": " + msg, e);
    }
}
