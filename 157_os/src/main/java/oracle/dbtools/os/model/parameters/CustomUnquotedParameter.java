/*
 * Accepts a value when it fully matches the configured regex (anything, when none is given) and
 * the shared whitelist. A null value is treated as an empty string before matching. The default
 * passed in is ignored.
 */
package oracle.dbtools.os.model.parameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomUnquotedParameter extends OSParameterBase {

        private String pattern;
    private static final String DEFAULT_PATTERN = "^.*$";

        public CustomUnquotedParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue,
                                       String pattern, boolean isRequired) {
                super(name, type, description, "", isRequired, null);
                this.pattern = pattern;
        if (this.pattern == null) {
            this.pattern = DEFAULT_PATTERN;
        }
        }

        @Override
        public boolean isValid(String value) {
            if (value == null) {
                // Applies whether or not the parameter is required: with the default pattern a
                // null value becomes "", which matches both checks and so is valid.
                value = "";
            }

            Pattern PARAM_PATTERN = Pattern.compile(this.pattern);
            Matcher m = PARAM_PATTERN.matcher(value);
            boolean res = m.matches();

            Pattern WHITELIST_PATTERN = Pattern.compile(OSParameterBase.WHITELIST_PATTERN);
            Matcher whiteListMatcher = WHITELIST_PATTERN.matcher(value);
            boolean matchesWhitelist = whiteListMatcher.matches();

            // Example: pattern ^\d+$ with value "" fails the first check even though the
            // whitelist's * allows it.
            return (res && matchesWhitelist);
        }

        @Override
        public boolean isValidDefaultValue() {
                // Skips isValid, so the "" stored in place of the caller's default passes even
                // when the pattern needs at least one character.
                return isRequired || ("".equals(defaultValue));
        }
}
