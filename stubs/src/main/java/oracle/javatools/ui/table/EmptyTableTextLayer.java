/* Stand-in for the IDE platform's EmptyTableTextLayer: over a component holding a table, a text
   shown in the middle while the table has no rows. */
package oracle.javatools.ui.table;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableModel;

public class EmptyTableTextLayer extends LayerUI<JComponent> {
  private final JTable table;
  private final String text;

  public EmptyTableTextLayer(JTable table, String text) {
    this.table = table;
    this.text = text;
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    // The text stands in the middle, outside the rows that a change repaints: the whole layer is.
    TableModelListener repaint = e -> c.repaint();
    table.getModel().addTableModelListener(repaint);
    table.addPropertyChangeListener("model", e -> {
      ((TableModel) e.getOldValue()).removeTableModelListener(repaint);
      ((TableModel) e.getNewValue()).addTableModelListener(repaint);
    });
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    super.paint(g, c);
    if (table.getRowCount() == 0 && text != null) {
      FontMetrics fm = g.getFontMetrics();
      g.setColor(table.getForeground());
      g.drawString(text, (c.getWidth() - fm.stringWidth(text)) / 2, c.getHeight() / 2);
    }
  }
}
