package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

/**
 * A way a setting can be used; a setting has the capabilities it declares.
 */
public interface Capability {
}
