/* Stand-in for the IDE platform's GutterClickListener: hears clicks on the lines of a gutter (from 0). */
package oracle.javatools.editor.gutter;

import java.awt.event.MouseEvent;

public interface GutterClickListener {
  void lineClicked(Gutter gutter, int line, MouseEvent e);
}
