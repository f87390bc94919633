package oracle.dbtools.migration.parser.defaults;

/**
 * Where the translators find the product's settings: the preferences the product registered at
 * its start (the IDE's, by ParserFactoryAddin); before that, identifiers of up to 128 bytes.
 */
public class TranslatorPreferencesProvider {
    private static TranslatorPreferences s_preferences = new TranslatorPreferences() {
        public int getIdentifierMaxLength() {
            return 128;
        }
    };

    public static synchronized void registerPreference(TranslatorPreferences preferences) {
        s_preferences = preferences;
    }

    public static synchronized TranslatorPreferences getPreferences() {
        return s_preferences;
    }
}
