/*
 * Rewrites grammar rule sets, each RuleTuple being a head plus an array of right-hand-side
 * symbols, by inlining heads that have a single binary or unary rule and by removing empty
 * productions. It can also re-add empty-removed variants later, and offers printing and
 * empty-derivation helpers. Every transform works in rounds: it scans src, collects rules into
 * delete and add sets, and applies them only after the scan, so src is never changed while it is
 * being iterated. eliminateEmptyProductions records heads in the shared static
 * dubiousEmptyProductions. injectMissingEmptyProductions consumes and replaces that set, so it
 * depends on an earlier elimination call.
 */
package oracle.dbtools.parser;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.util.Service;

public class RuleTransforms {
    
    /**
     * Dumps one round's deleted and added rules, but debug is reset to false right away, so as
     * shown it prints nothing.
     */
    private static void log(Set<RuleTuple> delete, Set<RuleTuple> add) {
        boolean debug = true;
        debug = false;
        if (debug) {
            System.out.println("---:");
            RuleTuple.printRules(delete);
            System.out.println("+++:");
            RuleTuple.printRules(add);
            System.out.println();
        }
    }
    
    /**
     * Matches are collected first and removed in one removeAll after the loop, because removing
     * from src inside the for-each would break its iteration.
     */
    public static void removeRules(String head, Set<RuleTuple> src) {
        Set<RuleTuple> tmp = new TreeSet<RuleTuple>();
        for (RuleTuple candidate : src) {
            if (head.equals(candidate.head))
                tmp.add(candidate);
        }
        src.removeAll(tmp);
    }
    
    /**
     * Inlines a head that has exactly one rule, when that rule has two symbols and its head ends
     * in ")" or "#". For example, X) -> a b with Y -> c X) d gives Y -> c a b d, and X) -> a b is
     * dropped. Rounds repeat until no such head is left.
     */
    public static void substituteSingleBinaryProductions(Set<RuleTuple> src) { 
        while (true) {
            Set<RuleTuple> delete = new TreeSet<RuleTuple>();
            Set<RuleTuple> add = new TreeSet<RuleTuple>();
            RuleToplevel:
                for (RuleTuple c1 : src) {
                    // Only heads ending in ")" or "#" are inlined, so other heads keep their rules
                    // even when they are binary and singular.
                    if (!(c1.head.endsWith(")") || c1.head.endsWith("#")))
                        continue;
                    if (c1.rhs.length != 2) 
                        continue;
                    // Make sure that it is a singular rule:
                    boolean ok = true;
                    // Any other rule with the same head means the head has alternatives, and
                    // inlining it would lose them.
                    for (RuleTuple c2 : src) {
                        if (c1.head.equals(c2.head) && !c1.equals(c2)) {
                            ok = false;
                            break;
                        }
                    }
                    if (!ok)
                        continue;
                    // The inlined rule goes in delete, so it is removed even if no rule refers to
                    // its head.
                    delete.add(c1);
                    System.out.println(">>> " + c1.toString());
                    for (RuleTuple c2 : src) {
                        // Each occurrence grows by one symbol, so twice the old length is always
                        // room enough.
                        String[] tmp = new String[c2.rhs.length *2];
                        int pos = 0;
                        for (int i=0; i < c2.rhs.length; i++) {
                            if (c2.rhs[i].equals(c1.head)) {
                                tmp[pos++] = c1.rhs[0];
                                tmp[pos++] = c1.rhs[1];
                            }else {
                                tmp[pos++] = c2.rhs[i];
                            }
                        }
                        // pos grows past the old length only when an occurrence was replaced, so
                        // equal lengths mean c2 never mentions c1's head.
                        if (pos == c2.rhs.length) // no change
                            continue;
                        delete.add(c2);
                        String[] rhs = new String[pos];
                        for (int i=0; i< rhs.length; i++)
                            rhs[i] = tmp[i];
                        add.add(new RuleTuple(c2.head, rhs));
                    }
                    // Only one head is inlined per round, so later candidates are checked against
                    // the updated src in the next round.
                    break;
                }
            if (delete.size() == 0) {
                break;
            }
            log(delete, add);
            // Removal runs before addition, so a rewritten rule equal to a deleted one stays in
            // src.
            src.removeAll(delete);
            src.addAll(add);
        }
    }
    
    /**
     * Inlines any head whose only rule has a single symbol: A -> B alone turns C -> x A y into C
     * -> x B y and removes A -> B. It also drops self rules such as A -> A. Unlike the binary
     * case, any head name qualifies.
     */
    public static void substituteSingleUnaryProductions(Set<RuleTuple> src) {
        
        // A lone rule is left untouched, because inlining it would leave src empty.
        if (src.size() == 1)
            return;
        
        while (true) {
            Set<RuleTuple> delete = new TreeSet<RuleTuple>();
            Set<RuleTuple> add = new TreeSet<RuleTuple>();
            RuleToplevel:
                for (RuleTuple c1 : src) {
                    if (c1.rhs.length != 1)
                        continue;
                    
                    // drop trivial self-reference: head = head;
                    if (c1.rhs[0].equals(c1.head)) {
                        // The scan goes on after a self rule, so one round can drop several of
                        // them before it finds a head to inline.
                        delete.add(c1);
                        continue;
                    }
                    
                    // Make sure that it is a singular rule:
                    boolean ok = true;
                    for (RuleTuple c2 : src) {
                        if (c1.head.equals(c2.head) && !c1.equals(c2)) {
                            ok = false;
                            break;
                        }
                    }
                    if (!ok)
                        continue;
                    
                    delete.add(c1);
                    
                    System.out.println(">>> " + c1.toString());
                    // Every occurrence in c2 is replaced in place, since the length does not
                    // change, and ok marks that c2 needs rewriting.
                    for (RuleTuple c2 : src) {
                        String[] rhs = new String[c2.rhs.length];
                        ok = false;
                        for (int i=0; i < c2.rhs.length; i++) {
                            if (c2.rhs[i].equals(c1.head)) {
                                rhs[i] = c1.rhs[0];
                                ok = true;
                            }else {
                                rhs[i] = c2.rhs[i];
                            }
                        }
                        if (ok) {
                            delete.add(c2);
                            add.add(new RuleTuple(c2.head, rhs));
                        }
                    }
                    break;
                }
            if (delete.size() == 0) {
                break;
            }
            log(delete, add);
            src.removeAll(delete);
            src.addAll(add);
        }
        
    }
    
    // Heads of empty productions without '[' in their name;
    // injectMissingEmptyProductions re-applies them to the referring rules
    public static Set<String> dubiousEmptyProductions = new HashSet<String>();
    
    /**
     * Removes one empty production per round, H -> with no symbols, and rewrites the rules that
     * use H. Rounds go on until no empty rule is left. Rewritten rules may themselves become
     * empty: if A -> H is A's only rule and H is only empty, the round adds A -> with no symbols,
     * and a later round removes it.
     */
    public static void eliminateEmptyProductions(Set<RuleTuple> src) {
        while (true) {
            Set<RuleTuple> delete = new TreeSet<RuleTuple>();
            Set<RuleTuple> add = new TreeSet<RuleTuple>();
            // The first empty rule found sets head, and the break stops the scan, so each round
            // handles exactly one empty head.
            String head = null;
            RuleToplevel:
                for (RuleTuple c1 : src) {
                    if (head != null)
                        continue;
                    if (c1.rhs.length ==0) {
                        head = c1.head;
                        delete.add(c1);
                        // Heads without "[" are kept so injectMissingEmptyProductions can re-add
                        // their empty-removed variants later.
                        if (!head.contains("[")) {
                            dubiousEmptyProductions.add(head);
                        }
                        break;
                    }
                }
            if (head == null) {
                break;
            }
            // isSingular stays true only when H has no non-empty rule, which means H derives
            // nothing but the empty sequence.
            boolean isSingular = true;
            for (RuleTuple c1 : src) {
                if (c1.rhs.length !=0) {
                    if (!head.equals(c1.head))
                        continue;
                    isSingular = false;
                    break;
                }
            }
            
            
            
            
            for (RuleTuple c2 : src) {
                int matched = 0;
                for (String rhs : c2.rhs) {
                    if (rhs.equals(head)) {
                        matched++;
                    }
                }
                if (matched == 0)
                    continue;
                // If H is only empty, each rule using H is replaced by its H-free variants.
                // Otherwise the original is kept, and the variants are added beside it.
                if (isSingular) {
                    delete.add(c2);
                }
                // Only one or two occurrences of H in a rule are handled, and three or more abort.
                if (matched > 2) {
                    throw new AssertionError("head = " + head + " matched " + c2.toString());
                }
                // single occurrence, e.g. E -> A <empty> B C
                // yields E -> A B C;
                if (matched == 1) {
                    // The check reads index i while the copy reads j. After the single skip, j
                    // runs one ahead, so [A, H, B, C] copies A, then B, then C.
                    String[] tmp = new String[c2.rhs.length-1];
                    for (int i=0, j=0; i < tmp.length; i++, j++) {
                        if (c2.rhs[i].equals(head)) {
                            j++;
                        }
                        tmp[i] = c2.rhs[j];
                    }
                    add.add(new RuleTuple(c2.head, tmp));
                }
                // double occurrence, e.g. E -> A <empty> B <empty> C
                // yields E -> A B C;
                //        E -> A <empty> B C;
                //        E -> A B <empty> C;
                if (matched == 2) {
                    // For rhs [A, H, B, H, C]: tmp11 is [A, B, C], tmp10 drops the first H to give
                    // [A, B, H, C], and tmp01 drops the second to give [A, H, B, C].
                    String[] tmp11 = new String[c2.rhs.length-2];
                    String[] tmp01 = new String[c2.rhs.length-1];
                    String[] tmp10 = new String[c2.rhs.length-1];
                    for (int i=0, j=0; i < tmp11.length; i++, j++) {
                        // A while loop is used because the two occurrences can be adjacent. [A, H,
                        // H, C] must skip both to give [A, C].
                        while (c2.rhs[j].equals(head)) {
                            j++;
                        }
                        tmp11[i] = c2.rhs[j];
                    }
                    for (int i=0, j=0; i < tmp10.length; i++, j++) {
                        // The first H is skipped only while i and j are still equal. Once j runs
                        // ahead, the second H is copied.
                        if (i==j) {
                            if (c2.rhs[i].equals(head)) {
                                j++;
                            }
                        }
                        tmp10[i] = c2.rhs[j];
                    }
                    boolean matchedOnce = false;
                    // The first H is copied and its flag set. The second H, still found at the
                    // same index i, is skipped.
                    for (int i=0, j=0; i < tmp01.length; i++, j++) {
                        if (!matchedOnce && c2.rhs[i].equals(head)) {
                            matchedOnce = true;
                        }else if (matchedOnce && c2.rhs[i].equals(head)) {
                            j++;
                        }
                        tmp01[i] = c2.rhs[j];
                    }
                    add.add(new RuleTuple(c2.head, tmp11));
                    add.add(new RuleTuple(c2.head, tmp01));
                    add.add(new RuleTuple(c2.head, tmp10));
                }
            }
            // delete always holds the empty rule at this point, so the loop really ends through
            // the head == null check above.
            if (delete.size() == 0 && add.size() ==0) {
                break;
            }
            log(delete, add);
            // Addition runs before removal, so a regenerated copy of the deleted empty rule is
            // removed again. For example, H -> H H yields tmp11 = [], which is H -> with no
            // symbols.
            src.addAll(add);
            src.removeAll(delete);
        }
    }
    
    /**
     * For each recorded head s, adds a copy of every rule that uses s once, with s left out. The
     * original rule is kept, so s stays optional without its own empty rule. A rule using s twice
     * aborts.
     */
    public static void injectMissingEmptyProductions(Set<RuleTuple> src) {
        Set<String> heirs = new HashSet<String>();
        for (String s : dubiousEmptyProductions) {
            System.out.println("injecting " + s);
            Set<RuleTuple> add = new TreeSet<RuleTuple>();
            for (RuleTuple c2 : src) {
                int matched = 0;
                for (String rhs : c2.rhs) {
                    if (rhs.equals(s)) {
                        matched++;
                    }
                }
                if (matched == 0)
                    continue;
                if (matched > 1) {
                    throw new AssertionError("head = " + s + " matched " + c2.toString());
                }
                // A rule whose only symbol is s yields an empty rule for its head, so that head
                // becomes a candidate for the next call.
                if (c2.rhs.length == 1)
                    heirs.add(c2.head);
                String[] tmp = new String[c2.rhs.length-1];
                for (int i=0, j=0; i < tmp.length; i++, j++) {
                    if (c2.rhs[i].equals(s)) {
                        j++;
                    }
                    tmp[i] = c2.rhs[j];
                }
                add.add(new RuleTuple(c2.head, tmp));
            }
            System.out.println("++**++:");
            RuleTuple.printRules(add);
            System.out.println();
            // Additions for one head are applied before the next head is processed, so later heads
            // also see the rules just added.
            src.addAll(add);
        }
        // The processed heads are replaced by the newly emptied ones, so repeated calls spread the
        // re-injection upward one level at a time.
        dubiousEmptyProductions = heirs;
    }
    
    /**
     * Prints the rules reachable from name as an indented tree. Only heads starting with name's
     * text before '[' are considered; if '[' is at index 0 or missing, the whole name is used.
     */
    public static void printRulesHierachy(String name, Set<RuleTuple> rules) {
        System.out.println("-------------Rules Hierachy------------");
        int prefixEnd = name.indexOf('[');
        List<RuleTuple> subset = new LinkedList<RuleTuple>();
        for (RuleTuple rule : rules) {
            if (rule.head.startsWith((prefixEnd >0 ? name.substring(0, prefixEnd) : name))) {
                subset.add(rule);
            }
        }
        printRule(name, subset, 0);
        System.out.println("-------------------------------------");
    }
    
    private static void printRule(String name, List<RuleTuple> subset, int offset) {
        printRule(name, subset, offset, new HashSet<String>());
    }
    
    // path holds the heads on the current branch, so a recursive head is not expanded again
    private static void printRule(String name, List<RuleTuple> subset, int offset, Set<String> path) {
        // A head already on the current branch is not expanded again, so recursive rules end
        // instead of recursing forever.
        if (!path.add(name))
            return;
        for (RuleTuple rule : subset) {
            if (rule.head.equals(name)) {
                Service.identln(offset, rule.toString());
                for (int i=0; i < rule.rhs.length; i++) {
                    printRule(rule.rhs[i], subset, offset+1, path);
                }
            }
        }
        // The head is removed on the way back, so shared subrules still print under each parent,
        // and only true cycles are cut.
        path.remove(name);
    }
    
    public static void print(Set<RuleTuple> rules) {
        for (RuleTuple r : rules) {
            System.out.println(r.toString() + ";");
        }
    }
    
    public static void printSelectedRules(String name, Set<RuleTuple> rules) {
        System.out.println("-------------Rules---------------");
        for (RuleTuple rule : rules) {
            // The match is a substring test on the printed rule, so it finds name in heads, in
            // right-hand sides and inside longer names.
            if (rule.toString().contains(name)) {
                System.out.println(rule.toString());
            }
        }
        System.out.println("-------------------------------------");
    }
    
    
    public static boolean isEmptyHead(String head, Set<RuleTuple> output) {
        if ("cluster_index_clause".equals(head)) 
            head = "cluster_index_clause";
        // The whole empty closure is rebuilt on every call, so each check costs a full fixpoint
        // pass over output.
        boolean ret = emptyClosure(output).contains(head);
        return ret;
    }
    
    // heads that can derive the empty sequence
    private static Set<String> emptyClosure(Set<RuleTuple> output) {
        // The seed is every head that has an empty rule.
        Set<String> ret = new HashSet<String>();
        for (RuleTuple t : output) {
            if (t.rhs.length == 0)
                ret.add(t.head);
        }
        // A rule joins when each of its symbols is already known to derive empty. Symbols that
        // head no rules never join, so rules containing them never qualify.
        while (true) {
            Set<String> increment = new HashSet<String>();
            for (RuleTuple t: output) {
                boolean add = true;
                for (String rhs : t.rhs) {
                    if (!ret.contains(rhs)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    increment.add(t.head);
                }
            }
            // When a pass finds no new head, the set is a fixpoint and is returned.
            if (ret.containsAll(increment))
                return ret;
            ret.addAll(increment);
        }
    }
    
    
    /**
     * Builds a small rule set and checks whether heads derive empty before and after
     * eliminateEmptyProductions.
     */
    public static void main(String[] args) {
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        
        rules.add(new RuleTuple("xmltable[6912,6915)", new String[] {"string_literal","xmltable[6913,6915)"}));

        rules.add(new RuleTuple("xmltable[6913,6915)", new String[] {"xmltable_options","')'"}));

        rules.add(new RuleTuple("xmltable_options", new String[] {"xmltable_options[3,24)"}));
        rules.add(new RuleTuple("xmltable_options", new String[] {"xmltable_options[3,24)"}));

        rules.add(new RuleTuple("xmltable_options[10,11)", new String[] {"COLUMNS"}));

        rules.add(new RuleTuple("xmltable_options[15,16)", new String[] {"XML_table_column"}));

        rules.add(new RuleTuple("xmltable_options[15,23)", new String[] {"xmltable_options[15,16)","xmltable_options[16,23)"}));

        rules.add(new RuleTuple("xmltable_options[16,23)", new String[0]));

        rules.add(new RuleTuple("xmltable_options[16,23)", new String[] {"xmltable_options[17,19)"}));
        rules.add(new RuleTuple("xmltable_options[16,23)", new String[] {"xmltable_options[16,23)","xmltable_options[16,23)"}));

        rules.add(new RuleTuple("xmltable_options[17,18)", new String[] {"','"}));

        rules.add(new RuleTuple("xmltable_options[17,19)", new String[] {"xmltable_options[17,18)","xmltable_options[18,19)"}));

        rules.add(new RuleTuple("xmltable_options[18,19)", new String[] {"XML_table_column"}));

        rules.add(new RuleTuple("xmltable_options[3,24)", new String[] {"xmltable_options[3,6)","xmltable_options[6,24)"}));

        rules.add(new RuleTuple("xmltable_options[3,6)", new String[0]));
        rules.add(new RuleTuple("xmltable_options[3,6)", new String[] {"xmltable_options[4,5)"}));

        rules.add(new RuleTuple("xmltable_options[4,5)", new String[] {"XML_passing_clause"}));

        rules.add(new RuleTuple("xmltable_options[6,24)", new String[0]));
        rules.add(new RuleTuple("xmltable_options[6,24)", new String[] {"xmltable_options[7,23)"}));

        rules.add(new RuleTuple("xmltable_options[7,15)", new String[] {"xmltable_options[10,11)"}));
        rules.add(new RuleTuple("xmltable_options[7,23)", new String[] {"xmltable_options[7,15)","xmltable_options[15,23)"}));
        
        // No rule has the exact head "xmltable", so it is never in the closure, and this prints
        // false.
        System.out.println(isEmptyHead("xmltable", rules));
        // [3,6) and [6,24) have empty rules, so [3,24) joins in the first pass and
        // xmltable_options in the second, which prints true.
        System.out.println(isEmptyHead("xmltable_options", rules));
        eliminateEmptyProductions( rules);
        // Elimination returns only when no empty rule is left, so the closure is then empty and
        // both checks print false.
        System.out.println(isEmptyHead("xmltable", rules));
        System.out.println(isEmptyHead("xmltable_options", rules));
        RuleTuple.printRules(rules);
    }
}
