package oracle.dbtools.migration.parser.analysis.action;

/**
 * A statement the T-SQL analysis found in a source object (its kind and text), as the translator
 * reports the statements an object uses.
 */
public class TSQLAnalysisAction {
    private final String m_kind;
    private final String m_text;

    public TSQLAnalysisAction(String kind, String text) {
        m_kind = kind;
        m_text = text;
    }

    public String getKind() {
        return m_kind;
    }

    public String getText() {
        return m_text;
    }
}
