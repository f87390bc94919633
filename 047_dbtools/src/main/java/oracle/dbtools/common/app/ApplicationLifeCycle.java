package oracle.dbtools.common.app;

/**
 * A service told when its {@link ApplicationContext} starts and, in reverse order, when it closes.
 */
public interface ApplicationLifeCycle {
	void startup(ApplicationContext context);

	void shutdown(ApplicationContext context);
}
