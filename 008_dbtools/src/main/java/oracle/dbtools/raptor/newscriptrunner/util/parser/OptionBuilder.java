package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds an {@link Option}; see {@link Factory#option(Id)}. */
public class OptionBuilder<T> {
    private final Id m_id;
    private final Class<T> m_dataType;
    private final List<String> m_abbrevs = new ArrayList<String>();

    OptionBuilder(Id id, Class<T> dataType) {
        m_id = id;
        m_dataType = dataType;
    }

    /** The type the option's value is read as (String when not given). */
    public <X> OptionBuilder<X> dataType(Class<X> dataType) {
        OptionBuilder<X> builder = new OptionBuilder<X>(m_id, dataType);
        builder.m_abbrevs.addAll(m_abbrevs);
        return builder;
    }

    /** Shorter names the option may be typed as. */
    public OptionBuilder<T> abbrevs(String... abbrevs) {
        m_abbrevs.addAll(Arrays.asList(abbrevs));
        return this;
    }

    public Option<T> build() {
        return new Option<T>(m_id, m_dataType, m_abbrevs);
    }
}
