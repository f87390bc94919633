/*
 * Numeric parameter matched by regex: optional digits, then optionally a dot and at least one
 * digit; null is rejected.
 */
package oracle.dbtools.os.model.parameters;

public class NumberParameter  extends OSParameterBase {

	public NumberParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, boolean isRequired) {
	    super(name, type, description, defaultValue, isRequired, null);
	}
	
	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}
		boolean matches = value.matches(PATTERN); 
		return matches;
	}
	
	/**
	 * Worked cases: "12", "12.5", ".5" and "" match; "5.", "-1" and "1e3" do not.
	 */
	public static String PATTERN =  "^(\\d*(\\.\\d+)?)$";
}
