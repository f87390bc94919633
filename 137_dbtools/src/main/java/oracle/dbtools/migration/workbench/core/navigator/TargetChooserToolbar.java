/*
 * Adds a "target" connection chooser to an IDE toolbar and keeps the chosen connection name in a
 * static field that every toolbar instance shares and that getDefaultConn exposes. modifyToolbar
 * appends a separator, optional glue, a label and an OpenOracleConnectionComboBox, and preselects
 * the shared name when validateConnection accepts it. Choosing an item opens that connection
 * through Connections. On success the name is stored both in the shared field and in the
 * MigrationConfig preferences; on failure an error is shown and the shared field is cleared.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.MessageDialog;
import oracle.javatools.db.DBException;

public class TargetChooserToolbar  implements IModifyToolbar {
  
  /**
   * Starts null and within these files is set only by the combo listener, and cleared on failure.
   * Preselection therefore applies only to toolbars built after a successful choice.
   */
  static String _defaultConn = null;
  
  public TargetChooserToolbar() {
    super();
  }

  @Override
  public void modifyToolbar(Toolbar toolbar) {
    addConnectionCombo(toolbar, true);
  }

  protected void addConnectionCombo(Toolbar toolbar, boolean addFiller) {
    toolbar.addSeparator();
  // add a divider
    if (addFiller) {
      // The glue takes up spare width, so the label and combo added after it sit toward the far
      // end of the toolbar.
      Component filler = Box.createHorizontalGlue();
      toolbar.add(filler);
      JPanel pan = new JPanel(new BorderLayout());
      pan.setOpaque(false);
      toolbar.add(pan);
      // the panel stays in the toolbar but is not shown
      pan.setVisible(false);
    }
    // add the name
    JLabel label = new JLabel(MigrationProjectNavigatorArb.getString("TARGET"));
    toolbar.add(label);
    toolbar.add(Box.createHorizontalStrut(10));
    DBConnectionComboBox connCombo = new OpenOracleConnectionComboBox(); 
    
    String defaultConn = getDefaultConn();
    
    // A rejected name is cleared from both the shared field and the stored preference, so toolbars
    // built later do not try it again.
    if (defaultConn!=null) {
      try {
        validateConnection(defaultConn);
        connCombo.setCurrentConnection(defaultConn);
      } catch (DBException e) {
        _defaultConn = null;
        MigrationConfig.getInstance(Preferences.getPreferences()).setTargetConn(null);
      }        
      
    } 
    
    JComboBox cb = connCombo.getJComboBox();
    cb.addItemListener(new ConnComboListener(connCombo));
    cb.setToolTipText(MigrationProjectNavigatorArb.getString("TARGET_TIP"));
    toolbar.add(cb);    
  }

  
  /**
   * Empty here, so the catch in addConnectionCombo is reached only when an override throws for an
   * unusable name.
   */
  protected void validateConnection(String connname) throws DBException {
   }

  public static  String getDefaultConn() {
    return _defaultConn;
  }

  private class ConnComboListener implements ItemListener {

    private DBConnectionComboBox _combo;

    public ConnComboListener(DBConnectionComboBox connCombo) {
      super();
      _combo = connCombo;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
      // A selection change also fires a DESELECTED event for the previous item; only the SELECTED
      // event is handled.
      if (ev.getStateChange() == ItemEvent.SELECTED) {
        _defaultConn = (String) ev.getItem();        
        try {
          Connections.getInstance().getConnection(_defaultConn, true);
          MigrationConfig.getInstance(Preferences.getPreferences()).setTargetConn(_defaultConn);
        }
        catch (Exception e) {
          // The preference keeps its previous value, and the combo still shows the item that
          // failed to connect.
          MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), MigrationProjectNavigatorArb.getString("ERROR_CONNECTING"),
                              null);
          _defaultConn = null;
        }
        
      }
    }
  }

  @Override
  public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds) {
    modifyToolbar(toolbar);
    
  }

}
