/*
 * One console history entry, which formatters read through its text, status, duration, repeat
 * count and session flag.
 */
package oracle.dbtools.raptor.console;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public interface HistoryItem {
  enum Status {
    PENDING,
    SUCCESS,
    ERROR
  }

  UUID uuid();

  int index();

  Instant time();

  /**
   * The history line.
   */
  String line();

  Status status();

  long getDurationMillis();

  int getNumberOfOccurances();

  boolean isCurrentSession();

  /**
   * Splits on LF or CRLF. String.split drops trailing empty lines, and Arrays.asList returns a
   * fixed-size list.
   */
  default List<String> getMultiline() {
    String[] array = line().split("\\r?\\n");
    return Arrays.asList(array);
  }
}
