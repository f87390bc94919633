/*
 * Upper-cases the text using the environment's locale, so the case rules follow that locale rather
 * than a fixed one.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The text in upper case (in the environment's locale).
 */
public class ToUpperCase implements Transformer<String, String>
{
   @Override
   public String transform(final String rawValue, final TransformContext context, final Environment environment)
   {
      // The locale matters: under Turkish, "i" becomes a dotted capital I, so "id" does not give
      // "ID".
      return rawValue.toUpperCase(environment.getLocale());
   }
}
