package oracle.dbtools.plugin.api.security;

/**
 * Raised when the principal of a request does not satisfy an {@link AuthorizationConstraint}.
 */
public class NotAuthorizedException extends SecurityException {
	/**
	 * @param constraint the name of the constraint that failed
	 */
	public NotAuthorizedException(final String constraint) {
		super(constraint);
	}

	private static final long serialVersionUID = 1L;
}
