package oracle.dmt.dataminer.core.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the data miner: SQL templates with {$NAME} placeholders.
 */
public final class StringUtils {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\$(\\w+)\\}");

    private StringUtils() {
    }

    /**
     * Replaces each {$NAME} whose NAME is a key of the map by its value; other placeholders stay,
     * so a later pass can fill them. Inserted values are not scanned again.
     */
    public static String getReplacedString(String template, Map<String, String> values) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = values.containsKey(m.group(1)) ? values.get(m.group(1)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Replaces every {$NAME} placeholder of the template by the one value. */
    public static String getReplacedString(String template, String value) {
        return PLACEHOLDER.matcher(template).replaceAll(Matcher.quoteReplacement(value == null ? "" : value));
    }

    public static String addDoubleQuotes(String value) {
        return value == null ? null : "\"" + value + "\"";
    }
}
