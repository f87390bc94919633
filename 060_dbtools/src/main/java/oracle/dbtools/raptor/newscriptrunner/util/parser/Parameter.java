package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A value a command takes by position.
 */
public interface Parameter<T> extends Attribute<T>
{
}
