package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.function.Consumer;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Hands a transformer's errors and completions to the parser; a null consumer drops them (no
 * completions are asked for then).
 */
class TransformContextImpl implements TransformContext
{
   private final Consumer<String> errorConsumer;
   private final Consumer<String> completionConsumer;

   TransformContextImpl(Consumer<String> errorConsumer, Consumer<String> completionConsumer)
   {
      this.errorConsumer = errorConsumer;
      this.completionConsumer = completionConsumer;
   }

   @Override
   public void addError(String message)
   {
      if (errorConsumer != null)
         errorConsumer.accept(message);
   }

   @Override
   public void addCompletion(String value)
   {
      if (completionConsumer != null)
         completionConsumer.accept(value);
   }

   @Override
   public boolean requiresCompletions()
   {
      return completionConsumer != null;
   }
}
