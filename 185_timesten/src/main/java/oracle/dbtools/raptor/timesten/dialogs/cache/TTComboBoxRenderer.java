package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

//--------------------------------------------------------------------------------
// This class overrides JComboBox, so that CGCTableGenModel, CGCTableStorageModel, and
// CGCTableColsModel can do some work without having to concern themselves with
// JComboBoxes that potentially drop small drop-down lists at odd locations.
//
class TTComboBoxRenderer extends JComboBox implements TableCellRenderer
{
	// --------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	// --------------------------------------------------------------------------------
	
	// The label is used when we don't want the components of the renderer to look
	// like editable JComboBoxes.   The Java look and feel renders those boxes that
	// grey which is not what we want normally.
	JLabel    _label;
	/**
	 * Taken once from the table in the constructor, so a model later set on the table is not seen
	 * by this renderer.
	 */
	TableModel _tm;
	
	// ----------------------------------------------------------------------
	// Some columns never need the JComboBox to be visible unless they have
	// focus.  Other columns always need the JComboBox to be visible, if they
	// can be edited.
	// ----------------------------------------------------------------------
	boolean _deemphasize;
	
	// ----------------------------------------------------------------------
	// Draw an orange border if this cell currently has fucus (for example,
	// when using a screen reader.
	// ----------------------------------------------------------------------
	boolean hasFocusOnField = false;
	
	
	
	  public TTComboBoxRenderer(JTable table)
	  {
	    this(table, false);
	  }
	  
	  public TTComboBoxRenderer(JTable table, boolean deemphasize)
	  {
	    // --------------------------------------------------
	    // Let the superclass and all its friends worry about that minutia.
	    // --------------------------------------------------
	    super(new String[] {""});
	    
	    _deemphasize = deemphasize;
	    
	    // --------------------------------------------------
	    // Use the model to be able to find out which cells are editable
	    // and which are not.
	    // --------------------------------------------------
	    _tm          = table.getModel();
	    
	    // --------------------------------------------------
	    // Give the last button of the combo box a plain white border.
	    // --------------------------------------------------
	    for (int i=getComponentCount()-1; i>=0; i--)
	    {
	      Component c = getComponent(i);
	      if (c instanceof AbstractButton)
	      {
	        ((AbstractButton)c).setBorder(new LineBorder(Color.WHITE));
	        // Setting the index to -1 ends the loop after the first button found from the end, so
	        // only that one button gets the white border.
	        i = -1;
	      }
	    }
	    
	    // --------------------------------------------------
	    // About the only colors that should be used are the
	    // color defaults, so don't do special things with colors, only
	    // with borders.
	    // --------------------------------------------------
	    setForeground (table.getForeground());
	    setBackground (table.getBackground());
	    
	    // --------------------------------------------------
	    // This override is used to paint a focus border around
	    // the cell that currently has focus.
	    // --------------------------------------------------
	    _label = new JLabel(""){
	      // A small override to make a JLabel appear as if there is a TextField
	      // around it when the cell has focus.
	      protected void paintBorder(Graphics g) {
	        if (hasFocusOnField) {
	          Color c = g.getColor();
	          g.setColor(UIManager.getColor("CheckBox.focus"));
	          // The clip bounds, not the label bounds, give the rectangle, so the focus frame
	          // follows whatever area is being repainted.
	          Rectangle r = g.getClip().getBounds();
	          g.drawRect(r.x, r.y, r.width - 1, r.height - 1);

	          g.setColor(c);
	        }

	        super.paintBorder(g);
	      }
	    };
	    // Two pixels of padding on the left and right keep label text off the cell edges, in line
	    // with the combo box text.
	    _label.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
	    if (deemphasize)
	    {
	      _label.setForeground(Color.darkGray);
	    }
	  }
	 
	  // --------------------------------------------------------------------------------
	  // METHOD
	  // --------------------------------------------------------------------------------
	  
	public Component getTableCellRendererComponent(JTable table,
												                   Object value, boolean isSelected,
												                   boolean hasFocus,
												                   int row, int column)
	{
	  // --------------------------------------------------
	  // Editable cells are rendered with the combo box itself,
	  // holding only the current value; all other cells are
	  // rendered with a plain label.
	  // --------------------------------------------------
	  JComponent c = this;
	  // Editable cells are drawn with this combo box itself, so they look like an editor even
	  // before the user clicks into them.
	  if (_tm.isCellEditable(row, column))
	  {
          // One renderer instance serves every cell, so the old item has to be cleared first;
          // otherwise items from earlier rows would pile up.
          removeAllItems();
          addItem( value );
          setSelectedItem(0);
	  }
	  else
	  {
	    // A null value is shown as "???" instead of an empty label.
	    _label.setText( value == null ? "???" : value.toString() );
	    c = _label;
	  }
	  
    // The flag is shared by the combo box and the label painters and is set on every call, so it
    // always reflects the cell painted last.
    if (hasFocus)
    {
      hasFocusOnField = true;
    }
    else
    {
      hasFocusOnField = false;
    }
	  
	  return c; 
	}
	
    /**
     * The combo box draws an orange frame for the focused cell, while the label uses the look and
     * feel's CheckBox.focus color.
     */
    protected void paintBorder(Graphics g) {
      if (hasFocusOnField) {
        Color c = g.getColor();
        g.setColor(Color.orange);
        Rectangle r = g.getClip().getBounds();
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);

        // The original color is restored so later painting with the same Graphics is not tinted.
        g.setColor(c);
      }

        super.paintBorder(g);
    }
}
