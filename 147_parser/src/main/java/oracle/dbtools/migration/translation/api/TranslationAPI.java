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
    private TranslationAPI() {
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
