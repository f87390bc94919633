package oracle.dbtools.common;

/**
 * An error the program cannot recover from, thrown unchecked.
 */
public class UnrecoverableException extends RuntimeException implements TranslatableException {
	private static final long serialVersionUID = 1L;

	public static UnrecoverableException unrecoverable(final Throwable cause) {
		return cause instanceof UnrecoverableException ? (UnrecoverableException) cause : new UnrecoverableException(null, cause);
	}

	public static UnrecoverableException unrecoverable(final TranslatableMessage message) {
		return new UnrecoverableException(message, null);
	}

	protected UnrecoverableException(final TranslatableMessage message, final Throwable cause) {
		super(message == null ? (cause == null ? null : cause.getMessage()) : message.toString(), cause);
		this.message = message;
	}

	@Override
	public TranslatableMessage getTranslatableMessage() {
		return message;
	}

	private final transient TranslatableMessage message;
}
