/*
 * Adds a source label and a combo of open non-Oracle connections to a toolbar and preselects the
 * connection last chosen. The choice lives in the static _defaultConn, so every instance shares it
 * and getDefaultConn exposes it. Selecting a connection fetches it from Connections and saves its
 * name to MigrationConfig. On failure an error dialog appears and the remembered name is cleared.
 * validateConnection is an overridable check run before preselection; a DBException from it clears
 * both the remembered name and the stored preference.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.BorderLayout;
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

public class SourceChooserToolbar implements IModifyToolbar {
    /**
     * Static, so a choice made in one toolbar becomes the preset for every toolbar built
     * afterwards.
     */
    static String _defaultConn=null;
    @Override
    public void modifyToolbar( Toolbar toolbar )
    {
       addConnectionCombo( toolbar, true );
    }

    protected void addConnectionCombo(Toolbar toolbar, boolean withPanel)
    {
       // add sources combo
       toolbar.addSeparator();
       if( withPanel )
       {
          toolbar.add( Box.createHorizontalGlue() );
       
          // hidden filler panel
          JPanel panel = new JPanel( new BorderLayout() );
          panel.setOpaque( false );
          toolbar.add( panel );
          panel.setVisible( false );
       }

       // add label for connection box
       toolbar.add( new JLabel( MigrationProjectNavigatorArb.getString("SOURCE") ) );
       toolbar.add( Box.createHorizontalStrut( 10 ) );

       // last selected connection
       DBConnectionComboBox m_connectionSelectBox = new OpenNonOracleConnectionComboBox();
       // Read from the static field only; the value saved in MigrationConfig is written here but
       // never read back.
       final String defaultConn = getDefaultConn();
       if (defaultConn!=null) {
           try {
    	       // Throws nothing here; a subclass that throws DBException leaves the combo with no
    	       // preset and clears both stores.
    	       validateConnection(defaultConn);
    	       m_connectionSelectBox.setCurrentConnection( defaultConn);
           } catch (DBException e) {
             	_defaultConn=null;
             	MigrationConfig.getInstance(Preferences.getPreferences()).setSourceConn(null);
		   }
       }
        final JComboBox jComboBox = m_connectionSelectBox.getJComboBox();
		// add the listener
       ItemListener defaultTypeListener =
               new ConnComboListener(m_connectionSelectBox);
       jComboBox.addItemListener(defaultTypeListener);
       jComboBox.setToolTipText(MigrationProjectNavigatorArb.getString("SOURCE_TIP") );
       toolbar.add( jComboBox);
    }

    protected void validateConnection( final String connectionName ) throws DBException
    {
    	// no validation by default
    }

    private class ConnComboListener implements ItemListener {
    	   private DBConnectionComboBox _combo=null;
    	   public ConnComboListener(final DBConnectionComboBox combo){
    		   _combo= combo;
    	   }
           public void itemStateChanged(ItemEvent evt) {
               // Only SELECTED events are handled, so the deselect of the previous item changes
               // nothing.
               if (evt.getStateChange() == ItemEvent.SELECTED) { 
           		_defaultConn=(((String)evt.getItem()));
                   try {
                   	Connections.getInstance().getConnection(_defaultConn,true);
                   	// The preference is saved only if getConnection returned without throwing.
                   	MigrationConfig.getInstance(Preferences.getPreferences()).setSourceConn(_defaultConn);
                       
				} catch (Exception e) {
                     	  MessageDialog.error(Ide.getMainWindow() , e.getLocalizedMessage(), MigrationProjectNavigatorArb.getString("ERROR_CONNECTING"), null);
                     	  // Cleared after the dialog, so getDefaultConn returns null until a later
                     	  // selection succeeds.
                     	  _defaultConn=null;
					}

               }
           } //end itemStateChanged

       } //end ComboListener class
   
    public static String getDefaultConn() {
    	return _defaultConn;
    }

	/**
	 * The binds map is ignored; both overloads build the same toolbar.
	 */
	@Override
	
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds) {
		// doesn't need binds to display
		modifyToolbar( toolbar );
	}
   
}
