package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A grammar in the form a parser works on: every symbol has a number (its index in
 * {@link #allSymbols}), every rule is a {@link Tuple} of symbol numbers, the rules of one head
 * keep the order of the rule set.
 */
public abstract class Parser {

    /** A rule by symbol numbers. */
    public class Tuple {
        public int head;
        public int[] rhs;

        public Tuple(int head, int[] rhs) {
            this.head = head;
            this.rhs = rhs;
        }

        public int size() {
            return rhs.length;
        }

        /** The symbol at the position of the right hand side. */
        public int content(int position) {
            return rhs[position];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(allSymbols[head]).append(':');
            for (int s : rhs) {
                sb.append(' ').append(allSymbols[s]);
            }
            return sb.append(';').toString();
        }
    }

    public Tuple[] rules;
    public String[] allSymbols;
    public Map<String, Integer> symbolIndexes = new HashMap<String, Integer>();
    /** The symbols for a name, a number and a quoted string token; -1 when the grammar has none. */
    public int identifier = -1;
    public int digits = -1;
    public int string_literal = -1;
    private boolean[] m_derived;

    protected Parser(Set<RuleTuple> ruleSet) {
        if (ruleSet == null) {
            // the grammar could not be read: a parser of no rules, which recognizes nothing
            ruleSet = Collections.emptySet();
        }
        Set<String> names = new TreeSet<String>();
        for (RuleTuple r : ruleSet) {
            names.add(r.head);
            for (String s : r.rhs) {
                names.add(s);
            }
        }
        names.add("identifier");
        names.add("digits");
        names.add("string_literal");
        allSymbols = names.toArray(new String[0]);
        for (int i = 0; i < allSymbols.length; i++) {
            symbolIndexes.put(allSymbols[i], i);
        }
        identifier = symbolIndexes.get("identifier");
        digits = symbolIndexes.get("digits");
        string_literal = symbolIndexes.get("string_literal");
        List<Tuple> list = new ArrayList<Tuple>();
        m_derived = new boolean[allSymbols.length];
        for (RuleTuple r : ruleSet) {
            int[] rhs = new int[r.rhs.length];
            for (int i = 0; i < rhs.length; i++) {
                rhs[i] = symbolIndexes.get(r.rhs[i]);
            }
            Tuple t = new Tuple(symbolIndexes.get(r.head), rhs);
            m_derived[t.head] = true;
            list.add(t);
        }
        rules = list.toArray(new Tuple[0]);
    }

    /** The number of the symbol, or -1 when the grammar does not have it. */
    public int getSymbol(String name) {
        Integer i = symbolIndexes.get(name);
        return i == null ? -1 : i;
    }

    /** A symbol no rule derives: a quoted word or one of the token kinds. */
    public boolean isTerminal(int symbol) {
        return symbol < 0 || symbol >= m_derived.length || !m_derived[symbol];
    }
}
