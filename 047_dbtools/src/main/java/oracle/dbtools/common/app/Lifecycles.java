package oracle.dbtools.common.app;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Starts the application's {@link Lifecycle} services when the application starts, in the order of
 * their priority, and shuts them down in the reverse order when it stops.
 */
@Provides(ApplicationLifeCycle.class)
public class Lifecycles implements ApplicationLifeCycle {

	@Override
	public void startup(final ApplicationContext context) {
		for (final Lifecycle lifecycle : lifecycles(context)) {
			lifecycle.startup();
		}
	}

	@Override
	public void shutdown(final ApplicationContext context) {
		final List<Lifecycle> all = lifecycles(context);
		for (int i = all.size() - 1; i >= 0; i--) {
			all.get(i).shutdown();
		}
	}

	private static List<Lifecycle> lifecycles(final ApplicationContext context) {
		final List<Lifecycle> all = new ArrayList<>();
		Iterables.add(all,
				context.services().acquireAll(Lifecycle.class, DependencyConstraints.ANY_CONSTRAINTS));
		return all;
	}
}
