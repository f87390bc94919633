package oracle.bali.ewt.grid;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleSelection;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import oracle.bali.ewt.geometry.GeometryEvent;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.graphics.ColorUtils;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.PaintContextProxy;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.LocaleUtils;

public class Grid
extends ScrollableComponent
implements Accessible
{

  static public final Object DISPLAY_HORIZONTAL_SEPARATOR = "grid.dispHSep";
  static public final Object DISPLAY_VERTICAL_SEPARATOR = "grid.dispVSep";
  static public final Object DISPLAY_FOCUS_CELL = "grid.dispFocus";
  static public final Object DISPLAY_SELECTION_BORDER = "grid.dispSelBorder";

  /**
   * -1 means no first visible column or row.
   */
  private int _firstColumn = -1;
  private int _firstRow = -1;

  private transient             Component   _editControl;
  Cell _focusCell;
  private transient Cell _mouseGrabCell;
  private boolean _mouseGrabCellArmed;

  public class AccessibleGrid
                  extends JComponent.AccessibleJComponent
                  implements AccessibleSelection,
                             PropertyChangeListener,
                             TwoDModelListener,
                             GridEditListener,
                             GeometryListener
  {


    /**
     * Accessible view of one cell. Each call first delegates to the edit control's accessible
     * component when this cell is being edited, then to the edit control itself, and otherwise
     * answers from the grid's geometry.
     */
    public class AccessibleGridCell extends AccessibleContext
                       implements Accessible,
                                  AccessibleComponent
    {

      /**
       * The position of this cell.
       */
      private int _position;

      // AccessibleComponent

      /**
       * Returns whether this object is visible.
       * @see #setVisible
       */
      public boolean isVisible()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isVisible();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isVisible();
          }
        }

        // A cell that is not being edited counts as visible exactly when the grid returns a
        // rectangle for it.
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        Rectangle rcell = null;
        if (row != -1 && column != -1)
        {
          rcell = _getCellRect(column, row);
        }
        return (rcell != null);
      }

      public void setVisible(boolean b)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setVisible(b);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setVisible(b);
          }
        }
      }

      /**
       * Returns whether this object is showing.
       * @see #isVisible
       */
      public boolean isShowing()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isShowing();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isShowing();
          }
        }
        // A cell not being edited is showing whenever the grid is.
        return Grid.this.isShowing();
      }

      /**
       * Checks whether the specified point is within this object's bounds,
       * where the point's x and y coordinates are defined to be relative to
       * the coordinate system of the object.
       * @param p  the <code>Point</code> relative to the coordinate
       *                 system of the object
       */
      public boolean contains(Point p)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          Rectangle r = ((AccessibleComponent)ac).getBounds();
          return r.contains(p);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            Rectangle r = c.getBounds();
            return r.contains(p);
          }
        }
        // Bounds come from the edit control while this cell is being edited, otherwise from the
        // cell geometry.
        return getBounds().contains(p);
      }

      /**
       * Returns the location of the object on the screen.
       */
      public Point getLocationOnScreen()
      {
        if (Grid.this != null)
        {
          Point parentLocation = Grid.this.getLocationOnScreen();
          Point componentLocation = getLocation();
          componentLocation.translate(parentLocation.x, parentLocation.y);
          return componentLocation;
        }
        else
        {
          return null;
        }
      }

      /**
       * Gets the location of the object relative to the parent in the form
       * of a point specifying the object's top-left corner.
       */
      public Point getLocation()
      {
        if (Grid.this != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Rectangle r = null;
          if (row != -1 && column != -1)
          {
            r = _getCellRect(column, row);
          }
          if (r != null)
          {
            // Location is the cell rectangle's origin. It is null when the index maps to no row or
            // column, or when the grid has no rectangle for the cell.
            return r.getLocation();
          }
        }
        return null;
      }

      /**
       * Sets the location of the object relative to the parent.
       */
      public void setLocation(Point p)
      {
        // do nothing
      }

      /**
       * Gets the bounds of this object in the form of a Rectangle object.
       * The bounds specify this object's width, height, and location
       * relative to its parent.
       *
       * @see #setBounds
       * @see #setLocation
       * @see #setSize
       */
      public Rectangle getBounds()
      {
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (Grid.this != null && row != -1 && column != -1)
        {
          // Bounds come from the grid's column and row positions and sizes. They are null when the
          // index maps to no row or column.
          return new Rectangle(getColumnPosition(column), getRowPosition(row),
                               getColumnWidth(column), getRowHeight(row));
        }
        else
        {
          return null;
        }
      }

      /**
       * Sets the bounds of this object in the form of a Rectangle object.
       * The bounds specify this object's width, height, and location
       * relative to its parent.
       *
       * @see #getBounds
       * @see #setLocation
       * @see #setSize
       */
      public void setBounds(Rectangle r)
      {
        // Bounds, size and visibility changes reach only the edit control while this cell is being
        // edited. Otherwise they have no effect.
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setBounds(r);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setBounds(r);
          }
        }
      }

      /**
       * Returns the size of this object in the form of a Dimension object.
       * The height field of the Dimension object contains this object's
       * height, and the width field of the Dimension object contains this
       * object's width.
       *
       * @see #setSize
       */
      public Dimension getSize()
      {
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (Grid.this != null && row != -1 && column != -1)
        {
          return new Dimension(getColumnWidth(column), getRowHeight(row));
        }
        else
        {
          return null;
        }
      }

      /**
       * Resizes this object so that it has width, width, and height.
       *
       * @see #getSize
       */
      public void setSize(Dimension d)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setSize(d);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setSize(d);
          }
        }
      }

      /**
       * Returns the <code>Accessible</code> child, if one exists,
       * contained at the local coordinate <code>Point</code>.
       *
       * @param p  the point defining the top-left corner of the
       *      <code>Accessible</code>, given in the
       *      coordinate space of the object's parent.
       * @return The <code>Accessible</code>, if it exists,
       *      at the specified location;  else <code>null</code>
       * @see Accessible
       */
      public Accessible getAccessibleAt(Point p)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).getAccessibleAt(p);
        }
        // Only the edit control exposes accessible children. Any other cell has none.
        return null;
      }

      /**
       * Returns whether this object can accept focus or not.
       *
       * @return true if object can accept focus; otherwise false
       */
      public boolean isFocusTraversable()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isFocusTraversable();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isFocusTraversable();
          }
        }
        // A cell accepts focus only while it is being edited.
        return false;
      }

      /**
       * Requests focus for this object.  If this object cannot accept focus,
       * nothing will happen.  Otherwise, the object will attempt to take
       * focus.
       * @see #isFocusTraversable
       */
      public void requestFocus()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).requestFocus();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.requestFocus();
          }
        }
      }

      /**
       * Adds the specified focus listener to receive focus events from this
       * component when this component gains input focus.
       *
       * @param l the focus listener
       * @see #removeFocusListener
       */
      public void addFocusListener(FocusListener l) 
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).addFocusListener(l);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.addFocusListener(l);
          }
        }
      }

      /**
       * Removes the specified focus listener so it no longer receives focus
       * events from this component.
       *
       * @param l the focus listener
       * @see #addFocusListener
       */
      public void removeFocusListener(FocusListener l) 
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).removeFocusListener(l);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.removeFocusListener(l);
          }
        }
      }

      /**
       * Gets the position of this object.
       * @return the index of this object in the parent object.
       */
      protected int getPosition()
      {
        return _position;
      }

      /////////////////////////////////////////////////////////

      private AccessibleContext getCurrentAccessibleContext()
      {
        Component c = getCurrentComponent();
        if (c != null && c instanceof Accessible)
        {
          return ((Accessible)c).getAccessibleContext();
        }
        else
        {
          return null;
        }
      }

      /**
       * Returns the edit control if this cell is the one being edited,
       * otherwise null.
       */
      private Component getCurrentComponent()
      {
        // Non-null only for the focus cell while the grid is editing. Every other cell answers
        // from the grid's geometry.
        Component c = null;
  
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        
        Cell editcell = getFocusCell();
        if (row != -1 && column != -1 && isEditing() &&
            row == editcell.row && column == editcell.column)
        {
          c = _editControl;
        }

        return c;
      }
  
    }

  }

  private class Key implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      String cmd = event.getActionCommand();
      // Any action command other than "_PAGE_UP" is treated as page down. The synthesized event
      // has time 0 and keeps the original modifiers.
      int keyCode = "_PAGE_UP".equals(cmd) ? KeyEvent.VK_PAGE_UP :
                                             KeyEvent.VK_PAGE_DOWN;

      KeyEvent e = new KeyEvent(Grid.this,
                                KeyEvent.KEY_PRESSED,
                                0,
                                event.getModifiers(),
                                keyCode);

      _sendKeyToHandler(e);
    }
  }

  private class GridKeyListener extends KeyAdapter
  {
    // Key Listener methods

    /**
     * If this is edit mode and escape is hit, cancel pending edits.
     */
    public void keyPressed(KeyEvent e)
    {
      // Escape cancels the pending edit and is consumed, so the edit control does not also act on
      // it.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        cancelCellEdit();
        e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // pass Enter on to the key handler
        _sendKeyToHandler(e);
        e.consume();
      }
    }

  }

  private class Change implements ChangeListener
  {
    public void stateChanged(ChangeEvent event)
    {
      // Any state change reported by the edit control ends editing through _doneEditing(true).
      _doneEditing(true);
    }
  }

  private class EditFocus extends FocusAdapter
  {
    public void focusLost(FocusEvent event)
    {
      // Temporary focus losses, such as window deactivation, are ignored so that editing survives
      // them. Only a permanent loss is passed on to the grid.
      if (!event.isTemporary())
        Grid.this.focusLost(event);
    }
  }


  private class DSListen implements TwoDModelListener
  {
    /**
     * Model events are forwarded unchanged to the grid's internal handlers.
     */
    public void rowsAdded(TwoDModelEvent e)
    {
      internalRowsAdded(e);
    }

    public void rowsRemoved(TwoDModelEvent e)
    {
      internalRowsRemoved(e);
    }

    public void invalidateRows(TwoDModelEvent e)
    {
      internalInvalidateRows(e);
    }

    public void columnsAdded(TwoDModelEvent e)
    {
      internalColumnsAdded(e);
    }

    public void columnsRemoved(TwoDModelEvent e)
    {
      internalColumnsRemoved(e);
    }

    public void invalidateColumns(TwoDModelEvent e)
    {
      internalInvalidateColumns(e);
    }

    public void invalidateCells(TwoDModelEvent e)
    {
      internalInvalidateCells(e);
    }
  }

  private class SelectionListener
  implements VetoableChangeListener, PropertyChangeListener
  {
    public void vetoableChange(PropertyChangeEvent evt)
    throws PropertyVetoException
    {
      // Vetoes from the selection are re-fired as the grid's own vetoable change. A grid
      // listener's PropertyVetoException therefore propagates back to the selection.
      Grid.this.fireVetoableChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      if (!_ignoreSelectionRepaints)
      {
        GridSelectionManager gsm = Grid.this.getGridSelectionManager();

        TwoDSelection oldSel = (TwoDSelection)evt.getOldValue();
        TwoDSelection newSel = (TwoDSelection)evt.getNewValue();
        // Only the cells that differ between the old and new selection are repainted, not the
        // whole canvas.
        TwoDSelection result = gsm.getRepaintSelection(oldSel, newSel);

        _paintSelections(result);
      }

      // also pass on the event itself
      Grid.this.firePropertyChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
    }

  }

  private class ColumnGeometryChangeListener implements GeometryListener
  {
    public void geometryChanged(GeometryEvent evt)
    {
      int item = evt.getItem();
      switch (evt.getID())
      {
      case 2005:
        GeometryManager gm = _getColumnGeometryManager();

        // Repaints stay frozen while the edit is committed and the canvas is laid out again, and
        // are unfrozen in finally, so an exception cannot leave them frozen.
        freezeRepaints();

        try
        {
          commitCellEdit();

          Dimension d = layoutCanvas();
          setCanvasSize(d.width, d.height);

          if (isColumnOnScreen(item))
          {
            d = getInnerSize();
            Point p = getCanvasOrigin();

            // The repaint runs from the item's position to the right edge of the visible area,
            // clamped to its left edge. For example, with the canvas origin at x = -100 and the
            // item at 40, pos becomes 100 and only on-screen pixels are repainted.
            int pos = gm.getItemPosition(item);

            if (pos < -p.x)
            {
              pos = -p.x;
            }

            repaintCanvas(pos,
                          -p.y,
                          d.width,
                          d.height);
          }
        }
        finally
        {
          unfreezeRepaints();
        }
        break;
      case 2003:
        // When an item's size drops to zero, the first-column marker and the focus cell move to
        // the next visible column. With no next visible column, the focus cell becomes (-1, -1).
        // Either way the case falls through to invalidateCanvas.
        if (evt.getSize() == 0)
        {
          // see if column is "first" visible column -- if so, shift first visible column
          if (_firstColumn == item)
            _firstColumn = getNextVisibleColumn(_firstColumn);

          // see if this is focus cell -- if so, shift focus cell
          if (_focusCell != null && item == _focusCell.column)
          {
            int nextCol = getNextVisibleColumn(item);
            int row = _focusCell.row;
            if (nextCol == -1)
              row = -1;

            _focusCell = new Cell(nextCol, row);
          }
        }
        //FALLTHRU
      default:
        invalidateCanvas();
      }
    }
  }

  private class RowGeometryChangeListener implements GeometryListener
  {
    public void geometryChanged(GeometryEvent evt)
    {
      int item = evt.getItem();
      switch (evt.getID())
      {
      case 2005:
        GeometryManager gm = getRowGeometryManager();

        freezeRepaints();

        try
        {

          commitCellEdit();

          Dimension d = layoutCanvas();
          setCanvasSize(d.width, d.height);

          if (isRowOnScreen(item))
          {
            d = getInnerSize();
            Point p = getCanvasOrigin();
            // Same clamp as for columns, vertically. With origin y = -50 and the row at 20, the
            // repaint starts at 50.
            int pos = gm.getItemPosition(item);

            if (pos < -p.y)
            {
              pos = -p.y;
            }
            repaintCanvas(-p.x,
                          pos,
                          d.width,
                          d.height);
          }
        }
        finally
        {
          unfreezeRepaints();
        }
        break;
      case 2003:
        if (evt.getSize() == 0)
        {
          // see if row is "first" visible row -- if so, shift first visible row
          if (_firstRow == item)
            _firstRow = getNextVisibleRow(_firstRow);

          // see if this is focus row -- if so, shift focus row
          if (_focusCell != null && item == _focusCell.row)
          {
            int col = _focusCell.column;
            int nextRow = getNextVisibleRow(item);
            // With no visible row after the focus row, the column is cleared too, so the focus
            // cell becomes (-1, -1) rather than a half-valid cell.
            if (nextRow == -1)
              col = -1;

            _focusCell = new Cell(col, nextRow);
          }
        }
        //FALLTHRU
      default:
        invalidateCanvas();
      }
    }
  }

  /**
   * This context handles plugging the paint data appropriately
   * to the paint context for cells, using the paint state of the
   * wrapped context.
   */
  private class CellPrintPaintContext
    extends CellPaintContext
  {
    public CellPrintPaintContext(PaintContext context,
                               int column,
                               int row)
    {
      super(context, column, row);
    }

    public int getPaintState()
    {
      // For printing, the wrapped context's state is returned as is. The selection, focus and grab
      // bits computed in the superclass constructor are ignored.
      return getPaintContext().getPaintState();
    }
  }

  /**
   * This context handles plugging the paint data appropriately
   * to the paint context for cells.
   */
  private class CellPaintContext
    extends PaintContextProxy
  {
    private int            _column;
    private int            _row;
    private int            _paintState;
    private PaintContext   _context;

    public CellPaintContext(PaintContext context,
                            int column,
                            int row)
    {
      _context = context;
      setCell(column, row);
    }

    public void setCell(int column, int row)
    {
      _column = column;
      _row = row;
      // The paint state is computed once per setCell and cached. Foreground, font and background
      // therefore all see the same state, and a change in selection, focus or grab is not picked
      // up until setCell is called again.
      _paintState = _getPaintState();
    }

    protected PaintContext getPaintContext()
    {
      return _context;
    }

    public int getPaintState()
    {
      return _paintState;
    }

    private int _getPaintState()
    {
      int state = super.getPaintState();

      // When enabled, add the selected state if the cell is selected
      // and the focus state if it is the focus cell.
      GridSelectionManager sm = Grid.this.getGridSelectionManager();
      if (Grid.this.isEnabled())
      {
        Cell focusCell = Grid.this.getFocusCell();
        TwoDSelection sel = sm.getSelection();
        // A cell counts as selected when the cell itself, its whole column or its whole row is in
        // the selection. The focus cell is left out while editing, so the edit control is not
        // drawn over a selected background.
        if ((sel.containsCell(_column, _row) ||
            sel.containsColumn(_column) ||
            sel.containsRow(_row)) &&
            !(isEditing() &&
              (focusCell != null && _column == focusCell.column && _row == focusCell.row)))
        {
          state |= 0x20;
        }
        if (focusCell != null &&
            focusCell.column == _column &&
            focusCell.row == _row)
        {
          state |= 0x40;
          // If this is the focus cell *and* a selected cell, don't paint as
          // a selected cell *if* it is being rendered with a focus border
          // and we have input focus (or the focus cell highlite is always drawn).
          if ((state & 0x20) != 0 &&
              Grid.this.getDrawSelectionBorder() &&
              ((((state & 4) == 0) && Grid.this.hasFocus()) ||
               Grid.this.isAlwaysDrawFocusCellHighlite()))
          {
            state = state & (~0x20);
          }
        }
        else
        {
          // The wrapped context's state may already carry the focus bit, so it is cleared for
          // every cell that is not the focus cell.
          state = state & ~0x40;
        }
      }

      // Add mousegrab state.
      Cell grab = Grid.this._mouseGrabCell;
      if (grab != null && grab.column == _column && grab.row == _row &&
          Grid.this._mouseGrabCellArmed)
      {
        state |= 2;
      }

      // The grid gets the last word on the state, after the selection, focus and mouse grab bits
      // have been set.
      return Grid.this.getCellPaintState(state, _column, _row);
    }


    public Color getPaintForeground()
    {
      int state = getPaintState();
      if ((state & 1) != 0)
      {
        return getPaintContext().getPaintUIDefaults().
                 getColor("textInactiveText");
      }
      // Selection colours and fonts apply only when the selection is not transparent. A
      // transparent selection keeps the normal foreground and font and shows through the blended
      // background.
      if (((state & 0x20) != 0) && !isSelectionTransparent())
      {
        return getAppearance().getSelectForeground();
      }
      Color fgColor = getAppearance().getForeground();
      if (fgColor == null)
      {
        fgColor = super.getPaintForeground();
      }

      return fgColor;
    }

    public Font getPaintFont()
    {
      int      state = getPaintState();
      Font     font = null;

      if (((state & 0x20) != 0) && !isSelectionTransparent())
      {
        font = getAppearance().getSelectFont();
      }
      if (font == null)
      {
        font = getAppearance().getFont();
      }
      if (font == null)
      {
        font = super.getPaintFont();
      }

      return font;
    }

    public Color getPaintBackground()
    {
      Color  color = getUsefulPaintBackground();

      if (color == null)
      {
        color = super.getPaintBackground();
      }

      return color;
    }

    Color getUsefulPaintBackground()
    {
      int state = getPaintState();
      Color color = null;

      boolean  isSelectedRow = (state & 0x20) != 0;
      boolean  active = (state & 4) == 0;
      boolean  disabled = (state & 1) != 0;

      // A disabled cell takes the UIManager colour even when a selection applies. If that key is
      // absent, null is returned, and getPaintBackground falls back to the wrapped context.
      if (disabled)
      {
        return UIManager.getColor("Grid.disabledBackground");
      }
      if (isSelectedRow)
      {
        if (active)
        {
          color = getAppearance().getSelectBackground();
          if (isSelectionTransparent() && color != null)
          {
            Color base = getAppearance().getBackground();
            if (base == null)
            {
              base = super.getPaintBackground();
            }
            if (base != null)
            {
              // With transparent selection, the selection colour is blended onto the normal
              // background using _ALPHA (60), so cell backgrounds show through.
              color = ColorUtils.getTransparentColor(base, color, _ALPHA);
            }
          }
        }
        else
        {
          // A selected cell in an inactive context uses the UIManager inactive colour instead of
          // the appearance's select background.
          color = UIManager.getColor("Grid.inactiveSelectedBackground");
        }
      }
      if (color == null)
      {
        color = getAppearance().getBackground();
      }

      return color;
    }


    public float getInteriorAlignmentX()
    {
      Appearance a = getAppearance();

      int hJustify = a.getHorizontalJustify();

      // A horizontal justify of 0 defers to the reading direction, and reading direction 0 defers
      // entirely to the wrapped context. Justify 2 maps to 1.0, 3 to 0.5, and any other value to
      // 0.0.
      if (hJustify == 0)
      {
        int direction = a.getReadingDirection();
        switch (direction)
        {
        case 0:
          return super.getInteriorAlignmentX();
        default:
          hJustify = LocaleUtils.getAlignmentForReadingDirection(direction);
          break;
        }
      }

      float align;
      switch (hJustify)
      {
      case 2:
        align = 1.0f;
        break;
      case 3:
        align = 0.5f;
        break;
      default:
        align = 0.0f;
        break;
      }

      return align;
    }

    public float getInteriorAlignmentY()
    {
      int hJustify = getAppearance().getVerticalJustify();
      float align = 0;

      // Vertical justify values other than 0, 1 and 2 leave the alignment at 0.
      switch (hJustify)
      {
      case 0:
        align = 0.0f;
        break;
      case 1:
        align = 0.5f;
        break;
      case 2:
        align = 1.0f;
        break;
      }

      return align;
    }


    public int getReadingDirection()
    {
      int direction = getAppearance().getReadingDirection();

      if (direction == 0)
      {
        direction = super.getReadingDirection();
      }

      return direction;
    }

    /**
     * Lookup order: the mnemonic index is always null, then "Appearance", then "Cell" (a new Cell
     * on each call), then the wrapped context, then the grid's paint data, and last the model's
     * value for this cell.
     */
    public Object getPaintData(Object key)
    {
      int column = _column;
      Object data = null;

      if (key == PaintContext.MNEMONIC_INDEX_KEY)
      {
        return null;
      }
      if ("Appearance".equals(key))
      {
        return getAppearance();
      }
      if ("Cell".equals(key))
      {
        return new Cell(column, _row);
      }

      data = super.getPaintData(key);

      if (data == null)
      {
        data = Grid.this.getPaintData(key);
      }

      if (data == null)
      {
        // Any exception from the model is swallowed and the data stays null, so one bad cell does
        // not stop painting.
        try
        {
          data = Grid.this.getModel().getData(column, _row);
        }
        catch (Exception e)
        {
          // data should be null anyway
        }
      }

      return data;
    }

    // return the cell-based appearance
    public Appearance getAppearance()
    {
      AppearanceManager am = Grid.this.getAppearanceManager();

      // Appearance is resolved per cell on each call, so cell-specific appearances override the
      // grid's.
      return am.getCellPaintingAppearance(_column, _row);
    }
  }

  /**
   * This context handles plugging the paint data appropriately
   * to the paint context for separators.
   */
  private class SeparatorContext extends PaintContextProxy
  {
    private PaintContext _context;

    public SeparatorContext(PaintContext context)
    {
      _context = context;
    }

    protected PaintContext getPaintContext()
    {
      return _context;
    }

    public Object getPaintData(Object key)
    {
      // Separators fall back to the grid's paint data only, never to model data.
      Object data = super.getPaintData(key);

      if (data == null)
      {
        data = Grid.this.getPaintData(key);
      }

      return data;
    }
  }

  private transient Object _scrollLock = new Object();

  private boolean _ignoreSelectionRepaints = false;

  private boolean _cancelEdit = false;

  private GridToolTipManager _toolTipManager = null;

  private transient Object _paintLock = new Object();

  private boolean             _drawSelectionBorder;
  private boolean             _selectionTransparent;
  private static final int    _ALPHA        = 60;

  private boolean _borderVisible = true;

  private Color _horizontalSeparatorColor;
  private Color _verticalSeparatorColor;

  private boolean _canRequestFocus = true;

  private Component[] _editControlChildren;
  private Color _extraBackground;
  private AbstractAction _moveToNextCell;

}
