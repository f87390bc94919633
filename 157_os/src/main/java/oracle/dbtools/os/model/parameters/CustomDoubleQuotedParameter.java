/*
 * Accepts a value only if it fully matches both the configured regex (anything, when none is
 * given) and the shared whitelist of letters, digits and @ - _ , . characters. The default passed
 * in is ignored.
 */
package oracle.dbtools.os.model.parameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomDoubleQuotedParameter  extends OSParameterBase {
    private String pattern;
    private static final String DEFAULT_PATTERN = "^.*$";

    public CustomDoubleQuotedParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, String pattern, boolean isRequired) {
        // The given default is replaced by "", and pattern is still null while super runs, so the
        // default check must not reach isValid.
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
        // Both must hold: for example, pattern ^a.*$ with value "a b" fails because a space is
        // outside the whitelist.
        return (res && matchesWhitelist);
    }

    @Override
    public boolean isValidDefaultValue() {
        // Skips isValid, so a pattern that rejects "" still lets a non-required instance be built.
        return isRequired || ("".equals(defaultValue));
    }

}
