package oracle.dbtools.parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Rewrites of a rule set that keep the language and make an Earley parse cheaper.
 */
public final class RuleTransforms {
    private RuleTransforms() {
    }

    /**
     * Removes the rules with an empty right hand side: each rule that uses such a symbol gets a
     * copy without it, until no empty rule is left.
     */
    public static void eliminateEmptyProductions(Set<RuleTuple> rules) {
        Set<String> nullable = new TreeSet<String>();
        while (true) {
            boolean found = false;
            for (RuleTuple r : rules) {
                if (r.rhs.length == 0) {
                    found |= nullable.add(r.head);
                }
            }
            rules.removeIf(r -> r.rhs.length == 0);
            if (!found) {
                return;
            }
            ArrayDeque<RuleTuple> work = new ArrayDeque<RuleTuple>(rules);
            while (!work.isEmpty()) {
                RuleTuple r = work.poll();
                for (int i = 0; i < r.rhs.length; i++) {
                    if (nullable.contains(r.rhs[i])) {
                        String[] rhs = new String[r.rhs.length - 1];
                        System.arraycopy(r.rhs, 0, rhs, 0, i);
                        System.arraycopy(r.rhs, i + 1, rhs, i, rhs.length - i);
                        boolean useless = rhs.length == 1 && rhs[0].equals(r.head)
                                || rhs.length == 0 && nullable.contains(r.head);
                        RuleTuple variant = new RuleTuple(r.head, rhs);
                        if (!useless && rules.add(variant)) {
                            work.add(variant);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives an empty rule to each name that is used but no rule derives and that is not a token
     * kind or a quoted terminal, so that it is optional instead of never matching.
     */
    public static void injectMissingEmptyProductions(Set<RuleTuple> rules) {
        Set<String> heads = new TreeSet<String>();
        Set<String> used = new TreeSet<String>();
        for (RuleTuple r : rules) {
            heads.add(r.head);
            for (String s : r.rhs) {
                used.add(s);
            }
        }
        for (String s : used) {
            if (!heads.contains(s) && !s.startsWith("'") && !s.startsWith("\"") && !s.equals("identifier")
                    && !s.equals("digits") && !s.equals("string_literal")) {
                rules.add(new RuleTuple(s, new String[0]));
            }
        }
    }

    /** Replaces a symbol that has one rule of one symbol by that symbol where it is used. */
    public static void substituteSingleUnaryProductions(Set<RuleTuple> rules) {
        substitute(rules, 1);
    }

    /** Replaces a symbol that has one rule of two symbols by those two where it is used. */
    public static void substituteSingleBinaryProductions(Set<RuleTuple> rules) {
        substitute(rules, 2);
    }

    private static void substitute(Set<RuleTuple> rules, int length) {
        Map<String, List<RuleTuple>> byHead = new HashMap<String, List<RuleTuple>>();
        for (RuleTuple r : rules) {
            byHead.computeIfAbsent(r.head, k -> new ArrayList<RuleTuple>()).add(r);
        }
        Map<String, String[]> single = new HashMap<String, String[]>();
        for (Map.Entry<String, List<RuleTuple>> e : byHead.entrySet()) {
            RuleTuple only = e.getValue().size() == 1 ? e.getValue().get(0) : null;
            if (only != null && only.rhs.length == length && !contains(only.rhs, only.head)) {
                single.put(e.getKey(), only.rhs);
            }
        }
        for (RuleTuple r : new ArrayList<RuleTuple>(rules)) {
            List<String> rhs = new ArrayList<String>();
            boolean changed = false;
            for (String s : r.rhs) {
                String[] with = single.get(s);
                if (with != null && !s.equals(r.head) && !contains(with, r.head)) {
                    for (String w : with) {
                        rhs.add(w);
                    }
                    changed = true;
                } else {
                    rhs.add(s);
                }
            }
            if (changed) {
                rules.remove(r);
                rules.add(new RuleTuple(r.head, rhs.toArray(new String[0])));
            }
        }
    }

    private static boolean contains(String[] a, String s) {
        for (String x : a) {
            if (x.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
