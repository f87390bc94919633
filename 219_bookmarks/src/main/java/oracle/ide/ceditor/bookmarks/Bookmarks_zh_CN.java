/*
 * Simplified Chinese bookmark strings for the zh_CN locale, with a table that pairs each key with
 * a pattern holding numbered placeholders.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_zh_CN extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  static final Object[][] contents = new Object[][] { {
      "BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}" }, {
      "BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}" }, {
      "TOOLTIP_FORMAT", "书签 - {0}" } };
  
  /**
   * If a constant's value stops matching its key in contents, lookups through that constant no
   * longer find this table's entry.
   */
  public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC =
    "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
  public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA =
    "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
  public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
