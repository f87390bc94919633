/*
 * Turns a GraphQL-style view definition into a tree of JDVElement tables and columns. The input is
 * cleaned, then each sql: "..." string is swapped for a numbered placeholder and the original text
 * is kept in a per-call context. The masked text is lexed and parsed with an Earley parser, and
 * the parse nodes are walked in order. Fields with a selection set become table elements kept on a
 * stack, and other fields become columns of the current table. Directive handlers fill in flags,
 * filters, link columns and generated expressions, mapping placeholders back to the saved SQL.
 * Nested tables that repeat their parent's table are then merged into the parent.
 */
package oracle.dbtools.jdv.ddl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.graphql.GQLParser;
import oracle.dbtools.parser.plsql.SqlEarley;

public class GQLProcessor {

    /**
     * Names that parse nodes are tested against with ParseNode.contains.
     */
    public static final String IDENTIFIER = "identifier";
    public static final String SELECTION_SET = "selectionSet";
    public static final String ARGUMENT = "argument";
    public static final String ARGUMENTS = "arguments";

    /**
     * Created once per getDVRootDefinition call and passed down to processGeneratedClause. It
     * holds the masked text and a map from each placeholder to the SQL it replaced.
     */
    private static class GqlParseContext {
        final String definition;
        final Map<String, String> generatedSql = new HashMap<>();

        GqlParseContext(String input) {
            this.definition = maskGeneratedSql(input, generatedSql);
        }
    }

    private static String maskGeneratedSql(String input, Map<String, String> generatedSql) {
        StringBuilder out = new StringBuilder(input.length());
        int from = 0;
        int counter = 0;
        while (true) {
            int sql = indexOfIgnoreCase(input, "sql", from);
            if (sql < 0) {
                out.append(input, from, input.length());
                return out.toString();
            }
            // Rejects matches inside a longer identifier such as mysql or sqlx. It copies through
            // the match and resumes after it, so the scan always moves forward.
            if (!isIdentifierBoundary(input, sql - 1) || !isIdentifierBoundary(input, sql + "sql".length())) {
                out.append(input, from, sql + "sql".length());
                from = sql + "sql".length();
                continue;
            }
            int colon = skipWhitespace(input, sql + "sql".length());
            if (colon >= input.length() || input.charAt(colon) != ':') {
                out.append(input, from, sql + "sql".length());
                from = sql + "sql".length();
                continue;
            }
            int openQuote = skipWhitespace(input, colon + 1);
            // Copies the whitespace after the colon too and resumes at the first non-space
            // character, which is not a quote.
            if (openQuote >= input.length() || input.charAt(openQuote) != '"') {
                out.append(input, from, openQuote);
                from = openQuote;
                continue;
            }
            // If no closing quote is found, the rest of the input is copied unmasked and scanning
            // stops, so any later sql strings are left as they are.
            int closeQuote = findDirectiveStringEnd(input, openQuote + 1);
            if (closeQuote < 0) {
                out.append(input, from, input.length());
                return out.toString();
            }
            // The counter grows with each masked string, so placeholders are unique within one
            // input.
            String placeholder = "__JDV_GENERATED_SQL_" + counter++ + "__";
            generatedSql.put(placeholder, input.substring(openQuote + 1, closeQuote));
            out.append(input, from, openQuote + 1);
            out.append(placeholder).append('"');
            from = closeQuote + 1;
        }
    }

    /**
     * A closing quote is an unescaped quote followed, after optional whitespace, by ')'. Quotes
     * inside the SQL that are not followed by ')' count as content. The sql string must therefore
     * end directly before the directive's closing parenthesis, and otherwise -1 is returned.
     */
    private static int findDirectiveStringEnd(String input, int from) {
        for (int i = from; i < input.length(); i++) {
            if (input.charAt(i) != '"' || isEscaped(input, i)) {
                continue;
            }
            int afterQuote = skipWhitespace(input, i + 1);
            if (afterQuote < input.length() && input.charAt(afterQuote) == ')') {
                return i;
            }
        }
        return -1;
    }

    private static int skipWhitespace(String input, int from) {
        int i = from;
        while (i < input.length() && Character.isWhitespace(input.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * A quote is escaped when an odd number of backslashes come right before it. Example: with \"
     * the quote is escaped, and with \\" it is not.
     */
    private static boolean isEscaped(String input, int quoteIndex) {
        int count = 0;
        for (int i = quoteIndex - 1; i >= 0 && input.charAt(i) == '\\'; i--) {
            count++;
        }
        return count % 2 == 1;
    }

    /**
     * Positions outside the string count as boundaries, so "sql" at the very start or end of the
     * input still matches.
     */
    private static boolean isIdentifierBoundary(String input, int index) {
        if (index < 0 || index >= input.length()) {
            return true;
        }
        char ch = input.charAt(index);
        return !Character.isLetterOrDigit(ch) && ch != '_' && ch != '$';
    }

    /**
     * Both strings are lower-cased with Locale.ROOT, so SQL, Sql and sql all match.
     */
    private static int indexOfIgnoreCase(String input, String needle, int from) {
        return input.toLowerCase(Locale.ROOT).indexOf(needle.toLowerCase(Locale.ROOT), from);
    }
    /**
     * Returns the root table element, or null when the input has no field with a selection set.
     */
    public static JDVElement getDVRootDefinition(String input)
            throws IOException
    {
        Earley earley = null;
        // Masking runs on the cleaned text. parseInput is both lexed and passed down as the
        // definition, so token offsets used by getSource point into the masked text.
        input  = SQLProcessor.cleanString(input);
        GqlParseContext context = new GqlParseContext(input);
        String parseInput = context.definition;

        List<String> lines = new ArrayList<String>();
        // Each line keeps a trailing newline; the list is handed to
        // SQLProcessor.normalizeExpression for generated expressions.
        parseInput.lines().forEach(l -> lines.add(l + "\n"));
        earley = GQLParser.getInstance();
        List<LexerToken> src = new Lexer().doParse(parseInput, "&`", 937);
        Matrix matrix = new Matrix(earley);

        // parse must fill the matrix before forest can build the tree from it.
        earley.parse(src, matrix);
        ParseNode node = earley.forest(src, matrix);
        JDVElement root = null;
        JDVElement el = null;
        JDVElement current = null;
        boolean rootFound = false;
        Stack<JDVElement> stack = new Stack<JDVElement>();
        List<String> createTokens = new ArrayList<String>();

        // Descendants are visited in parse order. rootFound, current and stack carry the nesting
        // state from one node to the next.
        for ( ParseNode n : node.descendants()) {
            if ( n.contains("gqlField")) {
                // Before the first table field, identifiers of plain fields are only collected as
                // tokens and no elements are made.
                if (!rootFound && !isTableField(n)) {
                    if (n.contains(IDENTIFIER)) {
                        String token = getContent(n,src);
                        createTokens.add(token);
                    }
                } else {
                    // The first field with a selection set sets rootFound, and from then on every
                    // field becomes an element.
                    rootFound = true;
                    el = new JDVElement();
                    processField(el, src, n, parseInput, lines, context);

                    // The first table becomes root. Each later table is added to the current table
                    // and becomes current, and the previous current is pushed so it can be
                    // restored.
                    if (el.isTable()) {
                        if (root == null) {
                            root = el;
                            current = el;
                        } else {
                            if ( current != null ) {
                                current.getElements().add(el);
                            }
                            stack.push(current);
                            current = el;
                        }
                    } else if (current != null ){
                            current.getElements().add(el);
                    }

                }
            }
            else {
                if (!rootFound && n.contains(IDENTIFIER)) {
                    String token = getContent(n, src);
                    createTokens.add(token);
                }
            }

            // pop after child processed
            if (current != null && n.to - n.from == 1 && n.to == current.getParseTo()) {
                if ( current != root ) {
                    current = stack.pop();
                }
            }
        }

        if ( root != null) {
            root.synchPropsToVarsForTree();
            reconstructNested(root);
        }

        return root;

    }

    /**
     * Iterates a copy because matching children are removed from root's list during the loop. A
     * nested child of the same table (name and owner, ignoring case) is spliced into root. A
     * non-nested table child is processed recursively. A nested child of a different table is left
     * as it is.
     */
    static void reconstructNested(JDVElement root){
        ArrayList<JDVElement> source = new ArrayList<JDVElement>(root.getElements());
        for (JDVElement el: source) {
            if (el.isTable()) {
                if (el.isNested()) {
                    if (equalTables(el, root)) {
                        changeNested(root, el);
                        root.getElements().remove(el);                        
                    } 
                    
                } else {
                    reconstructNested(el);
                }
            }
        }
    }

    /**
     * Inserting from the last child back to the first at the same index keeps the original order
     * ahead of el. Example: children a, b, c with el at index 2 give a, b, c, el. Each moved
     * column gets el's JSON key name as its nested key, and the caller then removes el.
     */
    static void changeNested(JDVElement parent, JDVElement el) {
        List<JDVElement> list = parent.getElements();

        int ind = list.indexOf(el);

        String nested_key = el.getJson_key_name();

        for ( int i=el.getElements().size()-1; i>=0; i-- ) {
            JDVElement column = el.getElements().get(i);
            column.setNestedKey(nested_key);
            list.add(ind, column);
        }

    }

    static boolean equalTables(JDVElement t1, JDVElement t2) {
        if (!t1.isTable() || !t2.isTable()) {
            return false;
        }
        // Names compare ignoring case. Owners match when both are null or both are equal ignoring
        // case, so a null owner never equals a set one.
        if (!t1.getTable_name().equalsIgnoreCase(t2.getTable_name())){
            return false;
        }
        String t1Owner = t1.getTable_owner();
        String t2Owner = t2.getTable_owner();
        if (t1Owner == null  && t2Owner == null
                || t1Owner != null && t2Owner != null && t1Owner.equalsIgnoreCase(t2Owner)) {
            return true;
        }
        return false;
    }

    /**
     * A field counts as a table when any direct child is a selection set.
     */
    static boolean isTableField(ParseNode pn) {
        for ( ParseNode n: pn.children()) {
            if (n.contains(SELECTION_SET)) {
                return true;
            }
        }
        return false;
    }

    // process field column / table
    static void processField(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines, GqlParseContext context) {
        // A leaf identifier node names the element directly. Otherwise its children give the name,
        // owner, alias, directives and parse range.
        boolean table = isTableField(pn);

        el.setObjectType(table ? "TABLE" : "COLUMN");
        if (pn.children().size() == 0
                && pn.contains(IDENTIFIER)) {
            String name = getContent(pn,src);
            if (table) {
                el.setTable_name(name);
            } else {
                el.setColumn_name(name);
            }
        }

        // Counts children other than selection sets and aliases. The first one, if an identifier,
        // names the element. A later identifier moves the current table name into the owner and
        // becomes the table name. Example: children hr, then a separator, then employees give
        // owner hr and table employees.
        int ind = 0 ;
        for ( ParseNode n: pn.children()) {
            // The loop stops at the selection set, so later children are never examined. The
            // stored range drives the pop check in getDVRootDefinition.
            if (n.contains(SELECTION_SET)) {
                el.setParseFrom(n.from);
                el.setParseTo(n.to);
                break;
            } else if (n.contains("alias")) {
                processAlias(el,src, n);
            } else {
                ind++;
                if ( n.contains(IDENTIFIER)) {
                    String name = getContent(n,src);
                    if (ind==1) {
                        if (table) {
                            el.setTable_name(name);
                        } else {
                            el.setColumn_name(name); 
                        }
                    }
                    else {
                        el.setTable_owner(el.getTable_name());
                        el.setTable_name(name);
                    }
                } 
                if (n.contains("directive")) {
                    processDirective(el, src, n, definition, statementLines, context);
                } else if (n.contains("directives")) {
                    processDirectives(el, src, n, definition, statementLines, context);
                }
            }
        }
    }

    /**
     * If the alias has several identifier children, the last one becomes the JSON key name.
     */
    static void processAlias(JDVElement el, List<LexerToken> src, ParseNode pn) {
        for (ParseNode n : pn.children()) {
            if (n.contains(IDENTIFIER)) {
                String name = getContent(n,src);
                el.setJson_key_name(name);
            }
        }
    }

    /**
     * Walks the tree recursively. Directive nodes go to processDirective, bare identifiers are
     * treated as simple keywords, and any other node with children is searched further.
     */
    static void processDirectives(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines, GqlParseContext context) {

        for ( ParseNode n: pn.children()) {
            if (n.contains("directive")) {
                processDirective(el, src, n, definition, statementLines, context);
            } else if (n.contains(IDENTIFIER)) {

                String clause = getContent(n, src);
                setSimpleClause(el, clause);

            } else if (n.children().size()>0) {
                processDirectives(el, src, n, definition, statementLines, context);
            }
        }

    }

    static void processDirective(JDVElement el, List<LexerToken> src, ParseNode n, String definition, List<String> statementLines, GqlParseContext context) {
        for ( ParseNode node: n.children()) {
            if (node.contains(IDENTIFIER)) {
                String clause = getContent(node, src);
                if ("FLEX".equalsIgnoreCase(clause)) {
                    processFlexClause(el, src, n);
                } else if ("LINK".equalsIgnoreCase(clause)) {
                    processLinkClause(el,src,n);
                } else if ("WHERE".equalsIgnoreCase(clause)) {
                    processWhereClause(el,src,n);
                } else if ("GENERATED".equalsIgnoreCase(clause)) {
                    processGeneratedClause(el,src,n, definition, statementLines, context);
                } else {
                    setSimpleClause(el,clause);
                }

            }
        }
    }

    /**
     * Marks the element as a flex column. Each argument value is upper-cased into the conflict
     * resolution, and the last value wins.
     */
    private static void processFlexClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
        el.setIs_flex_col("true");
        for ( ParseNode n: pn.children()) {
            if (n.contains(ARGUMENTS)){
                for ( ParseNode v: n.children()) {
                    if (v.contains(ARGUMENT)) {
                        for (ParseNode node: v.children()) {
                            if (node.contains("value")) {
                                String value = getContent(node, src);
                                el.setConflictResolutionOnFlex(value.toUpperCase(Locale.ROOT));
                            }
                        }
                    }
                }
            }
        }

    }

    private static void processGeneratedClause(JDVElement el, List<LexerToken> src, ParseNode pn, String definition, List<String> statementLines, GqlParseContext context) {
        for ( ParseNode n: pn.children()) {
            if (n.contains(ARGUMENTS)){
                for ( ParseNode v: n.children()) {
                    if (v.contains(ARGUMENT)) {
                        for (ParseNode node: v.children()) {
                            if (node.contains("value")) {
                                // Uses the raw source text rather than token content, so quotes
                                // and spacing are kept until unQuote. A value that is a
                                // placeholder is swapped for the saved SQL; otherwise it is
                                // normalized. Example: __JDV_GENERATED_SQL_0__ maps back to select
                                // 1.
                                String val = Quoting.unQuote(getSource(node, src, definition));
                                String originalSql = context.generatedSql.get(val);
                                if (originalSql != null) {
                                    val = originalSql;
                                } else {
                                    val = SQLProcessor.normalizeExpression(val, node, src, statementLines);
                                }
                                el.setGeneratedExpression(val);
                            } else if (node.contains(IDENTIFIER)) {
                                String value = getContent(node, src);
                                el.setGenerateType(value);
                            }
                        }
                    }
                }
            }
        }

    }

    private static void processWhereClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
        for ( ParseNode n: pn.children()) {
            if (n.contains(ARGUMENTS)){
                for ( ParseNode v: n.children()) {
                    if (v.contains(ARGUMENT)) {
                        for (ParseNode node: v.children()) {
                            if (node.contains("value")) {
                                // getContent joins multi-token values with a newline after each
                                // token before the quotes are removed.
                                String value = getContent(node, src);
                                el.setTableFilter(Quoting.unQuote(value));
                            }
                        }
                    }
                }
            }
        }

    }

    private static void processLinkClause(JDVElement el, List<LexerToken> src, ParseNode pn) {
        String fromTo = null;
        String fkColumns = null;
        for ( ParseNode n: pn.children()) {
            if (n.contains(ARGUMENTS)){
                for ( ParseNode v: n.children()) {
                    if (v.contains(ARGUMENT)) {
                        for (ParseNode node: v.children()) {
                            if (node.contains(IDENTIFIER)) {
                                String value = getContent(node, src);
                                fromTo = value;
                            }
                            if ( node.contains("arrayValue")
                                || node.contains("value")) {
                                for ( ParseNode nn: node.children()) {
                                    if (nn.contains(IDENTIFIER)) {
                                        String value = getContent(nn, src);
                                        if (fkColumns == null)
                                            fkColumns = value;
                                        else
                                            fkColumns += ","+value;
                                    } else if (nn.children().size()>0) {
                                        for ( ParseNode t: nn.children()) {
                                            if (t.contains(IDENTIFIER)) {
                                                String value = getContent(t, src);
                                                if (fkColumns == null)
                                                    fkColumns = value;
                                                else
                                                    fkColumns += ","+value;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (fromTo != null) {
            if ("to".equalsIgnoreCase(fromTo))
                el.setFkColumns(fkColumns);
            else if ("from".equalsIgnoreCase(fromTo))
                el.setOther_FkColumns(fkColumns);
        }
    }

    /**
     * Keywords are upper-cased with Locale.ROOT. Each pair stores the string "true" or "false",
     * and unrecognized words are ignored.
     */
    public static void setSimpleClause(JDVElement el, String clause) {
        String test = clause.toUpperCase(Locale.ROOT);
        switch (test) {
            case "CHECK": case "NOCHECK":
                el.setCheck("CHECK".equals(test) ? "true" : "false");
                break;
            case "INSERT": case "NOINSERT":
                el.setAllow_insert("INSERT".equals(test) ? "true" : "false");
                break;
            case "UPDATE": case "NOUPDATE":
                el.setAllow_update("UPDATE".equals(test) ? "true" : "false");
                break;
            case "DELETE": case "NODELETE":
                el.setAllow_delete("DELETE".equals(test) ? "true" : "false");
                break;
            case "UNNEST":
                el.setUnnested("true");
                break;
            case "NEST":
                el.setNested("true");
                break;
            case "HIDDEN":
                el.setHidden("true");
                break;

        }
    }

    /**
     * Chooses the SQL grammar when the upper-cased text contains "SELECT " with its trailing
     * space, and otherwise the GraphQL grammar. The input is neither cleaned nor masked here.
     */
    public static ParseNode parseInput(String input)
            throws IOException
    {
        Earley earley = null;
        if ( input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1 ) {
            earley = SqlEarley.getInstance();
        }
        else {
            earley = GQLParser.getInstance();
        }
        List<LexerToken> src = Lexer.parse(input);
        Matrix matrix = new Matrix(earley);

        // parse fills the matrix before forest builds the tree, as in printParsed.
        earley.parse(src, matrix);
        ParseNode node = earley.forest(src, matrix);
        return node;
    }
    /**
     * Uses the same grammar choice and parsing as parseInput, then prints every descendant node.
     */
    public static void printParsed(String input)
            throws IOException
    {
        Earley earley = null;
        if ( input.toUpperCase(Locale.ROOT).indexOf("SELECT ") > -1 ) {
            earley = SqlEarley.getInstance();
        }
        else {
            earley = GQLParser.getInstance();
        }
        List<LexerToken> src = Lexer.parse(input);
        Matrix matrix = new Matrix(earley);
        earley.parse(src, matrix);
        ParseNode node = earley.forest(src, matrix);

        for (ParseNode n : node.descendants()){
            printNode(n, src);
        }

    }

    /**
     * Writes each node on a new line to standard output, adding the token text only for identifier
     * nodes.
     */
    static void printNode(ParseNode n, List<LexerToken> src) {
        String desc = n.toString();
        String cont = getContent(n, src);
        desc += "";
        if ( n.contains(IDENTIFIER)) {
            desc += " - "+cont;
        }
        System.out.print("\n"+desc);
    }

    /**
     * A one-token node returns that token's content as it is. Longer nodes join every token with a
     * trailing newline, so tokens a and b give "a\nb\n". If the tree and token list disagree, a
     * message goes to stderr and the text built so far is returned.
     */
    public static String getContent(ParseNode pn, List<LexerToken> src) {
        StringBuilder sb = new StringBuilder();
        try
        {
            if (pn.to - pn.from == 1) {
                return src.get(pn.from).content;
            }
            for (int i = pn.from; i< pn.to; i++){
                sb.append(src.get(i).content+"\n");
            }
        } catch (IndexOutOfBoundsException e) {
            System.err.println("src out of sync with parse tree?");
        }
        return sb.toString();
    }

    /**
     * Returns the exact character span from the first token's begin to the last token's end.
     * statement must be the text that was lexed, since those offsets point into it.
     */
    private static String getSource(ParseNode pn, List<LexerToken> src, String statement) {
        int start = 0;
        int end = 1;

        start = src.get(pn.from).begin;
        end = src.get(pn.to - 1).end;
        return statement.substring(start, end);
    }

    public static void main(String[] args) {
    }

}
