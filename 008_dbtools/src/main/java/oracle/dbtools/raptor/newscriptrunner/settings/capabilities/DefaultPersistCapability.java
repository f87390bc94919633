package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

/**
 * The setting's value can be kept as the default for later sessions (SET DEFAULT).
 */
public interface DefaultPersistCapability extends Capability {
}
