/*
 * Factory contract: creates a parameter from its type name and settings, and tells whether a
 * parameter name is reserved.
 */
package oracle.dbtools.os.model.parameters;

public interface OSParameters {
	public OSParameter createParameter(String name, String type, String description, String defaultValue, String pattern, boolean isRequired, String walletPath, char[] walletPassword);
    public boolean isRestrictedParameter(String parameterName);
}
