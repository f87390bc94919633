package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An option of a command, typed {@code -name value} (or {@code -abbrev value}); its value is read
 * as the option's data type.
 */
public class Option<T> {
    private final Id m_id;
    private final Class<T> m_dataType;
    private final List<String> m_abbrevs;

    Option(Id id, Class<T> dataType, List<String> abbrevs) {
        m_id = id;
        m_dataType = dataType;
        m_abbrevs = Collections.unmodifiableList(new ArrayList<String>(abbrevs));
    }

    public Id getId() {
        return m_id;
    }

    public Class<T> getDataType() {
        return m_dataType;
    }

    public List<String> getAbbrevs() {
        return m_abbrevs;
    }

    /** True when the word (without its dashes) is the option's name or one of its abbreviations. */
    boolean matches(String word) {
        if (m_id.getName().equalsIgnoreCase(word)) {
            return true;
        }
        for (String abbrev : m_abbrevs) {
            if (abbrev.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    /** The typed text as the option's data type. */
    Object convert(String text) {
        if (m_dataType == Integer.class) {
            return Integer.valueOf(text);
        }
        if (m_dataType == Boolean.class) {
            return Boolean.valueOf(text.toLowerCase(Locale.ROOT).matches("true|on|yes|y"));
        }
        return text;
    }
}
