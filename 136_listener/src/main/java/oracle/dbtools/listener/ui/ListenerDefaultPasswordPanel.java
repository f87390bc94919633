/*
 * A settings panel that edits the default password in a model's connection settings through an
 * embedded ListenerUserPasswdPanel. assignSettings loads the password into that sub-panel. It then
 * highlights values against the parent model, or flags the sub-panel as global when there is no
 * parent. getSettings writes the sub-panel's password back. isGlobalSettingsChange compares the
 * stored password, decoded when prefixed with "@", to the typed text. validateInfo defers to the
 * sub-panel.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.ui.LayoutControl;

public class ListenerDefaultPasswordPanel extends ListenerSettings
{
    ListenerUserPasswdPanel _userPanel;

    public ListenerDefaultPasswordPanel()
    {
        super();
        init();
    }

    private void init()
    {
        this.setLayout(new GridBagLayout());

        _userPanel = new ListenerUserPasswdPanel("DEFAULT_PASSWD_DESCRIP", false, false, false); // NOI18N

        int y = 0;

        JPanel mainPanel = LayoutControl.GBC.createPanel();
        // The post-increment leaves y at 1, so the vertical spring goes below the sub-panel and
        // pushes it to the top.
        mainPanel.add(_userPanel, LayoutControl.GBC.gbc(0, y++, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        LayoutControl.GBC.addVSpring(mainPanel, y);

        this.addSettingsPanel(mainPanel);
    }

    @Override
    public void assignSettings( ListenerModel model, ListenerModel globalModel )
    {
        super.initSettings(model, globalModel, "DefaultPassword"); // NOI18N
        // No null check is needed here, because assignSettings(model) checks the model and its
        // connection settings itself.
        assignSettings(_model);
    }

    @Override
    public void assignSettings( ListenerModel model )
    {
        if ( model != null && model.getConnectionSettings() != null )
        {
            ListenerConnectionSettings cs = model.getConnectionSettings();

            _userPanel.setPasswords( cs.getDefaultPassword() );

            if ( _parentModel != null )
            {
                highlightGlobalValues( _parentModel );
            }
            else
            {
                // With no parent model, the sub-panel is marked as holding a global setting.
                _userPanel.setGlobalSetting( true );
            }
        }
    }

    @Override
    public ListenerModel getSettings()
    {
        if ( _model != null && _model.getConnectionSettings() != null )
        {
            _model.getConnectionSettings().setDefaultPassword(_userPanel.getPassword());
        }

        return( _model );
    }

    @Override
    public boolean isGlobalSettingsChange()
    {
        if (_parentModel != null)
        {
            return( false );
        }
        boolean changed = false; 
        
    	// _model and its connection settings must be non-null here, because this line does not
    	// check them.
    	String defPwd = _model.getConnectionSettings().getDefaultPassword();
        // A null or empty stored password is treated as "", so an empty password field counts as
        // unchanged.
        if (defPwd == null || defPwd.isEmpty())
        {
        	defPwd = "";
        }
        else
        if ( defPwd.startsWith("@") )
        {
            // A stored value such as "@xyz" is passed to Passwords.comingIn as "xyz" before the
            // comparison.
            defPwd = Passwords.comingIn( defPwd.substring( 1 ));
        }
        
        // The password field's char array is turned into a String so it can be compared by equals.
        if (!defPwd.equals(new String(_userPanel.getPasswordField().getPassword()))) { 
        	changed = true;	
        }
        String user = null;
        String pwd = null;
        return( changed ); 
    }

    @Override
    public boolean validateInfo()
    {
        // When the sub-panel rejects its input, it shows errors under the
        // "PLSQL_GATEWAY_USER_NODE" key and validation fails.
        if (!_userPanel.validInfo()) {
            _userPanel.showErrors("PLSQL_GATEWAY_USER_NODE");
            return false;
        }

        return true;
    }
}
