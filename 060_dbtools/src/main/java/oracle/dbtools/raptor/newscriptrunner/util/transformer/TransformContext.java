package oracle.dbtools.raptor.newscriptrunner.util.transformer;

/**
 * What a transformer reports while it reads a value: its errors, and, when asked for, the values
 * that would complete the text read so far.
 */
public interface TransformContext
{
   void addError(String message);

   default void addCompletion(String value)
   {
   }

   /** Whether the transformer is to offer completions of the text it reads. */
   default boolean requiresCompletions()
   {
      return false;
   }
}
