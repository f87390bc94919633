package oracle.dbtools.common;

/**
 * An unchecked exception for a failure the caller cannot recover from: it wraps the cause, or
 * carries a message to translate. Callers throw what {@link #unrecoverable} returns.
 */
public class UnrecoverableException extends RuntimeException implements TranslatableException {

  private static final long serialVersionUID = 1L;

  private final TranslatableMessage msg;

  private UnrecoverableException(final TranslatableMessage msg, final Throwable cause) {
    super(msg != null ? msg.toString() : cause == null ? null : cause.toString(), cause);
    this.msg = msg;
  }

  /**
   * An UnrecoverableException for the cause; a cause that already is one is returned as it is.
   */
  public static UnrecoverableException unrecoverable(final Throwable cause) {
    if (cause instanceof UnrecoverableException) {
      return (UnrecoverableException) cause;
    }
    return new UnrecoverableException(null, cause);
  }

  public static UnrecoverableException unrecoverable(final TranslatableMessage msg) {
    return new UnrecoverableException(msg, null);
  }

  public static UnrecoverableException unrecoverable(final TranslatableMessage msg, final Throwable cause) {
    return new UnrecoverableException(msg, cause);
  }

  @Override
  public TranslatableMessage getTranslatableMessage() {
    return msg;
  }
}
