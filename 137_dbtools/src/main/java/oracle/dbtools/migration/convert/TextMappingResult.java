package oracle.dbtools.migration.convert;

/**
 * A text mapped by a rule of a text mapping rule set: the text the rule made of it, and whether
 * the rule asks for the rewrite to be logged as a warning.
 */
public class TextMappingResult {
    private final String m_source;
    private final String m_result;
    private final boolean m_warn;

    public TextMappingResult(String source, String result, boolean warn) {
        m_source = source;
        m_result = result;
        m_warn = warn;
    }


    public String getResultingString() {
        return m_result;
    }

    public boolean shouldWarn() {
        return m_warn;
    }
}
