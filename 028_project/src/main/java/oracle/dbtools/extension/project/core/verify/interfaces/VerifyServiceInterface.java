package oracle.dbtools.extension.project.core.verify.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.project.core.exceptions.GeneralVerifyException;

/**
 * A check of the project that {@code project verify} runs (found by {@link java.util.ServiceLoader}).
 * A check names itself and its group and does its test in {@link #doTest(HashMap)}, adding
 * messages as it goes; {@link #executeTest(HashMap)} runs it with its messages of the last run
 * cleared.
 */
public interface VerifyServiceInterface {

    /** The messages of each check's last run. */
    Map<VerifyServiceInterface, List<ServiceMessage>> MESSAGES = Collections.synchronizedMap(new IdentityHashMap<>());

    enum MessageLevel {
        HIDDEN, ERROR, WARN, INFO
    }

    /** One finding of a check: its level and text, and what it is about (a file, an exception). */
    class ServiceMessage {
        private final MessageLevel level;
        private final String message;
        private final String type;
        private final Object detail;

        public ServiceMessage(MessageLevel level, String message, String type, Object detail) {
            this.level = level;
            this.message = message;
            this.type = type;
            this.detail = detail;
        }

        public MessageLevel getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }

        public Object getDetail() {
            return detail;
        }
    }

    String getName();

    String getGroup();

    /** The test; true when it passed. */
    boolean doTest(HashMap<String, Object> params);

    /** Runs the test with the messages of the last run cleared. */
    default boolean executeTest(HashMap<String, Object> params) throws GeneralVerifyException {
        MESSAGES.put(this, new ArrayList<ServiceMessage>());
        return doTest(params == null ? new HashMap<String, Object>() : params);
    }

    /** The messages of the last run. */
    default List<ServiceMessage> getMessages() {
        return MESSAGES.get(this);
    }

    default void addMessage(MessageLevel level, String message) {
        addMessage(level, message, null, null);
    }

    default void addMessage(MessageLevel level, String message, String type, Object detail) {
        MESSAGES.computeIfAbsent(this, k -> new ArrayList<ServiceMessage>()).add(new ServiceMessage(level, message, type, detail));
    }
}
