/* Stand-in for the IDE platform's BasicEditorOverview: a thin strip beside an editor with a mark
   for each marked range of its text (by category), and at its top the status' color; a click on a mark tells the listeners. */
package oracle.javatools.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import oracle.javatools.ui.overview.OverviewListener;

public class BasicEditorOverview {
  private final BasicEditorPane pane;
  private final Map<Object, List<BasicEditorOverviewMark>> marks = new LinkedHashMap<>();
  private final List<OverviewListener<BasicEditorOverviewMark>> listeners = new ArrayList<>();
  private oracle.javatools.ui.overview.OverviewStatus status = new oracle.javatools.ui.overview.OverviewStatus();
  private final JComponent gui = new JComponent() {
    private static final long serialVersionUID = 1L;

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(8, 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
      int len = Math.max(1, pane.getDocument().getLength());
      if (status != null) {
        g.setColor(status.getColor());
        g.fillRect(1, 0, getWidth() - 2, 6);
      }
      for (BasicEditorOverviewMark m : all()) {
        g.setColor(m.getColor());
        g.fillRect(1, (int) ((long) m.getStartOffset() * getHeight() / len), getWidth() - 2, 3);
      }
    }
  };

  public BasicEditorOverview(BasicEditorPane pane) {
    this.pane = pane;
    gui.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int len = Math.max(1, pane.getDocument().getLength());
        for (BasicEditorOverviewMark m : all()) {
          int y = (int) ((long) m.getStartOffset() * gui.getHeight() / len);
          if (Math.abs(e.getY() - y) <= 3) {
            for (OverviewListener<BasicEditorOverviewMark> l : new ArrayList<>(listeners)) {
              l.markClicked(m);
            }
            return;
          }
        }
      }
    });
  }

  public JComponent getGUI() {
    return gui;
  }

  public void addOverviewListener(OverviewListener<BasicEditorOverviewMark> l) {
    listeners.add(l);
  }

  public synchronized void addMark(BasicEditorOverviewMark mark, Object category) {
    marks.computeIfAbsent(category, k -> new ArrayList<>()).add(mark);
    for (OverviewListener<BasicEditorOverviewMark> l : new ArrayList<>(listeners)) {
      l.markAdded(mark);
    }
    gui.repaint();
  }

  public synchronized void removeMarks(Object category) {
    List<BasicEditorOverviewMark> gone = marks.remove(category);
    if (gone != null) {
      for (BasicEditorOverviewMark m : gone) {
        for (OverviewListener<BasicEditorOverviewMark> l : new ArrayList<>(listeners)) {
          l.markRemoved(m);
        }
      }
    }
    gui.repaint();
  }

  private synchronized List<BasicEditorOverviewMark> all() {
    List<BasicEditorOverviewMark> out = new ArrayList<>();
    marks.values().forEach(out::addAll);
    return out;
  }

  /** What the strip's top shows of the editor's state (set by the editor's checks). */
  public oracle.javatools.ui.overview.OverviewStatus getStatus() {
    return status;
  }

  public void setStatus(oracle.javatools.ui.overview.OverviewStatus status) {
    this.status = status;
  }
}
