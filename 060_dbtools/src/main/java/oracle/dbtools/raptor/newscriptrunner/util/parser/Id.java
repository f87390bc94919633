package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Names a type, option or parameter of a command (an enum constant, usually); its toString() is
 * the key its values are stored under.
 */
public interface Id
{
}
