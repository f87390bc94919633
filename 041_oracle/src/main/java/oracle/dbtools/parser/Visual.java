package oracle.dbtools.parser;

import java.util.List;

/**
 * What a parse did, cell by cell, to look at when a grammar parses slowly or wrongly: the time
 * spent in each cell (nanoseconds) and, drawn, how many items each cell holds.
 */
public class Visual {
    public final int[][] visited;
    private final List<LexerToken> m_src;

    public Visual(List<LexerToken> src, Parser parser) {
        m_src = src;
        visited = new int[src.size() + 1][src.size() + 1];
    }

    /** Prints the chart: a row per start token, the number of items per cell. */
    public void draw(Matrix matrix) {
        int n = m_src.size();
        for (int x = 0; x <= n; x++) {
            StringBuilder sb = new StringBuilder(String.format("%4d %-12s", x, x < n ? m_src.get(x).content : ""));
            for (int y = x; y <= n; y++) {
                Cell c = matrix.get(x, y);
                sb.append(String.format("%5s", c == null ? "." : String.valueOf(c.size())));
            }
            System.out.println(sb);
        }
    }
}
