/*
 * Exposes a Header to the Java Accessibility API. The header itself is the selectable container,
 * and each header item is a child Item created on demand by getAccessibleChild. An Item keeps only
 * its index and reads everything else live from the outer header: name, description, states,
 * colours, font, visibility and bounds. Names come from the header's data source, or from a
 * localized resource bundle for images, unknown data and the header's own name. Selection calls
 * are forwarded to the header's HeaderSelection.
 */
package oracle.ewt.header;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;
import oracle.ewt.util.LocaleUtils;

/**
 *  Accessibility implementation for <CODE>Header</CODE>.
 */
public class AccessibleHeader extends AccessibleLWComponent 
  implements AccessibleSelection
{
  /**
   * Resource key for the pattern that names a vertical header after its table parent; _COLHEADER
   * is used instead when the header is horizontal.
   */
  private static final String _ROWHEADER = "HEADER.ROW";
  private static final String _COLHEADER = "HEADER.COLUMN";
  /**
   * Resource key for the name given to items whose data is an Image or ImageSet.
   */
  private static final String _IMAGE     = "GRID_IMAGE";  
  private static final String _NULL       = "EMPTY_CELL";
  /**
   * Resource key for the name given to items whose data is neither a String, an image nor null.
   */
  private static final String _UNKNOWN   = "UNKNOWN";      
  /**
   * Base name of the bundle that every translated string is read from, using the header's
   * translation locale.
   */
  private static final String _RESOURCE  
    = "oracle.ewt.access.resource.AccessibilityBundle";

/**
 *  Constructor
 *
 * @param header The header
 */

  public AccessibleHeader(
    Header header
      )
  {
    // The header is kept in _header and then given this context through attachAccessibleHeader.
    super(header);
    _header = header;
    _header.attachAccessibleHeader(this);
  }

/**
 *  Returns the header.
 *
 * @return The header
 */

  public Header getHeader()
  {
    return _header;
  }

/**
 *  Returns the accessible name of the item at the given index.
 */

  public String getAccessibleName(int i)
  {
    // The index is passed unchanged to the data source, so the name follows whatever that source
    // holds at index i right now.
    Object object = getHeader().getDataSource().getData(i);

    // A String is used as is, an image gets the translated image name, and null data yields no
    // name, which the Item passes on unchanged.
    if(object instanceof String)
      return (String)object;
    else if ((object instanceof Image) || (object instanceof ImageSet))
      return _getTranslatedString(_IMAGE);
    else if (object == null)
      return null;
    else 
      return _getTranslatedString(_UNKNOWN);        
  }

/**
 * @see oracle.ewt.access.AccessibleLWComponent#getAccessibleName
 */

  public String getAccessibleName()
  {
    // An explicitly set name always wins; a name is built only when none is set and the parent is
    // a named TABLE.
    String accessibleName = super.getAccessibleName();
    if (accessibleName == null)
    {
      Accessible accessibleParent = getAccessibleParent();
      if (accessibleParent != null)
      {
        AccessibleContext accessibleContext = 
          accessibleParent.getAccessibleContext();
        if (
          (accessibleContext != null) &&
          (accessibleContext.getAccessibleRole() == AccessibleRole.TABLE)
        )
        {
          String parentName = accessibleContext.getAccessibleName();
          if (parentName != null)
          {
            // The bundle is looked up on every call, so a locale change takes effect without any
            // caching to reset.
            ResourceBundle bundle = 
              ResourceBundle.getBundle(
                _RESOURCE,
                LocaleUtils.getTranslationLocale(getLocale())
              );
            // A horizontal header is named as a column header and a vertical one as a row header.
            String pattern = bundle.getString(
              getHeader().isHorizontal() ? _COLHEADER : _ROWHEADER);
            // The parent's name fills argument 0 of the chosen pattern.
            MessageFormat format = new MessageFormat(pattern);
            String result[] = {parentName};
            return format.format(result);
          }
        }
      }
    }
    return accessibleName;
  }
  
/**
 *  Returns the tooltip text of the item at the given index, if any.
 */

  public String getAccessibleDescription(int i)
  {
    // Without a ToolTipClient there is no tooltip source, so items have no derived description.
    Object object = getHeader().getToolTipValue();
    if (!(object instanceof ToolTipClient))
      return null;
    ToolTipClient toolTipClient = (ToolTipClient)object;
    // getItemPosition gives the item's leading pixel offset (getBounds uses it as x or y), so j is
    // one pixel inside the item; an item starting at 40 is queried at (41, 1) when horizontal and
    // at (1, 41) when vertical.
    int j = getHeader().getItemPosition(i) + 1;
    ToolTipSite toolTipSite = getHeader().isHorizontal() ? 
      toolTipClient.getToolTipSite(getHeader(), j, 1) :
      toolTipClient.getToolTipSite(getHeader(), 1, j);
    if(toolTipSite != null)
    {
      // Only a String tooltip value becomes the description; any other value gives null.
      object = toolTipSite.getValue();
      if(object instanceof String)
        return (String)object;
    }
    return null;
  }


/**
 * @see oracle.ewt.access.AccessibleLWComponent#getAccessibleRole
 */

  public AccessibleRole getAccessibleRole()
  {
    // Horizontal headers label columns and vertical headers label rows.
    return getHeader().isHorizontal() 
      ? AccessibleRole.COLUMN_HEADER 
      : AccessibleRole.ROW_HEADER;
  }


/**
 *  @see javax.accessibility.AccessibleComponent#getAccessibleAt
 */

  public Accessible getAccessibleAt(Point point)
  {
    // getAccessibleChild turns any index out of range, such as -1 from getItemAt, into null.
    return getAccessibleChild(getHeader().getItemAt(point.x, point.y));
  }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleChildrenCount
 */

  public int getAccessibleChildrenCount()
  {
    // Each header item counts as one child.
    return getHeader().getItemCount();
  }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleChild
 */

  public Accessible getAccessibleChild(int index)
  {
    // A new Item is built on each call, so two calls for the same index return distinct but
    // equivalent objects.
    if(index < 0 || index >= getAccessibleChildrenCount())
      return null;
    else
      return new Item(index);
  }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleSelection
 */

  public AccessibleSelection getAccessibleSelection()
  {
    // This context serves as its own AccessibleSelection, so the methods below act directly on the
    // header's selection.
    return this;
  }

//
// implements AccessibleSelection interface methods
//

/**
 *  @see javax.accessibility.AccessibleSelection#getAccessibleSelectionCount
 */

  public int getAccessibleSelectionCount()
  {
    // getSelectedItems returns null rather than an empty array when nothing is selected, hence the
    // check.
    int[] selected = getHeader().getHeaderSelection().getSelectedItems();
    if (selected == null)
      return 0;
    return selected.length;
  }

/**
 *  @see javax.accessibility.AccessibleSelection#getAccessibleSelection
 */

  public Accessible getAccessibleSelection(int index)
  {
    // The index counts positions within the selected list, not header item indices.
    if (index < 0)
      return null;
 
    int[] selected = getHeader().getHeaderSelection().getSelectedItems();
    if ((selected == null) || index >= selected.length)
      return null;

    // Maps the n-th selected entry to its item index; with items 2 and 5 selected, index 1 returns
    // the child for item 5.
    return getAccessibleChild(selected[index]);
  }

/**
 *  @see javax.accessibility.AccessibleSelection#isAccessibleChildSelected
 */

  public boolean isAccessibleChildSelected(int index)
  {
    // The child index is passed straight through as the header item index.
    return getHeader().getHeaderSelection().isItemSelected(index);
  }

/**
 *  @see javax.accessibility.AccessibleSelection#addAccessibleSelection
 */

  public void addAccessibleSelection(int index)
  {
    getHeader().getHeaderSelection().addItemToSelection(index);
  }

/**
 *  @see javax.accessibility.AccessibleSelection#removeAccessibleSelection
 */

  public void removeAccessibleSelection(int index)
  {
    getHeader().getHeaderSelection().removeItemFromSelection(index);
  }

/**
 *  @see javax.accessibility.AccessibleSelection#clearAccessibleSelection
 */

  public void clearAccessibleSelection()
  { 
    getHeader().getHeaderSelection().deselectAll();
  }

/**
 *  @see javax.accessibility.AccessibleSelection#selectAllAccessibleSelection
 */

  public void selectAllAccessibleSelection()
  {
    // Selects every item from index 0 to the last one, by way of the selection's range logic.
    getHeader().getHeaderSelection().selectItemRange(
      0, getHeader().getItemCount() -1);
  }

/**
 *  Refactors resource bundle access.
 */

  private String _getTranslatedString(String resourceString)
  {
    // Loads the bundle with the header's translation locale on each call; a missing key makes
    // ResourceBundle.getString throw MissingResourceException.
    return ResourceBundle.getBundle(
      _RESOURCE, 
      LocaleUtils.getTranslationLocale(getLocale())).getString(resourceString);
  }

/**
 *  Accessibility implementation of an item in a row or column header.
 */

  private class Item extends AccessibleContext implements Accessible,
    AccessibleComponent
  {
    /**
     * Header item index, fixed when the Item is built; all other data is read from the header at
     * call time.
     */
    private int _position;

/**
 *  Constructor
 *  
 *  @param position The position in the parent
 */
  
    public Item(int position)
    {
      _position = position;
      // The Header component, not this AccessibleHeader, is recorded as the parent.
      setAccessibleParent(AccessibleHeader.this.getHeader());
    }

/**
 *  @see javax.accessibility.Accessible#getAccessibleContext
 */

    public AccessibleContext getAccessibleContext()
    {
      // The Item is its own context, so Accessible and AccessibleContext are the same object.
      return this;
    }

//
// implements Accessible interface methods
//

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleName
 */

    public String getAccessibleName()
    {
      // A name set through setAccessibleName is used unless it is empty; otherwise the name is
      // derived from the data at _position.
      if((accessibleName != null) && !"".equals(accessibleName))
        return accessibleName;
      else
        return AccessibleHeader.this.getAccessibleName(_position);
    }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleDescription
 */

    public String getAccessibleDescription()
    {
      // An explicit non-empty description wins; otherwise the item's tooltip text is used.
      if((accessibleDescription != null) && !"".equals(accessibleDescription))
        return accessibleDescription;
      else 
        return AccessibleHeader.this.getAccessibleDescription(_position);
    }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleStateSet
 */

    public AccessibleStateSet getAccessibleStateSet()
    {
      // A new state set is built on each call from the header's current state, so it never goes
      // stale.
      AccessibleStateSet ass = new AccessibleStateSet();

      // visible && showing
      if(isVisible())
      {
        // SHOWING is only checked for visible items, matching isShowing, which also requires
        // visibility.
        ass.add(AccessibleState.VISIBLE);
        if(isShowing())
          ass.add(AccessibleState.SHOWING);
      }
      
      // focusable && focused
      ass.add(AccessibleState.FOCUSABLE);
      // An item is FOCUSED only when the header's focus item index equals this item's index.
      if(AccessibleHeader.this.getHeader().getFocusItem() == _position)
        ass.add(AccessibleState.FOCUSED);
      
      // transient
      ass.add(AccessibleState.TRANSIENT);

      // enabled
      if(AccessibleHeader.this.getHeader().isEnabled())
        ass.add(AccessibleState.ENABLED);

      // resizable
      if(AccessibleHeader.this.getHeader().isItemResizable(_position))
        ass.add(AccessibleState.RESIZABLE);

      // selectable && selected
      ass.add(AccessibleState.SELECTABLE);
      // SELECTED mirrors the header's HeaderSelection for this index.
      if(AccessibleHeader.this.getHeader().getHeaderSelection().
          isItemSelected(_position))
        ass.add(AccessibleState.SELECTED);

      
      // we don't support multi line text
      // we don't support editable text
      // we don't support managed descendants
      // we don't support indeterminate
      // we don't support truncated
      
      return ass;    
    }
      
    /**
     * Items have no children, so no point maps to a child.
     */
    public Accessible getAccessibleAt(Point point)
    {
      return null;
    }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleIndexInParent
 */

    public int getAccessibleIndexInParent()
    {
      // The item index doubles as the index in the parent, so
      // getAccessibleChild(n).getAccessibleIndexInParent() returns n.
      return _position;
    }
    
/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleChildrenCount
 */
     
    public int getAccessibleChildrenCount()
    {
      return 0;
    }
   
    public Accessible getAccessibleChild(int index)
    {
      return null;
    }
  
/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleRole
 */
  
    public AccessibleRole getAccessibleRole()
    {
      // Each header item is reported as a label for its column or row.
      return AccessibleRole.LABEL;
    }
  
/**
 *  @see javax.accessibility.AccessibleContext#getLocale
 */
  
    public Locale getLocale()
    {
      // Items share the header's locale, which also drives their translated names.
      return AccessibleHeader.this.getHeader().getLocale();
    }

/**
 *  @see javax.accessibility.AccessibleContext#getAccessibleComponent
 */
    
    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }

//
// implements AccessibleComponent
//   
    
/**
 *  @see javax.accessibility.AccessibleComponent#getBackground
 */
    
    public Color getBackground()
    {
      // The item's own Appearance is consulted first, and a null colour falls back to the header's
      // background.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      Color color = appearance.getBackground();
      if(color == null)
        color = AccessibleHeader.this.getHeader().getBackground();
      return color;    
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setBackground
 */

    public void setBackground(Color color)
    {
      // Changes this item's appearance and stores it back through setItemAppearance for this
      // index.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      appearance.setBackground(color);
      AccessibleHeader.this.getHeader().setItemAppearance(
        _position, appearance);    
    }
    
/**
 *  @see javax.accessibility.AccessibleComponent#getFont
 */
    
    public Font getFont()
    {
      // A null font in the item's Appearance falls back to the header's font.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      Font font = appearance.getFont();
      if(font == null)
        font = AccessibleHeader.this.getHeader().getFont();
      return font;      
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setFont
 */

    public void setFont(Font font)
    {
      // The new font is set on the item's Appearance, which is then stored back for this index.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      appearance.setFont(font);
      AccessibleHeader.this.getHeader().setItemAppearance(_position, appearance);    
    }

/**
 *  @see javax.accessibility.AccessibleComponent#getFontMetrics
 */
    
    public FontMetrics getFontMetrics(Font font)
    {
      // Metrics come from the header component, since items are not components.
      return AccessibleHeader.this.getHeader().getFontMetrics(font);      
    }

/**
 *  @see javax.accessibility.AccessibleComponent#isEnabled
 */

    public boolean isEnabled()
    {
      //not quite accurate, but items don't have Enabled
      return true;
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setEnabled
 */

    public void setEnabled(boolean flag)
    {
    }

/**
 *  @see javax.accessibility.AccessibleComponent#getForeground
 */
    
    public Color getForeground()
    {
      // A null foreground in the item's Appearance falls back to the header's foreground.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      Color color = appearance.getForeground();
      if(color == null)
        color = AccessibleHeader.this.getHeader().getForeground();
      return color;    
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setForeground
 */

    public void setForeground(Color color)
    {
      // The new foreground is set on the item's Appearance, which is then stored back for this
      // index.
      Appearance appearance = AccessibleHeader.this.getHeader()
        .getItemAppearance(_position);
      appearance.setForeground(color);
      AccessibleHeader.this.getHeader().setItemAppearance(_position, appearance);    
    }

    
/**
 *  @see javax.accessibility.AccessibleComponent#getCursor
 */
    
    public Cursor getCursor()
    {
      // Items show the header's cursor, or the default cursor when the header has none.
      Cursor cursor = AccessibleHeader.this.getHeader().getCursor();
      if (cursor == null)   
        cursor = Cursor.getDefaultCursor();
      return cursor;     
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setCursor
 */
         
    public void setCursor(Cursor cursor)
    {
    }
      
/**
 *  @see javax.accessibility.AccessibleComponent#isVisible
 */
    
    public boolean isVisible()
    {
      // Visibility is kept per item by the header.
      return AccessibleHeader.this.getHeader().isItemVisible(_position);
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setVisible
 */
        
    public void setVisible(boolean visible)
    {
      // Hiding or showing the item goes through the header, which owns item visibility.
      AccessibleHeader.this.getHeader().setItemVisible(_position, visible);
    }
     
/**
 *  @see javax.accessibility.AccessibleComponent#isShowing
 */
       
    public boolean isShowing()
    {
      // An item is showing only if it is visible and the whole header is showing.
      return isVisible() && AccessibleHeader.this.getHeader().isShowing();
    }
     
/**
 *  @see javax.accessibility.AccessibleComponent#contains
 */
      
    public boolean contains(Point point)
    {
      // getBounds is null whenever the item is not showing, so hidden items contain no point.
      Rectangle rect = getBounds();
      if(rect == null)
        return false;
      else
        return rect.contains(point);
    }
     
/**
 *  @see javax.accessibility.AccessibleComponent#getLocationOnScreen
 */
        
    public Point getLocationOnScreen()
    {
       // Returns null when not showing, because getLocation would then also be null.
       if(!isShowing())
         return null;
       Header header = AccessibleHeader.this.getHeader();
       Point location = header.getLocationOnScreen();
       // Screen point = header screen location + item offset + canvas origin; a header at (100,
       // 200), an item at (40, 0) and a canvas origin of (5, 3) give (145, 203).
       Point lAC = getLocation();
       lAC.translate(location.x, location.y);
       lAC.translate(header.getCanvasOriginX(), header.getCanvasOriginY());
       return lAC;    
    }

/**
 *  @see javax.accessibility.AccessibleComponent#getLocation
 */
          
    public Point getLocation()
    {
      // Returns null whenever getBounds does, that is, when the item is not showing.
      Rectangle rect = getBounds();
      if(rect == null)
        return null;
      else
        return new Point(rect.x, rect.y);
    }
    
/**
 *  @see javax.accessibility.AccessibleComponent#setLocation
 */
     
    public void setLocation(Point point)
    {
    }

/**
 *  @see javax.accessibility.AccessibleComponent#getBounds
 */
           
    public Rectangle getBounds()
    {
      // Bounds exist only while the item is showing; callers such as getLocation and getSize rely
      // on this null.
      if(!isShowing())
        return null;
      Header header = AccessibleHeader.this.getHeader();
      Dimension dim = header.getInnerSize();
      int i = _position;
      // The item spans the header's inner thickness; a horizontal item at position 40 with size 60
      // and an inner height of 20 gives (40, 0, 60, 20).
      if(header.isHorizontal())
        return new Rectangle(header.getItemPosition(i), 0,
           header.getItemSize(i), dim.height);
      else
        return new Rectangle(0, header.getItemPosition(i),
          dim.width, header.getItemSize(i));
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setBounds
 */
      
    public void setBounds(Rectangle r)
    {
    }

/**
 *  @see javax.accessibility.AccessibleComponent#getSize
 */
     
    public Dimension getSize()
    {
      // Returns null whenever getBounds does.
      Rectangle rect = getBounds();
      if(rect == null)
        return null;
      else
        return new Dimension(rect.width, rect.height);
    }

/**
 *  @see javax.accessibility.AccessibleComponent#setSize
 */
         
    public void setSize(Dimension d)
    {
    }

/**
 *  @see javax.accessibility.AccessibleComponent#isFocusTraversable
 */
             
    public boolean isFocusTraversable()
    {
      return false;
    }
   
/**
 *  @see javax.accessibility.AccessibleComponent#requestFocus
 *  does nothing.
 */
     
    public void requestFocus()
    {
    }
    
/**
 *  @see javax.accessibility.AccessibleComponent#addFocusListener
 */
     
    public void addFocusListener(FocusListener f)
    {
    }
     
/**
 *  @see javax.accessibility.AccessibleComponent#removeFocusListener
 */
    
    public void removeFocusListener(FocusListener f)
    {
    }
  }
    
  /**
   * Set once by the constructor and read through getHeader by this class and by every Item.
   */
  private Header _header;   
}
