/*
 * Stores symbols found while parsing, in a two-level map from document URL to token start position
 * to SymbolContext. recordSymbol creates a document's map on first use and overwrites any entry at
 * the same position. getSymbol returns null for an unknown document or position. cleanSymbols
 * gives the document a fresh empty map.
 */
package oracle.dbtools.lsp.dictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class Registry {

    protected Map<String, Map<Integer, SymbolContext>> symbols = new HashMap<String, Map<Integer, SymbolContext>>();

    /**
     * Keeps the raw token text as the name, because this SymbolContext constructor does not
     * normalize case, and stores the declaration position as given.
     */
    public void recordSymbol(ParseNode symbol, String type, int declaration, BackgroundParser parser) {
        List<LexerToken> src = parser.src;
        Map<Integer, SymbolContext> tmp = symbols.get(parser.docUrl);
        if (tmp == null) {
            tmp = new HashMap<>();
            symbols.put(parser.docUrl, tmp);
        }
        tmp.put(symbol.from, new SymbolContext(symbol.from, src.get(symbol.from).content, type, declaration));
    }

    public SymbolContext getSymbol(BackgroundParser parser, int from) {
        Map<Integer, SymbolContext> tmp = symbols.get(parser.docUrl);
        if (tmp == null) {
            return null;
        }
        return tmp.get(from);
    }

    public void cleanSymbols(BackgroundParser parser) {
        symbols.put(parser.docUrl, new HashMap<Integer, SymbolContext>());
    }

}
