package oracle.dbtools.raptor.templates;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.Context;

/**
 * A variable a code template may hold (such as #user#): when the template is put into an editor,
 * the variable is replaced by the value its handler gives for the editor's context.
 */
public abstract class TemplateVariableHandler {
    private static final Map<String, Class<? extends TemplateVariableHandler>> VARIABLES =
        new ConcurrentHashMap<String, Class<? extends TemplateVariableHandler>>();

    /** The handler classes by variable. */
    public static Map<String, Class<? extends TemplateVariableHandler>> getVariablesMap() {
        return VARIABLES;
    }

    /** The variable's value in the context, or null when it has none there. */
    public abstract String getValue(Context context);
}
