package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;

/**
 * Code completion's suggestions from the usage examples of the documentation (the templates that
 * oracle.dbtools.parser.plsql.doc.HarvestDoc reads): the examples that start with the typed
 * prefix, at most {@link #suggestions} of them, most used first.
 */
public final class HarvestDoc {
    /** The most suggestions given. */
    public static int suggestions = 3;
    /** What stands for a placeholder of an example in its display ([name] is shown so). */
    public static final String placeholderSuffix = "</i>"; //$NON-NLS-1$

    private HarvestDoc() {
    }

    public static String getPlaceholderPrefix() {
        return "<i>"; //$NON-NLS-1$
    }

    /** The examples of the documentation that start with prefix (any case). */
    public static List<SuggestedItem> addTemplates(Set<String> syms, String prefix, LexerToken prior, Matrix m, int left) {
        TreeSet<Substr> found = new TreeSet<Substr>((a, b) -> a.weight != b.weight ? Long.compare(b.weight, a.weight)
                : a.cutSrc().compareTo(b.cutSrc()));
        Map<Long, Set<Substr>> templates = oracle.dbtools.parser.plsql.doc.HarvestDoc.getTemplates();
        for (Set<Substr> set : templates.values()) {
            for (Substr s : set) {
                if (s.cutSrc().toUpperCase().startsWith(prefix.toUpperCase())) {
                    found.add(s);
                }
            }
        }
        Set<Substr> top = new TreeSet<Substr>(found.comparator());
        for (Substr s : found) {
            if (top.size() >= suggestions) {
                break;
            }
            top.add(s);
        }
        return new ArrayList<SuggestedItem>(SuggestedItem.addSuggestions(top, "SNIPPET")); //$NON-NLS-1$
    }
}
