/*
 * Add and edit dialog for a REST module. It wraps a RestModulePanel seeded with the module, the
 * existing module names and the existing URI prefixes. It also keeps the original module so
 * valuesChanged can compare the edited values against it. The title becomes a New or Edit module
 * title depending on whether getObject returns null when the dialog starts, and OK closes the
 * dialog only when the panel's validation passes.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;

public class RestModuleDialog extends RestBaseDialog
{
  private RestModulePanel _modulePanel;
  private RestModule _origModule;
  
  /**
   * Module Dialog
   */
  public RestModuleDialog(RestModule mod, List<String> existingModules, List<String> uriPrefixes)
  {
    // Called with no module name and with both rename and details mode off.
    this(mod, existingModules, uriPrefixes, null, false, false);
  }
  public RestModuleDialog(RestModule mod, List<String> existingModules, List<String> uriPrefixes, String modName, boolean isRename, boolean openDetails)
  {
    super(RestArb.getString("LABEL_MODULE"), "f1_rest_module_html");
    // Kept as the baseline that valuesChanged hands to the panel for comparison.
    _origModule = mod;
    initPanel(mod, existingModules, uriPrefixes,modName, isRename, openDetails);
  }
  
  private void initPanel(RestModule mod, List<String> existingModules, List<String> uriPrefixes, String modName, boolean isRename, boolean openDetails)
  {
    _modulePanel = new RestModulePanel(mod, modName,isRename, openDetails);
    _modulePanel.setExistingNames(existingModules);
    _modulePanel.setExistingUriPrefixes(uriPrefixes);
    setPanel(_modulePanel);
  }

  
  @Override
  protected JPanel getPanel()
  {
    return _modulePanel;
  }

  
  @Override
  public RestModule getObject()
  {
    return _modulePanel.getValues();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  { 
    if(_modulePanel.validInfo())
    {
      getDialog().dispose();
    }
    else
    {
      // Unlike the export dialog, any failed validation shows the panel's error message, even when
      // it is empty.
      showError(_modulePanel.getErrorMessage());
    }
  }
    
  @Override
  public void removeListeners()
  {
    _modulePanel.removeListeners();
  }
  
  @Override
  public boolean valuesChanged()
  {
    if(_modulePanel != null)
      return _modulePanel.valuesChanged(_origModule);
    else
      return false;    
  }
}
