/*
 * Accepts a value when it fully matches the configured regex (anything, when none is given) and
 * the shared whitelist of letters, digits and @ - _ , . characters. A null or empty value is
 * accepted outright when the parameter is not required. The default passed in is ignored.
 */
package oracle.dbtools.os.model.parameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSingleQuotedParameter extends OSParameterBase {

    private String pattern;
    private static final String DEFAULT_PATTERN = "^.*$";

    public CustomSingleQuotedParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, String pattern, boolean isRequired) {
        super(name, type, description, "", isRequired, null);
        this.pattern = pattern;
        if (this.pattern == null) {
            this.pattern = DEFAULT_PATTERN;
        }
   }

    @Override
    public boolean isValid(String value) {
        // this parameter is not required and it contains an empty string -> valid
        if (!isRequired && (value == null || "".equals(value))) {
            // This early return skips both regex checks; a required parameter goes on to match its
            // value, so "" against pattern ^.+$ fails.
            return true;
        }

        Pattern PARAM_PATTERN = Pattern.compile(pattern);
        Matcher m = PARAM_PATTERN.matcher(value);
        boolean res = m.matches();

        Pattern WHITELIST_PATTERN = Pattern.compile(OSParameterBase.WHITELIST_PATTERN);
        Matcher whiteListMatcher = WHITELIST_PATTERN.matcher(value);
        boolean matchesWhitelist = whiteListMatcher.matches();

        return (res && matchesWhitelist);
    }

    @Override
    public boolean isValidDefaultValue() {
        // Skips isValid, so the "" stored in place of the caller's default is accepted even when
        // the pattern rejects it.
        return isRequired || ("".equals(defaultValue));
    }
}
