/*
 * Export dialog for REST modules, privileges and roles. It passes true to the base class, so the
 * export title built from the REST type is shown as is, and it wraps a RestExportPanel. The
 * panel's checkbox, file name and encoding choices are exposed through accessors that the caller
 * reads after runDialog returns true. The OK action closes the dialog only once the panel accepts
 * the file; otherwise it shows the panel's errors.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;

public class RestExportDialog extends RestBaseDialog
{
  private RestExportPanel _exportPanel;
  
  /**
   * REST Export Dialog
   */
  public RestExportDialog(String restType, String name)
  {
    super(getTitle(restType), getHelpId(restType), true);
    initPanel(restType, name);
  }
  
  private void initPanel(String restType, String name)
  {
    _exportPanel = new RestExportPanel(restType, name);
    setPanel(_exportPanel);
    // Replaces the base default of 450 by 450 with 500 by 300.
    setDialogDimension(500, 300);
  }
  
  private static String getTitle(String restType)
  {
    return RestArb.format("EXPORT_TITLE",RestUtils.getNLSObjectType(restType));
  }
  
  private static String getHelpId(String restType)
  {
    // Role types share the privilege help topic, and any other type gets an empty topic id.
    switch(restType)
    {
      case "REST_MODULE_FOLDER":
      case "REST_MODULE":
        return "f1_rest_export_module_html";
      case "REST_ROLE_FOLDER":
      case "REST_ROLE":
      case "REST_PRIVILEGE_FOLDER":  
      case "REST_PRIVILEGE":
        return "f1_rest_export_privilege_html";
      default:
        return "";
    }
  }
  
  public boolean includeEnableSchema()
  {
    return _exportPanel.isExportEnableSchema();
  }
  
  public boolean includePrivileges()
  {
    return _exportPanel.isExportPrivileges();
  }
  
  public boolean includeModules()
  {
    return _exportPanel.isExportModules();
  }
  
  public String getFileName()
  {
    return _exportPanel.getFileName();
  }
  
  public String getEncoding()
  {
    return _exportPanel.getEncoding();
  }
  
  @Override
  protected JPanel getPanel()
  {
    return _exportPanel;
  }
  
  @Override
  public String getObject()
  {
    return _exportPanel.getValues();
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // If validation fails with no recorded errors, nothing is shown and the dialog stays open for
    // another choice. This happens when the user declines the overwrite or folder-creation prompt.
    if(_exportPanel.validInfo())
    {
      getDialog().dispose();
    }
    else if(_exportPanel.hasErrors())
    {
      showError(_exportPanel.getErrorMessage());
    }
  }
  
  @Override
  public void removeListeners()
  {
    _exportPanel.removeListeners();
  }
}
