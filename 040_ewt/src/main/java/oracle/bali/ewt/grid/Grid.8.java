package oracle.bali.ewt.grid;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import oracle.bali.ewt.geometry.GeometryEvent;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.graphics.ImageSet;
import oracle.bali.ewt.grid.bigCell.AbstractBigCell;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.FormatPainter;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.share.util.IntegerUtils;

/**
 * <b>
 *   Grid class.
 * </b>
 */
public class Grid
     extends ScrollableComponent
  implements Accessible

{

  /**
   * This class provides default support for Grid-specific accessibility.
   */
  public class AccessibleGrid
    extends JComponent.AccessibleJComponent
    implements AccessibleSelection, PropertyChangeListener, 
    TwoDModelListener, GridEditListener, GeometryListener
  {
    /**
     * Clears all accessible selection.
     */
    public void clearAccessibleSelection()
    {
      try
        {
          deselectAll();
        }
      catch (PropertyVetoException e)
        {
          // Selection doesn't get turned off.
          
        }
    }

    public void selectAllAccessibleSelection()
    {
      try
        {
          selectAll();
        }
      catch (PropertyVetoException e)
        {
          // Selection doesn't get turned on.
          
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      String name = e.getPropertyName();
      Object oldValue = e.getOldValue();
      Object newValue = e.getNewValue();

      if ("model".equals(name))
      {
        // change listeners to the new model
        if (oldValue != null)
          ((TwoDModel)oldValue).removeModelListener(this);
        if (newValue != null)
          ((TwoDModel)newValue).addModelListener(this);
      }
      else if ("columnGeometryManager".equals(name) ||
               "rowGeometryManager".equals(name))
      {
        // change listeners to the new geometry manager
        if (oldValue != null)
          ((GeometryManager)oldValue).removeGeometryListener(this);
        if (newValue != null)
          ((GeometryManager)newValue).addGeometryListener(this);
      }
      else if ("selection".equals(name))
      {
        firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY,
                           Boolean.FALSE, Boolean.TRUE);
      }
      else if ("focusCell".equals(name))
      {
          Cell oldCell = (Cell)oldValue;
          Cell newCell = (Cell)newValue;
              
          // Fire ACTIVE property change events
           
          Grid.this._fireActiveEvent(oldCell, newCell);                
      }
    }

    public void rowsAdded(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void rowsRemoved(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateRows(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void columnsAdded(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void columnsRemoved(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateColumns(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateCells(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    // ---- implements GridEditListener ----------------------------------

    public void cellEditing(GridEvent e)
    {
      // ignore
    }

    public void cellEdited(GridEvent e)
    {
      Cell cell = e.getCell();

      _fireActiveEvent(null, cell);

      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    // ---- implements GeometryListener ----------------------------------

    public void geometryChanged(GeometryEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    protected String getAccessibleName(int column, int row, Object data)
    {
      AbstractBigCell bigCell = null;

      if (data instanceof AbstractBigCell)
      {
        bigCell = (AbstractBigCell)data;
        data = bigCell.getData();
      }
      else if (data instanceof HDataObject)
      {
        data = ((HDataObject)data).getData();
      }
                                              
      String name = null;

      if (data == null)
      {
        // null name
        name = null;
      }
      else if (data instanceof String)
      {
        // string cell contents
        name = (String)data;
      }
      else if (data instanceof Boolean)
      {
        // boolean cell contents, uses English true/false
        name = data.toString();
      }
      else if (data instanceof Number || data instanceof Date)
      {
        // numeric or date cell contents
        Painter p = getColumnPainter(column);
        
        if (p instanceof FormatPainter)
        {
          // formatted string
          FormatPainter fp = (FormatPainter)p;

          name = fp.getFormat().format(data);
        }
        else
        {
          // exact string
          name = data.toString();
        }
      }
      else if (data instanceof ImageIcon)
      {
        // assume icon has a useful description
        ImageIcon icon = (ImageIcon)data;

        name = icon.getDescription();
      } 
      else if (data instanceof Image ||
               data instanceof ImageSet ||
               data instanceof Icon)
      {
        name = getTranslatedString("GRID_IMAGE");
      }
      else
      {
        // unknown contents
        name = getTranslatedString("UNKNOWN");
      }

      // If this is a big cell, add the span suffix.
      if (bigCell != null)
      {
        int columns = bigCell.getColumnCount();
        int rows = bigCell.getRowCount();
        
        // The value can in principle be null, in which case name is
        // the empty string.
        if (name == null)
        {
          name = "";
        }

        String key = _getBigCellKey(columns, rows);

        String s = getTranslatedString(key);

        MessageFormat form = new MessageFormat(s);

        Object[] args = {name, IntegerUtils.getString(columns),
                         IntegerUtils.getString(rows)};
        
        name = form.format(args);
      }

      return getAccessibleNameForTable(column, row, data, name);
    }

    // If column and row headers are found, make them part of the name
    protected String getAccessibleNameForTable(int column, int row,
                                               Object data, String cellName)
    {
      String totalName = null;

      Accessible parent = getAccessibleParent();
      if (parent == null)
        return cellName;

      AccessibleContext ac = parent.getAccessibleContext();

      if (ac.getAccessibleRole() != AccessibleRole.TABLE)
        return cellName;

      String columnName = _getHeaderName(ac,
                                     AccessibleRole.COLUMN_HEADER, column);
      String rowName = _getHeaderName(ac,
                                     AccessibleRole.ROW_HEADER, row);
      
      if (cellName == null)
      {
        if ((columnName != null) && (rowName != null))
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_BOTH");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, rowName};
          
          totalName = form.format(args);          
        }
        else if (columnName != null)
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_COLUMN");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName};
          
          totalName = form.format(args);
        }
        else if (rowName != null)
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_ROW");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {rowName};
          
          totalName = form.format(args);
        }        
      }
      else
      {        
        if ((columnName != null) && (rowName != null))
        {
          String text = getTranslatedString("SPREADTABLE.FULL_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, rowName, cellName};
          
          totalName = form.format(args);          
        }
        else if (columnName != null)
        {
          String text = getTranslatedString("SPREADTABLE.COLUMNONLY_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, cellName};
          
          totalName = form.format(args);
        }
        else if (rowName != null)
        {
          String text = getTranslatedString("SPREADTABLE.ROWONLY_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {rowName, cellName};
          
          totalName = form.format(args);
        }
        else
          totalName = cellName;
      }
      
      return totalName;
    }

    protected String getTranslatedString(String key)
    {
      ResourceBundle b = ResourceBundle.getBundle("oracle.bali.ewt.resource.AccessibilityBundle", getLocale());
      return b.getString(key);
    }

    // If the role is not found, null is returned
    private String _getHeaderName(AccessibleContext ac, AccessibleRole role,
                                                                    int item)
    {
      int count = ac.getAccessibleChildrenCount();
      for (int i = 0; i < count; i++)
      {
        Accessible child = ac.getAccessibleChild(i);

        if (child == null)
          continue;
        
        AccessibleContext childContext = child.getAccessibleContext();

        if (childContext.getAccessibleRole() == role)
        {
          child = childContext.getAccessibleChild(item);
          return child.getAccessibleContext().getAccessibleName();          
        }
      }
      
      return null;
    }

    private String _getBigCellKey(int columns, int rows)
    {
      if (columns > 1)
      {
        if (rows > 1)
        {
          return "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
        }
        else
        {
          return "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
        }
      }
      else
      {
        if (rows > 1)
        {
          return "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
        }
        else
        {
          return "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";
        }
      }
    }

    public class AccessibleGridCell extends AccessibleContext
      implements Accessible, AccessibleComponent
    {
      private int _position;
      
      public AccessibleGridCell(int position)
      {
        _position = position;
        setAccessibleParent(Grid.this);
      }
      
      public AccessibleContext getAccessibleContext()
      {
        return this;
      }
      
      public String getAccessibleName()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          String name = ac.getAccessibleName();
          if (name != null && !name.isEmpty())
            return ac.getAccessibleName();
        }
        if (accessibleName != null && !accessibleName.isEmpty())
          return accessibleName;
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (row != -1 && column != -1)
        {
          return AccessibleGrid.this.getAccessibleName(column, row);
        }
        else
        {
          return null;
        }
      }
      
      public void setAccessibleName(String s)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          ac.setAccessibleName(s);
        else
          super.setAccessibleName(s);
      }
      
      public String getAccessibleDescription()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          return ac.getAccessibleDescription();
        }
        if (accessibleDescription != null && !accessibleDescription.isEmpty())
          return accessibleDescription;

        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (row != -1 && column != -1)
        {
          return AccessibleGrid.this.getAccessibleDescription(column, row);
        }
        else
        {
          return null;
        }
      }
      
      public void setAccessibleDescription(String s)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          ac.setAccessibleDescription(s);
        else
          super.setAccessibleDescription(s);
      }
      
      public AccessibleRole getAccessibleRole()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleRole();
        else
          return AccessibleRole.LABEL;
      }
      
      public AccessibleStateSet getAccessibleStateSet()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        // look at the current ac for state
        AccessibleStateSet as = null;
        if (ac != null)
          as = ac.getAccessibleStateSet();
        if (as == null)
          as = new AccessibleStateSet();
        
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        Rectangle rcell = null;
        Cell selectedCell = null;
        if (row != -1 && column != -1)
        {
          rcell = Grid.this._getCellRect(column, row);
          selectedCell = new Cell(column, row);
          
          // check if contents within child cell can be expanded or collapsed
          Object data = getModel().getData(column, row);
          if (data instanceof HDataObject)
          {
            HDataObject hd = (HDataObject)data;
            if (hd.hasChildren())
            {
              as.add(AccessibleState.EXPANDABLE);
              if (hd.isExpanded())
                as.add(AccessibleState.EXPANDED);
              else
                as.add(AccessibleState.COLLAPSED);
            }
          }
          
          // set the appropriate focus state
          Cell focusCell = getFocusCell();
          if (focusCell != null)
          {
            if (row == focusCell.row && column == focusCell.column)
              as.add(AccessibleState.FOCUSED);
          }
        }
        if (rcell != null)
        {
          as.add(AccessibleState.VISIBLE);
          if (isShowing())
            as.add(AccessibleState.SHOWING);
          else
            as.remove(AccessibleState.SHOWING);
        }
        else
        {
          as.remove(AccessibleState.VISIBLE);
          as.remove(AccessibleState.SHOWING);
        }
        as.add(AccessibleState.SELECTABLE);
        // always mark the cell as editable
        as.add(AccessibleState.EDITABLE);
        
        if (Grid.this.isEnabled())
          as.add(AccessibleState.ENABLED);
        
        if (selectedCell != null &&
            getSelection().containsCell(selectedCell))
          as.add(AccessibleState.SELECTED);
        // a state set taken from the delegate may still carry SELECTED
        else if (as.contains(AccessibleState.SELECTED))
          as.remove(AccessibleState.SELECTED);
          
          as.add(AccessibleState.FOCUSABLE);
          as.add(AccessibleState.TRANSIENT);
        
        return as;
      }
      
      public Accessible getAccessibleParent()
      {
        return Grid.this;
      }
      
      public int getAccessibleIndexInParent()
      {
        return _position;
      }
      
      public int getAccessibleChildrenCount()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleChildrenCount();
        else
          return 0;
      }
      
      public Accessible getAccessibleChild(int i)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          Accessible accessibleChild = ac.getAccessibleChild(i);
          ac.setAccessibleParent(this);
          return accessibleChild;
        }
        else
         return null;
      }
      
      public Locale getLocale()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          return ac.getLocale();
        } else
          return Grid.this.getLocale();
      }
      
      public void addPropertyChangeListener(PropertyChangeListener l)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        
        if (ac != null)
        {
          ac.addPropertyChangeListener(l);
        } else
          super.addPropertyChangeListener(l);
      }
      
      public void removePropertyChangeListener(PropertyChangeListener l)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        
        if (ac != null)
        {
          ac.removePropertyChangeListener(l);
        } else
          super.removePropertyChangeListener(l);
      }
      
      public AccessibleAction getAccessibleAction()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleAction();
        else
          return null;
      }
      
      public AccessibleComponent getAccessibleComponent()
      {
        return this;
      }
      
      public AccessibleSelection getAccessibleSelection()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleSelection();
        else
          return null;
      }
      
      public AccessibleText getAccessibleText()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleText();
        else
          return null;
      }
      
      public AccessibleValue getAccessibleValue()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleValue();
        else
          return null;
      }      

      public Color getBackground()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getBackground();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getBackground();

        // if not actually on a component, delegate to the 
        // appearance manager to see if a color has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Color color = a.getBackground();
            if (color != null)
              return color;
          }
        }
        
        // else use the default
        return Grid.this.getBackground();
      }
      
      public void setBackground(Color c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setBackground(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setBackground(c);
        }
      }
      
      
      public Color getForeground()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getForeground();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getForeground();
        
        // if not actually on a component, delegate to the 
        // appearance manager to see if a color has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Color color = a.getForeground();
            if (color != null)
              return color;
          }
        }
        
        // otherwise use the default
        return Grid.this.getForeground();
      }
      
      
      public void setForeground(Color c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setForeground(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setForeground(c);
        }
      }
      
      public Cursor getCursor()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getCursor();
        Component c = getCurrentComponent();
        if (c != null)
        {
          return c.getCursor();
        }
        Accessible ap = getAccessibleParent();
        if (ap instanceof AccessibleComponent)
          return ((AccessibleComponent)ap).getCursor();
        return Grid.this.getCursor();
      }
      
      
      public void setCursor(Cursor c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setCursor(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setCursor(c);
        }
      }
      
      public Font getFont()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getFont();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getFont();
                      
        // if not actually on a component, delegate to the 
        // appearance manager to see if a font has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Font f = a.getFont();
            if (f != null)
              return f;
          }
        }
        
        // otherwise use the default
        return Grid.this.getFont();
      }
      
      public void setFont(Font f)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setFont(f);
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
            c.setFont(f);
        }
      }
      
      public FontMetrics getFontMetrics(Font f)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getFontMetrics(f);
        Component c = getCurrentComponent();
        if (c != null)
          return c.getFontMetrics(f);
                      
        return Grid.this.getFontMetrics(f);
      }
      
      public boolean isEnabled()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).isEnabled();
        Component c = getCurrentComponent();
        if (c != null)
          return c.isEnabled();
                      
        return Grid.this.isEnabled();
      }
      
      public void setEnabled(boolean b)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setEnabled(b);
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
            c.setEnabled(b);
        }
      }
    }
  }
}
