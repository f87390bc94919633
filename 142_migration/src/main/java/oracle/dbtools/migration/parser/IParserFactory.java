package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * Hands out translators by class name: those the extensions declared (registered as descriptors)
 * or, for code that runs outside the IDE, any translator class on the class path.
 */
public interface IParserFactory {
    /** A new translator of a declared class, or null. */
    ITranslator getParser(String parserClass);

    /** A new translator of the class, made by reflection, or null. */
    ITranslator getParserNonOSGI(String parserClass);

    void registerTranslator(ITranslatorDescriptor descriptor);

    boolean containsParser(String clazz);
}
