package oracle.dbtools.migration.translation.api;

import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

/**
 * A construct the translator could not translate: what it is (its label), the source object it
 * stands in and where it starts there (line and column).
 */
public class TranslationLimitation {
    private final String m_label;
    private final TranslationDBObjectReference m_source;
    private final int m_startLine;
    private final int m_startColumn;

    public TranslationLimitation(String label, TranslationDBObjectReference source, int startLine, int startColumn) {
        m_label = label;
        m_source = source;
        m_startLine = startLine;
        m_startColumn = startColumn;
    }

    public String getLabel() {
        return m_label;
    }

    public TranslationDBObjectReference getSourceDBObject() {
        return m_source;
    }

    public int getStartLine() {
        return m_startLine;
    }

    public int getStartColumn() {
        return m_startColumn;
    }
}
