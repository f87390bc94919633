/*
 * Accepts a value only if it fully matches both the configured regex and the shared whitelist.
 * Without a configured regex, any value free of semicolons passes the first check. The default
 * passed in is ignored.
 */
package oracle.dbtools.os.model.parameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomParameter  extends OSParameterBase {

    private String pattern;
    private static final String DEFAULT_PATTERN = "^[^;]*$";

    public CustomParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, String pattern, boolean isRequired) {
        // Stores "" as the default; pattern is assigned only after super returns, which is why the
        // default check is overridden below.
        super(name, type, description, "", isRequired, null);
        this.pattern = pattern;
        if (this.pattern == null) {
            this.pattern = DEFAULT_PATTERN;
        }
    }

    @Override
    public boolean isValid(String value) {
        Pattern PARAM_PATTERN = Pattern.compile(pattern);
        Matcher m = PARAM_PATTERN.matcher(value);
        boolean res = m.matches();

        Pattern WHITELIST_PATTERN = Pattern.compile(OSParameterBase.WHITELIST_PATTERN);
        Matcher whiteListMatcher = WHITELIST_PATTERN.matcher(value);
        boolean matchesWhitelist = whiteListMatcher.matches();

        // For example, value "a;b" fails both checks, while "a_b" passes the default pattern and
        // the whitelist.
        return (res && matchesWhitelist);
    }

    @Override
    public boolean isValidDefaultValue() {
        // Skips isValid, so the empty stored default is accepted even when the configured pattern
        // would reject "".
        return isRequired || ("".equals(defaultValue));
    }

}
