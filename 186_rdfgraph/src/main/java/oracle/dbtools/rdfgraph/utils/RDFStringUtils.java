package oracle.dbtools.rdfgraph.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * String helpers of the RDF graph dialogs and the R2RML editor: SQL quoting, Java-style escapes
 * of the mapping's string literals, random blank node and triples map ids, the #COMPRESS#
 * placeholder of the model scripts and the database release check.
 */
public class RDFStringUtils {

    private static final String COMPRESS_PLACEHOLDER = "#COMPRESS#";
    private static final Pattern MAJOR_VERSION = Pattern.compile("(\\d+)");

    private RDFStringUtils() {
    }

    /** A random id, usable as a blank node label after "_:". */
    public static String generateRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new blank node: "_:" and a random id. */
    public static String generateRandomBNode() {
        return "_:" + generateRandomId();
    }

    /** A new triples map IRI in the editor's example namespace. */
    public static String generateRandomTMAP() {
        return "<http://data.example.com/mapping#TriplesMap_" + generateRandomId() + ">";
    }

    /** A SQL string literal: the value in single quotes, its single quotes doubled. */
    public static String enquoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /** A quoted SQL identifier: the name in double quotes, its double quotes doubled. */
    public static String enquoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Escapes the value as a Java (and Turtle) string body; optionally ' and / as well. */
    public static String escapeJavaString(String value, boolean escapeSingleQuote, boolean escapeForwardSlash) {
        String escaped = StringEscapeUtils.escapeJava(value);
        if (escapeSingleQuote) {
            escaped = escaped.replace("'", "\\'");
        }
        if (escapeForwardSlash) {
            escaped = escaped.replace("/", "\\/");
        }
        return escaped;
    }

    /** Reverses {@link #escapeJavaString}. */
    public static String unescapeJavaString(String value) {
        return value == null ? null : StringEscapeUtils.unescapeJava(value);
    }

    public static String addWrappingQuotes(String value) {
        return "\"" + value + "\"";
    }

    /** The value without one pair of surrounding double quotes, if it has them. */
    public static String removeWrappingQuotes(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * A SQL name as the mapping writes it (a Turtle string holding a quoted, escaped identifier,
     * e.g. {@code "\"EMP\""}) reduced to the bare name.
     */
    public static String stripSQLName(String value) {
        if (value == null) {
            return null;
        }
        String name = value.trim().replace("\\\"", "\"");
        String stripped = removeWrappingQuotes(name);
        while (!stripped.equals(name)) {
            name = stripped;
            stripped = removeWrappingQuotes(name);
        }
        return name;
    }

    /** Fills the #COMPRESS# placeholders: COMPRESS where the database can compress, else nothing. */
    public static String updateScriptCompression(String script, boolean isCompressionEnabled) {
        return script.replace(COMPRESS_PLACEHOLDER, isCompressionEnabled ? "COMPRESS" : "");
    }

    /** Whether the release (e.g. "19.3.0.0.0", "21c") is 19 or later; false when it names none. */
    public static boolean isOracle19cOrAfter(String dbVersion) {
        if (dbVersion == null) {
            return false;
        }
        Matcher m = MAJOR_VERSION.matcher(dbVersion);
        return m.find() && Integer.parseInt(m.group(1)) >= 19;
    }

    /**
     * The semantic network a node's URL names in its NETWORK_OWNER and NETWORK_NAME parameters
     * ({@code ...?NETWORK_OWNER=RDFUSER&NETWORK_NAME=NET1}); null when it names no owner.
     */
    public static HashMap<String, String> extracNetworkInfoFromNodeURL(String url) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        HashMap<String, String> info = new HashMap<String, String>();
        for (String param : url.substring(url.indexOf('?') + 1).split("[&;]")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                String key = param.substring(0, eq);
                if (key.equals("NETWORK_OWNER") || key.equals("NETWORK_NAME")) {
                    info.put(key, URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return info.containsKey("NETWORK_OWNER") ? info : null;
    }
}
