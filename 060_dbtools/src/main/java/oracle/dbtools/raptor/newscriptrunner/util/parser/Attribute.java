package oracle.dbtools.raptor.newscriptrunner.util.parser;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A value a command takes (an option or a parameter): its name, how its text is turned into a
 * value of its data type, and its default.
 */
public interface Attribute<T> extends NamedItem
{
   Id getId();

   Synonyms getSynonyms();

   Transformer<String, T> getTransformer();

   Syntax getSyntax();

   Class<T> getDataType();

   /** The value when the command does not give one (null for none). */
   T getDefaultValue();

   boolean isRequired();
}
