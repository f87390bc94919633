package oracle.dbtools.plugin.api.di;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes instances of annotation types at run time (e.g. a privilege defined in a file, a
 * {@code @Named} qualifier): each element has the value given, else its default; they are equal
 * to, and hash as, annotations written in code with the same values.
 */
@Provides
public class Annotations {
	/**
	 * @return a builder of an instance of the annotation type
	 */
	public <A extends Annotation> Builder<A> create(final Class<A> type) {
		return new Builder<>(type);
	}

	/**
	 * @return an instance of the annotation type whose {@code value} element is value
	 */
	public <A extends Annotation> A literal(final Class<A> type, final Object value) {
		return create(type).property("value", value).build();
	}

	public static final Annotations INSTANCE = new Annotations();

	/**
	 * Builder of an annotation instance.
	 */
	public static final class Builder<A extends Annotation> {
		private Builder(final Class<A> type) {
			this.type = type;
		}

		/**
		 * @throws IllegalArgumentException when the type has no such element, or the value is not
		 *         of its type
		 */
		public Builder<A> property(final String name, final Object value) {
			try {
				final Class<?> elementType = type.getMethod(name).getReturnType();
				if (value == null || !box(elementType).isInstance(value)) {
					throw new IllegalArgumentException(name + " of " + type.getName() + " is not: " + value);
				}
			} catch (final NoSuchMethodException e) {
				throw new IllegalArgumentException(type.getName() + " has no element: " + name, e);
			}
			values.put(name, value);
			return this;
		}

		/**
		 * @throws IllegalStateException when an element without a default has no value
		 */
		public A build() {
			final Map<String, Object> all = new LinkedHashMap<>();
			for (final Method element : type.getDeclaredMethods()) {
				final Object value = values.containsKey(element.getName()) ? values.get(element.getName()) : element.getDefaultValue();
				if (value == null) {
					throw new IllegalStateException(type.getName() + " lacks a value of: " + element.getName());
				}
				all.put(element.getName(), value);
			}
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "annotationType":
					return type;
				case "equals":
					return equal(all, args[0]);
				case "hashCode":
					return hash(all);
				case "toString":
					return "@" + type.getName() + all;
				default:
					final Object value = all.get(method.getName());
					return value != null && value.getClass().isArray() ? copy(value) : value;
				}
			}));
		}

		private boolean equal(final Map<String, Object> all, final Object other) throws ReflectiveOperationException {
			if (!type.isInstance(other)) {
				return false;
			}
			for (final Map.Entry<String, Object> element : all.entrySet()) {
				if (!Arrays.deepEquals(new Object[] { element.getValue() },
						new Object[] { type.getMethod(element.getKey()).invoke(other) })) {
					return false;
				}
			}
			return true;
		}

		private static int hash(final Map<String, Object> all) {
			int hash = 0;
			for (final Map.Entry<String, Object> element : all.entrySet()) {
				final Object value = element.getValue();
				final int valueHash = value.getClass().isArray() ? Arrays.deepHashCode(new Object[] { value }) - 31 : value.hashCode();
				hash += (127 * element.getKey().hashCode()) ^ valueHash;
			}
			return hash;
		}

		private static Object copy(final Object array) {
			final int length = Array.getLength(array);
			final Object copy = Array.newInstance(array.getClass().getComponentType(), length);
			System.arraycopy(array, 0, copy, 0, length);
			return copy;
		}

		private static Class<?> box(final Class<?> type) {
			if (!type.isPrimitive()) {
				return type;
			}
			return Array.get(Array.newInstance(type, 1), 0).getClass();
		}

		private final Class<A> type;
		private final Map<String, Object> values = new LinkedHashMap<>();
	}
}
