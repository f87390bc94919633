/*
 * Turns T-SQL variable, parameter and alias names into PL/SQL identifiers. A variable name loses a
 * leading @, is cut to the configured identifier limit, and takes the configured variable prefix,
 * or v_ when the IDE preferences cannot be read. It then gets a number appended if another
 * variable already maps to the same result, and the outcome is cached so each source name keeps a
 * single mapping. Parameter names follow the same steps with the in-parameter prefix or iv_, but
 * with no cache and no collision check.
 */
package oracle.dbtools.migration.parser.tsql;

import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultVariabletNameTranslator;
import oracle.dbtools.migration.parser.defaults.TranslatorPreferencesProvider;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.ide.config.Preferences;

public class TSQLVariableNameTranslator extends DefaultVariabletNameTranslator {
    public static final String IDENTIFIER_SEPARATOR = ".";
    public static final String VARIABLE_PREFIX = "@";
    public static final String BRACKET_DELIMITER = "[]";
    public static final String ORACLE_QUOTED_DELIMITER = "\"";
    /**
     * Static and not final, so a change here affects every instance's fallback prefix.
     */
    public static String PREPEND_VAR = "v_";
    /**
     * Maps each source name, as given, to its translated name; collisionManage checks its values,
     * so it must hold every name already handed out.
     */
    public HashMap<String, String> variableNameMap = new HashMap<String, String>();
    
    

    public String translateVariableName(String varName) {
        if (variableNameMap.containsKey(varName)) {
            return variableNameMap.get(varName);
        } else {
            String varNameToMap = translateToVarFormat(varName);
            String prefixVarName = prefixVarName(varNameToMap);
            prefixVarName = collisionManage(prefixVarName != null ? prefixVarName : PREPEND_VAR+varNameToMap);
            String mappedValue = prefixVarName != null ? prefixVarName : PREPEND_VAR + varName;
            variableNameMap.put(varName, mappedValue);
            return mappedValue;

        }
    }

    // appends an increasing number, truncating the name to the identifier limit, until the name is unused
    private String collisionManage(String varNameToMap) {
        // If the limit were 30 and a taken name had 30 characters, i = 1 keeps its first 29
        // characters plus 1, and i = 10 keeps 28 plus 10, so the result never exceeds the limit.
        int i=1;
        if(variableNameMap.containsValue(varNameToMap)){
            String longerVarName = varNameToMap.substring(0,Math.min(varNameToMap.length(),TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()-(""+i).length())) + i; 
            while(variableNameMap.containsValue(longerVarName)){
                i++;
                longerVarName = varNameToMap.substring(0,Math.min(varNameToMap.length(),TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()-(""+i).length()))+i;
            }
            return longerVarName;
        }
        return varNameToMap;
    }

    private String translateToVarFormat (String name){
        // The name is trimmed, then at most one leading @ is removed.
        String modifiedName = ((name.trim().startsWith(VARIABLE_PREFIX))?name.trim().substring(1):name.trim());
        if(modifiedName.length()> TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()){
            modifiedName = modifiedName.substring(0, TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength());
        }
        return modifiedName;
    }
    public String translateAliasName(String name){
        // Only a name quoted at both ends loses its single quotes before going to
        // translateIdentifierName.
        if(name.trim().startsWith("'") && name.trim().endsWith("'")){
            name = name.trim().substring(1, name.trim().length()-1);
        }
        return translateIdentifierName(name);
    }
    public String translateInParamName(String name){
        String varNameToMap = translateToVarFormat(name);
        String prefixParamName = prefixInParamName(varNameToMap);
        return prefixParamName != null ? prefixParamName : "iv_" + varNameToMap;
    }
    
    /**
     * Any Exception or Error from Preferences.getPreferences gives null, which
     * translateVariableName and translateInParamName replace with the v_ or iv_ default.
     */
    public  String prefixVarName(String varName){
        Object vNamePgm = null;
        Preferences prefs;
        try {
            prefs = Preferences.getPreferences();
        } catch (Exception e) {
            return null;
        } catch (java.lang.Error e) {

            return null;
        }
        ConfigurationData config = ConfigurationData.getInstance(prefs);
        String configuredVarName = config.getVarPrefix()+varName;
        // When the result is too long, the name is cut and the prefix kept, so prefix plus name
        // exactly fills the limit.
        if(configuredVarName.length()> TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()){
            configuredVarName =  config.getVarPrefix() + varName.substring(0,TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()-config.getVarPrefix().length());
        }
        return configuredVarName;
    }
    
    public  String prefixInParamName(String varName){
        Object vNamePgm = null;
        Preferences prefs;
        try {
            prefs = Preferences.getPreferences();
        } catch (Exception e) {
            return null;
        } catch (java.lang.Error e) {

            return null;
        }
        ConfigurationData config = ConfigurationData.getInstance(prefs);
        String configuredVarName = config.getInParamPrefix()+varName;
        if(configuredVarName.length()> TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()){
            configuredVarName =  config.getInParamPrefix() + varName.substring(0,TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength()-config.getInParamPrefix().length());
        }
        return configuredVarName;
    }

    public String getEmulationPackageName() {
        return EmulationManager.EMULATIONPKGNAME;
    }
}
