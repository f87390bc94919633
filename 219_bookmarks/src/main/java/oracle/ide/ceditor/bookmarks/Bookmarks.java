package oracle.ide.ceditor.bookmarks;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * English strings of the code editor bookmarks, the base of the translated Bookmarks_xx bundles;
 * {0} is the file name, {1} the line, {2} the extra description from the language support.
 */
public class Bookmarks extends ListResourceBundle {
  static final Object[][] contents = {
      {"BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}"},
      {"BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}"},
      {"TOOLTIP_FORMAT", "Bookmark - {0}"},
  };

  protected Object[][] getContents() {
    return contents;
  }

  static String format(String key, Object... args) {
    return MessageFormat.format(ResourceBundle.getBundle(Bookmarks.class.getName()).getString(key), args);
  }
}
