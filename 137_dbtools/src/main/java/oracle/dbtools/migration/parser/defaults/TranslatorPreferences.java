package oracle.dbtools.migration.parser.defaults;

/** The settings of the running product that the translators follow. */
public interface TranslatorPreferences {
    /** The longest identifier the target database takes. */
    int getIdentifierMaxLength();
}
