package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.dialogs.DialogUtil;

//--------------------------------------------------------------------------------
// This class defines TTTypeEditor, which extends theClass DefaultCellEditor to do
// work necessary to make sure that the Data Type ComboBox appears correctly.
//--------------------------------------------------------------------------------
class TTTypeEditor extends DefaultCellEditor implements ItemListener
{
	  /**
	   * Row-specific type lists, defaults and column info all come from this model.
	   */
	  CGCTableColsTableModel _tm;
	  MenuRenderer    _menuRenderer;
	  /**
	   * The combo box is created lazily on the first edit and reused after that, so listeners are
	   * added only once.
	   */
	  JComboBox       _cb = null; 
	  /**
	   * The row currently being edited, which itemStateChanged needs because an ItemEvent carries
	   * no row.
	   */
	  int _r;
	  
	  // ==================================================
	  // CONSTRUCTOR
	  // ==================================================
	  public TTTypeEditor(CGCTableColsTableModel model)
	  {
	    // The constructor needs something to hold the place, so we will
	    // put in something generic of the right type, which is a JComboBox.
	    super(new JComboBox(new String[] {""}));
	    _tm = model;
	    _menuRenderer = new MenuRenderer(model);
	  }
	  
	  public Component getTableCellEditorComponent(JTable table,
			  	                                   Object value,
			  	                                   boolean isSelected,
			  	                                   int row, int column)
	  {
	    // --------------------------------------------------
	    // Usually the basic TableEditor just returns the value
	    // for the cell determined by the model (i.e. a String).
	    // When returning a ComboBox, that communicates the currently
	    // selected value, but you also want the dropdown to display
	    // the possible values (i.e. a list of strings).   The code
	    // below handles all of that, but in order to run the default
	    // code, the line below must be executed, and given the group
	    // of important things that it plays with, we do not blend
	    // it into the comment below.    It should even be the first
	    // thing executed in the method.
	    // --------------------------------------------------
	    if (_cb == null )
	    {
	          // isSelected is passed as false; only the DefaultCellEditor's own component is
	          // wanted here, cast to the JComboBox given in the constructor.
	          _cb = (JComboBox)super.getTableCellEditorComponent(table, value, false, row, column);
		      _cb.addItemListener(this);
	          _cb.setRenderer(_menuRenderer);

		      // --------------------------------------------------
		      // Open the drop-down as soon as the combo box gains focus.
		      // --------------------------------------------------
		      _cb.addFocusListener(new FocusAdapter()
			  {
		        public void focusGained(FocusEvent e)
		        {
		          // Opening the popup on focus spares the user a second click on the edit that
		          // started the editor.
		          _cb.setPopupVisible(true);
		        }
			  });  
	    }
	
	    // --------------------------------------------------
	    // There are several types of combo boxes to display here.   Sometimes this
	    // is the default combo box, one of the filtered box, one of the entries
	    // from the TYPENAME table, and so on.   All that is handled outside of this class
	    // which requests the appropriate entries from for a combo box, and then
	    // we just switch them out as they change, displaying the whole set of values.
	    // --------------------------------------------------
	    String[] ttTypeNames = _tm.getTTTypeNames(row);
	    
		  // --------------------------------------------------
		  // Move Constant type to Menu renderer.
		  // --------------------------------------------------
		  if (_tm.getCol(row).getOraTypeName().endsWith("LOB"))
		  {
			  // For LOB columns the first entry of the type list is used as the renderer default
			  // instead of the model's default.
			  _menuRenderer.setDefault(ttTypeNames[0]);
		  }
		  else
		  {
	          _menuRenderer.setDefault(_tm.getTTTypeNameDefault(row));
		  }

	    // --------------------------------------------------
	    // Fill up the menu model with the proper strings to display.
	    // --------------------------------------------------
	    _cb.setModel(new DefaultComboBoxModel(ttTypeNames) { });
	
	    // Select the item that we currently want
	    _cb.setSelectedItem(_tm.getTTTypeName(row));
	    
	    // --------------------------------------------------
	    // This field is used when responding to an ItemListener.
	    // Specifically it is used to provide the LOB row to be updated
	    // when a LOB dialog has returned a new constant type label.
	    // --------------------------------------------------
	    _r = row;
	    
	    // --------------------------------------------------
	    // Return the edit able column combo box.
	    // --------------------------------------------------
	    return _cb;
	  }
	  
	  LOBDialog getLOBDialog(int row)
	  {
	    // The dialog is parented to the dialog holding the shared table panel, so it is modal and
	    // centered over it.
	    Dialog ancestor = DialogUtil.getAncestorDialog(CGCPanel.theDialog.getTablePanel());		 
	    LOBDialog lobDialog = new LOBDialog(ancestor, _tm, row);
	    lobDialog.setLocationRelativeTo(ancestor);
	    return lobDialog;
	  }
	  
	  // ==================================================
	  public void itemStateChanged(ItemEvent e)
	  {
	    JComboBox cb = (JComboBox)e.getSource();
	    Object item = e.getItem();
	    // Only selecting the "Change" entry opens the LOB dialog; the DESELECTED event for the old
	    // item is ignored.
	    if (e.getStateChange() == ItemEvent.SELECTED && item.toString().equals(Messages.getString("CGCColInfo.Change")))
	    {
	      LOBDialog lobDialog = getLOBDialog(_r);
	      lobDialog.show();
	      
		  if (!lobDialog.isCancelled())
		  {
		    long lobSize = lobDialog.getLOBSize();
		    String lobUnit = lobDialog.getLOBUnit();
		    // The column converts the size and unit into the label that is shown; column 2 of the
		    // model receives that label.
		    String lobUnitTransform = _tm.getCol(_r).setLOBSize(lobSize, lobUnit);
		    _tm.setValueAt( lobUnitTransform, _r, 2 );
		    
		    // After a change the list is cut down to the new label plus "Change", so the user can
		    // edit the LOB size again.
		    Vector lobItems = new Vector(2);
		    lobItems.add(lobUnitTransform);
		    lobItems.add(Messages.getString("CGCColInfo.Change"));
		    cb.setModel(new DefaultComboBoxModel(lobItems){});
		  }
		  // Resetting to index 0 leaves "Change" unselected, which lets it fire again next time;
		  // on cancel the earlier first entry comes back.
		  cb.setSelectedIndex(0);
	    }
	  }
}
