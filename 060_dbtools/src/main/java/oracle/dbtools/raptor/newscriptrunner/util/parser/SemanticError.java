package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A fault in what the words of a command mean (as opposed to how they are written).
 */
public final class SemanticError
{
   private final String message;

   public SemanticError(String message)
   {
      this.message = message;
   }

   public String getMessage()
   {
      return message;
   }
}
