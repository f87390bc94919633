package oracle.dbtools.extension.mcp.utils;

import java.util.Map;
import java.util.Optional;

import oracle.dbtools.extension.mcp.exceptions.ArgumentException;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;

public class McpUtils {

    /**
     * Model name to use when the model is not known
     */
    public static String MODEL_DEFAULT_VALUE = "UNKNOWN-LLM";

    /**
     * Mcp client name to use when the mcp client is not known
     */
    public static String MCP_CLIENT_DEFAULT_VALUE = "UNKNOWN-MCP-CLIENT";


    /**
     * Returns the argument as a string, failing when it is absent, null, or blank after trimming;
     * non-string values are converted with String.valueOf.
     */
    public static String requiredArgument(Map<String, Object> arguments, String argumentName) {
        return Optional.ofNullable(arguments.get(argumentName))
                .map(String::valueOf)
                .filter(s -> !s.trim().isEmpty())
                .orElseThrow(() -> new ArgumentException(argumentName + " parameter is required"));
    }

    /**
     * Same lookup as requiredArgument, but absent or blank values yield defaultValue instead of an
     * exception.
     */
    public static String optionalArgument(Map<String, Object> arguments, String argumentName, String defaultValue) {
        return Optional.ofNullable(arguments.get(argumentName))
                .map(String::valueOf)
                .filter(s -> !s.trim().isEmpty())
                .orElse(defaultValue);
    }

    public static String sanitizeSqlComments(String input) {
        if (input == null) {
            return null;
        }

        // Repeat until stable, so removals cannot leave new delimiters behind.
        String noLineDelimiters = input;
        String previous;
        do {
            previous = noLineDelimiters;
            // Replace any SQL comment start ("/*") and end ("*/") with an empty value.
            String noBlockDelimiters = previous.replaceAll("/\\*", "").replaceAll("\\*/", "");
            // Remove single line delimiter "--".
            noLineDelimiters = noBlockDelimiters.replaceAll("--", "");
        } while (!noLineDelimiters.equals(previous));
        // Only the final result is trimmed; intermediate passes keep surrounding whitespace.
        return noLineDelimiters.trim();
    }

    /**
     * Inserts the injection after the first lexer token, padded by one space; null sql or null
     * injection returns sql unchanged.
     */
    public static String injectAfterFirstWord(String sql, String injection) {
        if (sql == null || injection == null) {
            return sql;
        }

        // Get the position after the first word (verb).
        var insertionPos = Lexer.parse(sql).get(0).end;

        // Build the return value.
        return sql.substring(0, insertionPos) + " " + injection + sql.substring(insertionPos);
    }



}
