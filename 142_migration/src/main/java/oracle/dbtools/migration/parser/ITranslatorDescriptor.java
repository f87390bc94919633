package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.translation.api.ITranslator;

/** A translator an extension declares: its name, its class, and how to make one. */
public interface ITranslatorDescriptor {
    String getName();

    String getClazz();

    /** A new translator of the declared class. */
    ITranslator getTranslator() throws Exception;
}
