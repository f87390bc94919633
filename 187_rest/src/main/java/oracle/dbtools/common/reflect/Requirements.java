package oracle.dbtools.common.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes (and methods) a class needs at run time, checked before it is loaded: an
 * integration with a library that may be absent (e.g. an application server's security) is made
 * only when its requirements are available.
 */
public final class Requirements {

	/**
	 * @param className the class to make when the requirements are available
	 */
	public static Builder forClass(final String className) {
		return new Builder(className);
	}

	/**
	 * Builder of {@link Requirements}: each {@link #method} is of the class named last.
	 */
	public static final class Builder {
		private Builder(final String className) {
			this.className = className;
		}

		public Requirements build() {
			return new Requirements(className, dependencies, new ArrayList<>(classes), new ArrayList<>(methods));
		}

		public Builder clazz(final String name) {
			classes.add(name);
			return this;
		}

		/**
		 * @param dependencies the types of the arguments the class's constructor takes
		 */
		public Builder dependencies(final Class<?>... dependencies) {
			this.dependencies = dependencies;
			return this;
		}

		/**
		 * @param parameterTypes the names of the method's parameter types
		 */
		public Builder method(final String name, final String... parameterTypes) {
			final String[] method = new String[parameterTypes.length + 2];
			method[0] = classes.isEmpty() ? className : classes.get(classes.size() - 1);
			method[1] = name;
			System.arraycopy(parameterTypes, 0, method, 2, parameterTypes.length);
			methods.add(method);
			return this;
		}

		private final List<String> classes = new ArrayList<>();
		private final String className;
		private Class<?>[] dependencies = new Class<?>[0];
		private final List<String[]> methods = new ArrayList<>();
	}

	private Requirements(final String className, final Class<?>[] dependencies, final List<String> classes,
			final List<String[]> methods) {
		this.className = className;
		this.dependencies = dependencies;
		this.classes = classes;
		this.methods = methods;
	}

	/**
	 * @return true when the class, each class required and each method required can be loaded
	 */
	public boolean available() {
		try {
			load(className);
			for (final String name : classes) {
				load(name);
			}
			for (final String[] method : methods) {
				final Class<?>[] types = new Class<?>[method.length - 2];
				for (int i = 0; i < types.length; ++i) {
					types[i] = load(method[i + 2]);
				}
				load(method[0]).getMethod(method[1], types);
			}
			return true;
		} catch (final ClassNotFoundException | NoSuchMethodException | LinkageError e) {
			return false;
		}
	}

	/**
	 * Makes the class with the given dependencies, in the order of {@link Builder#dependencies}.
	 */
	@SuppressWarnings("unchecked")
	public <T> T instantiate(final Object... arguments) throws ReflectiveOperationException {
		final java.lang.reflect.Constructor<?> constructor = load(className).getDeclaredConstructor(dependencies);
		constructor.setAccessible(true);
		return (T) constructor.newInstance(arguments);
	}

	@Override
	public String toString() {
		return className + " requires " + classes;
	}

	private static Class<?> load(final String name) throws ClassNotFoundException {
		return Class.forName(name, false, Requirements.class.getClassLoader());
	}

	private final List<String> classes;
	private final String className;
	private final Class<?>[] dependencies;
	private final List<String[]> methods;
}
