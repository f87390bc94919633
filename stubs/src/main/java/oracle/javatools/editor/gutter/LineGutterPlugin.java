/* Stand-in for the IDE platform's LineGutterPlugin: line numbers beside the pane, shown as the row
   header of the scroll pane that holds it, with the marks of its columns. */
package oracle.javatools.editor.gutter;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public class LineGutterPlugin extends JComponent implements EditorPlugin, HierarchyListener, Gutter {
  private BasicEditorPane pane;
  private final java.util.List<GutterClickListener> clickListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final java.util.Map<String, GutterColumn> columns = new java.util.LinkedHashMap<>();
  private final javax.swing.event.DocumentListener lines = new javax.swing.event.DocumentListener() { // the numbers follow the text
    public void insertUpdate(javax.swing.event.DocumentEvent e) { propertyChange(null); }
    public void removeUpdate(javax.swing.event.DocumentEvent e) { propertyChange(null); }
    public void changedUpdate(javax.swing.event.DocumentEvent e) { }
  };

  public LineGutterPlugin() {
    addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent e) {
        if (pane == null) {
          return;
        }
        int offset = pane.viewToModel2D(new java.awt.Point(0, e.getY()));
        int line = pane.getDocument().getDefaultRootElement().getElementIndex(offset);
        for (GutterClickListener l : clickListeners) {
          l.lineClicked(LineGutterPlugin.this, line, e);
        }
      }
    });
  }

  public void addGutterClickListener(GutterClickListener l) {
    clickListeners.add(l);
  }

  public void removeGutterClickListener(GutterClickListener l) {
    clickListeners.remove(l);
  }

  public GutterColumn lookupGutterColumn(String name) {
    return columns.get(name);
  }

  public GutterColumn createGutterColumn(String name, GutterColumnListener l) {
    GutterColumn c = new GutterColumn(name, l);
    c.setChangeHandler(() -> propertyChange(null)); // wider with marks, and drawn again
    columns.put(name, c);
    return c;
  }

  public void install(BasicEditorPane pane) {
    this.pane = pane;
    pane.addHierarchyListener(this);
    pane.addPropertyChangeListener(this);
    pane.getDocument().addDocumentListener(lines);
    attach();
  }

  public void deinstall(BasicEditorPane pane) {
    pane.removeHierarchyListener(this);
    pane.removePropertyChangeListener(this);
    pane.getDocument().removeDocumentListener(lines);
    JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, pane);
    if (scroller != null && scroller.getRowHeader() != null && scroller.getRowHeader().getView() == this) {
      scroller.setRowHeaderView(null);
    }
    this.pane = null;
  }

  public void hierarchyChanged(HierarchyEvent e) {
    if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
      attach();
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    revalidate();
    repaint();
  }

  private void attach() {
    JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, pane);
    if (scroller != null && (scroller.getRowHeader() == null || scroller.getRowHeader().getView() != this)) {
      scroller.setRowHeaderView(this);
    }
  }

  /** The number of lines of the pane's document. */
  public int getLineCount() {
    return pane == null ? 0 : pane.getDocument().getDefaultRootElement().getElementCount();
  }

  @Override
  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(pane != null ? pane.getFont() : getFont());
    int width = fm.stringWidth(String.valueOf(Math.max(getLineCount(), 99))) + 8 + (columns.isEmpty() ? 0 : 18); // room for the marks
    return new Dimension(width, pane != null ? pane.getPreferredSize().height : 0);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (pane == null) {
      return;
    }
    g.setFont(pane.getFont());
    FontMetrics fm = g.getFontMetrics();
    Element root = pane.getDocument().getDefaultRootElement();
    Rectangle clip = g.getClipBounds();
    for (int i = 0; i < root.getElementCount(); i++) {
      try {
        Rectangle r = pane.modelToView2D(root.getElement(i).getStartOffset()).getBounds();
        if (clip == null || (r.y + r.height >= clip.y && r.y <= clip.y + clip.height)) {
          String n = String.valueOf(i + 1);
          g.drawString(n, getWidth() - 4 - fm.stringWidth(n), r.y + fm.getAscent());
          for (GutterColumn c : columns.values()) { // the columns' marks (their lines count from 1, as the numbers), left of the number
            for (GutterMark m : c.lookupGutterMarks(i + 1)) {
              if (m.getIcon() != null) {
                m.getIcon().paintIcon(this, g, 0, r.y);
              }
            }
          }
        }
      } catch (BadLocationException e) {
        return;
      }
    }
  }
}
