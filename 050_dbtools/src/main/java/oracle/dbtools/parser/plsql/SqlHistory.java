package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;

/**
 * Code completion's suggestions from the SQL history: the statements run before that start with
 * the typed prefix, at most {@link #suggestions} of them, latest first.
 */
public final class SqlHistory {
    /** The most suggestions given. */
    public static int suggestions = 3;

    private SqlHistory() {
    }

    public static List<SuggestedItem> addTemplates(Set<String> syms, String prefix, LexerToken prior, Matrix m, int left) {
        List<SuggestedItem> items = new ArrayList<SuggestedItem>();
        List<HistoryDB.HistoryItem> history = HistoryDB.getInstance().getItems();
        for (int i = history.size() - 1; i >= 0 && items.size() < suggestions; i--) {
            String sql = history.get(i).getSql().trim();
            if (sql.toUpperCase().startsWith(prefix.toUpperCase())) {
                items.add(new SuggestedItem("HISTORY", null, sql)); //$NON-NLS-1$
            }
        }
        return items;
    }
}
