/*
 * Wraps a RestTemplatePanel in a RestBaseDialog so one REST template can be edited. The
 * constructor builds the panel and passes it to setPanel. The action handler closes the dialog
 * only when the panel validates; otherwise it shows the panel's messages. valuesChanged compares
 * the panel's current values with the template that was passed in.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestTemplate;

public class RestTemplateDialog extends RestBaseDialog {
  
  private RestTemplatePanel   _templatePanel;
  private RestTemplate _origTemplate;
  
  public RestTemplateDialog( RestTemplate template, List<String> existingURIs, String moduleURI)
  {
    // Delegates with no schema and with the comments row hidden.
    this( template, existingURIs, moduleURI, null, false/*noComments*/) ;
  }
  
  public RestTemplateDialog(RestTemplate template, List<String> existingURIs, String moduleURI, String schema, boolean showComments) {
    super(RestArb.getString("LABEL_TEMPLATE"), "f1_rest_template_html");

    //Save original values
    _origTemplate = template;

    initPanel(template, existingURIs, moduleURI, schema, showComments);
  }


  private void initPanel(RestTemplate template, List<String> existingURIs, String moduleURI, String schema, boolean showComments)
  {
    _templatePanel = new RestTemplatePanel( template, schema, showComments);
    _templatePanel.setExistingURIs(existingURIs)  ;
    _templatePanel.setModuleURIExample(moduleURI, schema);
    setPanel(_templatePanel);
  }
  @Override
  protected JPanel getPanel() {
    
    return _templatePanel;
  }
  
  public RestTemplate getObject()
  {
    return _templatePanel.getValues();
  }
  
  public void actionPerformed( ActionEvent e)  {

    // On failure the dialog stays open and shows every collected message, one per line.
    boolean isok = _templatePanel.validInfo();
    if ( isok )
        getDialog().dispose();
    else
     showError( _templatePanel.getErrorMessage()) ;
  }  
  
  public void removeListeners()  {
    _templatePanel.removeListeners();
  }

  @Override
  public boolean valuesChanged() {
    // Returns false if no panel has been created yet.
    if ( _templatePanel != null)
        return _templatePanel.valuesChanged( _origTemplate);
    return false;
  }  
  
}
