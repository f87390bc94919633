package oracle.dbtools.injector;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

public abstract class InstantiatorBase<T> implements Instantiator<T> {
	/**
	 * The arrays are stored as passed, not copied, so callers must not change them afterwards.
	 */
	protected InstantiatorBase(Class<T> type, Type[] genericParameterTypes, Annotation[][] parameterAnnotations) {

		this.type = type;
		this.genericParameterTypes = genericParameterTypes;
		this.parameterAnnotations = parameterAnnotations;
	}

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
	@Override
	public abstract T newInstance(Object... arguments)
			throws InstantiationException, IllegalAccessException, InvocationTargetException;

	/**
	 * Returns instance formal parameter types, with attached actual type
	 * parameters.
	 *
	 * Corresponds to {@link java.lang.reflect.Constructor#getGenericParameterTypes()}
	 *
	 * @return generic parameter types
	 */
	@Override
	public final Type[] getGenericParameterTypes() {
		// Returns the stored array itself, so a caller that writes to it changes what every later
		// caller sees.
		return genericParameterTypes;
	}

	/**
	 * Returns instance formal parameter annotations
	 *
	 * Corresponds to {@link java.lang.reflect.Constructor#getParameterAnnotations()}
	 *
	 * @return parameter annotations
	 */
	@Override
	public final Annotation[][] getParameterAnnotations() {
		// Returns the stored array itself, not a copy, just as getGenericParameterTypes does.
		return parameterAnnotations;
	}

	@Override
	public final Class<?> type() {
		return type;
	}

	/**
	 * InstantiationException has no constructor that takes a cause, so the cause is attached with
	 * initCause to keep the original failure.
	 */
	protected static InstantiationException instantiationException(Throwable e) {
		final InstantiationException i = new InstantiationException();
		i.initCause(e);
		return i;
	}

	protected final Class<T>           type;
	private final transient Type[]       genericParameterTypes;
	private final transient Annotation[] parameterAnnotations[];
}
