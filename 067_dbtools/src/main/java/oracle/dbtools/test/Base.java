/*
 * Runs a regression script: the constructor reads a test file and builds an Earley parser from
 * grammar text, and test() parses the script and walks its parse tree. Numbered comment nodes set
 * the current test number. Assertion nodes run a query through the abstract output method and
 * check the returned lines against expected entries. Output nodes only print the query result.
 * Failed test numbers collect in a static set shared by all instances, and test() ends the JVM
 * with status 2 if any exist. Subclasses supply output(sql, offset) and may override the
 * parameters hook.
 */
package oracle.dbtools.test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

public abstract class Base {
    
    /**
     * When non-null, only assertion and output blocks whose current test number equals this value
     * are run; comments still update the number.
     */
    protected static Integer singleTest = null;
        
    /**
     * Highest test number read from a comment so far; assertion and output blocks take it as their
     * own number, so the tree must be walked in source order.
     */
    private static int maxTestNo = 0;
    /**
     * A TreeSet, so the failure report lists test numbers in ascending order without duplicates.
     */
    private static Set<Integer> failedTests = new TreeSet<Integer>();
    
    Set<RuleTuple> rules;
    Earley earley;

    /**
     * Symbol indexes of grammar nonterminals, filled in by the constructor and compared against
     * parse nodes while walking the tree.
     */
    private int assertion;
    private int comment;
    protected int dotted_name;
    protected int digits;
    protected int element;
    private int output;
    private int query;
    protected int result;
    private int identifier;
    protected int parameters;
    
    private String input;

    public Base(String testFile, String testGrammar) throws FileNotFoundException, IOException {
        input = Service.readFile(testFile);

        // testGrammar is grammar text, not a path; it is parsed by rules.
        rules = rules(testGrammar);
        earley = new Earley(rules) {
            // A token satisfies the identifier symbol only if it is a plain identifier, a
            // double-quoted string or a back-quoted string; every other symbol falls through to
            // false here.
            @Override
            protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
                LexerToken token = src.get(y);
                return symbol == identifier && token.type == Token.IDENTIFIER || symbol == identifier && token.type == Token.DQUOTED_STRING || symbol == identifier && token.type == Token.BQUOTED_STRING;
            }
        };
        // Each lookup is unboxed into an int, so every one of these ten names must be a symbol of
        // the grammar.
        output = earley.symbolIndexes.get("output");
        assertion = earley.symbolIndexes.get("assertion");
        query = earley.symbolIndexes.get("query");
        comment = earley.symbolIndexes.get("comment");
        result = earley.symbolIndexes.get("result");
        element = earley.symbolIndexes.get("element");
        dotted_name = earley.symbolIndexes.get("dotted_name");
        identifier = earley.symbolIndexes.get("identifier");
        parameters = earley.symbolIndexes.get("parameters");
        digits = earley.symbolIndexes.get("digits");
    }

    public Base(String input) throws FileNotFoundException, IOException {
        // The single argument is read as the test file path, paired with the default test grammar
        // read from disk.
        this(input, Service.readFile("common/src/test/resources/oracle/dbtools/test/base.grammar"));
    }

	public void test() throws Exception {
        List<LexerToken> src = Lexer.parse(input, "`");

        Matrix matrix = new Matrix(earley);
        Visual visual = null;
        // The visual is built only for inputs under 100 tokens and is drawn only when a syntax
        // error is found.
        if (src.size() < 100) {
            visual = new Visual(src, earley);
        }
        earley.parse(src, matrix);
        //Syntax Error test
        
        SyntaxError s = SyntaxError.checkSyntax(input, new String[] {"atest"}, src, earley, matrix);
        // A syntax error is reported with its line, marker and expected tokens, and then aborts
        // the run before any test executes.
        if (s != null) {
            if (visual != null) {
                visual.draw(matrix);
            }
            System.err.println("Syntax Error");
            System.err.println("at line#" + s.line);
            System.err.println(s.code);
            System.err.println(s.marker);
            System.err.println("Expected:  ");
            for (String tmp: s.getSuggestions()) {
                System.err.print(tmp + ',');
            }
            
            throw new Exception(">>>> syntactically invalid code fragment <<<<");
        }

        ParseNode root = earley.forest(src, matrix);
        // The timing covers only the tree walk and the tests it runs, not lexing or parsing.
        long t1 = System.currentTimeMillis();
        atest(root, src, input);
        long t2 = System.currentTimeMillis();
        System.out.println("Total test time = " + (t2 - t1));

        if (failedTests.size() == 0) {
            System.out.println("*** ALL " + maxTestNo + " TESTS are OK *** ---> ");
        } else {
            System.err.println("*** TEST FAILED! *** ---> " + failedTests.toString());
            System.exit(2);
        }
    }

    /**
     * Lexes and parses the grammar text and collects its rules into a sorted set; any failure is
     * rethrown as an AssertionError without the original cause.
     */
    private static Set<RuleTuple> rules(String input) {
        try {
            List<LexerToken> src = Lexer.parse(input, false, 1);
            ParseNode root = Grammar.parseGrammarFile(src, input);
            Set<RuleTuple> ret = new TreeSet<RuleTuple>();
            Grammar.grammar(root, src, ret);
            return ret;
        } catch (Exception e) {
            throw new AssertionError("VT: failed to init grammar for regression test");
        }
    }
    
    /**
     * Walks depth-first and stops descending at the first assertion, output or comment node,
     * checked in that order. Children are visited left to right, so a numbered comment updates
     * maxTestNo before the blocks after it are reached.
     */
    private void atest(ParseNode root, List<LexerToken> src, String input) throws Exception {
        if (root.contains(assertion)) {
            if (singleTest != null && singleTest != maxTestNo) {
                return;
            }
            System.out.print("TEST#" + maxTestNo + " -> ");
            if (assertion(root, src, input, maxTestNo)) {
                System.out.println("OK \n");
            } else {
                System.out.println("*** Failed ***\n");
            }
            return;
        } else if (root.contains(output)) {
            if (singleTest != null && singleTest != maxTestNo) {
                return;
            }
            System.out.print("TEST#" + maxTestNo + " -> ");
            output(root, src, input, maxTestNo);
            return;
        } else if (root.contains(comment)) {
            comment(root, src, input);

            return;
        } else {
            for (ParseNode child : root.children()) {
                atest(child, src, input);
            }
        }
    }

    /**
     * Handles children in tree order, so parameters take effect for a query only if they come
     * before it. The printed header uses maxTestNo, not testNum.
     */
    protected void output(ParseNode root, List<LexerToken> src, String input, int testNum) throws SQLException {
        for (ParseNode child : root.children()) {
            if (child.contains(parameters)) {
                parameters(child, src, input);
            } else if (child.contains(query)) {
                System.out.println("TEST#" + maxTestNo + " ->\n" + query(child, src, input));
            }
        }
    }

    /**
     * Gathers the query's output lines and the expected entries, then checks each entry: a
     * positive entry must equal some output line and a negative one must equal none. The first
     * violated entry records testNum as failed and returns false.
     */
    protected boolean assertion(ParseNode root, List<LexerToken> src, String input, int testNum) throws SQLException {
        List<String> output = null;
        Map<String, Boolean> cmp = null;

        for (ParseNode child : root.children()) {
            if (child.contains(parameters)) {
                parameters(child, src, input);
            } else if (child.contains(query)) {
                output = query(child, src, input);
            } else if (child.contains(result)) {
                cmp = result(child, src, input);
            }
        }
        boolean isPositive;
        boolean isCaseSensitive;
        for (String c : cmp.keySet()) {
            isPositive = cmp.get(c);
            // Carriage returns are removed. A leading double quote strips the outer two characters
            // and makes the comparison case-sensitive; a leading backquote then strips one more
            // pair. For example "`Emp`" in double quotes becomes Emp and is compared
            // case-sensitively.
            String cC = c.replace("\r", "");
            isCaseSensitive = false;
            if (cC.charAt(0) == '"') {
                cC = cC.substring(1, cC.length() - 1);
                isCaseSensitive = true;
            } 
            if (cC.charAt(0) == '`') {
                cC = cC.substring(1, cC.length() - 1);
            }
            if (!isCaseSensitive) {
                cC = cC.toLowerCase();
            }

            boolean matched = false;
            // Comparing with the empty string always yields "", so the best prefix starts empty.
            String prefix = longestCommonPrefix(cC, "");
            String str1 = "";
            String str2 = "";

            for (String o : output) {
                String oO = o.replace("\r", "");
                // A double-quoted output value also switches case-sensitivity on, for that output
                // value only.
                boolean isOutputCaseSensitive = isCaseSensitive;
                if (oO.charAt(0) == '"') {
                    oO = oO.substring(1, oO.length() - 1);
                    isOutputCaseSensitive = true;
                }
                if (!isOutputCaseSensitive) {
                    oO = oO.toLowerCase();
                }

                if (cC.equals(oO)) {
                    matched = true;
                    break;
                } else {
                    // For the diagnostic, the output line sharing the longest prefix with the
                    // expectation is kept, with up to three following characters from each. For
                    // example, expected "select a" and output "select b" give prefix "select ",
                    // str1 "b", str2 "a". On ties the earlier line wins.
                    String p = longestCommonPrefix(cC, oO);
                    if (prefix.length() < p.length()) {
                        prefix = p;
                        int index1 = prefix.length() + 3;
                        if (oO.length() < index1) {
                            index1 = oO.length();
                        }
                        str1 = oO.substring(prefix.length(), index1);
                        int index2 = prefix.length() + 3;
                        if (cC.length() < index2) {
                            index2 = cC.length();
                        }
                        str2 = cC.substring(prefix.length(), index2);
                    }
                }
            }

            if (!matched && isPositive || (matched && !isPositive)) {
                System.out.println((isPositive ? "no" : "unexpected") + " match for " + c);
                failedTests.add(testNum);
                // The prefix diagnostic is printed only for multi-line expectations, as
                // prefix>>>output-next!=expected-next.
                if (cC.contains("\n")) {
                    System.out.println(prefix + ">>>" + str1 + "!=" + str2);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Hook for subclasses; by default parameter blocks have no effect.
     */
    protected void parameters(ParseNode node, List<LexerToken> src, String input) {    
    }

    /**
     * Flattens all element entries under the node into one map. A repeated expected text keeps the
     * last sign seen, and HashMap iteration leaves the checking order unspecified.
     */
    private Map<String, Boolean> result(ParseNode node, List<LexerToken> src, String input) {
        if (node.contains(element)) {
            return element(node, src, input);
        } else {
            Map<String, Boolean> output = new HashMap<String, Boolean>();
            for (ParseNode child : node.children()) {
                output.putAll(result(child, src, input));
            }
            return output;
        }
    }

    /**
     * An element that is itself a dotted_name is a positive expectation. Otherwise the first
     * dotted_name child is stored as a negative one, and the rest of the children are ignored. The
     * key is the raw source text.
     */
    private Map<String, Boolean> element(ParseNode node, List<LexerToken> src, String input) {
        Map<String, Boolean> output = new HashMap<String, Boolean>();
        if (node.contains(dotted_name)) {
            String current = node.content(src);
            output.put(current, true);
            return output;
        } else {
            for (ParseNode child : node.children()) {
                if (child.contains(dotted_name)) {
                    String current = child.content(src);
                    output.put(current, false);
                    return output;
                }
            }
        }
        return output;
    }

    /**
     * A lone identifier is sent whole with offset -1. Otherwise the first identifier child is lhs
     * and the last later one is rhs, and they are sent joined with lhs's length as the offset. For
     * example, lhs "abc" and rhs "def" give "abcdef" with offset 3.
     */
    private List<String> query(ParseNode root, List<LexerToken> src, String input) throws SQLException {
        if (root.contains(identifier)) {
            return output(sql_fragment(root, src, input), -1);
        } else {
            String lhs = "";
            String rhs = "";
            for (ParseNode child : root.children()) {
                if (child.contains(identifier)) {
                    if (lhs == "") {
                        lhs = sql_fragment(child, src, input);
                    } else {
                        rhs = sql_fragment(child, src, input);
                    }
                }
            }
            return output(lhs + rhs, lhs.length());
        }
    }

    /**
     * Implemented by subclasses to run the SQL text and return the result lines that assertions
     * compare against; offset is -1 or the split position given by query.
     */
    public abstract List<String> output(String sql, int offset);
    
    private static String sql_fragment(ParseNode root, List<LexerToken> src, String input) {
        // Takes the source text from the node's first token to its last, with backquotes removed.
        return input.substring(src.get(root.from).begin, src.get(root.to - 1).end).replace("`", "");
    }

    private static ParseNode comment(ParseNode root, List<LexerToken> src, String input) throws Exception {
        // Skips the first token and drops the last character of the last token. The rest must
        // parse as an integer, otherwise a NumberFormatException ends the run. maxTestNo only ever
        // grows.
        String txt = input.substring(src.get(root.from + 1).begin, src.get(root.to - 1).end - 1);

        int testNo = Integer.parseInt(txt);
        if (maxTestNo < testNo) {
          maxTestNo = testNo;
        }
        if (singleTest != null && singleTest != testNo) {
            return null;
        }
        return null;
    }
    
    /**
     * Returns the shared leading part as a substring of a; if one string is a prefix of the other,
     * the shorter length is used.
     */
    private String longestCommonPrefix(String a, String b) {
        int minLength = Math.min(a.length(), b.length());
        for (int i = 0; i < minLength; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return a.substring(0, i);
            }
        }
        return a.substring(0, minLength);
     }
 
}
