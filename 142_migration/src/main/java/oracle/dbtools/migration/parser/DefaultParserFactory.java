/*
 * Gives each subclass a logger named after its concrete class, and a reflective builder that makes
 * translators from a class name.
 */
package oracle.dbtools.migration.parser;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.translation.api.ITranslator;

/** What every parser factory shares: its logger and the translators made by reflection. */
public abstract class DefaultParserFactory implements IParserFactory {
    protected final Logger LOGGER = Logger.getLogger(getClass().getName());

    public ITranslator getParserNonOSGI(String parserClass) {
        try {
            // Needs a no-argument constructor and a class that implements ITranslator. A missing
            // class, a failing constructor or a failed cast all land in the catch.
            return (ITranslator) Class.forName(parserClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, MessageFormat.format("Failed to get Translator for {0}", parserClass), e);
            // Callers get null instead of an exception, so they must check the result.
            return null;
        }
    }
}
