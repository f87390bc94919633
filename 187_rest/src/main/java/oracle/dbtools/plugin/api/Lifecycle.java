package oracle.dbtools.plugin.api;

/**
 * A service started when the application starts and shut down when it stops; services of higher
 * {@link oracle.dbtools.plugin.api.di.annotations.Priority} start first and stop last.
 */
public interface Lifecycle {
	void startup();

	void shutdown();
}
