package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

/**
 * The setting is written by STORE SET, as "SET [namespace] name value".
 */
public interface StoreCapability extends Capability {

    static StoreCapability getDefault() {
        return new StoreCapability() {
        };
    }
}
