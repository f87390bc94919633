package oracle.dbtools.migration.translation.api;

/**
 * What runs a translation (the conversion of a captured model): handed to the translator with
 * each object it translates.
 */
public interface ITranslationManager {
}
