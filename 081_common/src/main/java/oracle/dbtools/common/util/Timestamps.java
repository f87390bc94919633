package oracle.dbtools.common.util;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * Reads and writes points in time as text: ISO-8601 (2024-03-05T13:07:09Z, or with an offset),
 * or the JDBC form (2024-03-05 13:07:09[.fff], local time).
 */
public abstract class Timestamps {

  /**
   * @param text the time as text
   * @return the time in milliseconds since 1970-01-01T00:00:00Z
   * @throws IllegalArgumentException if the text is no time in these forms
   */
  public static long valueOf(final String text) {
    final String t = text.trim();
    try {
      return Instant.parse(t).toEpochMilli();
    } catch (final DateTimeParseException e) {
      try {
        return OffsetDateTime.parse(t).toInstant().toEpochMilli();
      } catch (final DateTimeParseException e2) {
        return java.sql.Timestamp.valueOf(t).getTime();
      }
    }
  }

  /**
   * @return the time in ISO-8601 form, in UTC
   */
  public static String toString(final long millis) {
    return Instant.ofEpochMilli(millis).toString();
  }
}
