package oracle.dbtools.worksheet.sqlcodeadvisor;

/**
 * One piece of advice on a statement: its text, at a line and column of the statement.
 */
public class Advice {
    private final String m_advice;
    private final int m_line;
    private final int m_column;

    public Advice(String advice, int line, int column) {
        m_advice = advice;
        m_line = line;
        m_column = column;
    }

    public String getAdvice() {
        return m_advice;
    }

    public int getLine() {
        return m_line;
    }

    public int getColumn() {
        return m_column;
    }

    @Override
    public String toString() {
        return m_advice;
    }
}
