/*
 * Runs at add-in initialization to register the SQL Developer parser factory and translator
 * preferences with their providers, so later lookups through those providers return them.
 */
package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.parser.defaults.TranslatorPreferencesProvider;
import oracle.ide.Addin;

public class ParserFactoryAddin implements Addin {
    public ParserFactoryAddin() {
    }

    public void initialize() {
        ParserFactoryProvider.registerFactory(new ParserFactorySQLDev());
        TranslatorPreferencesProvider.registerPreference(new SQLDevTranslatorPreferences());
    }
}
