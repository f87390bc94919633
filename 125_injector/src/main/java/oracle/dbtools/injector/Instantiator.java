package oracle.dbtools.injector;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

/**
 * Creates instances of type() from arguments resolved per parameter.
 */
public interface Instantiator<T> {
	Class<?> type();

	/**
	 * Returns instance of <code>type()</code> created with arguments being the
	 * actual instance arguments of the instance constructor.
	 *
	 * @param arguments actual arguments
	 * @return newly created instance.
	 * @throws InstantiationException    by underlying Constructor#newInstance
	 *                                   method
	 * @throws IllegalAccessException    by underlying Constructor#newInstance
	 *                                   method
	 * @throws InvocationTargetException by underlying Constructor#newInstance
	 *                                   method
	 */
	T newInstance(Object... arguments)
			throws InstantiationException, IllegalAccessException, InvocationTargetException;

	/**
	 * Indexed by parameter position, in the same order as the newInstance arguments.
	 */
	Type[] getGenericParameterTypes();

	/**
	 * One inner array per parameter, aligned with getGenericParameterTypes.
	 */
	Annotation[][] getParameterAnnotations();
}
