package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * An option that SHOW ALL leaves out, and that is no stored setting either.
 */
public interface IShowAllNeither {
}
