package oracle.dbtools.common.di;

/**
 * No provider can be found for a required dependency.
 */
public class MissingDependencyException extends DependencyInjectionException {
	private static final long serialVersionUID = 1L;

	public MissingDependencyException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
