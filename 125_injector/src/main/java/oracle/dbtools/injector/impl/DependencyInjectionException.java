/*
 * Builds the injector's failure exceptions. Each static factory pairs a key from InjectorMessages
 * with a default English pattern and its arguments, wraps them in an InjectorLocalizable, and
 * passes the rendered text and any cause to the common exception type. The message is rendered to
 * plain text when the exception is constructed.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.InjectorLocalizable;

/**
 * Failure of the injector to create an instance or to resolve a dependency.
 */
public class DependencyInjectionException extends oracle.dbtools.common.di.DependencyInjectionException {
	private static final long serialVersionUID = 1L;

	protected DependencyInjectionException(final InjectorLocalizable message) {
		this(message, null);
	}

	protected DependencyInjectionException(final InjectorLocalizable message, final Throwable cause) {
		// The text is fixed here: the bundle text, or the default pattern when the bundle lacks
		// the key, formatted with the arguments.
		super(message.toString(), cause);
	}

	/**
	 * Any bundle class is accepted, but InjectorLocalizable.toString looks keys up only when the
	 * bundle is InjectorMessages, so any other bundle always shows the default text.
	 */
	protected static InjectorLocalizable translatableMessage(final Class<?> bundle, final String key, final String text, final Object... arguments) {
		return new InjectorLocalizable(bundle, key, text, arguments);
	}

	protected static InjectorLocalizable message(final String key, final String text, final Object... arguments) {
		return translatableMessage(InjectorMessages.class, key, text, arguments);
	}

	static DependencyInjectionException cannotCreateDependency(final Object site, final Object type) {
		// Arguments fill the pattern by index, not by their order in the text. Site is {0} and
		// type is {1}, so site Foo and type Bar read "Cannot create dependency of type: Bar for:
		// Foo".
		return error(InjectorMessages.CANNOT_CREATE_DEPENDENCY, "Cannot create dependency of type: {1} for: {0}", null, site, type);
	}

	static DependencyInjectionException illegalAccess(final Object target, final Exception cause) {
		return error(InjectorMessages.ILLEGAL_ACCESS, "Illegal access to: {0}", cause, target);
	}

	static DependencyInjectionException illegalArgument(final Object target, final Exception cause) {
		return error(InjectorMessages.ILLEGAL_ARGUMENT, "Illegal argument for: {0}", cause, target);
	}

	static DependencyInjectionException instantationError(final Object type, final Exception cause) {
		// cause must not be null here, because reason reads its cause; {1} is the text that reason
		// returns.
		return error(InjectorMessages.INSTANTIATION_ERROR, "Error creating instance of: {0}, reason: {1}", cause, type, reason(cause));
	}

	static DependencyInjectionException invocationError(final Object target, final Exception cause) {
		return error(InjectorMessages.INVOCATION_ERROR, "Error invoking: {0}, reason: {1}", cause, target, reason(cause));
	}

	static DependencyInjectionException iterableWithGenericTypeParameter(final Object site, final Object type) {
		return error(InjectorMessages.ITERABLE_WITH_GENERIC_TYPE_PARAMETER, "Iterable of generic type: {1} cannot be injected into: {0}", null, site, type);
	}

	static DependencyInjectionException providerWithGenericTypeParameter(final Object site, final Object type) {
		return error(InjectorMessages.PROVIDER_WITH_GENERIC_TYPE_PARAMETER, "Provider of generic type: {1} cannot be injected into: {0}", null, site, type);
	}

	static DependencyInjectionException tooManyConstructors(final Class<?> type) {
		// Only the class name is passed, so the message shows it without the "class " prefix that
		// Class.toString adds.
		return error(InjectorMessages.TOO_MANY_ANNOTATED_CONSTRUCTORS, "More than one constructor annotated with @Inject in: {0}", null, type.getName());
	}

	private static DependencyInjectionException error(final String key, final String text, final Throwable cause, final Object... arguments) {
		return new DependencyInjectionException(message(key, text, arguments), cause);
	}

	private static String reason(final Throwable cause) {
		// The reason is the exception thrown by the constructor or method itself.
		Throwable reason = cause.getCause() == null ? cause : cause.getCause();
		// Only one level of cause is unwrapped, and String.valueOf turns a missing message into
		// the text "null" instead of failing.
		return String.valueOf(reason.getLocalizedMessage());
	}
}
