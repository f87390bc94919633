package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A list of strings, separated by commas (quotes keep a comma in one), each read by the element
 * transformer when one is given.
 */
public class StringList extends TypedList<String>
{
   public StringList()
   {
      super((rawValue, context, environment) -> rawValue);
   }

   public StringList(final Transformer<String, String> elementTransformer)
   {
      super(elementTransformer);
   }
}
