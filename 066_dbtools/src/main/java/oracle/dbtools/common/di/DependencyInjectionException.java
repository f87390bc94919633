package oracle.dbtools.common.di;

/**
 * Failure to create an instance or to resolve one of its dependencies.
 */
public class DependencyInjectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DependencyInjectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
