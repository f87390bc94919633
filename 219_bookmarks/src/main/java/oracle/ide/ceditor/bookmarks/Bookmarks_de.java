/*
 * Supplies the German text for the bookmark message keys. The description patterns take the file
 * name {0}, the line {1} and the extra description {2}.
 */
package oracle.ide.ceditor.bookmarks;

import java.util.ListResourceBundle;

public class Bookmarks_de extends ListResourceBundle {
     static final Object[][] contents = {
          {"BOOKMARK_DESCRIPTION_FORMAT_BASIC", "{0}:{1}"}, 
          {"BOOKMARK_DESCRIPTION_FORMAT_EXTRA", "{0}:{1}, {2}"}, 
          {"TOOLTIP_FORMAT", "Lesezeichen - {0}"}, 
     };
     public Object[][] getContents() { return contents; }
     /**
      * These key constants repeat the first column of contents.
      */
     public static final String BOOKMARK_DESCRIPTION_FORMAT_BASIC = "BOOKMARK_DESCRIPTION_FORMAT_BASIC";
     public static final String BOOKMARK_DESCRIPTION_FORMAT_EXTRA = "BOOKMARK_DESCRIPTION_FORMAT_EXTRA";
     public static final String TOOLTIP_FORMAT = "TOOLTIP_FORMAT";
}
