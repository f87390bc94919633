/*
 * Defines the base for toolbar items. It holds an integer id and declares an abstract geometry,
 * visibility and enabled contract for subclasses. It also provides mouse hooks that return false
 * by default, paint state and a paint context taken from the parent toolbar, and a lazily created
 * accessible context. The inner Access class answers accessibility queries by delegating to the
 * item and its parent ToolBar, translating item coordinates through the parent's interior, outer
 * and canvas origins; its setters do nothing. Most Access methods dereference the parent without a
 * check, so they assume the item has been added to a toolbar.
 */
package oracle.ewt.toolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.PaintContextProxy;

public abstract class ToolBarItem extends PaintContextProxy
   implements Accessible
{

  public static final int ID_UNSPECIFIED = -1;

  public void setID(int id)
  {
    _id = id;
  }

  public int getID()
  {
    return _id;
  }
  

  protected abstract void setParent(ToolBar parent);

  public abstract ToolBar getParent();

  public abstract void setLocation(int x, int y);

  public abstract Point getLocation();
  
  public abstract Dimension getSize();

  public abstract Dimension getPreferredSize();

  public abstract Dimension getMinimumSize();

  public abstract void setSize(int width, int height);

  public abstract void storeSize(int width, int height);

  public abstract boolean inside(int x, int y);

  public abstract boolean isVisible();

  public abstract void setVisible(boolean visible);

  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean enabled);

  // Override to catch or eat mouse events
  public boolean mouseEntered(MouseEvent event, int x, int y)
  {
    return false;
  }
  public boolean mouseExited(MouseEvent event, int x, int y)
  {
    return false;
  }
  public boolean mouseMoved(MouseEvent event, int x, int y)
  {
    return false;
  }
  public boolean mousePressed(MouseEvent event, int x, int y)
  {
    return false;
  }
  public boolean mouseReleased(MouseEvent event, int x, int y)
  {
    return false;
  }
  public boolean mouseDragged(MouseEvent event, int x, int y)
  {
    return false;
  }

  public void paint(Graphics doInCaseClientsCallSuper)
  {
    // Override to be Graphical.  Event handling only components
    // may ignore this call.
  }

  public String getHelpText()
  {
    return null;
  }

  public void setHelpText(String text)
  {
  }

  public abstract Component getComponent();

  
  /**
   * The mask 0x15 keeps bits 0x1, 0x4 and 0x10 of the inherited state. For example, an inherited
   * 0x06 becomes 0x04, or 0x05 if the item is disabled. Access.isEnabled reads this same bit.
   */
  public int getPaintState()
  {
    // Keep only some of the inherited state bits; bit 1 marks disabled.
    int state = super.getPaintState() & 0x15;
    if (!isEnabled())
      state |= 1;
    return state;
  }

  /**
   * Returns null for every key. Subclasses override this, and Access.getAccessibleName depends on
   * the answer for LABEL_KEY.
   */
  public Object getPaintData(Object info)
  {
    return null;
  }


  /**
   * The context is created on the first call through the overridable createAccessibleContext, and
   * that same instance is returned afterwards.
   */
  public final AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
      _accessibleContext = createAccessibleContext();
    return _accessibleContext;
  }

  // Convenient method to fetch our AccessibleContext.  This method will
  // return null if nobody has ever called getAccessibleContext.  Subclasses
  // should use this to fire AccessibleContext property changes because creating
  // one just to fire a property change is more wasteful than not doing so.
  protected final AccessibleContext accessAccessibleContext()
  {
    return _accessibleContext;
  }


  // Subclasses should override to create the type of
  // AccessibleContext that matches their item
  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  
  public class Access 
    extends AccessibleContext
    implements AccessibleComponent
  {
    /**
     * Base items report a separator role; ButtonAccess in ToolBarButton overrides this.
     */
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.SEPARATOR;
    }


    /**
     * An explicitly set accessibleName wins. Otherwise the name is the item's label paint data
     * when that data is a String. For a ToolBarButton that data is null while the toolbar hides
     * labels, so the name follows that setting.
     */
    public String getAccessibleName()
    {
      String name = accessibleName;
      if (name == null)
      {
        Object label = ToolBarItem.this.getPaintData(PaintContext.LABEL_KEY);
        if (label instanceof String)
          name = (String)label;
      }
      return name;
    }


    /**
     * Starts from the parent toolbar's state set. It removes VISIBLE and SHOWING for a hidden item
     * and ENABLED for a disabled one, and subclasses add their own states on top.
     */
    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = getAccessibleParent().getAccessibleContext().getAccessibleStateSet();

      if (!isVisible())
      {
        set.remove(AccessibleState.VISIBLE);
        set.remove(AccessibleState.SHOWING);
      }

      if (!isEnabled())
        set.remove(AccessibleState.ENABLED);

      return set;
    }


    public Accessible getAccessibleParent()
    {
      return getParent();
    }


    public int getAccessibleIndexInParent()
    {
      return getParent().getItemIndex(ToolBarItem.this);
    }


    public int getAccessibleChildrenCount()
    {
      return 0;
    }


    public Accessible getAccessibleChild(int i)
    {
      return null;
    }
  
    
    public Locale getLocale() 
      throws IllegalComponentStateException
    {
        return ToolBarItem.this.getParent().getLocale();
    }

        
    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }
    
    
    public Color getBackground()
    {
      return ToolBarItem.this.getPaintBackground();
    }

    
    /**
     * Like the other setters in Access, this does nothing; values always come from the item and
     * its toolbar.
     */
    public void setBackground(Color c)
    {
    }
    

    public Color getForeground()
    {
      return ToolBarItem.this.getPaintForeground();
    }

    
    public void setForeground(Color c)
    {
    }


    /**
     * Uses the toolbar's cursor, or the default cursor when the toolbar has none.
     */
    public Cursor getCursor()
    {
      Cursor cursor = ToolBarItem.this.getParent().getCursor();
      if (cursor == null)
        cursor = Cursor.getDefaultCursor();
      return cursor;
    }


    public void setCursor(Cursor c)
    {
    }


    public Font getFont()
    {
      return ToolBarItem.this.getPaintFont();
    }


    public void setFont(Font f)
    {
    }


    public FontMetrics getFontMetrics(Font f)
    {
      return ToolBarItem.this.getFontMetrics(f);
    }


    /**
     * This is derived from the disabled bit of the paint state, which getPaintState folds in from
     * the item's isEnabled.
     */
    public boolean isEnabled()
    {
      return (ToolBarItem.this.getPaintState() & 1) == 0;
    }


    public void setEnabled(boolean b)
    {
    }


    public boolean isVisible()
    {
      return ToolBarItem.this.isVisible();
    }


    public void setVisible(boolean b)
    {
    }


    /**
     * Showing requires both that the item is visible and that the parent toolbar is showing.
     */
    public boolean isShowing()
    {
      return isVisible() && ToolBarItem.this.getParent().isShowing();
    }


    /**
     * p is relative to the item, so the outer origin is added before calling inside. With origin
     * (40,5), point (3,2) is tested as (43,7).
     */
    public boolean contains(Point p)
    {
      Point origin = getLocation(); // already in outer-coordinates

      return ToolBarItem.this.inside(p.x + origin.x, p.y + origin.y);
    }


    /**
     * Returns null unless the item is showing. The toolbar's screen position is offset by the
     * item's outer origin and then by the canvas origin. For a toolbar at (100,200), origin (40,5)
     * and canvas origin (2,3), the result is (142,208).
     */
    public Point getLocationOnScreen()
    {
      Point result = null;

      if (isShowing())
      {
        ToolBar  parent  = ToolBarItem.this.getParent();
        result  = parent.getLocationOnScreen();

        Point origin  = getLocation(); // already in outer-coordinates
        result.x += origin.x;
        result.y += origin.y;
        // Offset by the ToolBar's canvas origin.
        result.translate(parent.getCanvasOriginX(), parent.getCanvasOriginY());
      }

      return result;
    }


    /**
     * Item locations are interior to the toolbar, and the parent converts them to its outer
     * coordinates.
     */
    public Point getLocation()
    {
      Point point = ToolBarItem.this.getLocation();
      return ToolBarItem.this.getParent().convertInteriorToOuter(point.x, point.y);
    }


    public void setLocation(Point p)
    {
    }
    
    
    public Rectangle getBounds()
    {
      Rectangle bounds = null;
      if (isShowing())
        bounds = new Rectangle(getLocation(), getSize());
      return bounds;
    }


    public void setBounds(Rectangle r)
    {
    }

    
    public Dimension getSize()
    {
      return ToolBarItem.this.getSize();
    }


    public void setSize(Dimension d)
    {
    }

    
    public Accessible getAccessibleAt(Point p)
    {
      return null;
    }

        
    /**
     * Items never take focus, so requestFocus and the focus listener methods below do nothing.
     */
    public boolean isFocusTraversable()
    {
      return false;
    }
    
        
    public void requestFocus()
    {
    }
    

    public void addFocusListener(FocusListener l)
    {
    }
    

    public void removeFocusListener(FocusListener l)
    {
    }
    
    
  }

  /**
   * Items share their parent's paint context; with no parent, null is returned.
   */
  protected PaintContext getPaintContext()
  {
    ToolBar parent = getParent();
    return parent != null ? parent.getPaintContext() : null;
  }


  private int  _id = ID_UNSPECIFIED;

  /**
   * This stays null until getAccessibleContext is first called, and accessAccessibleContext
   * returns it without creating it.
   */
  private AccessibleContext  _accessibleContext;
}
