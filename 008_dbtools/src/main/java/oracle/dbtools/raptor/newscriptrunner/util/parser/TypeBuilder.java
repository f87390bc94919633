package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds a command's {@link Type}; see {@link Factory#type(Id)}. */
public class TypeBuilder {
    private final Id m_id;
    private final List<String> m_abbrevs = new ArrayList<String>();
    private final List<Option<?>> m_options = new ArrayList<Option<?>>();

    TypeBuilder(Id id) {
        m_id = id;
    }

    /** Shorter names the command may be typed as. */
    public TypeBuilder abbrevs(String... abbrevs) {
        m_abbrevs.addAll(Arrays.asList(abbrevs));
        return this;
    }

    public TypeBuilder add(Option<?> option) {
        m_options.add(option);
        return this;
    }

    public Type build() {
        return new SimpleType(m_id, m_abbrevs, m_options);
    }
}
