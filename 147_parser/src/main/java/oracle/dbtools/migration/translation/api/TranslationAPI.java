package oracle.dbtools.migration.translation.api;

import java.text.MessageFormat;

import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;

/**
 * Translation of a single statement outside a converted model (an application's SQL): the
 * translator of the parser main named is asked in a session of its own.
 */
public class TranslationAPI {
    protected TranslationAPI() {
    }

    /**
     * The text translated by the translator of the parser main named: a script, statement after
     * statement, or with the syntax trees of the source and the target where asked. The settings
     * are those the translators read (the program's translation settings).
     */
    public static oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs translate(String source, String parserString,
            oracle.dbtools.migration.translation.api.prefs.TranslationPreferences preferences, boolean withASTs) throws TranslationException {
        oracle.dbtools.migration.parser.internalapi.ITranslationAll translator = translationAll(parserString);
        return withASTs ? translator.translateAndGetASTS(source) : translator.translateScript(source, false);
    }

    /** The emulation package of the translator of the parser main named (null where it has none). */
    public static String getEmulationPackage(String parserString) {
        try {
            return translationAll(parserString).getEmulationPackage();
        } catch (TranslationException e) {
            return null;
        }
    }

    /** The statement's fingerprint by the translator of the parser main named. */
    public static oracle.dbtools.migration.parser.plugin.Fingerprint generateFingerprint(String source, String parserString) throws TranslationException {
        return translationAll(parserString).fingerprint(source);
    }

    private static oracle.dbtools.migration.parser.internalapi.ITranslationAll translationAll(String parserString) throws TranslationException {
        ITranslator translator = parserString == null ? null : ParserFactoryProvider.getInstance().getParser(parserString);
        if (!(translator instanceof oracle.dbtools.migration.parser.internalapi.ITranslationAll)) {
            throw new TranslationException(MessageFormat.format("No translator {0}", parserString)); //$NON-NLS-1$
        }
        return (oracle.dbtools.migration.parser.internalapi.ITranslationAll) translator;
    }

    public static TranslationResult translate(String source, String parserString) throws TranslationException {
        ITranslator translator = parserString == null ? null : ParserFactoryProvider.getInstance().getParser(parserString);
        if (translator == null) {
            throw new TranslationException(MessageFormat.format("No translator {0}", parserString)); //$NON-NLS-1$
        }
        TranslationDBObject statement = new TranslationDBObject(
                new TranslationDBObjectReference(null, null, null, null, null, TranslationObjectType.OTHEROBJECT_TYPE), source);
        return translator.translate(statement, null, null, null, translator.startTranslationSession());
    }
}
