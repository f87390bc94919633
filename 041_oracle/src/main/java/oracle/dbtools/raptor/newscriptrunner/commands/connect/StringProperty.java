package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * A property whose value is text.
 */
public interface StringProperty extends Property<String> {
}
