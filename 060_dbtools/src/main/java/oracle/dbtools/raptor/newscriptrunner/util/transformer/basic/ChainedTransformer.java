package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The transformers one after the other, each reading what the one before made; a null value (an
 * error) ends the chain.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChainedTransformer implements Transformer<String, Object>
{
   private final List<Transformer> transformers;

   public ChainedTransformer(final Transformer... transformers)
   {
      this.transformers = List.of(transformers);
   }

   @Override
   public Object transform(final String rawValue, final TransformContext context, final Environment environment)
   {
      Object value = rawValue;
      for (Transformer transformer : transformers)
      {
         if (value == null)
            break;
         value = transformer.transform(value, context, environment);
      }
      return value;
   }
}
