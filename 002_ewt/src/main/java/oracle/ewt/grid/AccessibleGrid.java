/*
 * Exposes a Grid to Java accessibility as a table with one child per cell, numbered row by row so
 * that index = row * columnCount + column. Child requests build a new AccessibleCell from that
 * index each time. The cell answers by delegating to the accessible context of the grid's edit
 * control when it is the focus cell being edited; otherwise it falls back to the grid's data
 * source, appearance manager and cell rectangles. Selection calls go to the grid's GridSelection,
 * which flattens individually selected cells, then whole rows, then whole columns into one
 * numbered sequence. The constructor links this context to its grid through attachAccessibleGrid.
 */
package oracle.ewt.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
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

import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.painter.FormatPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;
import oracle.ewt.util.LocaleUtils;

public class AccessibleGrid extends AccessibleLWComponent
  implements AccessibleSelection
{
	public AccessibleGrid(Grid __ewt_grid)
  { 
		// The base class receives the grid first; _grid is assigned before attachAccessibleGrid
		// runs, so getGrid() already returns it if that call reaches back into this object.
		super(__ewt_grid);
    _grid = __ewt_grid;
    _grid.attachAccessibleGrid(this);
  }

	public Grid getGrid()
    { 
    	return _grid; 
    }

	public String getAccessibleName(int __ewt_column, int __ewt_row)
	{
		// Note the argument order is column first, then row. The raw value comes from the grid's
		// data source and is turned into text by the three-argument overload.
		return getAccessibleName(__ewt_column, __ewt_row,
			getGrid().getDataSource().getData(__ewt_column, __ewt_row));
	}

	public String getAccessibleName()
	{
		// Only a null name triggers the fallback; an empty string from the base class is returned
		// unchanged.
		String __ewt_name = super.getAccessibleName();
		if (__ewt_name == null)
		{
			Accessible __ewt_parent = getAccessibleParent();
			if (__ewt_parent != null)
			{
				AccessibleContext __ewt_context = __ewt_parent.getAccessibleContext();
				// The parent's name is borrowed only when the parent reports the TABLE role; any
				// other parent leaves the name null.
				if (__ewt_context != null && __ewt_context.getAccessibleRole() == AccessibleRole.TABLE)
				{
					return __ewt_context.getAccessibleName();
				}
			}
		}
		return __ewt_name;
	}


	 public String getAccessibleDescription(int __ewt_column, int __ewt_row)
	 {
	 // The description comes from the grid's tooltip machinery. Only a ToolTipClient tooltip value
	 // yields a site, and only a String site value is returned; every other case returns null.
	 Object __ewt_object = getGrid().getToolTipValue();
	 if (__ewt_object instanceof ToolTipClient)
	     {
	     // Column and row indexes are mapped to display positions and shifted up by one before the
	     // site is requested.
	     ToolTipSite __ewt_site = ((ToolTipClient)__ewt_object).getToolTipSite(getGrid(), getGrid().getColumnPosition(__ewt_column) + 1, getGrid().getRowPosition(__ewt_row) + 1);
	     if (__ewt_site != null)
    	   {               
	       __ewt_object = __ewt_site.getValue();
	       if (__ewt_object instanceof String)
		   {
		   return (String)__ewt_object;
		   }
	       }
	     }
	
	     return null;     
	 }

 	public int getAccessibleRowAtIndex(int __ewt_index)
  {
    // Children are numbered row-major. With 4 columns, index 10 gives row 10 / 4 = 2.
    return __ewt_index / getGrid().getColumnCount();
  }

  public int getAccessibleColumnAtIndex(int __ewt_index)   
  {
    // With 4 columns, index 10 gives column 10 % 4 = 2, matching the row computed above.
    return __ewt_index % getGrid().getColumnCount();
  }

  public int getAccessibleIndexAt(int __ewt_column, int __ewt_row)
  {
    // This is the inverse of the two methods above. A negative column or row gives -1, which
    // getAccessibleChild rejects as out of range.
    if ((__ewt_column >= 0) && (__ewt_row >= 0))
    {
      // Example: column 2, row 2 with 4 columns gives 2 * 4 + 2 = 10.
      return (__ewt_row * getGrid().getColumnCount() + __ewt_column);
    }
    else
    {
      return (-1);
    }
  }

	public AccessibleRole getAccessibleRole() 
	{ 
		return AccessibleRole.TABLE; 
	}

  public Accessible getAccessibleAt(Point __ewt_point)
  {
    // The point arrives in the grid's outer coordinates and must be moved into canvas coordinates
    // before hit-testing cells.
    Point ewtPoint = getGrid().convertOuterToCanvas(__ewt_point.x, __ewt_point.y);
    Cell __ewt_cell = getGrid().__getCellAt(ewtPoint.x, ewtPoint.y);
    Accessible __ewt_acc = null;
    // With no cell under the point, null is returned.
    if (__ewt_cell != null)
    {
      __ewt_acc = getAccessibleChild(getAccessibleIndexAt(__ewt_cell.column, __ewt_cell.row));
    }
    return __ewt_acc;
  }

	public int getAccessibleChildrenCount()
	{
		// Zero rows or zero columns gives zero children.
		return (getGrid().getColumnCount() * getGrid().getRowCount());
	}

	public Accessible getAccessibleChild(int __ewt_index)
	{
		Accessible __ewt_access = null;
		// Indexes outside 0 to count - 1 return null instead of a cell.
		if (__ewt_index >= 0 && __ewt_index < getAccessibleChildrenCount())
		{
         	// A new AccessibleCell is made on every call, so two requests for the same index
         	// return different objects.
         	__ewt_access = createAccessibleCell(__ewt_index);
		}
		return __ewt_access;
	}

	public AccessibleSelection getAccessibleSelection()
	{
		return this;
	}

    //
	//AccessibleSelection methods
	public int getAccessibleSelectionCount()
	{
		// The count adds three separate sources and does not check for overlap between them. It
		// must stay in step with the order and sizes that getAccessibleSelection(int) walks.
		int __ewt_count = 0;
		GridSelection __ewt_groupCmp = getGrid().getGridSelection();
		Cell __ewt_cells[] = __ewt_groupCmp.getSelectedCells();
		if (__ewt_cells != null)
		{
			__ewt_count += __ewt_cells.length;            
		}
		
		int __ewt_rows[] = __ewt_groupCmp.getSelectedRows();
		if (__ewt_rows != null)
		{
			// Each selected row contributes one entry per column.
			__ewt_count += __ewt_rows.length * getGrid().getColumnCount();
		}   
		
		int __ewt_cols[] = __ewt_groupCmp.getSelectedColumns();
		if (__ewt_cols != null)
			__ewt_count += __ewt_cols.length * getGrid().getRowCount();
		return __ewt_count;
	}

	public Accessible getAccessibleSelection(int __ewt_index)
	{
		// Negative indexes return null at once. Larger indexes are worked down through the three
		// segments below.
		if (__ewt_index < 0)
		{
			return null;
		}
		Accessible __ewt_access = null;
		GridSelection __ewt_groupCmp = getGrid().getGridSelection();
		Cell __ewt_cells[] = __ewt_groupCmp.getSelectedCells();
		// Segment one is the individually selected cells. Example: with 2 selected cells, indexes
		// 0 and 1 land here and index 3 moves on as 3 - 2 = 1.
		if (__ewt_cells != null)
		{
			if (__ewt_index < __ewt_cells.length)
			{
				Cell __ewt_cell = __ewt_cells[__ewt_index];
				__ewt_access = getAccessibleChild(getAccessibleIndexAt(__ewt_cell.column, __ewt_cell.row));
				return __ewt_access;            
			}
			else
			{
				// The index is made relative to the start of the next segment.
				__ewt_index -= __ewt_cells.length;
			}
		}
		
		int __ewt_rows[] = __ewt_groupCmp.getSelectedRows();
		if (__ewt_rows != null)
		{
			int __ewt_col = getGrid().getColumnCount();
			// Segment two lists the selected rows, each spanning every column.
			if (__ewt_index < __ewt_rows.length * __ewt_col)
			{
				// The index divided by the column count picks which selected row, and the
				// remainder picks the column. Example: relative index 1, selected rows [5], 4
				// columns gives column 1 of row 5, which is child 5 * 4 + 1 = 21.
				__ewt_access = getAccessibleChild(getAccessibleIndexAt(__ewt_index % __ewt_col, __ewt_rows[__ewt_index / __ewt_col])); 
				return __ewt_access;
			}
			else
			{
				// Indexes past the row segment are shifted again before the column segment is
				// tried.
				__ewt_index -= __ewt_rows.length * __ewt_col;
			}
		}   
		
		int __ewt_cols[] = __ewt_groupCmp.getSelectedColumns();
		if (__ewt_cols != null)
		{
			int __ewt_row = getGrid().getRowCount();
			// Segment three lists the selected columns, each spanning every row, ordered column by
			// column.
			if (__ewt_index < __ewt_cols.length * __ewt_row)
			{
				// The index divided by the row count picks which selected column, and the
				// remainder picks the row.
				__ewt_access = getAccessibleChild(getAccessibleIndexAt(__ewt_cols[__ewt_index / __ewt_row], __ewt_index % __ewt_row));
			}
		}

		// An index beyond all three segments leaves the result null.
		return __ewt_access;
	}

	public boolean isAccessibleChildSelected(int i)
	{
		// The flat child index is split into column and row with the same row-major rule used
		// everywhere in this class.
		int __ewt_col = getAccessibleColumnAtIndex(i), __ewt_row = getAccessibleRowAtIndex(i);
		GridSelection __ewt_groupCmp = getGrid().getGridSelection();
		// A cell counts as selected when it is selected by itself, through its row, or through its
		// column.
		return __ewt_groupCmp.isCellSelected(__ewt_col, __ewt_row) || __ewt_groupCmp.isRowSelected(__ewt_row) || __ewt_groupCmp.isColumnSelected(__ewt_col);
	}

	public void addAccessibleSelection(int i)
	{
		int __ewt_col = getAccessibleColumnAtIndex(i), __ewt_row = getAccessibleRowAtIndex(i);
		// Only the single cell is added; no row or column selection is made here.
		getGrid().getGridSelection().addCellToSelection(__ewt_col, __ewt_row);
	}

	public void removeAccessibleSelection(int i)
	{
		int __ewt_col = getAccessibleColumnAtIndex(i), __ewt_row = getAccessibleRowAtIndex(i);
		// Only the individual cell selection is removed. A cell that is selected through its row
		// or column still reports as selected in isAccessibleChildSelected.
		getGrid().getGridSelection().removeCellFromSelection(__ewt_col, __ewt_row);
	}

    public void clearAccessibleSelection()
    {
        GridSelection selection = getGrid().getGridSelection();
        selection.deselectAll();
    }

    public void selectAllAccessibleSelection()
    {
        GridSelection selection = getGrid().getGridSelection();
        selection.selectAll();
    }

	/**
	 * Every child creation goes through this hook, so a subclass can override it to return its own
	 * AccessibleCell subclass.
	 */
	protected AccessibleCell createAccessibleCell(int __ewt_index)
	{
		 return new AccessibleCell(__ewt_index);
	}

	/**
	 * Turns a cell value into text by its type. Null gives null, a String is used as is, and a
	 * Boolean uses toString. Numbers and dates use the column painter's format when that painter
	 * is a FormatPainter, and toString otherwise. Images and image sets give the localized text
	 * for the _IMAGE key; any other type gives the _UNKNOWN key's text.
	 */
	protected String getAccessibleName(int __ewt_column, int __ewt_row, Object __ewt_obj)
	{
		if (__ewt_obj == null)
		{
			return null;
		}
		else if (__ewt_obj instanceof String)
		{
			return (String)__ewt_obj;
		}
		else if (__ewt_obj instanceof Boolean)
		{
			return __ewt_obj.toString();
		}
		else if (__ewt_obj instanceof Number || __ewt_obj instanceof Date)
		{
			Painter __ewt_painter = getGrid().getColumnPainter(__ewt_column);
			if (__ewt_painter instanceof FormatPainter)
			{
				return ((FormatPainter)__ewt_painter).getFormat().format(__ewt_obj);
			}
			else
			{
				return __ewt_obj.toString();
			}
		}
		else if (__ewt_obj instanceof Image || __ewt_obj instanceof ImageSet)
		{
			return getTranslatedString(_IMAGE);		
		}
		return getTranslatedString(_UNKNOWN);		
	}

	protected String getTranslatedString(String s)
	{
		// The bundle is looked up on every call, at the translation locale derived from this
		// context's locale. ResourceBundle.getBundle and getString throw MissingResourceException
		// if the bundle or key cannot be found.
		ResourceBundle res =
			ResourceBundle.getBundle(_RESOURCE, LocaleUtils.getTranslationLocale(getLocale()));
		return res.getString(s);
	}

	/**
	 * Stands for one grid cell, known only by its row-major _position. It serves as its own
	 * Accessible and AccessibleComponent. Most methods first ask getCurrentAccessibleContext,
	 * which is non-null only while this cell is being edited, and forward the call there.
	 * Otherwise they answer from the grid itself.
	 */
	public class AccessibleCell extends AccessibleContext
		implements Accessible, AccessibleComponent
	{
		public AccessibleCell(int position)
		{
			_position = position;
			// The grid component becomes the parent, not the AccessibleGrid context that created
			// this cell.
			setAccessibleParent(getGrid());
  		}

		//javax.accessibility.AccessibleContext methods
		 public AccessibleContext getAccessibleContext() 
		 {
			return this;
		 }

		public String getAccessibleName() 
		{
			// Names are resolved in this order: a non-empty name from the edit control, then a
			// non-empty name set on this cell, then text derived from the cell's data.
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
	    		String __ewt_name = ctxt.getAccessibleName();
	    		if(__ewt_name != null && !"".equals(__ewt_name))
	    		{
					return ctxt.getAccessibleName();
	    		}
			}
			if(accessibleName != null && !"".equals(accessibleName))
			{
				return accessibleName;
			}
			else 
			{   
				int __ewt_row = getAccessibleRowAtIndex(_position);
				int __ewt_column = getAccessibleColumnAtIndex(_position);
				return AccessibleGrid.this.getAccessibleName(__ewt_column, __ewt_row);
			}
		}

		public void setAccessibleName(String s) 
		{
			// While the cell is being edited, the name is stored on the edit control's context
			// rather than on this cell.
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
				ctxt.setAccessibleName(s);
		    } 
			else 
			{
	    		super.setAccessibleName(s);
			}
		}


		public String getAccessibleDescription() 
		{
			// Unlike the name, the edit control's description is returned even when it is null or
			// empty.
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
				return ctxt.getAccessibleDescription();
			}
			else if(accessibleDescription != null && !"".equals(accessibleDescription))
			{
				return accessibleDescription;
			}
			else 
			{
				// With no stored description, the text falls back to the grid's tooltip for this
				// cell.
				int __ewt_row = getAccessibleRowAtIndex(_position);
	    		int __ewt_column = getAccessibleColumnAtIndex(_position);
				return AccessibleGrid.this.getAccessibleDescription(__ewt_column, __ewt_row);
			}
		}

		public void setAccessibleDescription(String s) 
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
	    		ctxt.setAccessibleDescription(s);
			} 
			else 
			{
	    		super.setAccessibleDescription(s);
			}
		}

		public AccessibleRole getAccessibleRole() 
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
				return ctxt.getAccessibleRole();
			}
			else
			{            
		    	// A cell that is not being edited reports itself as a LABEL.
		    	return AccessibleRole.LABEL;
			}
		}

		public AccessibleStateSet getAccessibleStateSet() 
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			AccessibleStateSet states = null;
			if (ctxt != null) 
			{
	    		// The set may be the edit control's own set, so flags that do not match the cell
	    		// are removed as well as added.
	    		states = ctxt.getAccessibleStateSet();
			}
	    	if (states == null) 
			{
				states = new AccessibleStateSet();
			}
			int row = getAccessibleRowAtIndex(_position);
			int col = getAccessibleColumnAtIndex(_position);
	    	
			Rectangle __ewt_rect = AccessibleGrid.this.getGrid().__getCellRect(col, row);
			// A cell counts as VISIBLE when the grid gives it a rectangle, and as SHOWING only
			// when isShowing also holds.
			if (__ewt_rect != null)
			{
				states.add(AccessibleState.VISIBLE);
				if (this.isShowing()) 	
				{
					states.add(AccessibleState.SHOWING);
				} 
				else
				{
					states.remove(AccessibleState.SHOWING);
				}
			} 
			else 
			{
				states.remove(AccessibleState.VISIBLE);
				states.remove(AccessibleState.SHOWING);
			}
			
			// SELECTABLE, EDITABLE, FOCUSABLE and TRANSIENT are reported for every cell, whatever
			// the selection or editing state.
			states.add(AccessibleState.SELECTABLE);
			states.add(AccessibleState.EDITABLE);
			if(AccessibleGrid.this.getGrid().isEnabled())
			{
				states.add(AccessibleState.ENABLED);
			}		
			GridSelection groupCmp = AccessibleGrid.this.getGrid().getGridSelection();
			states.add(AccessibleState.SELECTABLE);
			// SELECTED follows the same three-way rule as isAccessibleChildSelected.
			if(groupCmp.isCellSelected(col, row) || groupCmp.isColumnSelected(col) || groupCmp.isRowSelected(row))
			{
				states.add(AccessibleState.SELECTED);
			}
			else if (states.contains(AccessibleState.SELECTED))
			{
				states.remove(AccessibleState.SELECTED);
			}
			states.add(AccessibleState.FOCUSABLE);
			Cell __ewt_focusCell = AccessibleGrid.this.getGrid().getFocusCell();
			// Only the grid's focus cell gets ACTIVE and FOCUSED.
			if(__ewt_focusCell != null && row == __ewt_focusCell.row && col == __ewt_focusCell.column)
			{
				states.add(AccessibleState.ACTIVE);
				states.add(AccessibleState.FOCUSED);	
			}
			states.add(AccessibleState.TRANSIENT);
			return states;
		}

		 public Accessible getAccessibleParent()
		 {
			return AccessibleGrid.this.getGrid();
		 }

		 public int getAccessibleIndexInParent()
		 {
			// The index in the parent is the row-major position the cell was built with.
			return _position;
		}  

		 public int getAccessibleChildrenCount()
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
		 	if (ctxt != null)
			{
				return ctxt.getAccessibleChildrenCount();
			}
			else
			{            
				// A cell that is not being edited has no children.
				return 0;
			}
		 }

		 public Accessible getAccessibleChild(int i)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
		 	if (ctxt != null)
			{
				Accessible acc = ctxt.getAccessibleChild(i);
				AccessibleContext accCtxt = (acc != null) ? acc.getAccessibleContext() : null;
				if (accCtxt != null)
				{
					// The edit control's child is given this cell as its parent, so walking up
					// from that child reaches the cell rather than the edit control.
					accCtxt.setAccessibleParent(this);
				}
				return acc;
			}
			else
			{            
				return null;
			}
		 }

		 public Locale getLocale()
		 {
		 	AccessibleContext ctxt = getCurrentAccessibleContext();
		 	if (ctxt != null)
			{
				return ctxt.getLocale();
		    }
			else
			{
		    	// Without an edit control, the locale is the grid's.
		    	return AccessibleGrid.this.getGrid().getLocale();
			}
		 }

		 public void addPropertyChangeListener(PropertyChangeListener propertychangelistener)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
				ctxt.addPropertyChangeListener(propertychangelistener);
		    } 
			else 
			{
				// Without an edit control, listeners are kept on this cell through the base class.
				super.addPropertyChangeListener(propertychangelistener);
		    }
		 }

		 public void removePropertyChangeListener(PropertyChangeListener propertychangelistener)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
		    	ctxt.removePropertyChangeListener(propertychangelistener);
		    } 
			else
			{
		    	super.removePropertyChangeListener(propertychangelistener);
		    }
		 }

		 public AccessibleAction getAccessibleAction()
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
		    	return ctxt.getAccessibleAction();
		    }
			else
			{
		    	return null;
		    }
		 }

		 // javax.accessibility.AccessibleComponent methods 
		public AccessibleComponent getAccessibleComponent()
		{
			return this;
		}

		public AccessibleSelection getAccessibleSelection()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
		    	return ctxt.getAccessibleSelection();
		    }
			else
			{
		    	return null;
		    }            
		}

		public AccessibleText getAccessibleText()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
		    	return ctxt.getAccessibleText();
		    }
			else
			{
		    	return null;
		    }        
		}
		public AccessibleValue getAccessibleValue()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null)
			{
		    	return ctxt.getAccessibleValue();
		    }
			else
			{
		    	return null;
		    }            
		}

		 /**
		  * Background is taken from the edit control's accessible component, then the edit
		  * component, then the cell's painting appearance, and finally the grid itself.
		  */
		 public Color getBackground() 
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getBackground();
			}
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getBackground();
				} 
				else
				{

					AppearanceManager mgr = AccessibleGrid.this.getGrid().getAppearanceManager();
				    if(mgr != null)
					{
						int row =  getAccessibleRowAtIndex(_position);
						// The appearance manager resolves the look of this specific column and
						// row. A null appearance or a null color falls through to the grid's
						// background.
						Appearance a = mgr.getCellPaintingAppearance(getAccessibleColumnAtIndex(_position), 
																	 row);
						if(a != null)
						{
							Color c = a.getBackground();
							if(c != null)
							{
								return c;
							}
						}
		   		    }
					return AccessibleGrid.this.getGrid().getBackground();
				}
			}
		}
		 /**
		  * Setters change only the edit control. When the cell is not being edited there is
		  * nothing to hold the value, so the call has no effect.
		  */
		 public void setBackground(Color color)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setBackground(color);
			} 
			else
			{ 
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setBackground(color);
				} 
			}
		 }

		public Color getForeground()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			// The instanceof test alone also rules out a null context.
			if (ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getForeground();
			}
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getForeground();
				} 
				else
				{
					AppearanceManager mgr = AccessibleGrid.this.getGrid().getAppearanceManager();
				    if(mgr != null)
					{
						// The foreground fallback follows the same appearance-then-grid order as
						// getBackground.
						int row =  getAccessibleRowAtIndex(_position);
						Appearance a = mgr.getCellPaintingAppearance(getAccessibleColumnAtIndex(_position), 
																	 row);
						if(a != null)
						{
							Color c = a.getForeground();
							if(c != null)
							{
								return c;
							}
						}
					}
					return AccessibleGrid.this.getGrid().getForeground();
				}
			}
		}

		public void setForeground(Color color)
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setForeground(color);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setForeground(color);
				} 
			
			}
        }

		public Cursor getCursor()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getCursor();
			}
			else
			{ 
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getCursor();
				} 
				else
				{
					Accessible par = getAccessibleParent();
					// getAccessibleParent returns the grid component, so its cursor is used when
					// it is an AccessibleComponent.
					if (par instanceof AccessibleComponent)
					{
						return ((AccessibleComponent)par).getCursor();
					} 
					else
					{
						return AccessibleGrid.this.getGrid().getCursor();
					}
				}
			}
		}

		public void setCursor(Cursor cursor)
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setCursor(cursor);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setCursor(cursor);
				} 
			}
		}

		public Font getFont()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getFont();
			}
			else
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getFont();
				}
				else
				{
					AppearanceManager mgr = AccessibleGrid.this.getGrid().getAppearanceManager();
				    if(mgr != null)
					{
						// Fonts follow the same order: the appearance's font for this cell first,
						// then the grid's font.
						int row =  getAccessibleRowAtIndex(_position);
						Appearance a = mgr.getCellPaintingAppearance(getAccessibleColumnAtIndex(_position), 
																	 row);
						if(a != null)
						{
							Font f = a.getFont();
							if(f != null)
							{
								return f;
							}
						}
					}					
					return AccessibleGrid.this.getGrid().getFont();
				}
			}
		}

		public void setFont(Font font)
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setFont(font);
			} 
			else
			{ 
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setFont(font);
				} 
			}
		}

		public FontMetrics getFontMetrics(Font font)
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getFontMetrics(font);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getFontMetrics(font);
				} 
				else 
				{
					// Without an edit control, font metrics come from the grid, since the cell has
					// no component of its own.
					return AccessibleGrid.this.getGrid().getFontMetrics(font);
				}
			}
		}

		public boolean isEnabled()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).isEnabled();
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.isEnabled();
				} 
				else 
				{
					// Without an edit control, the enabled state is the grid's.
					return AccessibleGrid.this.getGrid().isEnabled();
				}
			}
		}

		 public void setEnabled(boolean flag)
		 {
			 AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setEnabled(flag);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setEnabled(flag);
				} 
			}
		 }

		 public boolean isVisible()
		 {
		 	AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).isVisible();
			}
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.isVisible();
				} 
				else 
				{
					int row =  getAccessibleRowAtIndex(_position);
			    	int column = getAccessibleColumnAtIndex(_position);
		      		// Without an edit control, a cell is visible exactly when the grid returns a
		      		// rectangle for it.
		      		return AccessibleGrid.this.getGrid().__getCellRect(column, row) != null;
				}
		    }
		 }

		 public void setVisible(boolean flag)
		 {
			 AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setVisible(flag);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setVisible(flag);
				} 
			}
		 }

		 public boolean isShowing()
		{
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).isShowing();
			}
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.isShowing();
				} 
				else 
				{
					// A cell is showing only when the grid is showing and the cell has a
					// rectangle.
					return AccessibleGrid.this.getGrid().isShowing() && this.isVisible();
				}
			}
		}

		 public boolean contains(Point point)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				return ((AccessibleComponent)ctxt).getBounds().contains(point);
		    } 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.getBounds().contains(point);
				} 
				else 
				{
					 // getBounds returns null for a cell that is not showing, so such a cell
					 // contains no point.
					 Rectangle rect = getBounds();
					if(rect == null)
					{
						return false;
					}
					return rect.contains(point);
				}
			}
		 }

		 public Point getLocationOnScreen()
		 {
			if(!this.isShowing())
			{
				return null;
			}			
			// The cell's location is offset by the grid's screen position and then by its canvas
			// origin. Example: grid at (100, 50), cell at (20, 40), canvas origin (5, 5) gives
			// (125, 95).
			Point p1 = AccessibleGrid.this.getGrid().getLocationOnScreen();
			Point p2 = this.getLocation();
			p2.translate(p1.x, p1.y);
			Point canvasOrigin  = AccessibleGrid.this.getGrid().getCanvasOrigin();
			p2.translate(canvasOrigin.x, canvasOrigin.y);
			return p2;
		}	
		
		 public Point getLocation()
		 {
		 	if (AccessibleGrid.this.getGrid() != null)
			{
				int row =  getAccessibleRowAtIndex(_position);
				int column = getAccessibleColumnAtIndex(_position);
			    Rectangle __ewt_originRect = AccessibleGrid.this.getGrid().__getCellRect(column, row);
				// A cell with no rectangle from the grid has no location and returns null.
				if (__ewt_originRect != null)
				{
					 return __ewt_originRect.getLocation();
				}
			}
	    	return null;
		 }

		 /**
		  * Cell positions come from the grid's cell rectangles, so a location request is ignored.
		  */
		 public void setLocation(Point point)
		 {
		 }

		 public Rectangle getBounds()
		 {
			// A cell that is not showing has null bounds; getSize and contains pass that result
			// on.
			if(!this.isShowing())
			{
				return null;
			}			
			int row =  getAccessibleRowAtIndex(_position);
			int column = getAccessibleColumnAtIndex(_position);
		    return AccessibleGrid.this.getGrid().__getCellRect(column, row);
	   	}
	
		 public void setBounds(Rectangle rect)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setBounds(rect);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setBounds(rect);
				} 
			} 
		 }

		 public Dimension getSize()
		 {
			// The size is taken from getBounds, so it is null exactly when the bounds are.
			Rectangle rect = getBounds();
			if(rect == null)
			{
				return null;
			}
			return new Dimension(rect.width, rect.height);
		 }

		 public void setSize(Dimension dim)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{
				((AccessibleComponent)ctxt).setSize(dim);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.setSize(dim);
				} 
			} 
		 }

		 public Accessible getAccessibleAt(Point point)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{	
				return ((AccessibleComponent)ctxt).getAccessibleAt(point);
			} 
			else 
			{
				// Hit-testing inside a cell happens only through the edit control's component.
				return null;
			}
		 }

		 public boolean isFocusTraversable()
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{	
				return ((AccessibleComponent)ctxt).isFocusTraversable();
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					return editComponent.isFocusTraversable();
				} 
				else 
				{
					// A cell that is not being edited does not take part in focus traversal.
					return false;
				}
			}
		 }	
		 
		 public void requestFocus()
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{	
				((AccessibleComponent)ctxt).requestFocus();
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					// Without an edit control, a focus request on a cell does nothing.
					editComponent.requestFocus();
				}
			}
		 }

		 public void addFocusListener(FocusListener l)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{	
				((AccessibleComponent)ctxt).addFocusListener(l);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.addFocusListener(l);
				}
			}
		 }

		 public void removeFocusListener(FocusListener l)
		 {
			AccessibleContext ctxt = getCurrentAccessibleContext();
			if (ctxt != null && ctxt instanceof AccessibleComponent)
			{	
				((AccessibleComponent)ctxt).removeFocusListener(l);
			} 
			else 
			{
				Component editComponent = getCurrentComponent();	
				if (editComponent != null)
				{
					editComponent.removeFocusListener(l);
				}
			}
		 }

		 protected int getPosition()
		 {
			// Gives subclasses read access to the cell's row-major index.
			return _position;
		 }

		 private AccessibleContext getCurrentAccessibleContext()
		 {
			Component editComponent = getCurrentComponent();
			// The context is non-null only while this cell is the one being edited and the edit
			// control is Accessible; instanceof already excludes null.
			if (editComponent != null && editComponent instanceof Accessible)
			{
		    	return ((Accessible)editComponent).getAccessibleContext();
			} 
			else 
			{
		    	return null;
			}
		 }

		 // The edit control, if this cell is the one currently being edited
		 private Component getCurrentComponent()
		 {
			Component	component = null;
			int row =  getAccessibleRowAtIndex(_position);
			int column = getAccessibleColumnAtIndex(_position);
			Cell __ewt_focusCell = AccessibleGrid.this.getGrid().getFocusCell();
			// isEditing is tested first, so the focus cell is read only while the grid is editing
			// and is then compared with this cell's row and column.
			if ((AccessibleGrid.this.getGrid().isEditing()) && (row == __ewt_focusCell.row && column == __ewt_focusCell.column))
			{
				component = AccessibleGrid.this.getGrid().__getEditControl();
			}
			return component;
		 }

		/**
		 * This row-major index is fixed when the cell is built. The row and column are recomputed
		 * from it on each call, so a change in the column count changes which cell it names.
		 */
		private int _position;// position in a table
	}  //AccessibleCell

	/**
	 * The grid this context describes; every query reads it through getGrid().
	 */
	private Grid _grid;
	
	// String constant for localizable resources.
	private final static String _IMAGE = "GRID_IMAGE";
	/**
	 * Resource key for values that are neither text, boolean, number, date nor image.
	 */
	private final static String _UNKNOWN = "UNKNOWN";

	/**
	 * Base name of the bundle that getTranslatedString loads at the translation locale.
	 */
	private final static String _RESOURCE = "oracle.ewt.access.resource.AccessibilityBundle";
}  //AccessibleGrid
