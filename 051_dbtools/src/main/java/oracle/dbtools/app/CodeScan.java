package oracle.dbtools.app;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

/**
 * Scan SQL syntax trees for matches to a set of Arbori
 * files.
 */
public class CodeScan {

    String[] ruleFiles;

    public Set<String> ruleExclusions = new HashSet<>();

    protected Parsed target;

    /**
     * Create scanner with a set of Arbori files for rules.
     * @param ruleFiles the Arbori rule files
     */
    public CodeScan(String[] ruleFiles) {
        this.ruleFiles = ruleFiles;
    }

    public Set<Issue> report(String str) {
        return report(str, false);
    }

    /**
     * Scan the input program with the concatenated ruleFiles.
     * @param input the program as a string
     * @return issues, or an empty set for wrapped code
     */
    public Set<Issue> report (String input, boolean timing) {
        Set<Issue> issues = new TreeSet<Issue>();
        try {
            // These are static flags, so setting them here affects every Program in the process,
            // not just this scan.
            Program.debug = false;
            Program.timing = timing;

            // read ruleFiles and concatenate them
            String prg = readProgram();

            int[] lineMap = Service.lineMap(input);

            // refuse to scan wrapped code
            target =
                    new Parsed(input, SqlEarley
                        .getInstance(), "sql_statements");
            // Any node labelled "wrap" means wrapped source, and the still-empty set is returned
            // without compiling the rules.
            for(ParseNode node : target.getRoot().descendants()) {
                if (node.contains("wrap")) return issues;
            }

            // run the scanner with the rule files
            Program prog = 
                new Program(SqlEarley.getInstance(), this);

            try {
                prog.compile(prg, this);
            } catch (ScriptException e) {
                // A rule-file compile error is rethrown as AssertionError so the catch below
                // prints only its message and returns an empty set.
                throw new AssertionError(e);
            }
            Map<String, MaterializedPredicate> predicateVectors = prog.eval(target, this);

            // dump the results
            for(String key : predicateVectors.keySet()) {
                // Only predicates whose names are quoted and contain a colon count as rules; every
                // other predicate the rule files define is an intermediate result and is skipped.
                if (!key.contains(":") || !key.startsWith("\"")) continue;
                // Strips the surrounding quotes, so "\"G-1030: text\"" becomes "G-1030: text",
                // which splits into rule number "G-1030" and message "text".
                String ruleNo = key.substring(1, key.length()-1);
                String msg = null;
                int offset = ruleNo.indexOf(":");
                if (0 < offset) {
                    // Skips the colon and the whitespace around the message; the message is null
                    // when the colon is the first character.
                    msg = ruleNo.substring(offset+1).trim();
                    ruleNo = ruleNo.substring(0, offset);
                }

                // Exclusions are matched against the bare rule number, so entries must look like
                // "G-1030" without quotes or message.
                if (ruleExclusions.contains(ruleNo)) continue;

                MaterializedPredicate rulePred = predicateVectors.get(key);
                // find node-valued columns
                List<String> cols = new LinkedList<>();
                for(int i=0; i<rulePred.arity(); i++) {
                    String col = rulePred.getAttribute(i);
                    // Attributes containing "^", "+" or "-" are treated as derived columns, not
                    // plain node columns, so they cannot be used to place an issue.
                    if (col.contains("^") || col.contains("+") || col.contains("-")) continue;
                    cols.add(col);
                }
                // find best column
                if (cols.isEmpty()) continue;
                String attr = cols.get(0);
                // A column literally named "node" is preferred over the first plain column as the
                // issue location.
                if (cols.contains("node")) {
                    attr = "node";
                }
                for(Tuple t : rulePred.getTuples()) {
                    // The same cell is read on every pass, so identical issues are produced arity
                    // times; the TreeSet keeps only one of them, provided Issue orders equal
                    // positions as equal.
                    for (int i=0; i<rulePred.arity(); i++) {
                        ParseNode cell = rulePred.getAttribute(t, attr);
                        // Converts the node's first token to a character offset, then to a 0-based
                        // line and a column relative to that line's start.
                        int pos = target.getSrc().get(cell.from).begin;
                        int ln = Service.charPos2LineNo0(lineMap, pos);
                        int col = pos - Service.lineNo2CharPos0(lineMap, ln);
                        Issue issue = new Issue(ln, col, ruleNo, msg);
                        issues.add(issue);
                    }
                }
            }

        } catch (SyntaxError e) {
            System.err.println(e.getDetailedMessage());
        } catch (AssertionError e) {
            System.err.println(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return issues;
    }

    /**
     * Rule files are joined in array order with no separator, so each file must end with a
     * complete statement.
     */
    private String readProgram() {
        StringBuilder prg = new StringBuilder();
        for(int i=0; i<ruleFiles.length; i++) {
            prg.append(Program.getContent(ruleFiles[i]));
        }
        return prg.toString();
    }

    private Parsed compile() throws IOException {
        String program = readProgram();
        Parsed target = new Parsed(program, Program.getArboriParser(), "program");
        return target;
    }

    /**
     * Returns the source text of the first token of each "rule" node, i.e. the quoted rule name as
     * written in the rule files.
     */
    List<String> rules() throws IOException {
        Parsed target = compile();
        List<String> ret = new LinkedList<>();
        for(ParseNode node : target.getRoot().descendants()) {
            if (node.contains("rule")) {
                ret.add(target.getSrc().get(node.from).content);
            }
        }
        return ret;
    }

    /**
     * List rules defined by PsrChecks and BestPractice.
     * Each rule is listed with its number, e.g. "G-1030", as key
     * and the full rule name as value.
     * @return map with rule number:rule name
     * @throws IOException
     */
    public static Map<String, String> listRules() throws IOException {
        Map<String, String> ret = new TreeMap<>();
        PsrChecks psr = PsrChecks.getInstance();
        List<String> rules = psr.rules();
        for (String rule : rules) {
            if (rule.startsWith("\"PSR-")) {
                int pos = rule.indexOf(':');
                // Key is the text between the opening quote and the first colon, e.g. "G-1030";
                // the value keeps the full quoted name. A G-rule with the same key as a PSR rule
                // would replace it, since BestPractice is read second.
                ret.put(rule.substring(1, pos), rule);
            }
        }
        BestPractice bp = BestPractice.getInstance();
        rules = bp.rules();
        for (String rule : rules) {
            if (rule.startsWith("\"G-")) {
                int pos = rule.indexOf(':');
                ret.put(rule.substring(1, pos), rule);
            }
        }
        return ret;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> all = listRules();
        for (String name : all.keySet()) {
            System.out.println(name + " -> " + all.get(name));
        }
    }
}
