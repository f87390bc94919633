package oracle.dbtools.common.install;

/**
 * The installation of the product's schema failed or cannot go on; its message is shown to the
 * user.
 */
public class InstallerException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstallerException(final String message) {
		super(message);
	}

	public InstallerException(final Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}
}
