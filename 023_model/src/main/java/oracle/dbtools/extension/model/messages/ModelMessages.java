package oracle.dbtools.extension.model.messages;

import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.opm.utils.ConsoleColors;

/**
 * The model commands' console messages: errors (prefixed {@code ERROR: }) and successes always,
 * verbose messages with -verbose, debug messages with -debug.
 */
public final class ModelMessages {
    private ModelMessages() {
    }

    public static void errorMsg(String message) {
        write(ConsoleColors.RED, "ERROR: " + message);
    }

    public static void successMsg(String message) {
        write(ConsoleColors.GREEN, message);
    }

    public static void verboseMsg(String message) {
        if (ModelConfig.isVerbose()) {
            write(ConsoleColors.WHITE, message);
        }
    }

    public static void debugMsg(String message) {
        if (ModelConfig.isDebug()) {
            write(ConsoleColors.BLUE, message);
        }
    }

    private static void write(ConsoleColors color, String message) {
        ModelConfig.getContext().writeln(color.code + message + ConsoleColors.RESET.code);
    }
}
