/*
 * Wraps a RestRenameModulePanel in a RestBaseDialog so that a module's name and URI prefix can be
 * renamed. The constructor hands the module and the lists of taken names and prefixes to the
 * panel. When the action fires, the panel validates its fields. Only on success is _module
 * replaced by the panel's values and the dialog disposed; otherwise the collected errors are
 * shown.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;

public class RestRenameModuleDialog extends RestBaseDialog
{
  public RestRenameModuleDialog( RestModule module, List<String> existingNames, List<String> uriPrefixes )
  {
    super(RestArb.format("RENAME_TITLE", RestArb.getString("LABEL_MODULE")), "f1_rest_rename_module_html", true);
    _module = module;
    initPanel( existingNames, uriPrefixes );
  }
  
  private void initPanel( List<String> existingNames, List<String> uriPrefixes )
  {
    _modulePanel = new RestRenameModulePanel( _module, null );
    _modulePanel.setExistingNames( existingNames );
    _modulePanel.setExistingUriPrefixes( uriPrefixes );
    this.setPanel( _modulePanel );
  }
  
  protected JPanel getPanel()
  {
    return _modulePanel;
  }
  
  /**
   * Returns the module passed in until a successful action, then the new object built by the
   * panel.
   */
  public RestModule getObject()
  {
    return _module;
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    if ( _modulePanel.validInfo() ) 
    {
      _module = _modulePanel.getValues();
      this.getDialog().dispose();
    }
    else 
    {
      this.showError( _modulePanel.getErrorMessage() );
    }
  }
  
  public void removeListeners() 
  {
    _modulePanel.removeListeners();
  }
  
  public boolean valuesChanged() 
  {
    if ( _modulePanel != null )
      return _modulePanel.valuesChanged();
    else
      return false;
  }
  
  
  private RestRenameModulePanel _modulePanel;
  private RestModule _module;
	
}
