package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A part of a command's syntax that is typed by name.
 */
public interface NamedItem
{
   /** The name shown in help and offered as a completion. */
   String getName();
}
