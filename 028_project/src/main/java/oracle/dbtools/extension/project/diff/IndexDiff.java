/*
 * Finds the first create_index node in each version's parse tree. When both versions have one and
 * lexMatches does not find them alike, it writes a DROP INDEX under the first version's name
 * followed by the second version's statement. Otherwise, or when parsing is interrupted, it writes
 * nothing.
 */
package oracle.dbtools.extension.project.diff;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

/**
 * Two versions of a CREATE INDEX: an index is not altered in place, so a changed definition is
 * dropped and created again as the second version states it.
 */
public class IndexDiff extends ObjectDiff {

    public IndexDiff(ParsedSql parsed1, ParsedSql parsed2) {
        super(parsed1, parsed2);
    }

    @Override
    public String alters() {
        ParseNode index1;
        ParseNode index2;
        try {
            index1 = createIndex(parsed1);
            index2 = createIndex(parsed2);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see the interruption; the empty
            // result means no change.
            Thread.currentThread().interrupt();
            return "";
        }
        if (index1 == null || index2 == null || lexMatches(index1, parsed1, index2, parsed2)) {
            return "";
        }
        // The drop uses the first version's name because that is the index that exists. For
        // example, a changed "create index a.ix on t(c)" becomes "drop index a.ix;" followed by
        // the new statement and a semicolon.
        return "drop index " + indexName(index1, parsed1) + ";\n" + parsed2.content(index2) + ";\n";
    }

    private static ParseNode createIndex(ParsedSql parsed) throws InterruptedException {
        // Returns the first descendant that contains create_index, in the order that descendants
        // yields them.
        for (ParseNode node : parsed.parse().descendants()) {
            if (node.contains("create_index")) {
                return node;
            }
        }
        return null;
    }

    /** The (qualified) name between INDEX and ON. */
    private static String indexName(ParseNode node, ParsedSql parsed) {
        List<LexerToken> src = parsed.getSrc();
        StringBuilder name = new StringBuilder();
        boolean inName = false;
        // Only tokens from node.from up to, but not including, node.to are scanned. Tokens are
        // joined without spaces, so "a . ix" gives "a.ix". With no INDEX keyword, or nothing
        // between INDEX and ON, the result is "".
        for (int i = node.from; i < node.to; i++) {
            String token = src.get(i).content;
            if (inName && "ON".equalsIgnoreCase(token)) {
                break;
            }
            if (inName) {
                name.append(token);
            } else if ("INDEX".equalsIgnoreCase(token)) {
                inName = true;
            }
        }
        return name.toString();
    }
}
