package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Names a type, option or parameter of a command (an enum constant, usually); its toString() is
 * the key its values are stored under.
 */
public interface Id
{
   /** The name as it is typed (by default the key). */
   default String getName()
   {
      return toString();
   }

   /** The key of the help text (by default the name). */
   default String getHelpId()
   {
      return getName();
   }
}
