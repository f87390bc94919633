package oracle.dbtools.rest.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Dialog panel for displaying the summary of the publication setup.
 */
public class RestWizPublishSummaryTabPanel extends ScriptRunnerTraversablePanel
{
  /**
   * Created on first entry; later entries rebuild its tree and script in place.
   */
  private RestPublishSummaryTabPanel summaryTabPanel;
  
  /**
   * Initialize dialog panel with module data and SQL script.
   * 
   * @param context
   *          dialog context
   */
  private void jbInit( TraversableContext context)
  {
    // module
    RestModule module = (RestModule)context.get( "REST_MODULE");
    
    // module node / existing template
    summaryTabPanel = new RestPublishSummaryTabPanel( module, createScriptPane( getCodeGenResults( context)));

    // add panel
    setLayout( new GridBagLayout());
    add( summaryTabPanel,   new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                    GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0), 
                                                    0, 0));
  }
  
  /**
   * Get code generation results for wizard context.
   * 
   * @param context
   *          dialog context  
   * 
   * @return code generation code 
   */
  private String getCodeGenResults( TraversableContext context)
  {
    // Stays null when there is no module, no template, no "NEW_TEMPLATE" flag, or nothing to
    // generate.
    String codeGenCode = null;
    
    RestCodeGenResults codeGen = new RestCodeGenResults();
    RestModule module = (RestModule)context.get( "REST_MODULE");
    
    if ( module != null)
    {
      Boolean newModuleBool = (Boolean)context.get( "NEW_MODULE");
      // A new module needs everything defined, so all templates and handlers are generated
      // together.
      if ( newModuleBool != null && newModuleBool.booleanValue())
      {
        // new module and template is being created, generate all templates/handler code 
        codeGenCode = codeGen.generateModuleTemplatesHandlers( module, true, true);
      }
      else
      {
        // existing module
        RestTemplate template = null;
        if ( module.getTemplates() != null && !module.getTemplates().isEmpty())
        {
          // Only the first template of the module is used for an existing module.
          template = module.getTemplates().get( 0);
        }

        if ( template != null)
        {
          String publishedCode = null;
          String defineTemplateCode = null;
          String defineHandlerCode = null;

          // add published check
          Boolean addPublishedBool = (Boolean)context.get( "ADD_PUBLISHED");
          if ( addPublishedBool != null && addPublishedBool.booleanValue())
          {
            // add published
            publishedCode = codeGen.getPublishedModule( module);              
          }
          

          // check if new rest template
          Boolean newTemplateBool = (Boolean)context.get( "NEW_TEMPLATE");
          // Without this flag no code is produced at all, even if "ADD_PUBLISHED" is set.
          if ( newTemplateBool != null)
          {
            if ( newTemplateBool.booleanValue())
            {
              // new REST template
              defineTemplateCode = codeGen.getDefineTemplate( module.getName(), template);
            }                            
            
            // get define handler code with default resource handler
            RestResourceHandler defaultHandler = template.getResourceHandler( RestResourceHandler.HTTP_METHOD_TYPE.GET);
            // Handler code is generated whether the template is new or existing, always from its
            // GET handler.
            defineHandlerCode = codeGen.getDefineHandler( module.getName(), template.getURIPattern(), defaultHandler);
            
            // combine publish code and define template/handler code
            StringBuilder statements = new StringBuilder();
            // Statements are ordered publish, define template, define handler; the handler refers
            // to the template by its URI pattern.
            if ( publishedCode != null)
            {
              statements.append( publishedCode).append( RestCodeGenResults.NEWLINE);
            }
            if ( defineTemplateCode != null)
            {
              statements.append( defineTemplateCode).append( RestCodeGenResults.NEWLINE);
            }
            if ( defineHandlerCode != null)
            {
              statements.append( defineHandlerCode).append( RestCodeGenResults.NEWLINE);
            }
            
            // get final begin-end code
            if ( statements.length() > 0)
            {
              // Everything collected is wrapped in one begin-end block, and only when at least one
              // statement was added.
              codeGenCode = codeGen.getBeginStatementsEnd( statements.toString(), true);            
            }
          }
        }
      }
    }
    
    return codeGenCode;
  }

  /**   
   * Called when the panel is displayed.  Initialize the data.  
   * Enable the back and finish buttons on the wizard.
   *   
   * @param context 
   *          dialog context
   */
  public void onEntry( TraversableContext context)
  {
    if ( summaryTabPanel == null)
    {
      jbInit( context);
    }
    else
    {
      // Rebuilt on each return because earlier pages may have changed the module and flags in the
      // context.
      RestModule module = (RestModule)context.get( "REST_MODULE");
      summaryTabPanel.buildSummaryTree( module);
      summaryTabPanel.setSqlEditorCode( getCodeGenResults( context));            
    }
    // Last page: Back and Finish are enabled, Next is not.
    context.getWizardCallbacks().wizardEnableButtons( true, false, true);
  }
  
  /**
   * Get the panel title key.
   */
  @Override
  protected String getTitle()
  {
    // Returns a key used to look up the title, not the display text.
    return "SummaryTitle";
  }
  
  /**
   * No additional data to validate.
   */
  @Override
  protected void validateData( TraversableContext context) throws TraversalException
  {
    // do nothing
  }  
}
