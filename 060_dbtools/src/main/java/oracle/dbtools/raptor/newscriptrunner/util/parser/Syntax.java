package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * How a value is written, as shown in messages and help (for instance "on|off").
 */
public interface Syntax
{
   String get();
}
