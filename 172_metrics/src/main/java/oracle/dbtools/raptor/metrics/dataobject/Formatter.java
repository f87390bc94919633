/*
 * Dispatches a format string to a named formatter chosen by an optional {Name} prefix, then passes
 * it the rest of the string and the arguments.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Formatter {

    public static String format(String format, Object... arguments) {
        String name = null;
        // Only leading whitespace is skipped. The first other character ends the search unless it
        // is '{', so a brace later in the text is not a prefix. For {Duration}h:m the name is
        // Duration and the pattern passed on is h:m.
        for (int i = 0; i < format.length(); i++) {
            char symbol = format.charAt(i);
            if (symbol == '{') {
                int end = format.indexOf('}', i);
                if (end < 0) {
                    Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "invalid format string: {0}", format);
                    return format;
                }
                name = format.substring(i + 1, end);
                format = format.substring(end + 1);
                break;
            }
            if (!Character.isWhitespace(symbol)) {
                break;
            }
        }
        if (name == null) {
            name = "Default";
        }
        Formatter formatter = registry.get(name);
        if (formatter == null) {
            Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "formatter not found: {0}", name);
            // An unknown name returns the format with its prefix already stripped.
            return format;
        }
        return formatter.formatImpl(format, arguments);
    }

    protected abstract String formatImpl(String format, Object... arguments);

    private static final Map<String, Formatter> registry;

    static {
        registry = new HashMap<>();
        registry.put("Default", new DefaultFormatter());
        registry.put("Duration", new DurationFormatter());
        registry.put("DateTime", new DateTimeFormatter());
    }
}
