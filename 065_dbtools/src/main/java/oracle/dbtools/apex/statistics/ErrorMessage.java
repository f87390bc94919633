package oracle.dbtools.apex.statistics;

import java.util.Date;

/**
 * The error a request of the PL/SQL gateway ended with, and when.
 */
public class ErrorMessage {
  private final String message;
  private final Date date;

  public ErrorMessage(final String message, final Date date) {
    this.message = message;
    this.date = date;
  }

  public String getMessage() {
    return message;
  }

  public Date getDate() {
    return date;
  }
}
