/*
 * Adapts the Services and Services.Builder calls to an Injector and Injector.Builder. Constraints
 * are cast to InjectionConstraint, and the injector's missing-dependency exception is rethrown as
 * this package's own. A BuilderImpl gathers types, whether given, set as instances or read from
 * provider lists, and build wraps the built injector in a new InjectedServices. extend starts such
 * a builder from this injector, naming the current scope as its parent.
 */
package oracle.dbtools.common.di;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.Injector;

/**
 * {@link Services} over an {@link Injector}.
 */
final class InjectedServices implements Services {
	InjectedServices(final Injector injector) {
		this.injector = injector;
	}

	@Override
	public <T> T acquire(final Class<T> type) {
		try {
			// Only a provider registered without constraints is sought. The injector's
			// MissingDependencyException is rewrapped as this package's exception, keeping the
			// original as its cause.
			return injector.get(type, InjectionConstraint.NO_CONSTRAINTS).get();
		} catch (final oracle.dbtools.injector.impl.MissingDependencyException e) {
			throw new MissingDependencyException(e.getMessage(), e);
		}
	}

	@Override
	public <T> Iterable<T> acquireAll(final Class<T> type, final DependencyConstraints constraints) {
		final List<T> all = new ArrayList<>();
		// The cast throws ClassCastException for constraints that are not an InjectionConstraint.
		// Results are copied into a list, so the caller can iterate them again without asking the
		// injector.
		for (final T instance : injector.get(type, (InjectionConstraint) constraints)) {
			all.add(instance);
		}
		return all;
	}

	@Override
	public <T> Iterable<T> acquireAll(final Class<T> type, final DependencyConstraints constraints, final boolean ignoreMissingDependencies) {
		if (!ignoreMissingDependencies) {
			return acquireAll(type, constraints);
		}
		final List<T> all = new ArrayList<>();
		// Iterating by hand lets a failure in next() be caught for that one instance while the
		// loop goes on to the rest. A failure in hasNext() is not caught.
		final Iterator<T> instances = injector.get(type, (InjectionConstraint) constraints).iterator();
		while (instances.hasNext()) {
			try {
				all.add(instances.next());
			} catch (final DependencyInjectionException e) {
				FallbackLog.log().fine("Ignoring " + type.getName() + " for want of a dependency: " + e.getMessage());
			}
		}
		return all;
	}

	@Override
	public Builder extend() {
		// Passing this scope's name as parent makes build() name the new scope after this one.
		return new BuilderImpl(injector.extend(), injector.name());
	}

	@Override
	public void close() {
		injector.close();
	}

	@Override
	public <T> Iterable<Map.Entry<DependencyConstraints, T>> providersByConstraint(final Class<T> type) {
		final List<Map.Entry<DependencyConstraints, T>> all = new ArrayList<>();
		for (final Map.Entry<InjectionConstraint, T> entry : injector.providersByConstraint(type)) {
			all.add(new AbstractMap.SimpleImmutableEntry<DependencyConstraints, T>(entry.getKey(), entry.getValue()));
		}
		return all;
	}

	@Override
	public String toString() {
		return injector.name();
	}

	private final Injector injector;

	static final class BuilderImpl implements Services.Builder {
		BuilderImpl(final Injector.Builder injector) {
			this(injector, null);
		}

		/**
		 * @param parent the name of the scope this one extends, null for none
		 */
		BuilderImpl(final Injector.Builder injector, final String parent) {
			this.injector = injector;
			this.parent = parent;
		}

		@Override
		public Builder add(final Iterable<Class<?>> types) {
			injector.add(types);
			return this;
		}

		@Override
		public Builder add(final Class<?> type, final Object instance, final DependencyConstraints constraints) {
			injector.add(type, instance, (InjectionConstraint) constraints);
			return this;
		}

		@Override
		public Builder onClose(final Runnable r) {
			injector.onClose(r);
			return this;
		}

		/**
		 * A scope extending another is named after it (a scope may not share its parent's name).
		 */
		@Override
		public Services build() {
			// Without a parent the name is "services"; extending a scope named "services" gives
			// "services / extended".
			return build(parent == null ? "services" : parent + " / extended");
		}

		@Override
		public Services build(final String name) {
			return new InjectedServices(injector.name(name).build());
		}

		@Override
		public Builder ignore(final Class<?> type) {
			injector.ignore(type);
			return this;
		}

		@Override
		public Builder load(final ClassLoader classLoader) {
			final List<Class<?>> types = new ArrayList<>();
			try {
				// Every resource with this name that the class loader finds is read, so each entry
				// on its path may contribute its own list.
				final Enumeration<URL> lists = classLoader.getResources(PROVIDERS);
				while (lists.hasMoreElements()) {
					try (BufferedReader r = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
						for (String line = r.readLine(); line != null; line = r.readLine()) {
							// Text from a # to the end of the line is dropped and whitespace is
							// trimmed, so "a.B # note" yields a.B, and blank or comment-only lines
							// are skipped.
							final String name = line.replaceAll("#.*", "").trim();
							if (!name.isEmpty()) {
								types.add(type(classLoader, name));
							}
						}
					}
				}
			} catch (final IOException e) {
				// A failure to read any list aborts the whole load, and no types reach the
				// injector.
				throw new UncheckedIOException(e);
			}
			// Drops the nulls that type() returns for classes that could not be loaded; all
			// remaining types are then added in one call.
			types.removeIf(java.util.Objects::isNull);
			return add(types);
		}

		@Override
		public Builder named(final Map<String, Object> values) {
			injector.named(values);
			return this;
		}

		@Override
		public Builder set(final Class<?> type, final Object instance) {
			return set(type, instance, DependencyConstraints.NO_CONSTRAINTS);
		}

		@Override
		public Builder set(final Class<?> type, final Object instance, final DependencyConstraints constraints) {
			injector.set(type, instance, (InjectionConstraint) constraints);
			return this;
		}

		/**
		 * A listed type that cannot be loaded (e.g. for want of a library) is left out of the scope.
		 */
		private static Class<?> type(final ClassLoader classLoader, final String name) {
			try {
				// The false argument loads the class without running its static initializers.
				return Class.forName(name, false, classLoader);
			} catch (final ClassNotFoundException | LinkageError e) {
				FallbackLog.log().fine("Cannot load provider: " + name + " " + e);
				return null;
			}
		}

		private final Injector.Builder injector;
		private final String parent;
	}
}
