/* Stand-in for the IDE platform's command line parser: its converters of argument values (a URL:
   a URL, or a file path made a file URL). */
package oracle.javatools.util;

import java.io.File;
import java.net.URL;

public class CommandParser {
  /** Turns an argument's text into a value of a type. */
  public interface Converter {
    Object convert(String value, Class<?> type) throws Exception;
  }

  public Converter getConverter(Class<?> type) {
    if (URL.class.equals(type)) {
      return (value, t) -> value.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") && !new File(value).isAbsolute()
          ? new URL(value) : new File(value).toURI().toURL();
    }
    return (value, t) -> value;
  }
}
