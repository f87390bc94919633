/*
 * Dialog for creating or editing a REST role through a RestRolePanel, sized at 450 by 250. Taken
 * names are passed to the panel for its duplicate check. A successful action stores the panel's
 * role in _role and disposes the dialog; otherwise the errors are shown.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestRole;

public class RestRoleDialog extends RestBaseDialog
{
  public RestRoleDialog()
  {
    this( null, null );
  }
  
  public RestRoleDialog( List<String> existingNames )
  {
    this( null, existingNames );
  }
  
  public RestRoleDialog( RestRole role, List<String> existingNames  )
  {
    super( RestArb.getString( "LABEL_ROLE" ), "f1_rest_role_html" );
    _role = role;
    initPanel( existingNames );
  }
  
  private void initPanel( List<String> existingNames )
  {
    _rolePanel = new RestRolePanel( _role);
    _rolePanel.setExistingNames( existingNames );
    this.setPanel( _rolePanel );
    this.setDialogDimension( 450, 250 );
  }
  
  protected JPanel getPanel()
  {
    return _rolePanel;
  }
  
  /**
   * Null for a new role until a valid action. When a role was passed in, the panel writes the new
   * name onto that same object.
   */
  public RestRole getObject()
  {
    return _role;
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    if ( _rolePanel.validInfo() ) 
    {
      _role = _rolePanel.getValues();
      this.getDialog().dispose();
    }
    else 
    {
      this.showError( _rolePanel.getErrorMessage() );
    }
  }
  
  public void removeListeners() 
  {
    _rolePanel.removeListeners();
  }
  
  
  private RestRolePanel _rolePanel;
  private RestRole _role;
	
}
