/* Stand-in for the IDE platform's New Gallery dialog (this host has none). */
package oracle.ide.gallery;

import oracle.ide.Context;

public interface ObjectGallery {
  void runDialog(Context context, String category, String item);
}
