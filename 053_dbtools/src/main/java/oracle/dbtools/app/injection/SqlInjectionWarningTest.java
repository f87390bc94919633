/*
 * Runs two SQL injection detectors over one sample PL/SQL function and prints what each finds. The
 * text is lexed into tokens and parsed with the SqlEarley grammar into a tree. The text, tokens
 * and root feed SqlInjectionGraph, whose dependency chains become advice ranges in one set.
 * SqlInjection.findDependencies is then run on the same text, and parameter-to-execute
 * dependencies inside one scope become ranges in a second set. Both sets are printed with their
 * sizes, followed by the sample text.
 */
package oracle.dbtools.app.injection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

public class SqlInjectionWarningTest {
    private static final boolean DEBUG = false;
    /**
     * The sample concatenates the parameter d1 into an EXECUTE IMMEDIATE string, so both detectors
     * see a parameter that reaches dynamic SQL.
     */
    private static final String TEXT ="" + 
            "FUNCTION sample1 (d1 VARCHAR2)" + System.lineSeparator() + 
            "RETURN NUMBER IS" + System.lineSeparator() + 
            "  val NUMBER;" + System.lineSeparator() + 
            "BEGIN" + System.lineSeparator() + 
            " execute immediate 'SELECT count(1) FROM ' || d1  INTO val;" + System.lineSeparator() +
            " RETURN val;" + System.lineSeparator() + 
            "END;" + System.lineSeparator();

    public static void main(String[] args) throws Exception { 

        String text = TEXT;

        List<LexerToken> fragment = LexerToken.parse(text);
        // The same token list is used again later to turn a dependency chain's last token index
        // into begin and end offsets.
        Parsed target = new Parsed(text, fragment, SqlEarley.getInstance(), new String[] { "parse with errors" });
        ParseNode root = target.getRoot();
        
        
        // Every recorded range is shifted by begin, so a link spanning 40 to 42 is stored as 140
        // to 142.
        int begin = 100;
        int caret = 150;
        // Both sets keep insertion order; Issue does not override equals, so an entry is only
        // dropped when the same object is added twice.
        Set<Issue> wiggleRangesNew = new LinkedHashSet<>();
        Set<Issue> wiggleRangesOld = new LinkedHashSet<>();
        String connection = "cosmic";
        // A failure in the graph-based detector is printed and swallowed, so the second detector
        // still runs.
        try {
            SqlInjectionGraph sig = new SqlInjectionGraph(text, fragment, root);
            List<List<DependencyLink>> injections = sig.getInjections(text);
            for (List<DependencyLink> inj : injections) {
                System.out.println("Editor warning: " +SqlInjectionGraph.getEditorWarningText(inj));
                System.out.println("   " + inj);
                // Only the last link of each chain sets the range, and the warning text is
                // computed again for the advice message.
                wiggleRangesNew.add(new SqlInjectionAdvice(begin+inj.get(inj.size()-1).getBegin(), begin+inj.get(inj.size()-1).getEnd(), SqlInjectionGraph.getEditorWarningText(inj)));
            }
        } catch (Exception ex) {
            System.out.println("BOOM!  ...ooops");
            System.out.println(ex);
        }
        
        SqlInjection inject =  SqlInjection.findDependencies(text);
        for (int p : inject.params) {

            for (int e : inject.execs) {
                // Scopes are compared by reference, so a parameter and an execute statement pair
                // up only when both map to the same ParseNode object.
                ParseNode ss = inject.parseNode2Scope.get(p);
                ParseNode se = inject.parseNode2Scope.get(e);
                if(ss!=se) {
                    // not in same SubProgram so ignore for now
                    continue;
                }
                String vars = inject.dependencyStr(p, e);
                // A null dependency string skips the pair before any chain is built.
                if(vars==null) {
                    continue;
                }
                LinkedList<Integer> dependencyChain = inject.dependencyChain(p, e);
                // The last index in the chain picks the token whose shifted begin and end form the
                // range, and the message embeds the dependency string.
                wiggleRangesOld.add(new SqlInjectionAdvice(begin+fragment.get(dependencyChain.getLast()).begin,begin+fragment.get(dependencyChain.getLast()).end, "SQL Injection dependency: "+vars.toString())); 
            }

        }
        // The count is printed directly before the label with no space, e.g. "1wiggles NEW".
        System.out.println(wiggleRangesNew.size()+"wiggles NEW");
        for (Issue i : wiggleRangesNew) {
            // Issue has no toString, so each entry prints in Object's default class-name-and-hash
            // form.
            System.out.println(i);
        }
            System.out.println(wiggleRangesOld.size()+"wiggles OLD");
        for (Issue i : wiggleRangesOld) {
            System.out.println(i);
        } 
        
        System.out.println(TEXT);
    }

    /**
     * Holds a message with two positions and a severity; isError is true only for ERROR.
     */
    private static class Issue {
        private int line;
        private int offset;
        private String msg;

        private Type type;

        /**
         * Each severity carries a fixed id from 0 to 2, returned by toInt.
         */
        enum Type {
            ERROR(0), WARNING(1), ADVISORY(2);

            int id;

            Type(int r) {
                this.id = r;
            }

            public int toInt() {
                return id;
            }
        };

        boolean isError() {
            return this.type == Type.ERROR;
        }

        Issue(int line, int offset, String message, Type type) {
            this.line = line;
            this.offset = offset;
            this.msg = message;
            this.type = type;
        }
    }

    private static class SqlInjectionAdvice extends Issue {
        /**
         * The range start and end are stored in Issue's line and offset fields, and the severity
         * is always ADVISORY.
         */
        SqlInjectionAdvice(int from, int to, String message) {
            super(from, to, message, Issue.Type.ADVISORY);
        }
    }
}
