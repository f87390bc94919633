package oracle.dbtools.raptor.migration.applications.rules.parser;

/** Builds the expression of a rule that takes parameters: the rule's call with its argument list. */
final class RegexUtil {
    private static final String ARGUMENT = "[^,()]*";

    private RegexUtil() {
    }

    /** The expression followed by a parenthesised list of {@code params} comma-separated arguments. */
    static String getExpression(int params, String expression) {
        StringBuilder sb = new StringBuilder(expression).append("\\s*\\(\\s*").append(ARGUMENT);
        for (int i = 1; i < params; i++) {
            sb.append("\\s*,\\s*").append(ARGUMENT);
        }
        return sb.append("\\s*\\)").toString();
    }
}
