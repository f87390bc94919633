package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Optional;

/**
 * A part of a command's syntax that is typed by name.
 */
public interface NamedItem
{
   /** The name shown in help and offered as a completion. */
   String getName();

   /** The key of the item's help text, when it has one. */
   Optional<String> getHelpId();

   /** How the item is written. */
   Syntax getSyntax();
}
