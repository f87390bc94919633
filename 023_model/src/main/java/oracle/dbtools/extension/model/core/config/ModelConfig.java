package oracle.dbtools.extension.model.core.config;

import oracle.dbtools.extension.model.handler.ModelOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * The model commands' run settings: the context they write to, and whether -debug and -verbose
 * were given (kept as the context's {@code model.debug}/{@code model.verbose} properties).
 */
public final class ModelConfig {
    public static final String MODEL_DEBUG_PROPERTY = "model.debug";
    public static final String MODEL_VERBOSE_PROPERTY = "model.verbose";

    private static ScriptRunnerContext ctx;

    private ModelConfig() {
    }

    public static void setContext(ScriptRunnerContext context) {
        ctx = context;
    }

    public static ScriptRunnerContext getContext() {
        return ctx != null ? ctx : ScriptRunnerContext.getCurrentContext();
    }

    /** Records the command's -debug and -verbose flags; a flag the command lacks is off. */
    public static void setDebugVerboseProperties(ParsedCommand command) {
        getContext().putProperty(MODEL_DEBUG_PROPERTY, isSet(command, ModelOptions.Options.DEBUG));
        getContext().putProperty(MODEL_VERBOSE_PROPERTY, isSet(command, ModelOptions.Options.VERBOSE));
    }

    public static boolean isDebug() {
        return Boolean.TRUE.equals(getContext().getProperty(MODEL_DEBUG_PROPERTY));
    }

    public static boolean isVerbose() {
        return Boolean.TRUE.equals(getContext().getProperty(MODEL_VERBOSE_PROPERTY));
    }

    private static boolean isSet(ParsedCommand command, ModelOptions.Options flag) {
        try {
            return command.isFlagSet(flag);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
