/*
 * Shared base for parameter kinds that checks the name and, for non-required parameters, the
 * default during construction. Both failures throw RuntimeException. The default check dispatches
 * to subclass overrides while subclass fields are still unset, so several subclasses override
 * isValidDefaultValue to avoid their own isValid.
 */
package oracle.dbtools.os.model.parameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.os.OSDirsI;

public abstract class OSParameterBase implements OSParameter {
	
	public String name;
	public OSParameterProvider.ParameterType type;
	public String defaultValue;
	public String description;
	public boolean isRequired;
	protected final OSDirsI osDirs;
	/**
	 * Anchored with *, so the empty string passes; spaces, quotes, slashes and semicolons do not.
	 */
	public static final String WHITELIST_PATTERN = "^[\\p{Alnum}@\\-\\_\\,\\.]*$";

	/**
	 * Leaves name, type, default and description null and isRequired false.
	 */
	public OSParameterBase() {
		this.osDirs = null;
	}

	public OSParameterBase(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, boolean isRequired, OSDirsI osDirs) {
    	// Name must start with a letter, then letters, digits or underscores: "schema_1" passes,
    	// "1schema" and "my-name" throw.
    	Pattern PARAM_PATTERN = Pattern.compile("^(\\p{Alpha}[\\p{Alnum}_]*)$");
		Matcher m = PARAM_PATTERN.matcher(name);
		
		// Assigned before the default check below because FileParameter.isValid reads osDirs.
		this.osDirs = osDirs;
		
		if (!m.matches()) {
			throw new RuntimeException("Invalid Paramter name: " + name);
		}
		this.name = name;
		this.type = type;
		this.isRequired = isRequired;
		this.defaultValue = defaultValue;
		// Required parameters skip the default check entirely.
		if (!isRequired && !isValidDefaultValue()) {
			throw new RuntimeException("Invalid Parameter default value: " + defaultValue);
		}
		this.description = description;
	}
	
	@Override
	public boolean isValidDefaultValue() {
		// Default used by subclasses that do not override it: a required parameter always passes,
		// otherwise the stored default must pass isValid.
		return isRequired || isValid(defaultValue);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	public boolean isRequired() {
		return isRequired;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
}
