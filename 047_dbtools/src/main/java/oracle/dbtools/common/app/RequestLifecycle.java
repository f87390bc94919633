package oracle.dbtools.common.app;

/**
 * A service told when each request begins and ends (on the thread that handles it).
 */
public interface RequestLifecycle {
	void requestStartup();

	void requestTeardown();
}
