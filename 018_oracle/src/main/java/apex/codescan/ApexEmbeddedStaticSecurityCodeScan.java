/*
 * Parses one embedded PL/SQL or SQL source with the dbtools Earley parser and reports security
 * rule hits as Issue objects. analyze derives context flags from the property name, property type
 * and component type, then makes four passes over the parse tree: EXECUTE IMMEDIATE expressions,
 * browser output calls, bind variables in dynamic content, and return statements. Helpers decide
 * whether a subtree holds a dynamic value and whether that value sits inside, or contains, a call
 * from SAFE_VALUE_CALLS. Every hit goes through add, which drops excluded rules and turns the
 * node's first token offset into a zero-based line and column.
 */
package apex.codescan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.app.Issue;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Embedded static security checks over the PL/SQL parse tree.
 */
final class ApexEmbeddedStaticSecurityCodeScan {
    /**
     * Rule identifiers stored on each Issue and matched against excludedRules; add returns without
     * reporting when the id is in that set.
     */
    static final String DYNAMIC_CONTENT_BIND_ESCAPING = "APEX-046";
    static final String DIRECT_OUTPUT_ESCAPING = "APEX-035";
    static final String HTML_RETURNING_FUNCTION = "APEX-047";
    static final String BIND_SAFE_COMPONENT_SQL = "APEX-049";
    static final String DYNAMIC_SQL_CONSTRUCTION = "APEX-050";
    static final String BIND_SAFE_SQL_FUNCTION = "APEX-051";
    static final String AI_TOOL_SQL_SAFETY = "APEX-053";
    static final String INITIALIZATION_PLSQL_SAFETY = "APEX-054";

    /**
     * Compared against callName output, which is lowercased with all whitespace removed, so
     * "HTP.P" and "htp . p" both match; entries must be lowercase with no spaces.
     */
    private static final Set<String> BROWSER_OUTPUT_CALLS = Set.of(
            "htp.p",
            "htp.prn",
            "htp.print",
            "htp.prints",
            "owa_util.redirect_url");

    /**
     * A value counts as escaped when it lies inside one of these calls (insideSafeValueCall) or,
     * for output arguments, contains one anywhere (containsSafeValueCall); names use the same
     * normalized form as above.
     */
    private static final Set<String> SAFE_VALUE_CALLS = Set.of(
            "apex_escape.html",
            "apex_escape.html_attribute",
            "apex_escape.js",
            "apex_escape.url",
            "apex_escape.sql_literal",
            "dbms_assert.enquote_literal",
            "dbms_assert.simple_sql_name",
            "dbms_assert.sql_object_name");

    /**
     * A node with any of these symbols, anywhere in a subtree including its root, makes
     * hasDynamicValue true, so a function call or a binary_add_op node counts as dynamic by
     * itself.
     */
    private static final Set<String> IDENTIFIER_LIKE_NODES = Set.of(
            "identifier",
            "bind_var",
            "function_call",
            "binary_add_op");

    private ApexEmbeddedStaticSecurityCodeScan() {
    }

    /**
     * Scans one source block. Property name, property type and component type
     * decide which of the rules are reported; excluded rules are skipped.
     */
    static Collection<Issue> analyze(String source, String propertyName, String propertyType, String componentType,
            Set<String> excludedRules) {
        // Null or blank source yields no issues and is never parsed.
        if (source == null || source.isBlank()) {
            return Collections.emptyList();
        }
        Parsed parsed;
        // A parser failure surfaces as a RuntimeException; it is caught and yields an empty
        // result, so unparsable source reports nothing.
        try {
            parsed = new Parsed(source, Lexer.parse(source), SqlEarley.getInstance(), (String) null); // no symbol: parsed with errors
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
        List<Issue> issues = new ArrayList<>();
        // These flags only choose which extra rules accompany a finding; detection in each pass
        // does not depend on them, except the two gated passes for dynamic content and HTML
        // returns.
        boolean embeddedSql = isEmbeddedSql(propertyType);
        boolean aiTool = isAiSource(componentType);
        boolean initializationCode = isInitialization(propertyName);
        boolean returningSqlQuery = isReturningSql(propertyType);
        boolean functionBody = isFunctionBody(propertyName, propertyType);
        boolean dynamicContent = equalsIgnoreCase(componentType, "dynamicContent");

        // Each EXECUTE IMMEDIATE whose expression holds an identifier or bind variable outside a
        // safe call yields APEX-050, plus APEX-049, APEX-053 and APEX-054 by context, so one
        // statement can give up to four issues.
        for (ParseNode statement : nodes(parsed, "exec_immediate_statement")) {
            ParseNode expression = expressionChild(statement);
            if (expression != null && hasUnsafeDynamicInput(expression, parsed)) {
                add(issues, excludedRules, DYNAMIC_SQL_CONSTRUCTION,
                        "Dynamic SQL must not concatenate untrusted input", statement, parsed);
                if (embeddedSql) {
                    add(issues, excludedRules, BIND_SAFE_COMPONENT_SQL,
                            "Component SQL and PL/SQL sources must use bind-safe or validated input", statement, parsed);
                }
                if (aiTool) {
                    add(issues, excludedRules, AI_TOOL_SQL_SAFETY,
                            "AI tool SQL and PL/SQL must use bind-safe or validated input", statement, parsed);
                }
                if (initializationCode) {
                    add(issues, excludedRules, INITIALIZATION_PLSQL_SAFETY,
                            "Initialization and cleanup PL/SQL must avoid unsafe dynamic SQL", statement, parsed);
                }
            }
        }

        // At most one issue per output call, placed at its first dynamic argument that contains no
        // safe call. Example: htp.p('<b>' || name) reports APEX-035; htp.p(apex_escape.html(name))
        // does not, because the argument contains a safe call.
        for (ParseNode call : nodes(parsed, "function_call")) {
            String name = callName(call, parsed);
            if (BROWSER_OUTPUT_CALLS.contains(name)) {
                for (ParseNode argument : arguments(call)) {
                    if (hasDynamicValue(argument) && !containsSafeValueCall(argument, parsed)) {
                        add(issues, excludedRules, DIRECT_OUTPUT_ESCAPING,
                                "Direct PL/SQL browser output requires escaping of dynamic arguments", argument, parsed);
                        break;
                    }
                }
            }
        }

        // Only the first unescaped bind value is reported.
        if (dynamicContent) {
            // Nodes come in descendants() order, and the break means only the first bind variable
            // not inside a safe call is reported.
            for (ParseNode bind : nodes(parsed, "bind_var")) {
                if (!insideSafeValueCall(bind, parsed)) {
                    add(issues, excludedRules, DYNAMIC_CONTENT_BIND_ESCAPING,
                            "Dynamic Content bind values must be escaped before rendering", bind, parsed);
                    break;
                }
            }
        }

        // Returns with no expression, or whose expression holds only literals, are skipped.
        for (ParseNode returnStatement : nodes(parsed, "return_stmt")) {
            ParseNode expression = expressionChild(returnStatement);
            if (expression == null || !hasDynamicValue(expression)) {
                continue;
            }
            // This rule tests hasDynamicValue only, so a dynamic return is reported even when it
            // is wrapped in an escaping call.
            if (returningSqlQuery) {
                add(issues, excludedRules, BIND_SAFE_SQL_FUNCTION,
                        "Functions returning SQL must return static or bind-safe SQL", returnStatement, parsed);
            }
            // Needs a '<' in the returned text and an unescaped identifier or bind. Example:
            // return '<p>' || :P1_X; contains '<' and a bind outside any safe call, so APEX-047 is
            // reported.
            if (functionBody && parsed.content(expression).contains("<") && hasUnescapedDynamicValue(expression, parsed)) {
                add(issues, excludedRules, HTML_RETURNING_FUNCTION,
                        "HTML-returning PL/SQL functions must escape dynamic content or return trusted markup",
                        returnStatement, parsed);
            }
        }
        // Callers receive a read-only list.
        return Collections.unmodifiableList(issues);
    }

    /**
     * True for any property type whose uppercase form contains "SQL", such as "plsql_code" or
     * "SQL_QUERY"; null gives false.
     */
    private static boolean isEmbeddedSql(String propertyType) {
        if (propertyType == null) {
            return false;
        }
        String normalized = propertyType.toUpperCase(Locale.ROOT);
        return normalized.contains("SQL") || normalized.contains("PLSQL");
    }

    /**
     * Matches "aiAgentTool" exactly after trimming, ignoring case, or any component type
     * containing "aitool" in any case.
     */
    private static boolean isAiSource(String componentType) {
        return equalsIgnoreCase(componentType, "aiAgentTool")
                || componentType != null && componentType.toLowerCase(Locale.ROOT).contains("aitool");
    }

    private static boolean isInitialization(String propertyName) {
        return equalsIgnoreCase(propertyName, "initPlsqlCode")
                || equalsIgnoreCase(propertyName, "cleanupPlsqlCode");
    }

    private static boolean isReturningSql(String propertyType) {
        return propertyType != null && propertyType.toUpperCase(Locale.ROOT).contains("RETURNING_SQL");
    }

    /**
     * A function body is recognized either by the exact property name or by a property type
     * containing "FUNCTION_BODY".
     */
    private static boolean isFunctionBody(String propertyName, String propertyType) {
        return equalsIgnoreCase(propertyName, "plsqlFunctionBody")
                || propertyType != null && propertyType.toUpperCase(Locale.ROOT).contains("FUNCTION_BODY");
    }

    /**
     * Collects every descendant of the root carrying the symbol, in descendants() order; analyze
     * calls it once per pass, so the tree is walked several times.
     */
    private static List<ParseNode> nodes(Parsed parsed, String name) {
        List<ParseNode> result = new ArrayList<>();
        for (ParseNode node : parsed.getRoot().descendants()) {
            if (hasSymbol(node, name)) {
                result.add(node);
            }
        }
        return result;
    }

    private static boolean hasSymbol(ParseNode node, String name) {
        return node.contains(name);
    }

    /**
     * For an exec_immediate_statement the expression is taken as child index 2, otherwise as child
     * index 1; null when the node has too few children.
     */
    private static ParseNode expressionChild(ParseNode node) {
        List<ParseNode> children = node.children();
        if (hasSymbol(node, "exec_immediate_statement")) {
            return children.size() > 2 ? children.get(2) : null;
        }
        return children.size() > 1 ? children.get(1) : null;
    }

    /**
     * Uses only the first paren_expr_list child and keeps its children except the '(' and ')'
     * tokens; a call without one has no arguments.
     */
    private static List<ParseNode> arguments(ParseNode call) {
        for (ParseNode child : call.children()) {
            if (!hasSymbol(child, "paren_expr_list")) {
                continue;
            }
            List<ParseNode> arguments = new ArrayList<>();
            for (ParseNode grandChild : child.children()) {
                if (!grandChild.contains("'('") && !grandChild.contains("')'")) {
                    arguments.add(grandChild);
                }
            }
            return arguments;
        }
        return Collections.emptyList();
    }

    /**
     * Returns the dotted_expr child's text, lowercased with spaces, tabs and line breaks removed;
     * returns "" when there is none, which matches neither call set.
     */
    private static String callName(ParseNode call, Parsed parsed) {
        for (ParseNode child : call.children()) {
            if (hasSymbol(child, "dotted_expr")) {
                return parsed.content(child)
                        .replace(" ", "")
                        .replace("\t", "")
                        .replace("\r", "")
                        .replace("\n", "")
                        .toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * Reports only when a dynamic value exists and at least one identifier or bind below the node
     * is outside every safe call.
     */
    private static boolean hasUnsafeDynamicInput(ParseNode node, Parsed parsed) {
        return hasDynamicValue(node) && hasUnescapedDynamicValue(node, parsed);
    }

    private static boolean hasDynamicValue(ParseNode node) {
        List<ParseNode> nodes = new ArrayList<>();
        nodes.add(node);
        nodes.addAll(node.descendants());
        for (ParseNode candidate : nodes) {
            for (String symbol : IDENTIFIER_LIKE_NODES) {
                if (hasSymbol(candidate, symbol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at descendants, not the node itself, and only at identifiers and bind variables;
     * insideSafeValueCall then walks their ancestors, which may reach above this node.
     */
    private static boolean hasUnescapedDynamicValue(ParseNode node, Parsed parsed) {
        for (ParseNode candidate : node.descendants()) {
            if ((hasSymbol(candidate, "identifier") || hasSymbol(candidate, "bind_var"))
                    && !insideSafeValueCall(candidate, parsed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the node itself or any descendant is a call to one of SAFE_VALUE_CALLS.
     */
    private static boolean containsSafeValueCall(ParseNode node, Parsed parsed) {
        if (hasSymbol(node, "function_call") && SAFE_VALUE_CALLS.contains(callName(node, parsed))) {
            return true;
        }
        for (ParseNode candidate : node.descendants()) {
            if (hasSymbol(candidate, "function_call") && SAFE_VALUE_CALLS.contains(callName(candidate, parsed))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks parent links up to the root, so any enclosing safe call, however far out, clears the
     * node.
     */
    private static boolean insideSafeValueCall(ParseNode node, Parsed parsed) {
        for (ParseNode current = node.parent(); current != null; current = current.parent()) {
            if (hasSymbol(current, "function_call") && SAFE_VALUE_CALLS.contains(callName(current, parsed))) {
                return true;
            }
        }
        return false;
    }

    private static void add(Collection<Issue> issues, Set<String> excludedRules, String rule, String message,
            ParseNode node, Parsed parsed) {
        if (excludedRules.contains(rule)) {
            return;
        }
        // Without tokens there is no position to report, so nothing is added.
        if (parsed.getSrc().isEmpty()) {
            return;
        }
        // node.from is clamped into the token list so an out-of-range start still maps to a real
        // token.
        int tokenIndex = Math.max(0, Math.min(node.from, parsed.getSrc().size() - 1));
        int begin = parsed.getSrc().get(tokenIndex).begin;
        int line = 0;
        int lineStart = 0;
        for (int i = 0; i < begin && i < parsed.getInput().length(); i++) {
            if (parsed.getInput().charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        issues.add(new Issue(line, begin - lineStart, rule, message));
    }

    /**
     * Null-safe and ignores surrounding whitespace on both sides.
     */
    private static boolean equalsIgnoreCase(String value, String expected) {
        return value != null && expected != null && value.trim().equalsIgnoreCase(expected.trim());
    }
}
