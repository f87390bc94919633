package oracle.dbtools.parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.util.Array;

/**
 * Earley's parser. Cell (x, y) of the {@link Matrix} holds the items "rule, dot position" whose
 * symbols before the dot derive tokens x to y - 1. A parse predicts the rules of the symbols to
 * recognize in cell (0, 0), then, token by token: scans (moves the dot over the token), completes
 * (a finished rule moves the dot of the items that waited for its head) and predicts (adds the
 * rules of the symbols after the dots). {@link #forest} builds the tree of what was recognized.
 * Subclasses tune which tokens count as identifiers and which items survive the lookahead.
 */
public class Earley extends Parser {
    /** The rules of each head, in rule order. */
    private int[][] m_rulesOfHead;

    /**
     * Whether a parse may pass over bracketed ranges it need not look into; the callers set it
     * per parser (on for recognizing, off where every token must be read). This parser reads
     * every token either way.
     */
    public boolean skipRanges = true;
    /** When true, a token spells a keyword only in the keyword's own letter case. */
    public boolean isCaseSensitive = false;

    public Earley(Set<RuleTuple> rules) {
        this(rules, true);
    }

    /**
     * @param precompute whether to index the rules by head now; a subclass that reorders its
     *        rules first passes false and calls {@link #precomputePredictions()} itself
     */
    public Earley(Set<RuleTuple> rules, boolean precompute) {
        super(rules);
        if (precompute) {
            precomputePredictions();
        }
    }

    /** Indexes the rules by head in their present order. */
    public void precomputePredictions() {
        List<List<Integer>> byHead = new ArrayList<List<Integer>>();
        for (int i = 0; i < allSymbols.length; i++) {
            byHead.add(new ArrayList<Integer>());
        }
        for (int r = 0; r < rules.length; r++) {
            byHead.get(rules[r].head).add(r);
        }
        m_rulesOfHead = new int[allSymbols.length][];
        for (int i = 0; i < allSymbols.length; i++) {
            List<Integer> l = byHead.get(i);
            m_rulesOfHead[i] = new int[l.size()];
            for (int j = 0; j < l.size(); j++) {
                m_rulesOfHead[i][j] = l.get(j);
            }
        }
    }

    private int[] rulesOf(int head) {
        if (m_rulesOfHead == null) {
            precomputePredictions();
        }
        return head < 0 || head >= m_rulesOfHead.length ? new int[0] : m_rulesOfHead[head];
    }

    /** The rule of an item of a cell (an element of Cell.getContent()). */
    public static int ruleFromEarleyCell(long item) {
        return (int) (item >>> 16);
    }

    protected long makeMatrixCellElem(int ruleIndx, int position, Tuple rule) {
        return EarleyCell.item(ruleIndx, position);
    }

    private void add(Matrix matrix, int x, int y, long item) {
        Cell cell = matrix.get(x, y);
        long[] items = cell == null ? null : ((EarleyCell) cell).getItems();
        long[] grown = Array.insert(items, item);
        if (grown != items) {
            matrix.put(x, y, new EarleyCell(grown));
            matrix.allXs = Array.insert(matrix.allXs, x);
        }
    }

    private static boolean has(Cell cell, long item) {
        if (cell == null || cell.size() == 0) {
            return false;
        }
        long[] items = ((EarleyCell) cell).getItems();
        int i = Array.indexOf(items, item);
        return i < items.length && items[i] == item;
    }

    /** Puts the rules of the given symbols, dot at the start, into cell (pos, pos). */
    protected void initCell(Matrix matrix, int[] symbols, int pos) {
        for (int s : symbols) {
            for (int r : rulesOf(s)) {
                add(matrix, pos, pos, makeMatrixCellElem(r, 0, rules[r]));
            }
        }
    }

    /** Starts a parse: every head is a symbol to recognize. */
    protected void initCell00(List<LexerToken> toks, Matrix matrix) {
        matrix.initCells(toks.size());
        int[] heads = new int[0];
        for (Tuple t : rules) {
            heads = Array.insert(heads, t.head);
        }
        initCell(matrix, heads, 0);
    }

    public void parse(List<LexerToken> toks, Matrix matrix) {
        initCell00(toks, matrix);
        predict(matrix);
        while (scan(matrix, toks)) {
            complete(matrix);
            predict(matrix);
        }
    }

    /** The item may stay when the symbol after its dot can be the next token. */
    protected boolean lookaheadOK(Tuple rule, int dotPos, Matrix matrix) {
        return true;
    }

    /** True when the token at y is a name that the symbol (identifier) accepts. */
    protected boolean isIdentifier(int y, List<LexerToken> toks, int symbol, Integer tokAsSymb) {
        if (symbol != identifier) {
            return false;
        }
        Token type = toks.get(y).type;
        return type == Token.IDENTIFIER || type == Token.DQUOTED_STRING;
    }

    /** False when the keyword must not be read as an identifier at this place of the rule. */
    protected boolean notConfusedAsId(int keyword, int head, int dotPos) {
        return true;
    }

    /** Whether the token at y is the symbol after the dot of the rule. */
    protected boolean isScannedSymbol(int y, List<LexerToken> toks, int dotPos, Tuple rule, Integer tokAsSymb) {
        int symbol = rule.content(dotPos);
        if (tokAsSymb != null && symbol == tokAsSymb) {
            return true;
        }
        LexerToken tok = toks.get(y);
        if (symbol == digits && tok.type == Token.DIGITS || symbol == string_literal && tok.type == Token.QUOTED_STRING) {
            return true;
        }
        return isIdentifier(y, toks, symbol, tokAsSymb) && (tokAsSymb == null || notConfusedAsId(tokAsSymb, rule.head, dotPos));
    }

    /**
     * The terminal symbol the token spells ('SELECT', ':'; a token already written as a terminal,
     * such as '.'), or null. A quoted string is a string literal, even one that spells a terminal.
     */
    protected Integer tokenSymbol(LexerToken tok) {
        Integer s = symbolIndexes.get("'" + (isCaseSensitive ? tok.content : tok.content.toUpperCase()) + "'");
        return s != null || tok.type == Token.QUOTED_STRING ? s : symbolIndexes.get(tok.content);
    }

    /** Moves the dots over the next token; false when nothing could be moved or all was read. */
    protected boolean scan(Matrix matrix, List<LexerToken> toks) {
        int y = matrix.lastY();
        if (toks.size() <= y) {
            return false;
        }
        Integer tokAsSymb = tokenSymbol(toks.get(y));
        boolean scanned = false;
        for (int x : matrix.allXs.clone()) {
            Cell cell = matrix.get(x, y);
            for (int i = 0; cell != null && i < cell.size(); i++) {
                Tuple rule = rules[cell.getRule(i)];
                int pos = cell.getPosition(i);
                if (pos < rule.size() && isScannedSymbol(y, toks, pos, rule, tokAsSymb) && lookaheadOK(rule, pos + 1, matrix)) {
                    add(matrix, x, y + 1, makeMatrixCellElem(cell.getRule(i), pos + 1, rule));
                    scanned = true;
                }
            }
        }
        return scanned;
    }

    /** Finished rules in the last column move the dots of the items that waited for them. */
    protected void complete(Matrix matrix) {
        int y = matrix.lastY();
        Deque<long[]> work = new ArrayDeque<long[]>();
        for (int x : matrix.allXs) {
            Cell cell = matrix.get(x, y);
            for (int i = 0; cell != null && i < cell.size(); i++) {
                if (cell.getPosition(i) == rules[cell.getRule(i)].size()) {
                    work.add(new long[] { x, cell.getRule(i) });
                }
            }
        }
        while (!work.isEmpty()) {
            long[] done = work.poll();
            int x = (int) done[0];
            int head = rules[(int) done[1]].head;
            for (int w : matrix.allXs.clone()) {
                if (w > x) {
                    break;
                }
                Cell waiting = matrix.get(w, x);
                for (int i = 0; waiting != null && i < waiting.size(); i++) {
                    Tuple rule = rules[waiting.getRule(i)];
                    int pos = waiting.getPosition(i);
                    if (pos < rule.size() && rule.content(pos) == head && lookaheadOK(rule, pos + 1, matrix)) {
                        long item = makeMatrixCellElem(waiting.getRule(i), pos + 1, rule);
                        if (!has(matrix.get(w, y), item)) {
                            add(matrix, w, y, item);
                            if (pos + 1 == rule.size()) {
                                work.add(new long[] { w, waiting.getRule(i) });
                            }
                        }
                    }
                }
            }
        }
    }

    /** Adds to cell (y, y) the rules of the symbols after the dots in the last column. */
    protected void predict(Matrix matrix) {
        int y = matrix.lastY();
        Deque<Integer> work = new ArrayDeque<Integer>();
        boolean[] seen = new boolean[allSymbols.length];
        for (int x : matrix.allXs) {
            Cell cell = matrix.get(x, y);
            for (int i = 0; cell != null && i < cell.size(); i++) {
                Tuple rule = rules[cell.getRule(i)];
                int pos = cell.getPosition(i);
                if (pos < rule.size() && !isTerminal(rule.content(pos)) && !seen[rule.content(pos)]) {
                    seen[rule.content(pos)] = true;
                    work.add(rule.content(pos));
                }
            }
        }
        while (!work.isEmpty()) {
            for (int r : rulesOf(work.poll())) {
                Tuple rule = rules[r];
                if (!lookaheadOK(rule, 0, matrix)) {
                    continue;
                }
                add(matrix, y, y, makeMatrixCellElem(r, 0, rule));
                if (rule.size() > 0 && !isTerminal(rule.content(0)) && !seen[rule.content(0)]) {
                    seen[rule.content(0)] = true;
                    work.add(rule.content(0));
                }
            }
        }
    }

    /**
     * The tree of the longest start that was recognized: of all tokens when the parse went through.
     */
    public ParseNode forest(List<LexerToken> toks, Matrix matrix) {
        Map<Long, ParseNode> store = new HashMap<Long, ParseNode>();
        for (int y = toks.size(); y > 0; y--) {
            Cell cell = matrix.get(0, y);
            if (cell != null) {
                ParseNode node = treeForACell(toks, matrix, cell, 0, y, store);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /** As {@link #forest(List, Matrix)}; the flag changes nothing here. */
    public ParseNode forest(List<LexerToken> toks, Matrix matrix, boolean flag) {
        return forest(toks, matrix);
    }

    /** The tree of the first finished rule in the cell, with the heads of the others it also holds. */
    public ParseNode treeForACell(List<LexerToken> toks, Matrix matrix, Cell cell, int x, int y, Map<Long, ParseNode> store) {
        ParseNode node = null;
        for (int i = 0; i < cell.size(); i++) {
            int r = cell.getRule(i);
            if (cell.getPosition(i) != rules[r].size()) {
                continue;
            }
            if (node == null) {
                node = tree(toks, matrix, x, y, r, rules[r].size(), store);
            } else {
                node.addContent(rules[r].head);
            }
        }
        return node;
    }

    /** The node of the rule over tokens x to y - 1, built from its parts. */
    public ParseNode tree(List<LexerToken> toks, Matrix matrix, int x, int y, int ruleIndx, int dotPos, Map<Long, ParseNode> store) {
        long key = (EarleyCell.item(ruleIndx, dotPos) * (toks.size() + 1) + x) * (toks.size() + 1) + y;
        ParseNode known = store.get(key);
        if (known != null) {
            return known;
        }
        ParseNode node = new ParseNode(x, y, rules[ruleIndx].head, this);
        List<ParseNode> parts = new ArrayList<ParseNode>();
        if (!split(toks, matrix, x, y, ruleIndx, dotPos, parts, store)) {
            return null;
        }
        // a node derived through a single part of its whole span is that part's node too (one node
        // an interval): it derives the part's symbols and holds its parts
        if (parts.size() == 1 && parts.get(0).from == x && parts.get(0).to == y) {
            for (int symbol : parts.get(0).content()) {
                node.addContent(symbol);
            }
            parts = new ArrayList<ParseNode>(parts.get(0).children());
            java.util.Collections.reverse(parts);
        }
        for (int i = parts.size() - 1; i >= 0; i--) {
            node.addChild(parts.get(i));
        }
        store.put(key, node);
        return node;
    }

    /** Finds the parts of the first dotPos symbols of the rule over x..y, the last part first. */
    private boolean split(List<LexerToken> toks, Matrix matrix, int x, int y, int ruleIndx, int dotPos,
            List<ParseNode> parts, Map<Long, ParseNode> store) {
        if (dotPos == 0) {
            return x == y;
        }
        Tuple rule = rules[ruleIndx];
        int symbol = rule.content(dotPos - 1);
        long before = EarleyCell.item(ruleIndx, dotPos - 1);
        for (int m = y - 1; m >= x; m--) {
            if (dotPos - 1 == 0 ? m != x : !has(matrix.get(x, m), before)) {
                continue;
            }
            ParseNode part = null;
            if (m + 1 == y && isTerminalAt(toks, m, symbol, rule, dotPos - 1)) {
                part = new ParseNode(m, y, symbol, this);
            } else if (!isTerminal(symbol)) {
                part = finished(toks, matrix, m, y, symbol, store);
            }
            if (part != null) {
                int mark = parts.size();
                parts.add(part);
                if (split(toks, matrix, x, m, ruleIndx, dotPos - 1, parts, store)) {
                    return true;
                }
                while (parts.size() > mark) {
                    parts.remove(parts.size() - 1);
                }
            }
        }
        return false;
    }

    private boolean isTerminalAt(List<LexerToken> toks, int m, int symbol, Tuple rule, int pos) {
        return m < toks.size() && isScannedSymbol(m, toks, pos, rule, tokenSymbol(toks.get(m)));
    }

    private ParseNode finished(List<LexerToken> toks, Matrix matrix, int m, int y, int symbol, Map<Long, ParseNode> store) {
        Cell cell = matrix.get(m, y);
        for (int i = 0; cell != null && i < cell.size(); i++) {
            int r = cell.getRule(i);
            if (rules[r].head == symbol && cell.getPosition(i) == rules[r].size()) {
                ParseNode n = tree(toks, matrix, m, y, r, rules[r].size(), store);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * The Earley items of one cell of the {@link Matrix}, as sorted numbers: the rule number in the
     * high bits, the position of the dot in the low 16 bits.
     */
    public static class EarleyCell implements Cell {
        private final long[] m_content;

        public EarleyCell(long[] content) {
            m_content = content == null ? new long[0] : content;
        }

        /** One item as a number: the rule, then the dot position. */
        public static long item(int rule, int position) {
            return ((long) rule << 16) | position;
        }

        public long[] getItems() {
            return m_content;
        }

        @Override
        public int size() {
            return m_content.length;
        }

        /** The rule's number; an Earley cell holds no other symbol per item. */
        @Override
        public int getSymbol(int index) {
            return getRule(index);
        }

        @Override
        public int getRule(int index) {
            return (int) (m_content[index] >>> 16);
        }

        @Override
        public int getPosition(int index) {
            return (int) (m_content[index] & 0xFFFF);
        }

        @Override
        public long[] getContent() {
            return m_content.clone();
        }
    }
}
