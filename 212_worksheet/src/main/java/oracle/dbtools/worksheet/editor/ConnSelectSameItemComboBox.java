package oracle.dbtools.worksheet.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo box that treats selecting the currently selected item again as a change,
* so selection events are fired even for the same item. */
public class ConnSelectSameItemComboBox extends JComboBox
  {
    public ConnSelectSameItemComboBox(DefaultComboBoxModel model)
      {
        super(model);
      }
      
    /**
     * Clearing selectedItemReminder makes JComboBox treat reselecting the current item as a
     * change, so item and action events fire even then.
     */
    public void setSelectedItem(Object sel)
      {
        selectedItemReminder = null;
        super.setSelectedItem(sel);                
      }      
  }
