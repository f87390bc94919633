package oracle.dbtools.util;

import java.text.MessageFormat;
import java.util.Map;

/**
 * The texts Logger writes: an ignored exception, an exception summary and a message with its
 * exception.
 */
final class Messages {
  private static final Map<String, String> TEXTS = Map.of(
      "Logger_ignored", "Ignored: {0}",
      "Logger_exception", "{0} at {1}",
      "Logger_detail", "{0}: {1}");

  private Messages() {
  }

  static String format(String key, Object... args) {
    String text = TEXTS.get(key);
    return text == null ? key : MessageFormat.format(text, args);
  }
}
