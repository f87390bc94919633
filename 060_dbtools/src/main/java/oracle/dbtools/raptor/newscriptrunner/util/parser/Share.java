/*
 * Declares a Container subtype that adds no members of its own.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

public interface Share extends Container
{
}
