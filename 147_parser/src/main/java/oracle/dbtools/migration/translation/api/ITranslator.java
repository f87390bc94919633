package oracle.dbtools.migration.translation.api;

import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

/**
 * A source platform's translator of SQL and stored code into the program's SQL (one per source:
 * the T-SQL, Sybase, Access, Teradata, DB2 and MySQL parser mains), handed out by the parser
 * factory by its class name. The conversion starts a session and has each object translated in
 * it, with the model's translation context, the logging of what the translator finds and the
 * manager that runs the conversion. Its emulation package members take the translators' helper
 * (parser.helper.TranslationHelper).
 */
public interface ITranslator {
    TranslationSession startTranslationSession();

    TranslationResult translate(TranslationDBObject source, ITranslationContext context, ITranslationLogging logging,
            ITranslationManager manager, TranslationSession session) throws TranslationException;

    /** The emulation package of a converted schema (the helper functions its translated code calls). */
    TranslationResult getEmulationPackageForSchema(Object source, TranslationDBObjectReference reference, ITranslationContext context,
            java.util.ArrayList<String> names, oracle.dbtools.migration.parser.helper.TranslationHelper helper) throws TranslationException;

    /** The emulation package of a converted model, for all its schemas. */
    TranslationResult getEmulationPackageForConnection(Object source, TranslationDBObjectReference reference, ITranslationContext context,
            java.util.ArrayList<String> names, oracle.dbtools.migration.parser.helper.TranslationHelper helper) throws TranslationException;
}
