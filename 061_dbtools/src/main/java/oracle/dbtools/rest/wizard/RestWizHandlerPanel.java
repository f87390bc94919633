package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.ui.RestResourceHandlerPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Wizard page for editing the resource handler stored in the context under "REST_HANDLER".
 */
public class RestWizHandlerPanel extends DefaultTraversablePanel
{
  private RestResourceHandlerPanel _handlerPanel;
  private RestResourceHandler _handler;

  /**
   * Initialize the context and build the GUI dialog for the Resource Handler.
   * 
   * @param context
   *          panel dialog context
   */
  private void init( TraversableContext context)
  {
    _handler = (RestResourceHandler)context.get( "REST_HANDLER");
    _handlerPanel = new RestResourceHandlerPanel( _handler);
    // New handlers default to the module's pagination size.
    _handlerPanel.setDefaultModulePagination( getModulePagination( context));

    setLayout( new GridBagLayout());
    add( _handlerPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0), 0, 0));    
  }
  
  /**
   * Get pagination default for current module.
   * 
   * @param context
   *          current context
   * 
   * @return pagination size
   */
  private long getModulePagination( TraversableContext context)
  {
    long pagination = 0;
    
    // check if module in current context
    RestModule module = (RestModule)context.get( "REST_MODULE");
    // The module's own size wins; otherwise "REST_MODULE_PAGINATION" is used and must hold a Long;
    // with neither present the default is 25.
    if ( module != null)
    {
      pagination = module.getPaginationSize();
    }
    else
    {
      // check if pagination size in current context
      Object paginationObj = context.get( "REST_MODULE_PAGINATION");
      if ( paginationObj != null)
      {
        pagination = (Long)paginationObj;
      }
      else
      {
        // default pagination
        pagination = 25L;
      }
    }
    
    return pagination;    
  }  

  /**   
   * Called when the panel is displayed.  Initialize the data.  
   * Enable the back and next buttons on the wizard.
   *   
   * @param context 
   *          dialog context
   */
  public void onEntry( TraversableContext context)
  {
    // The panel is built once, on first entry; later entries re-add the listeners removed on a
    // forward exit.
    if ( _handlerPanel == null)
    {
      init( context);
    }
    else
    {
      _handlerPanel.addListeners();
    }
    
    // Back and Next are enabled, Finish is not.
    context.getWizardCallbacks().wizardEnableButtons( true, true, false);
  }

  /**
   * Called when the Next button is clicked. Check the dialog values.
   * 
   * @param context
   *          dialog context
   */
  public void onExit( TraversableContext context) throws TraversalException
  {
    // Direction 1 is forward; moving back skips validation and leaves the context unchanged.
    if ( context.getDirection() == TraversableContext.FORWARD_TRAVERSAL && _handlerPanel != null)
    {
      // forward direction      
      if ( !_handlerPanel.validInfo())
      {
        // handler is not valid
        throw new TraversalException( _handlerPanel.getErrorMessage());
      }
      
      // update handler
      _handler = _handlerPanel.getValues();
      // Stored back so later pages and the summary see the edited handler.
      context.put( "REST_HANDLER", _handler);      
      
      // remove listeners
      _handlerPanel.removeListeners();
    }
  }
  
  /**
   * Return the last transition for the panel as the exit point.
   */
  public Object getExitTransition()
  {
    return "Transition.Finish";
  }  
}
