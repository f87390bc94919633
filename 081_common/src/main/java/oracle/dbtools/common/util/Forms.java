package oracle.dbtools.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Form encoding ({@code application/x-www-form-urlencoded}) of name and value pairs.
 */
public class Forms {
    /** @return the pairs as {@code name=value}, joined by {@code &}, each part URL encoded (a null value as the name alone) */
    public static String encode(Iterator<Pair<String, String>> parameters) {
        final StringBuilder text = new StringBuilder();
        while (parameters.hasNext()) {
            final Pair<String, String> parameter = parameters.next();
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(URLEncoder.encode(parameter.first(), StandardCharsets.UTF_8));
            if (parameter.second() != null) {
                text.append('=').append(URLEncoder.encode(parameter.second(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    private Forms() {
    }
}
