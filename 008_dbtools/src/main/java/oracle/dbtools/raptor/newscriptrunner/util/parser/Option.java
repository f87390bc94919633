package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * An option of a command, typed {@code -name value} (or {@code -abbrev value}); its value is read
 * as the option's data type.
 */
public class Option<T> implements Attribute<T> {
    private final Id m_id;
    private final Class<T> m_dataType;
    private final List<String> m_abbrevs;

    Option(Id id, Class<T> dataType, List<String> abbrevs) {
        m_id = id;
        m_dataType = dataType;
        m_abbrevs = Collections.unmodifiableList(new ArrayList<String>(abbrevs));
    }

    @Override
    public Id getId() {
        return m_id;
    }

    @Override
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

    @Override
    public String getName() {
        return m_id.getName();
    }

    /** The name and the abbreviations (in upper case). */
    @Override
    public Synonyms getSynonyms() {
        return new Synonyms(getName(), m_abbrevs.toArray(new String[0]));
    }

    /** A Boolean option is a flag: given without a value, it is true. */
    public boolean isFlag() {
        return m_dataType == Boolean.class;
    }

    /** Reads the typed text as the option's data type; a text that is no number is an error. */
    @Override
    public Transformer<String, T> getTransformer() {
        return (text, context, environment) -> {
            try {
                return m_dataType.cast(convert(text));
            } catch (NumberFormatException e) {
                context.addError("not a number: " + text);
                return null;
            }
        };
    }

    @Override
    public Syntax getSyntax() {
        return () -> isFlag() ? "" : "value";
    }

    /** An option not given has no value. */
    @Override
    public T getDefaultValue() {
        return null;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    /** A command's option is no setting: it can be used in no setting's way. */
    public boolean hasCapability(Class<? extends Capability> capabilityType) {
        return false;
    }

    public RunnerRestrictedLevel.Level getRestrictionLevel() {
        return RunnerRestrictedLevel.Level.NONE;
    }

    /** None: the transformer offers no values either. */
    public List<SemanticCompleter> getSemanticCompleters() {
        return Collections.emptyList();
    }
}
