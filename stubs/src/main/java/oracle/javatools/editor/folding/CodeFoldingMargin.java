/* Stand-in for the IDE platform's CodeFoldingMargin: the strip beside an editor where folds are
   shown (this host folds nothing; a right click shows the provider's menu). */
package oracle.javatools.editor.folding;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class CodeFoldingMargin extends JComponent {
  private static final long serialVersionUID = 1L;

  CodeFoldingMargin(CodeFoldingProvider provider) {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { popup(e); }
      public void mouseReleased(MouseEvent e) { popup(e); }

      private void popup(MouseEvent e) {
        JPopupMenu m = e.isPopupTrigger() && provider != null ? provider.getPopupMenu() : null;
        if (m != null) {
          m.show(CodeFoldingMargin.this, e.getX(), e.getY());
        }
      }
    });
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(8, 0);
  }
}
