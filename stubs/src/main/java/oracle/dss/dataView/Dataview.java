/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) base of its views
   (graph, gauge): a Swing component that holds its data source, finds the part of the view under
   the mouse, selects it on a press, tells view mouse listeners, and shows the popup manager's menu. */
package oracle.dss.dataView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import oracle.dss.util.DataAccess;

public abstract class Dataview extends JComponent {
  private static final long serialVersionUID = 1L;
  private final List<ViewMouseListener> viewMouseListeners = new ArrayList<ViewMouseListener>();
  private PopupManager popupManager;
  private DataAccess dataSource;
  private ComponentHandle selected;

  protected Dataview() {
    setForeground(Color.BLACK);
  }

  public void addViewMouseListener(ViewMouseListener l) {
    viewMouseListeners.add(l);
  }

  public void setPopupManager(PopupManager popupManager) {
    this.popupManager = popupManager;
  }

  public void setDataSource(DataAccess dataSource) {
    this.dataSource = dataSource;
    selected = null;
    if (popupManager != null) {
      popupManager.dataSourceChanged();
    }
    revalidate();
    repaint();
  }

  public DataAccess getDataSource() {
    return dataSource;
  }

  /** @return the handle of the selected part, or null */
  public Object getSelectedObject() {
    return selected;
  }

  protected void setSelectedObject(ComponentHandle handle) {
    selected = handle;
    repaint();
  }

  /** @return the part of the view drawn at the point of the drawing surface, or null */
  protected abstract ComponentHandle getComponentHandle(int x, int y);

  /** Makes the mouse on surface (the component the view draws on) work on the view's parts. */
  protected void listenTo(Component surface) {
    surface.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        ComponentHandle handle = getComponentHandle(e.getX(), e.getY());
        if (!e.isPopupTrigger()) {
          setSelectedObject(handle);
        }
        popup(e, handle);
        for (ViewMouseListener l : new ArrayList<ViewMouseListener>(viewMouseListeners)) {
          l.mousePressed(new ViewMouseEvent(Dataview.this, handle));
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        ComponentHandle handle = getComponentHandle(e.getX(), e.getY());
        popup(e, handle);
        for (ViewMouseListener l : new ArrayList<ViewMouseListener>(viewMouseListeners)) {
          l.mouseReleased(new ViewMouseEvent(Dataview.this, handle));
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        for (ViewMouseListener l : new ArrayList<ViewMouseListener>(viewMouseListeners)) {
          l.mouseClicked(new ViewMouseEvent(Dataview.this, getComponentHandle(e.getX(), e.getY())));
        }
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        for (ViewMouseListener l : new ArrayList<ViewMouseListener>(viewMouseListeners)) {
          l.mouseEntered(new ViewMouseEvent(Dataview.this, null));
        }
      }

      @Override
      public void mouseExited(MouseEvent e) {
        for (ViewMouseListener l : new ArrayList<ViewMouseListener>(viewMouseListeners)) {
          l.mouseExited(new ViewMouseEvent(Dataview.this, null));
        }
      }

      private void popup(MouseEvent e, ComponentHandle handle) {
        if (e.isPopupTrigger() && popupManager != null) {
          JPopupMenu menu = popupManager.getPopupMenu(Dataview.this, handle);
          if (menu != null) {
            menu.show(e.getComponent(), e.getX(), e.getY());
          }
        }
      }
    });
  }
}
