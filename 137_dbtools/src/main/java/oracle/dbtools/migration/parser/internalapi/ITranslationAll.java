package oracle.dbtools.migration.parser.internalapi;

import oracle.dbtools.migration.parser.plugin.Fingerprint;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;

/**
 * A source platform's translator that also translates plain text (a statement or a whole
 * script) and gives a statement's fingerprint, as the command line, the capture and the scratch
 * editor call it.
 */
public interface ITranslationAll extends ITranslator {
    /** The statement translated. */
    String translate(String sql) throws TranslationException;

    /** A script translated, each statement after the other (stopping at the first failure when asked). */
    TranslateResultWithASTs translateScript(String script, boolean stopOnError) throws TranslationException;

    /** The text translated, with the syntax trees of the source and the target. */
    TranslateResultWithASTs translateAndGetASTS(String sql) throws TranslationException;

    Fingerprint fingerprint(String sql) throws TranslationException;

    /** The source of the emulation package the translated code calls (null where there is none). */
    String getEmulationPackage();
}
