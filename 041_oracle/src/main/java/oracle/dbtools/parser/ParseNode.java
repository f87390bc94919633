package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A node of a parse tree: the tokens from {@link #from} to {@link #to} - 1, the symbols that
 * derive them, and the nodes of the parts.
 */
public class ParseNode implements Comparable<ParseNode> {
    public int from;
    public int to;
    private final Set<Integer> m_symbols = new TreeSet<Integer>();
    /** The nodes of the parts, in the order they were added. */
    public final List<ParseNode> topLevel = new ArrayList<ParseNode>();
    private final Parser m_parser;
    private ParseNode m_parent;

    public ParseNode(int from, int to, int symbol, Parser parser) {
        this.from = from;
        this.to = to;
        m_symbols.add(symbol);
        m_parser = parser;
    }

    /**
     * A node of tokens from to to - 1 (-1 while not known yet) derived by up to two symbols (a
     * negative symbol is none).
     */
    public ParseNode(int from, int to, int symbol, int symbol2, Parser parser) {
        this.from = from;
        this.to = to;
        if (0 <= symbol) {
            m_symbols.add(symbol);
        }
        if (0 <= symbol2) {
            m_symbols.add(symbol2);
        }
        m_parser = parser;
    }

    /** Adds the symbol of that name (when the node's parser knows it). */
    public void addContent(String symbol) {
        if (m_parser != null) {
            addContent(m_parser.getSymbol(symbol));
        }
    }

    public void addContent(int symbol) {
        m_symbols.add(symbol);
    }

    public void addChild(ParseNode child) {
        topLevel.add(child);
        child.m_parent = this;
    }

    /** The node this one is a part of, or null for the root. */
    public ParseNode parent() {
        return m_parent;
    }

    public void addTopLevel(ParseNode child) {
        addChild(child);
    }

    /** The node of this tree that spans exactly the tokens from to to - 1, or null. */
    public ParseNode childAt(int from, int to) {
        if (this.from == from && this.to == to) {
            return this;
        }
        for (ParseNode c : topLevel) {
            if (c.from <= from && to <= c.to) {
                ParseNode n = c.childAt(from, to);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /** Shifts the token span of this tree by offset (a tree of a part of the tokens). */
    public void moveInterval(int offset) {
        from += offset;
        to += offset;
        for (ParseNode c : topLevel) {
            c.moveInterval(offset);
        }
    }

    /** Whether the node stands for a helper symbol only; the trees here hold none. */
    public boolean isAuxiliary() {
        return false;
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
        return topLevel;
    }

    /** The node below this one (or this one) that has a child spanning exactly [from, to), or null. */
    public ParseNode parent(int from, int to) {
        for (ParseNode c : children()) {
            if (c.from == from && c.to == to) {
                return this;
            }
            if (c.from <= from && to <= c.to) {
                ParseNode p = c.parent(from, to);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The nodes whose interval holds the token at pos: this one (if it does) down to the lowest. */
    public List<ParseNode> ancestors(int pos) {
        List<ParseNode> ret = new ArrayList<ParseNode>();
        for (ParseNode n = this; n != null && n.from <= pos && pos < n.to; ) {
            ret.add(n);
            ParseNode below = null;
            for (ParseNode c : n.children()) {
                if (c.from <= pos && pos < c.to) {
                    below = c;
                    break;
                }
            }
            n = below;
        }
        return ret;
    }

    /** This node and all nodes below it, parents before their children. */
    public List<ParseNode> descendants() {
        List<ParseNode> all = new ArrayList<ParseNode>();
        all.add(this);
        for (ParseNode c : topLevel) {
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

    /** The text of this node's tokens as it stands in the parsed input. */
    public String content(Parsed target) {
        return target.content(this);
    }

    /** The node after this one in a walk of the tree, parents before their children; null at the end. */
    public ParseNode next() {
        if (!topLevel.isEmpty()) {
            return topLevel.get(0);
        }
        for (ParseNode n = this; n.m_parent != null; n = n.m_parent) {
            List<ParseNode> siblings = n.m_parent.topLevel;
            int i = siblings.indexOf(n);
            if (i + 1 < siblings.size()) {
                return siblings.get(i + 1);
            }
        }
        return null;
    }

    /** The deepest node of this tree whose tokens hold those from from to to - 1 (this one if no part does). */
    public ParseNode locate(int from, int to) {
        for (ParseNode c : topLevel) {
            if (c.from <= from && to <= c.to) {
                return c.locate(from, to);
            }
        }
        return this;
    }

    /** The grammar symbols the node derives. */
    public int[] content() {
        int[] ret = new int[m_symbols.size()];
        int i = 0;
        for (int s : m_symbols) {
            ret[i++] = s;
        }
        return ret;
    }

    /** The tree as {@link #printTree()} prints it, one node a line. */
    public String tree() {
        StringBuilder sb = new StringBuilder();
        tree(0, sb);
        return sb.toString();
    }

    private void tree(int depth, StringBuilder sb) {
        sb.append(toString(depth)).append('\n');
        for (ParseNode c : topLevel) {
            c.tree(depth + 1, sb);
        }
    }

    /** Orders nodes by their start, then by their end. */
    @Override
    public int compareTo(ParseNode other) {
        if (from != other.from) {
            return Integer.compare(from, other.from);
        }
        return Integer.compare(to, other.to);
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

    /** The node's line in a printed tree, indented by depth. */
    protected String toString(int depth) {
        return "  ".repeat(depth) + this;
    }

    private void print(int depth) {
        System.out.println(toString(depth));
        for (ParseNode c : topLevel) {
            c.print(depth + 1);
        }
    }
}
