package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * An option that takes the rest of the SHOW command as its arguments.
 */
public interface IEndOfShowCommand {
}
