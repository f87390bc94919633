package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * An option that prints nothing when it has nothing to list.
 */
public interface IShowNoRows {
}
