/*
 * Two static maps, filled from one table of pairs when the class loads, map a primitive to its
 * wrapper and a wrapper to its primitive; void and Void are paired too.
 */
package oracle.dbtools.injector.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs each primitive type with its wrapper type.
 */
final class __PrimitiveTypes {
	private __PrimitiveTypes() {
	}

	static Class<?> box(final Class<?> primitive) {
		// Gives null for any type that is not primitive, such as String or Integer itself.
		return BOXED.get(primitive);
	}

	static boolean isBoxedType(final Class<?> type) {
		// True only for the nine wrapper classes, Void included.
		return UNBOXED.containsKey(type);
	}

	static Class<?> unbox(final Class<?> boxed) {
		return UNBOXED.get(boxed);
	}

	private static final Map<Class<?>, Class<?>> BOXED = new HashMap<>();
	private static final Map<Class<?>, Class<?>> UNBOXED = new HashMap<>();
	static {
		final Class<?>[][] pairs = { { boolean.class, Boolean.class }, { byte.class, Byte.class },
				{ char.class, Character.class }, { short.class, Short.class }, { int.class, Integer.class },
				{ long.class, Long.class }, { float.class, Float.class }, { double.class, Double.class },
				{ void.class, Void.class } };
		for (final Class<?>[] pair : pairs) {
			BOXED.put(pair[0], pair[1]);
			UNBOXED.put(pair[1], pair[0]);
		}
	}
}
