/*
 * Builds and owns the application-wide service scope. The public constructor reads the global
 * settings, falling back to an empty map if they cannot be read. It registers the configuration
 * folder or URI and the wallet, then hands off to the private constructor. That constructor adds
 * locale, logging and console services, passes the builder through ConfigurationSettings, builds
 * the scope and calls startup on every ApplicationLifeCycle it finds. close() runs shutdown on
 * those same lifecycles in reverse order before closing the scope, and the static using()
 * factories create the initial Services.Builder.
 */
package oracle.dbtools.common.app;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import javax.servlet.ServletContext;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ConfigurationSettings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.i18n.LocalePreference;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * This class represents a gathering of (mostly) application wide scoped objects.
 */
public class ApplicationContext implements Closeable {
	public static final String APPLICATION_CONTEXT = ApplicationContext.class.getName();
	public static final String INJECTABLE_SERVICES = "application.context.injectable.services";

	static final DependencyConstraints NAMED_CONFIGURATION_FOLDER = DependencyConstraints.builder()
			.named("conf-folder").build();
	private static final DependencyConstraints NAMED_CONFIGURATION_URI = DependencyConstraints.builder()
			.named("conf-uri").build();
	private final Services services;

	public ApplicationContext(final ConfigurationContext configurationContext, final Services.Builder services) {
		// Java evaluates arguments left to right, so the global settings are read before the
		// configuration folder, URI and wallet are registered on the builder.
		this(conf(FallbackLog.log(), configurationContext), withConfigurationContext(configurationContext, services));
	}

	/**
	 * Constructor for internal use only - use builder
	 * 
	 * @param conf
	 * @param services
	 */
	private ApplicationContext(final Configuration conf, Services.Builder services) {
		Log log = FallbackLog.log();
		ConfigurationSettings settings = new ConfigurationSettings(log, conf);
		// Some services that are easiest to insert here
		services.set(Locale.class, Locale.getDefault(), DependencyConstraints.NO_CONSTRAINTS);
		services.set(java.util.logging.Logger.class, java.util.logging.Logger.getLogger("oracle.dbtools"),
				DependencyConstraints.NO_CONSTRAINTS);
		services.set(LocalePreference.class, oracle.dbtools.common.locale.LocalePreference.DEFAULT,
				DependencyConstraints.NO_CONSTRAINTS);
		services.set(Appendable.class, System.out, DependencyConstraints.named("stdout"));
		services.set(Appendable.class, System.err, DependencyConstraints.named("stderr"));

		// The builder returned by inject replaces the local one, so anything inject registers or
		// swaps in is what gets built.
		services = settings.inject(services);
		this.services = services.build("Application Scope");
		// Startup runs after this.services is assigned, so a lifecycle can call services() on the
		// context it receives even though the constructor has not returned.
		final Iterable<ApplicationLifeCycle> hasLifeCycles = this.services.acquireAll(ApplicationLifeCycle.class,
				DependencyConstraints.ANY_CONSTRAINTS);
		for (final ApplicationLifeCycle hasLifeCycle : hasLifeCycles) {
			hasLifeCycle.startup(this);
		}
	}

	@Override
	public void close() throws IOException {
		// The lifecycles are copied into a list so they can be walked backwards, which the
		// Iterable from acquireAll does not allow.
		List<ApplicationLifeCycle> all = new ArrayList<ApplicationLifeCycle>();
		final Iterable<ApplicationLifeCycle> hasLifeCycles = services.acquireAll(ApplicationLifeCycle.class,
				DependencyConstraints.ANY_CONSTRAINTS);
		Iterables.add(all, hasLifeCycles);
		// Starting the iterator at size() makes the first previous() return the last lifecycle,
		// mirroring the startup order.
		ListIterator<ApplicationLifeCycle> iter = all.listIterator(all.size());
		// reverse order to close
		while(iter.hasPrevious()) {
			ApplicationLifeCycle hasLifeCycle = iter.previous();
			hasLifeCycle.shutdown(this);
		}
		// The scope is closed only after every shutdown has run, so shutdown hooks can still
		// acquire services.
		services.close();
	}

	public Services services() {
		return services;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ApplicationContext [services=");
		builder.append(services);
		builder.append("]");
		return builder.toString();
	}

	// -------------
	// Static Utility Factories
	// -------------
	public static Services.Builder using(final ClassLoader classLoader) {
		final Services.Builder services = Services.builder();
		services.load(classLoader);
		return services;
	}

	public static Services.Builder using(final ServletContext context) {
		@SuppressWarnings("unchecked")
		final Iterable<Class<?>> explicitServices = (Iterable<Class<?>>) context.getAttribute(INJECTABLE_SERVICES);
		if (explicitServices == null) {
			return using(context.getClassLoader());
		}
		return using(explicitServices);
	}

	private static Services.Builder using(final Iterable<Class<?>> services) {
		return Services.builder().add(services);
	}

	/**
	 * Get the global conf
	 * 
	 * @param log
	 * @param configurationContext
	 * @return the global settings, or an empty configuration if they cannot be read
	 */
	private static Configuration conf(final Log log, final ConfigurationContext configurationContext) {
		try {
			return configurationContext.globalSettings();
		} catch (IOException e) {
			log.severe(e);
			// Because of this fallback, a configuration read failure is only logged, and startup
			// continues with no settings.
			return new ConfigurationMap(new HashMap<String, String>());
		}
	}

	private static Services.Builder withConfigurationContext(final ConfigurationContext configurationContext,
			final Services.Builder services) {
		// If either argument is null, nothing is registered and the services argument is returned
		// as is, which may itself be null.
		if (configurationContext == null || services == null) {
			return services;
		}
		switch (configurationContext.state()) {
		case LOCAL:
			final Path configurationFolder = configurationContext.folder();
			// The same "conf-folder" constraint is used for both the Path and the File, so either
			// type can be requested by that name.
			services.set(Path.class, configurationFolder, NAMED_CONFIGURATION_FOLDER);
			// Also as a File, the type the commands and file based services ask for.
			services.set(java.io.File.class, configurationFolder.toFile(), NAMED_CONFIGURATION_FOLDER);
			break;
		case REMOTE:
			final URI configurationURI = configurationContext.uri();
			services.set(URI.class, configurationURI, NAMED_CONFIGURATION_URI);
			break;
		default:
			break;
		}

		// The wallet is registered whatever the state, including states that reach the default
		// branch.
		Wallet wallet = configurationContext.wallet();
		if(wallet != null) {
			services.set(Wallet.class, wallet);
		}
		return services;
	}

	// -------------
	// Builder
	// -------------
	public static class Builder {
		private Configuration conf;
		private Services.Builder services;

		/**
		 * build() passes conf directly and skips withConfigurationContext, so no folder, URI or
		 * wallet is registered by this path.
		 */
		public ApplicationContext build() {
			return new ApplicationContext(conf, services);
		}

		public Builder conf(final Configuration conf) {
			this.conf = conf;
			return this;
		}

		public Builder services(final Services.Builder services) {
			this.services = services;
			return this;
		}
	}
}
