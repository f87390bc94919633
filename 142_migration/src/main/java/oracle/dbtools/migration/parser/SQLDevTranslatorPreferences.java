/*
 * Supplies the maximum identifier length for translation from the migration preferences: 128 when
 * 128-byte Oracle identifiers are enabled, otherwise 30.
 */
package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.parser.defaults.TranslatorPreferences;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

public class SQLDevTranslatorPreferences implements TranslatorPreferences {
    public SQLDevTranslatorPreferences() {
    }
    
    @Override
    public int getIdentifierMaxLength() {
        int retVal=128; //default to the broader identifier size
        Preferences prefs=null;
        // An exception while fetching preferences returns 128 without reading the config, while an
        // Error carries on and passes null preferences to MigrationConfig.
        try {
            prefs = Preferences.getPreferences();//get preferences
        } catch (Exception e) {
            return retVal;
        } catch (Error e) {
            // carry on with null preferences
        }
        boolean allowVarchar128 = MigrationConfig.getInstance(prefs).isOracle128ByteIdentifier();
        if(allowVarchar128)return retVal;
        return 30;
    }   
}
