package oracle.ide.osgi.boot.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Load *macro.xml files
 */
public class IdeMacros {

  private IdeMacros() {
  }

  /**
   * Keyed by the exact Path as given, so two spellings of the same file load and cache separately.
   * Entries are never evicted.
   */
  private static final Map<Path, Map<String,String>> CACHE = new HashMap<>();

  /**
   * Load a macros.xml file.
   *
   * @param path macros.xml file to load
   * @return a macro dictionary based on the given macros.xml file
   * @throws IOException on failure to read the file
   */
  public static synchronized Map<String,String> loadMacroFile(Path path) throws IOException {
    Map<String,String> macros = CACHE.get(path);
    if (macros != null) {
      return macros;
    }

    // The map is cached only after a successful read, so a failed read is retried by later calls.
    macros = new HashMap<>();

    try (InputStream bytes = Files.newInputStream(path)) {
      Properties properties = new Properties();
      // A name ending in ".xml" is read as XML properties; anything else uses the plain key=value
      // format.
      if (path.getFileName().toString().endsWith(".xml")) {
        properties.loadFromXML(bytes);
      } else {
        properties.load(bytes);
      }
      for (Map.Entry<?,?> entry : properties.entrySet()) {
        if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
          String key = (String)entry.getKey();
          String value = (String)entry.getValue();
          StringBuilder builder = new StringBuilder();
          int end;
          // Each comma-separated element starting with "file:" is resolved against the macro file's directory
          for (int start = 0; start < value.length(); start = end + 1) {
            end = value.indexOf(',', start);
            if (end < 0) {
              end = value.length();
            }
            if (value.regionMatches(start, "file:", 0, "file:".length())) {
              Path resolution =
                path.resolveSibling(value.substring(start + "file:".length(), end).trim()).normalize();
              builder.append(resolution);
            } else {
              builder.append(value, start, end);
            }
            if (end < value.length()) {
              builder.append(',');
            }
          }
          macros.put(key, builder.toString());
        }
      }
    }

    CACHE.put(path, macros);
    return macros;
  }
}
