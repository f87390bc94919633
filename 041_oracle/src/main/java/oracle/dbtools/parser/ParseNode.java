package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A node of a parse tree: the tokens from {@link #from} to {@link #to} - 1, the symbols that
 * derive them, and the nodes of the parts.
 */
public class ParseNode {
    public final int from;
    public final int to;
    private final Set<Integer> m_symbols = new TreeSet<Integer>();
    private final List<ParseNode> m_children = new ArrayList<ParseNode>();
    private final Parser m_parser;

    public ParseNode(int from, int to, int symbol, Parser parser) {
        this.from = from;
        this.to = to;
        m_symbols.add(symbol);
        m_parser = parser;
    }

    public void addContent(int symbol) {
        m_symbols.add(symbol);
    }

    public void addChild(ParseNode child) {
        m_children.add(child);
    }

    public boolean contains(int symbol) {
        return m_symbols.contains(symbol);
    }

    public boolean contains(String symbol) {
        return m_parser != null && contains(m_parser.getSymbol(symbol));
    }

    public Set<Integer> getSymbols() {
        return m_symbols;
    }

    public List<ParseNode> children() {
        return m_children;
    }

    /** This node and all nodes below it, parents before their children. */
    public List<ParseNode> descendants() {
        List<ParseNode> all = new ArrayList<ParseNode>();
        all.add(this);
        for (ParseNode c : m_children) {
            all.addAll(c.descendants());
        }
        return all;
    }

    /** The text of the tokens, joined by single spaces. */
    public String content(List<LexerToken> src) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to && i < src.size(); i++) {
            sb.append(i > from ? " " : "").append(src.get(i).content);
        }
        return sb.toString();
    }

    /** "[from,to)". */
    public String interval() {
        return "[" + from + "," + to + ")";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(interval());
        for (int s : m_symbols) {
            sb.append(' ').append(m_parser == null ? String.valueOf(s) : m_parser.allSymbols[s]);
        }
        return sb.toString();
    }

    public void printTree() {
        print(0);
    }

    private void print(int depth) {
        System.out.println("  ".repeat(depth) + this);
        for (ParseNode c : m_children) {
            c.print(depth + 1);
        }
    }
}
