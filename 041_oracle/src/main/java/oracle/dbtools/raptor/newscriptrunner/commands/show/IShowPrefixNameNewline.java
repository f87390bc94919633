package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * An option whose value is printed on the lines below its name.
 */
public interface IShowPrefixNameNewline {
}
