package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.ui.RestModulePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Wizard page for editing the module stored in the context under "REST_MODULE".
 */
public class RestWizModulePanel extends DefaultTraversablePanel
{
  private RestModulePanel _modulePanel;
  private RestModule _module;

  /**
   * Initialize the context and build the GUI dialog for the Module.
   * 
   * @param context
   *          panel dialog context
   */
  private void init( TraversableContext context)
  {
    _module = (RestModule)context.get( "REST_MODULE");
    String schemaName = null;

    // check if the DBOBJECT exists.  This will contain the schema for the module
    if ( context.contains( "KEY_DBOBJECT"))
    {
      DBObject dbObject = (DBObject)context.get( "KEY_DBOBJECT");
      if ( dbObject != null)
      {
        schemaName = dbObject.getSchemaName();
      }
    }
    
    // check if using ORDS or APEX REST API's
    boolean useOrds = (Boolean)context.get( "USE_ORDS_API");
      
    // "USE_ORDS_API" is unboxed above, so it must be set in the context or a NullPointerException
    // is thrown.
    _modulePanel = new RestModulePanel( _module, schemaName, useOrds);
    _modulePanel.setExistingNames( (List)context.get( "REST_EXISTING_NAMES"));
    _modulePanel.setExistingUriPrefixes( (List)context.get( "REST_EXISTING_URI_PREFIXES"));
    
    setLayout( new GridBagLayout());
    add( _modulePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                               GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0), 0, 0));    
  }

  /**   
   * Called when the panel is displayed.  Initialize the data.  
   * Enable the next button on the wizard.
   *   
   * @param context 
   *          dialog context
   */
  public void onEntry( TraversableContext context)
  {
    // The panel is built once, on first entry; later entries only re-add listeners.
    if ( _modulePanel == null)
    {
      init( context);
    }
    else
    {
      _modulePanel.addListeners();
    }
    
    // First page of the wizard: Back is disabled, Next enabled, Finish disabled.
    context.getWizardCallbacks().wizardEnableButtons( false, true, false);
  }

  /**
   * Called when the Next button is clicked. Check the dialog values.
   * 
   * @param context
   *          dialog context
   */
  public void onExit( TraversableContext context) throws TraversalException
  {
    // Only forward moves validate and store the module.
    if ( context.getDirection() == TraversableContext.FORWARD_TRAVERSAL && _modulePanel != null)
    {
      // forward direction      
      if ( !_modulePanel.validInfo())
      {
        // Module is not valid
        throw new TraversalException( _modulePanel.getErrorMessage());
      }
      
      // update module
      _module = _modulePanel.getValues();
      context.put( "REST_MODULE", _module);      
      
      // remove listeners
      _modulePanel.removeListeners();
    }
  }
  
  /**
   * Return the last transition for the panel as the exit point.
   */
  public Object getExitTransition()
  {
    // Leads on to the template page.
    return "Transition.Template";
  }  
}
