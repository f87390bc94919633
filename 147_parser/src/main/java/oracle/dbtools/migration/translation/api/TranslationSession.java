package oracle.dbtools.migration.translation.api;

/**
 * One run of a translator over the objects of a model, started by the translator
 * (ITranslator.startTranslationSession) and handed back with each object it translates, so that
 * what the translator keeps between the objects of a run stays with that run.
 */
public class TranslationSession {
}
