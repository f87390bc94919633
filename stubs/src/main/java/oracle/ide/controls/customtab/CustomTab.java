/* Stand-in for the IDE platform's CustomTab: a strip of tabs over a list model of CustomTabPages;
   a click selects a tab (selection listeners hear it, as when a page taken out moves the selection), a tab closeable when drawn shows a close mark that
   runs the close action with the page as the event's source. */
package oracle.ide.controls.customtab;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomTab extends JPanel {
  private static final long serialVersionUID = 1L;
  private ListModel model;
  private int selected = -1;
  private boolean moved;
  private Action closeAction;
  private final EventListenerList selectionListeners = new EventListenerList();
  private final List<JLabel> tabs = new ArrayList<>();
  private final ListDataListener modelListener = new ListDataListener() {
    public void intervalAdded(ListDataEvent e) { rebuild(); }
    public void intervalRemoved(ListDataEvent e) {
      rebuild();
      if (moved && selected >= 0) { // the selection moved off a page taken out: its listeners show the page now selected
        moved = false;
        whenTabChanged();
      }
    }
    public void contentsChanged(ListDataEvent e) { rebuild(); }
  };

  public CustomTab(ListModel model, int placement) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 1));
    setModel(model);
  }

  public void setModel(ListModel model) {
    if (this.model != null) {
      this.model.removeListDataListener(modelListener);
    }
    this.model = model;
    if (model != null) {
      model.addListDataListener(modelListener);
    }
    rebuild();
  }

  public void setCompressible(boolean compressible) { }
  public void setGradientHighlight(boolean highlight) { }
  public void setOffsetSelected(int offset) { }
  public void setMinTabWidth(int width) { }
  public void setShowIcons(boolean show) { }

  public void setCloseAction(Action action) {
    closeAction = action;
  }

  public void addSelectionListener(ListSelectionListener l) {
    selectionListeners.add(ListSelectionListener.class, l);
  }

  public void removeSelectionListener(ListSelectionListener l) {
    selectionListeners.remove(ListSelectionListener.class, l);
  }

  public int getPageCount() {
    return model == null ? 0 : model.getSize();
  }

  public CustomTabPage getPage(int index) {
    return index < 0 || index >= getPageCount() ? null : (CustomTabPage) model.getElementAt(index);
  }

  public int searchPage(Object page) {
    for (int i = 0; i < getPageCount(); i++) {
      if (model.getElementAt(i) == page) {
        return i;
      }
    }
    return -1;
  }

  public int getSelectedPage() {
    return selected;
  }

  public void setSelectedPage(int index) {
    if (index != selected) {
      selected = index;
      whenTabChanged();
    }
  }

  /** Shows the tabs anew (a page renamed, another selected) and tells the selection listeners. */
  public void whenTabChanged() {
    rebuild();
    ListSelectionEvent e = new ListSelectionEvent(this, selected, selected, false);
    for (ListSelectionListener l : selectionListeners.getListeners(ListSelectionListener.class)) {
      l.valueChanged(e);
    }
  }

  /** The tab at a point of the strip, or -1. */
  public int getPageAt(Point p) {
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).getBounds().contains(p)) {
        return i;
      }
    }
    return -1;
  }

  /** Takes the page out of the strip; the selection moves to a neighbour. */
  public void removePage(Object page) {
    int i = searchPage(page);
    if (i >= 0 && i <= selected) {
      selected = Math.max(0, selected - 1);
      moved = true;
    }
  }

  private void rebuild() {
    removeAll();
    tabs.clear();
    int n = getPageCount();
    if (selected >= n) {
      selected = n - 1;
    }
    for (int i = 0; i < n; i++) {
      CustomTabPage page = getPage(i);
      JLabel tab = new JLabel(page.getLabel(), page.getIcon(), JLabel.LEFT) {
        @Override
        public String getText() { // the close mark as the page stands now: a page is made closeable or not after it was added
          return page.getLabel() + (page.isCloseable() ? "  \u00d7" : "");
        }

        @Override
        protected void paintComponent(java.awt.Graphics g) {
          if (getWidth() > 0 && getWidth() < getPreferredSize().width) {
            revalidate();
          }
          super.paintComponent(g);
        }
      };
      tab.setToolTipText(page.getTooltip());
      tab.setOpaque(true);
      tab.setBackground(i == selected ? UIManager.getColor("List.selectionBackground") : getBackground());
      tab.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
          BorderFactory.createEmptyBorder(1, 6, 1, 6)));
      int index = i;
      tab.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (page.isCloseable() && closeAction != null && e.getX() > tab.getWidth() - 14) {
            closeAction.actionPerformed(new ActionEvent(page, ActionEvent.ACTION_PERFORMED, "close"));
          } else if (e.getButton() == MouseEvent.BUTTON1) {
            setSelectedPage(index);
          }
        }
      });
      tab.addMouseListener(forward);
      tabs.add(tab);
      add(tab);
    }
    revalidate();
    repaint();
  }

  /** The strip's own mouse listeners hear the clicks on its tabs, at the strip's coordinates. */
  private final MouseAdapter forward = new MouseAdapter() {
    public void mousePressed(MouseEvent e) { redispatch(e); }
    public void mouseReleased(MouseEvent e) { redispatch(e); }
  };

  private void redispatch(MouseEvent e) {
    MouseEvent c = javax.swing.SwingUtilities.convertMouseEvent(e.getComponent(), e, this);
    for (java.awt.event.MouseListener l : getMouseListeners()) {
      if (c.getID() == MouseEvent.MOUSE_PRESSED) {
        l.mousePressed(c);
      } else {
        l.mouseReleased(c);
      }
    }
  }

  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, super.getMinimumSize().height);
  }
}
