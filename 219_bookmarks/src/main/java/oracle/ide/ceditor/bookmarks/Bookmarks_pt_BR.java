/*
 * Brazilian Portuguese bookmark messages, which ResourceBundle picks for the pt_BR locale when
 * this bundle family is loaded from this package.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_pt_BR extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  
  /**
   * The EXTRA format is the basic {0}:{1} form with a comma and a third placeholder {2} added.
   */
  static final Object[][] contents = new Object[][] { {
      "BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}" }, {
      "BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}" }, {
      "TOOLTIP_FORMAT", "Marcador - {0}" } };
  
  public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC =
    "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
  public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA =
    "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
  public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
