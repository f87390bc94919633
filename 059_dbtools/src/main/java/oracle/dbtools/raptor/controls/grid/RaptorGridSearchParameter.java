package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;

/**
 * A search of a grid's cells for a text (in some view columns, or all): how it matches (ignoring
 * case, whole words, or the start of the value), and, as a highlight, its color, whether it colors
 * the whole row, whether it is kept with the grid's settings and whether it is on.
 */
public class RaptorGridSearchParameter {
    private final String m_searchString;
    private final int[] m_columns;
    private boolean m_ignoreCase;
    private boolean m_wholeWord;
    private boolean m_startsWith;
    private boolean m_persist;
    private boolean m_highlightRow;
    private boolean m_enabled = true;
    private Color m_color;

    /**
     * @param searchString the text looked for
     * @param columns the view columns searched; null for all
     */
    public RaptorGridSearchParameter(String searchString, int[] columns) {
        m_searchString = searchString == null ? "" : searchString;
        m_columns = columns;
    }

    public String getSearchString() {
        return m_searchString;
    }

    public int[] getColumns() {
        return m_columns;
    }

    public boolean isIgnoreCase() { return m_ignoreCase; }
    public void setIgnoreCase(boolean b) { m_ignoreCase = b; }
    public boolean isWholeWord() { return m_wholeWord; }
    public void setWholeWord(boolean b) { m_wholeWord = b; }
    public boolean isStartsWith() { return m_startsWith; }
    public void setStartsWith(boolean b) { m_startsWith = b; }
    public boolean isPersist() { return m_persist; }
    public void setPersist(boolean b) { m_persist = b; }
    public boolean isHighlightRow() { return m_highlightRow; }
    public void setHighlightRow(boolean b) { m_highlightRow = b; }
    public boolean isEnabled() { return m_enabled; }
    public void setEnabled(boolean b) { m_enabled = b; }
    public Color getColor() { return m_color; }
    public void setColor(Color c) { m_color = c; }

    /**
     * Whether the cell at the view row and column matches (a highlight of whole rows matches each
     * cell of a row that has a matching cell).
     */
    public boolean matches(RaptorGridTable table, int row, int column) {
        if (!m_enabled || row < 0 || row >= table.getRowCount()) {
            return false;
        }
        if (m_highlightRow) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (cellMatches(table, row, c)) {
                    return true;
                }
            }
            return false;
        }
        return cellMatches(table, row, column);
    }

    private boolean cellMatches(RaptorGridTable table, int row, int column) {
        if (m_columns != null && Arrays.stream(m_columns).noneMatch(c -> c == column)) {
            return false;
        }
        if (column < 0 || column >= table.getColumnCount()) {
            return false;
        }
        Object v = table.getValueAt(row, column);
        return v != null && matches(v.toString());
    }

    /** Whether a value matches the search. */
    public boolean matches(String value) {
        String v = m_ignoreCase ? value.toLowerCase() : value;
        String s = m_ignoreCase ? m_searchString.toLowerCase() : m_searchString;
        if (s.isEmpty()) {
            return false;
        }
        if (m_startsWith) {
            return m_wholeWord ? v.equals(s) || v.startsWith(s) && !Character.isLetterOrDigit(v.charAt(s.length())) : v.startsWith(s);
        }
        if (!m_wholeWord) {
            return v.contains(s);
        }
        for (int i = v.indexOf(s); i >= 0; i = v.indexOf(s, i + 1)) {
            boolean before = i == 0 || !Character.isLetterOrDigit(v.charAt(i - 1));
            int end = i + s.length();
            boolean after = end == v.length() || !Character.isLetterOrDigit(v.charAt(end));
            if (before && after) {
                return true;
            }
        }
        return false;
    }

    /** How many loaded cells of the table match. */
    public int getMatchCount(RaptorGridTable table) {
        int count = 0;
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (cellMatches(table, r, c)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RaptorGridSearchParameter)) {
            return false;
        }
        RaptorGridSearchParameter p = (RaptorGridSearchParameter) o;
        return m_searchString.equals(p.m_searchString) && Arrays.equals(m_columns, p.m_columns)
            && m_ignoreCase == p.m_ignoreCase && m_wholeWord == p.m_wholeWord && m_startsWith == p.m_startsWith
            && m_highlightRow == p.m_highlightRow;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_searchString, Arrays.hashCode(m_columns), m_ignoreCase, m_wholeWord, m_startsWith);
    }

    @Override
    public String toString() {
        return m_searchString;
    }
}
