package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.translation.api.ITranslator;

/**
 * The one place the converters and the translator hook reach the parser factory: the factory the
 * running product registered (the IDE's, by ParserFactoryAddin) does the work.
 */
public class ParserFactoryProvider implements IParserFactory {
    private static final ParserFactoryProvider s_instance = new ParserFactoryProvider();
    private static IParserFactory s_factory;

    public static synchronized void registerFactory(IParserFactory factory) {
        s_factory = factory;
    }

    public static ParserFactoryProvider getInstance() {
        return s_instance;
    }

    /** The registered factory; none registered yet is an error of the product's start. */
    public static synchronized IParserFactory getFactory() {
        if (s_factory == null) {
            throw new IllegalStateException("no parser factory registered");
        }
        return s_factory;
    }

    public ITranslator getParser(String parserClass) {
        return getFactory().getParser(parserClass);
    }

    /** The parser main's class name of a platform ("sybase", "mysql", ...), as ParserFactory names them. */
    public String getParserString(String platform) {
        return ParserFactory.getParserString(platform);
    }

    public ITranslator getParserNonOSGI(String parserClass) {
        return getFactory().getParserNonOSGI(parserClass);
    }

    public void registerTranslator(ITranslatorDescriptor descriptor) {
        getFactory().registerTranslator(descriptor);
    }

    public boolean containsParser(String clazz) {
        return getFactory().containsParser(clazz);
    }
}
