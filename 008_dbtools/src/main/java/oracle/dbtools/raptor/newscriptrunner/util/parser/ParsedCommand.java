package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A typed command line read by its {@link Type}: the values of the options given. */
public class ParsedCommand {
    private final Type m_type;
    private final Map<Id, Object> m_options;

    ParsedCommand(Type type, Map<Id, Object> options) {
        m_type = type;
        m_options = Collections.unmodifiableMap(new LinkedHashMap<Id, Object>(options));
    }

    public Type getType() {
        return m_type;
    }

    /** The option's value, or null when it was not given. */
    public Object getOptionValue(Id option) {
        return m_options.get(option);
    }
}
