package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

/**
 * The setting can be changed with SET.
 */
public interface SetCapability extends Capability {
}
