/*
 * Korean variant of the bookmark message bundle: getContents hands the static key/value table to
 * ListResourceBundle, which builds its key lookup from it.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_ko extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * The description formats match the other locales, and only the tooltip text in front of
   * placeholder {0} is localized.
   */
  static final Object[][] contents = new Object[][] { {
      "BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}" }, {
      "BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}" }, {
      "TOOLTIP_FORMAT", "책갈피 - {0}" } };
  
  public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC =
    "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
  public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA =
    "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
  public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
