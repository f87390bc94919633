/*
 * Path parameter: an empty string or "." is accepted directly, any other non-null value only if
 * the injected osDirs reports it as a valid directory.
 */
package oracle.dbtools.os.model.parameters;

import oracle.dbtools.os.OSDirsI;

public class FileParameter extends OSParameterBase{
	
	public FileParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, boolean isRequired, OSDirsI osDirs) {
	    super(name, type, description, defaultValue, isRequired, osDirs);
	}

	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}
	    // The short-circuit keeps "" and "." from reaching osDirs.validDir.
	    return "".equals(value) || ".".equals(value) || osDirs.validDir(value);
	}
	
}
