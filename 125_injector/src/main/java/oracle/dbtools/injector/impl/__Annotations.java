package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Creates annotation instances from values, and compares sets of annotations.
 */
final class __Annotations {
	/**
	 * @return an instance of the annotation type whose only member, value(), returns value; it is
	 *         equal to any instance of that type carrying the same value
	 */
	<A extends Annotation> A literal(final Class<A> type, final String value) {
		final Object literal = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "value":
						return value;
					case "annotationType":
						return type;
					case "hashCode":
						return (127 * "value".hashCode()) ^ value.hashCode();
					case "equals":
						return type.isInstance(args[0]) && value.equals(type.getMethod("value").invoke(args[0]));
					case "toString":
						return "@" + type.getName() + "(\"" + value + "\")";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		return type.cast(literal);
	}

	/**
	 * @return true when every annotation of required is among the annotations of available
	 */
	boolean matches(final Annotation[] required, final Annotation[] available) {
		return Arrays.asList(available).containsAll(Arrays.asList(required));
	}
}
