/*
 * Turns Access variable and parameter names into Oracle-style identifiers. Variables gain a "v_"
 * prefix, and input parameter names lose one leading "@" and are cut to at most 28 characters.
 * Prefixing reads the IDE preferences and returns null when they cannot be loaded.
 */
package oracle.dbtools.migration.parser.msaccess;

import oracle.dbtools.migration.parser.defaults.DefaultVariabletNameTranslator;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.ide.config.Preferences;

public class MSAccessVariableNameTranslator extends DefaultVariabletNameTranslator
{
  public static final String IDENTIFIER_SEPARATOR = ".";
  public static final String VARIABLE_PREFIX = "@";
  public static final String BRACKET_DELIMITER = "[]";
  public static final String ORACLE_QUOTED_DELIMITER = "\"";
  public static final String PREPEND_VAR = "v_";

  public String translateVariableName(String aVarName)
  {
    // Always adds "v_", dropping one leading "@". When the "@" is dropped, surrounding
    // whitespace is trimmed as well.
    return aVarName.trim().startsWith("@") ? "v_" + aVarName.trim().substring(1) : "v_" + aVarName;
  }

  public String translateAliasName(String aliasName)
  {
    return aliasName;
  }
  /**
   * Returns null if the preferences cannot be read; otherwise the configured variable prefix is
   * prepended as is.
   */
  public String prefixVarName(String aVarName)
  {
		Preferences prefs = null;
		try {
			 prefs=Preferences.getPreferences();
		  	}
		  	catch (Exception e) {
		  		return null;
		  	}
		String varPrefix = ConfigurationData.getInstance(prefs).getVarPrefix();
		return  varPrefix + aVarName;
  }

  /**
   * Only checks that the preferences can be read, returning the name unchanged or null on failure.
   */
  public String prefixInParamName(String aInParamName)
  {
		Preferences prefs = null;
		try {
			 prefs=Preferences.getPreferences();
		  	}
		  	catch (Exception e) {
		  		return null;
		  	}
		
	 ConfigurationData.getInstance(prefs);
	 return aInParamName;
}

  public String translateInParamName(String aInParamName)
  {
  	// The name is formatted once for prefixing and formatted again on the null fallback, so both
  	// paths return the same formatted name.
  	String prefixParamName = prefixInParamName(translateToVarFormat(aInParamName));
  	return prefixParamName != null ? prefixParamName : translateToVarFormat(aInParamName);
  }

  private String translateToVarFormat(String aVarName) {

  	String varName = aVarName.trim().startsWith("@") ? aVarName.trim().substring(1) : aVarName.trim();

  	// Names longer than 28 characters are cut to exactly 28. For example, a 30-character name
  	// keeps characters 0 to 23 plus its last 4.
  	int len = varName.length();
  	// longer names keep their first 24 and last 4 characters
  	if (len > 28)
  		varName = varName.substring(0,24) + varName.substring(varName.length()-4);

  	return varName;
  }

}
