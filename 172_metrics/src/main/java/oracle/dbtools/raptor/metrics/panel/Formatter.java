/*
 * Dispatches formatting to a registered formatter chosen by an optional {id} prefix at the start
 * of the pattern, using Default when there is none. The prefix is removed, and the rest of the
 * pattern, the details map and the values go to that formatter's formatImpl. The registry is
 * filled once in the static initializer with four formatters.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// TODO: formatters shoud probably accept more than a single argument (e.g., for {name} in DXColumn) 
public abstract class Formatter {

    public static String format(String format, Object... values) {
        return format(format, null, values);
    }

    public static String format(String format, Map<String, String> details, Object... values) {
        String id = null;
        // Only leading whitespace is skipped, and the first other character ends the scan, so '
        // {Duration}h:m' selects Duration with the pattern h:m.
        for (int i = 0; i < format.length(); ++i) {
            char c = format.charAt(i);
            if (c == '{') {
                int j = format.indexOf('}', i);
                if (j >= 0) {
                    id = format.substring(i + 1, j);
                    format = format.substring(j + 1);
                } else {
                    // An unclosed brace logs a warning and returns the pattern unformatted.
                    Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "invalid format string: {0}", format);
                    return format;
                }
                break;
            } else if (!Character.isWhitespace(c)) {
                break;
            }
        }

        if (id == null) {
            id = "Default";
        }

        Formatter f = registry.get(id);
        if (f == null) {
            Logger.getLogger(Formatter.class.getName()).log(Level.WARNING, "formatter not found: {0}", id);
            // An unknown id also returns the pattern, already stripped of its prefix.
            return format;
        }

        return f.formatImpl(format, details, values);
    }
    
    protected abstract String formatImpl(String format, Map<String, String> details, Object... values);

    private static final Map<String, Formatter> registry = new HashMap<>();

    static {
        registry.put("Default", new DefaultFormatter());
        registry.put("Duration", new DurationFormatter());
        registry.put("DateTime", new DateTimeFormatter());
        registry.put("Text", new TextFormatter());
    }
    
}
