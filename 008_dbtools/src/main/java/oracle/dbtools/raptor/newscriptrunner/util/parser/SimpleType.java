package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The syntax of a command built by {@link TypeBuilder}: its name (and abbreviations) and its
 * options, no parameters, nested types or grammar. {@link #parse(Type, String)} reads a typed
 * command line {@code name [-option value]...} of such a type.
 */
public class SimpleType implements Type {
    private final Id m_id;
    private final List<String> m_abbrevs;
    private final List<Option<?>> m_options;

    SimpleType(Id id, List<String> abbrevs, List<Option<?>> options) {
        m_id = id;
        m_abbrevs = Collections.unmodifiableList(new ArrayList<String>(abbrevs));
        m_options = Collections.unmodifiableList(new ArrayList<Option<?>>(options));
    }

    @Override
    public Id getId() {
        return m_id;
    }


    @Override
    public List<Option<?>> getOptions() {
        return m_options;
    }

    @Override
    public String getName() {
        return m_id.getName();
    }

    @Override
    public Synonyms getSynonyms() {
        return new Synonyms(getName(), m_abbrevs.toArray(new String[0]));
    }

    @Override
    public boolean isBase() {
        return false;
    }

    @Override
    public Grammar<?> getGrammar() {
        return null;
    }

    @Override
    public List<Type> getNestedTypes() {
        return Collections.emptyList();
    }

    @Override
    public List<Parameter<?>> getParameters() {
        return Collections.emptyList();
    }

    /** True when the command line starts with the command's name or one of its abbreviations. */
    public static boolean matches(Type type, String commandLine) {
        String word = commandLine.trim().split("\\s+", 2)[0];
        return type.getSynonyms().get().contains(word.toUpperCase(java.util.Locale.ROOT));
    }

    /**
     * Reads the options of the command line (which {@link #matches(Type, String)}).
     *
     * @throws IllegalArgumentException for an unknown option, a missing or a wrong value
     */
    public static ParsedCommand parse(Type type, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Map<Id, Object> values = new LinkedHashMap<Id, Object>();
        for (int i = 1; i < words.length; i++) {
            Option<?> option = words[i].startsWith("-") ? option(type, words[i].replaceFirst("^--?", "")) : null;
            if (option == null) {
                throw new IllegalArgumentException(MessageFormat.format("Unknown option \"{0}\" of {1}", words[i], type.getName()));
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
        return new ParsedCommand() {
            @Override
            public String getCommand() {
                return commandLine;
            }

            @Override
            public Type getType() {
                return type;
            }

            @Override
            public String getPath() {
                return type.getName().toUpperCase(java.util.Locale.ROOT) + "/";
            }

            @Override
            public boolean isFlagSet(Id flagId) {
                return Boolean.TRUE.equals(values.get(flagId));
            }

            /** The option's value, or null when it was not given. */
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getOptionValue(Id optionId) {
                return (T) values.get(optionId);
            }

            @Override
            public <T> T getParameterValue(Id parameterId) {
                throw new IllegalArgumentException("no such parameter: " + parameterId);
            }

            @Override
            public <T> T getGrammarValue() {
                return null;
            }
        };
    }

    private static Option<?> option(Type type, String word) {
        for (Option<?> option : type.getOptions()) {
            if (option.matches(word)) {
                return option;
            }
        }
        return null;
    }

    /** The command's syntax, for example {@code VERSION [-CHECK|-ch value]}. */
    public static String usage(Type type) {
        StringBuilder sb = new StringBuilder(type.getName());
        for (Option<?> option : type.getOptions()) {
            sb.append(" [-").append(option.getId().getName());
            for (String abbrev : option.getAbbrevs()) {
                sb.append("|-").append(abbrev);
            }
            sb.append(option.getDataType() == Boolean.class ? "]" : " value]");
        }
        return sb.toString();
    }
}
