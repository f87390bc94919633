package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Map;

import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.ui.RestPublishPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Wizard page choosing the module that a SQL statement and its binds are published into.
 */
public class RestWizPublishPanel extends DefaultTraversablePanel
{
  private RestPublishPanel _publishPanel;

  /**
   * Initialize the context and build the GUI dialog for publishing.
   * 
   * @param context
   *          panel dialog context
   */
  @SuppressWarnings( "unchecked")
  private void init( TraversableContext context)
  {    
    // Raw types from the context; the unchecked warning suppression on this method covers these
    // casts.
    List modules = (List)context.get( "REST_MODULE_LIST");
    String schema = (String)context.get( "SCHEMA");
    String sql = (String)context.get( "SQL");
    Map bindMaps = (Map)context.get( "BIND_MAPS");
    List bindList = (List)context.get( "BIND_LIST");
    
    _publishPanel = new RestPublishPanel( modules, schema, sql, bindMaps, bindList);
    
    setLayout( new GridBagLayout());
    add( _publishPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0), 0, 0));        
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
    if ( _publishPanel == null)
    {
      init( context);
    }
    else
    {
      _publishPanel.addListeners();
    }
    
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
    // Unlike the other pages, a missing panel on a forward move is an error here instead of being
    // skipped.
    if ( context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
    {
      if ( _publishPanel == null)
      {
        throw new TraversalException( "Error _publishPanel is null.");
      }
      
      if ( !_publishPanel.validInfo())
      {
        // Publish dialog is not valid
        throw new TraversalException( _publishPanel.getErrorMessage());
      }
      
      RestModule module = _publishPanel.getValues();
      // A null module is rejected so later pages can rely on "REST_MODULE" being set.
      if (module == null)
      {
        // Rest module is null
        throw new TraversalException( "Error rest module is null.");
      }
      
      // persist values
      context.put( "REST_MODULE", module);
      // These three flags drive which code the publish summary page generates.
      context.put( "NEW_MODULE", ( _publishPanel.isNewModule() ? Boolean.valueOf( true) : Boolean.valueOf( false)));
      context.put( "NEW_TEMPLATE", ( _publishPanel.isNewTemplate() ? Boolean.valueOf( true) : Boolean.valueOf( false)));
      context.put( "ADD_PUBLISHED", ( _publishPanel.isAddPublished() ? Boolean.valueOf( true) : Boolean.valueOf( false)));
      
      // remove listeners
      _publishPanel.removeListeners();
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
