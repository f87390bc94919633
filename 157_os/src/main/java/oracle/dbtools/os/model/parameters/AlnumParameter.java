/*
 * Parameter kind that accepts only letters, digits and underscores; a null value is rejected.
 */
package oracle.dbtools.os.model.parameters;

public class AlnumParameter extends OSParameterBase {

    /**
     * The * quantifier lets the empty string match, so an empty default (what the provider
     * substitutes for null) passes the constructor's default check.
     */
    public static final String PATTERN = "^[\\p{Alnum}_]*$";

    public AlnumParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, boolean isRequired) {
        super(name, type, description, defaultValue, isRequired, null);
    }

    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        return value.matches(PATTERN);
    }
}
