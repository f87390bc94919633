package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * How a value or an expression is written, as shown in messages and help (for instance
 * "on|off"). A compound syntax (alternatives, a sequence) is put in braces where it stands inside
 * another.
 */
public final class Syntax
{
   private final String syntax;
   private final boolean compound;

   public Syntax(String syntax, boolean compound)
   {
      this.syntax = syntax;
      this.compound = compound;
   }

   public String get()
   {
      return syntax;
   }

   public boolean isCompound()
   {
      return compound;
   }

   /** The syntax as a part of another: compound ones in braces. */
   String nested()
   {
      return compound ? "{" + syntax + "}" : syntax;
   }

   @Override
   public String toString()
   {
      return syntax;
   }
}
