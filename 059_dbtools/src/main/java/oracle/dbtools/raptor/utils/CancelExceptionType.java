package oracle.dbtools.raptor.utils;

/**
 * An exception that tells the work was cancelled (and so is not shown as an error).
 */
public interface CancelExceptionType {
  /** True for an exception of this type, unless it says otherwise. */
  default boolean isCanceled() {
    return true;
  }
}
