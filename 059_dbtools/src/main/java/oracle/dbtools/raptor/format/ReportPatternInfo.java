package oracle.dbtools.raptor.format;

/**
 * A field of a report's custom header or footer text: where it starts in the text, its pattern
 * ("#" for the page number, else a date/time format) and the text it shows there now.
 */
public class ReportPatternInfo {
    private int m_position;
    private final String m_pattern;
    private final String m_text;

    public ReportPatternInfo(int position, String pattern, String text) {
        m_position = position;
        m_pattern = pattern;
        m_text = text;
    }

    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        m_position = position;
    }

    public String getPattern() {
        return m_pattern;
    }

    public String getText() {
        return m_text;
    }
}
