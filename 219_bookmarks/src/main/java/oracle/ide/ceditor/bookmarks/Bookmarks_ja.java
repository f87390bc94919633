/*
 * Supplies Japanese text for the bookmark messages as a ListResourceBundle, which ResourceBundle
 * lookup picks by the _ja suffix in the class name.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_ja extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  static final Object[][] contents = new Object[][] { {
      "BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}" }, {
      "BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}" }, {
      "TOOLTIP_FORMAT", "ブックマーク - {0}" } };
  
  /**
   * Each key constant holds the same string as its key in contents, so callers can look up entries
   * through the constant.
   */
  public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC =
    "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
  public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA =
    "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
  public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
