/*
 * Builds the exception message from a fixed prefix, the code base and the error code, and keeps
 * that ErrorCode so callers can read it back through getErrorCode.
 */
package oracle.dbtools.extension.rcv.exceptions;

/**
 * Class for general use exceptions.
 */
public class FleetAgentException extends RuntimeException {

  public final static  String ERR_PREFIX = "Error";
  private final static String ERR_CODE_BASE = "RCV";

  private ErrorCode errorCode;

  public FleetAgentException(ErrorCode errorCode, final String message ) {
    super(formatMessage(errorCode, message));
    this.errorCode = errorCode;
  }

  public FleetAgentException(ErrorCode errorCode, final String message, Throwable throwable) {
    super(formatMessage(errorCode, message), throwable);
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  /**
   * For an ErrorCode whose getCode() gives 100 and the message "x", the result is "Error: RCV-100:
   * x". A null errorCode throws NullPointerException here, before the superclass constructor runs.
   */
  public static String formatMessage(ErrorCode errorCode, final String message) {
    return String.format("%s: %s-%s: %s", ERR_PREFIX, ERR_CODE_BASE, errorCode.getCode(), message);
  }

}
