/*
 * Builds the concrete parameter for a textual type name and reports whether a parameter name is
 * reserved. Each type name maps to one parameter class; the pattern matters only for the custom
 * kinds, the wallet path and password only for connections, and the injected osDirs only for
 * paths.
 */
package oracle.dbtools.os.model.parameters;

import javax.inject.Inject;

import oracle.dbtools.os.OSDirsI;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class OSParameterProvider implements OSParameters {

	private final OSDirsI osDirs;
	

	/**
	 * osDirs is handed on only to FileParameter.
	 */
	@Inject
	public OSParameterProvider (OSDirsI osDirs) {
		this.osDirs = osDirs;
	}
	@Override
	public OSParameter createParameter(String name, String type, String description, String defaultValue, String pattern, boolean isRequired, String walletPath, char[] walletPassword) {
		// Normalising null to "" means the base default check sees "" rather than null; an Alnum
		// default of null would otherwise fail isValid and throw.
		if (defaultValue == null) {
			defaultValue = "";
		}
		// Types match enum names ignoring case, so "custom_unquoted" selects CUSTOM_UNQUOTED;
		// there is no dash or space variant.
		if (ParameterType.PATH.name().equalsIgnoreCase(type)) {
			return new FileParameter(name, ParameterType.PATH, description, defaultValue, isRequired, osDirs);
		}
		if (ParameterType.CUSTOM.name().equalsIgnoreCase(type)) {
			return new CustomParameter(name, ParameterType.CUSTOM, description, defaultValue, pattern, isRequired);
		}
		if (ParameterType.NUMBER.name().equalsIgnoreCase(type)) {
			return new NumberParameter(name, ParameterType.NUMBER, description, defaultValue, isRequired);
		}
		if (ParameterType.BOOLEAN.name().equalsIgnoreCase(type)) {
		    return new BooleanParameter(name, ParameterType.BOOLEAN, description, defaultValue, isRequired);
		}
		if (ParameterType.ALNUM.name().equalsIgnoreCase(type)) {
		    return new AlnumParameter(name, ParameterType.ALNUM, description, defaultValue, isRequired);
		}
        if (ParameterType.CUSTOM_UNQUOTED.name().equalsIgnoreCase(type)) {
            return new CustomUnquotedParameter(name, ParameterType.CUSTOM_UNQUOTED , description, defaultValue, pattern, isRequired);
        }
		if (ParameterType.CUSTOM_SINGLE_QUOTED.name().equalsIgnoreCase(type)) {
		    return new CustomSingleQuotedParameter(name, ParameterType.CUSTOM_SINGLE_QUOTED , description, defaultValue, pattern, isRequired);
		}
		if (ParameterType.CUSTOM_DOUBLE_QUOTED.name().equalsIgnoreCase(type)) {
			return new CustomDoubleQuotedParameter(name, ParameterType.CUSTOM_DOUBLE_QUOTED , description, defaultValue, pattern, isRequired);
		}
		if (ParameterType.CONNECTION.name().equalsIgnoreCase(type)) {
			return new ConnectionParameter(name, ParameterType.CONNECTION, description, defaultValue, walletPath, walletPassword, isRequired);
		}
        // Reached for any unrecognised type, including null, since equalsIgnoreCase(null) is
        // false.
        return null;
    }

    @Override
    public boolean isRestrictedParameter(String parameterName) {
        // Case-sensitive exact match: "command" is reserved, "Command" is not.
        return RestrictedParameterNames.command.name().equals(parameterName) ||
                RestrictedParameterNames.option.name().equals(parameterName) ||
                RestrictedParameterNames.format.name().equals(parameterName);
    }

    /**
     * Package-private; each parameter records the constant that selected it.
     */
    enum ParameterType {
		PATH,
		CUSTOM,
		NUMBER,
	    BOOLEAN,
	    ALNUM,
        CUSTOM_UNQUOTED,
        CUSTOM_SINGLE_QUOTED,
        CUSTOM_DOUBLE_QUOTED,
		CONNECTION
	}

    /**
     * Lower-case constant names are compared verbatim through name() in isRestrictedParameter.
     */
    enum RestrictedParameterNames {
        command,
        option,
        format
    }

}
