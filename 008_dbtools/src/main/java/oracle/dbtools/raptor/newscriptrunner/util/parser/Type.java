package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The syntax of a command: its name (and abbreviations) and its options. {@link #parse(String)}
 * reads a typed command line {@code name [-option value]...}.
 */
public class Type {
    private final Id m_id;
    private final List<String> m_abbrevs;
    private final List<Option<?>> m_options;

    Type(Id id, List<String> abbrevs, List<Option<?>> options) {
        m_id = id;
        m_abbrevs = Collections.unmodifiableList(new ArrayList<String>(abbrevs));
        m_options = Collections.unmodifiableList(new ArrayList<Option<?>>(options));
    }

    public Id getId() {
        return m_id;
    }

    public List<String> getAbbrevs() {
        return m_abbrevs;
    }

    public List<Option<?>> getOptions() {
        return m_options;
    }

    /** True when the command line starts with the command's name or one of its abbreviations. */
    public boolean matches(String commandLine) {
        String word = commandLine.trim().split("\\s+", 2)[0];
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

    /**
     * Reads the options of the command line (which {@link #matches(String)}).
     *
     * @throws IllegalArgumentException for an unknown option, a missing or a wrong value
     */
    public ParsedCommand parse(String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Map<Id, Object> values = new LinkedHashMap<Id, Object>();
        for (int i = 1; i < words.length; i++) {
            Option<?> option = words[i].startsWith("-") ? option(words[i].replaceFirst("^--?", "")) : null;
            if (option == null) {
                throw new IllegalArgumentException(MessageFormat.format("Unknown option \"{0}\" of {1}", words[i], m_id.getName()));
            }
            boolean flag = option.getDataType() == Boolean.class && (i + 1 >= words.length || words[i + 1].startsWith("-"));
            if (!flag && i + 1 >= words.length) {
                throw new IllegalArgumentException(MessageFormat.format("Option {0} needs a value", words[i]));
            }
            try {
                values.put(option.getId(), flag ? Boolean.TRUE : option.convert(words[++i]));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(MessageFormat.format("Option {0} needs a number: {1}", words[i - 1], words[i]));
            }
        }
        return new ParsedCommand(this, values);
    }

    private Option<?> option(String word) {
        for (Option<?> option : m_options) {
            if (option.matches(word)) {
                return option;
            }
        }
        return null;
    }

    /** The command's syntax, for example {@code VERSION [-CHECK|-ch value]}. */
    public String usage() {
        StringBuilder sb = new StringBuilder(m_id.getName());
        for (Option<?> option : m_options) {
            sb.append(" [-").append(option.getId().getName());
            for (String abbrev : option.getAbbrevs()) {
                sb.append("|-").append(abbrev);
            }
            sb.append(option.getDataType() == Boolean.class ? "]" : " value]");
        }
        return sb.toString();
    }
}
