package oracle.dbtools.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The chart of an Earley parse: cell (x, y) holds the items that cover tokens x to y - 1.
 */
public class Matrix {
    private final Parser m_parser;
    private final Map<Long, Cell> m_cells = new HashMap<Long, Cell>();
    private int m_lastY = 0;
    /** The start columns of all cells made so far, sorted. */
    public int[] allXs = new int[0];
    /** The symbol of the token after the one being scanned, when it is a known terminal. */
    public Integer LAsuspect;
    /** Where a drawing of the parse is kept, or null. */
    public Visual visual;

    public Matrix(Parser parser) {
        m_parser = parser;
    }

    public Parser getParser() {
        return m_parser;
    }

    /** Clears the chart for a parse of the given number of tokens. */
    public void initCells(int tokens) {
        m_cells.clear();
        m_lastY = 0;
        allXs = new int[0];
        LAsuspect = null;
    }

    private static long key(int x, int y) {
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    /** The cell of the span coded as a pair (Service.lPair(x, y)). */
    public Cell get(long pair) {
        return get(oracle.dbtools.util.Service.lX(pair), oracle.dbtools.util.Service.lY(pair));
    }

    public Cell get(int x, int y) {
        return m_cells.get(key(x, y));
    }

    public void put(int x, int y, Cell cell) {
        m_cells.put(key(x, y), cell);
        if (y > m_lastY) {
            m_lastY = y;
        }
    }

    /** The last column reached: the number of tokens scanned so far. */
    public int lastY() {
        return m_lastY;
    }
}
