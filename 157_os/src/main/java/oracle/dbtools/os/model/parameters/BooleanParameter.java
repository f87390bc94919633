/*
 * Parameter kind that accepts only the four spellings true, false, TRUE or FALSE; null is
 * rejected.
 */
package oracle.dbtools.os.model.parameters;

public class BooleanParameter  extends OSParameterBase {
    
    public BooleanParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, boolean isRequired) {
        super(name, type, description, defaultValue, isRequired, null);
    }


    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
    	return value.matches(PATTERN);
    }
    
    /**
     * String.matches needs the whole value to match, so "True" and "" fail; a non-required boolean
     * with an empty default therefore throws in the base constructor.
     */
    public static String PATTERN = "^(true)|(false)|(TRUE)|(FALSE)$"; 

}
