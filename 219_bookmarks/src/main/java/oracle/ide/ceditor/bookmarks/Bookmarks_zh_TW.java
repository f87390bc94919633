/*
 * Traditional Chinese bookmark strings for the zh_TW locale, which getContents serves to
 * ResourceBundle from a static table built once when the class loads.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_zh_TW extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * Only TOOLTIP_FORMAT differs from the other locales here, and both description formats keep the
   * colon-separated placeholder layout.
   */
  static final Object[][] contents = new Object[][] { {
      "BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}" }, {
      "BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}" }, {
      "TOOLTIP_FORMAT", "書籤 - {0}" } };
  
  public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC =
    "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
  public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA =
    "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
  public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
