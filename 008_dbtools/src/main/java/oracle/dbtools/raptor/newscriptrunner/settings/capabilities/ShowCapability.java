package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

/**
 * The setting (or a namespace, in its own way) can be shown with SHOW.
 */
public interface ShowCapability extends Capability {
}
