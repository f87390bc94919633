/*
 * Builds the summary tree for a REST dialog, with up to three sections for a module, a template
 * and a resource handler, each a group of label-and-value leaves. The constructor passes the
 * script pane to the base class and then calls buildSummaryTree, which can be called again later
 * to rebuild the tree for new input. Each section builder returns null when its model object is
 * null, so only the supplied parts appear under the root. Labels come from RestArb resource
 * strings and are combined with values through the inherited format and getLabel helpers.
 */
package oracle.dbtools.rest.wizard;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.autorest.ui.JEditorPaneScrollPaneWrapper;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.utils.RestUtils;

/**
 * Summary tab panel for REST dialogs.
 */
public class RestSummaryTabPanel extends RestBaseSummaryTabPanel
{
  /**
   * Create a summary tab panel from REST context.
   * 
   * @param module
   *          REST module
   * @param template
   *          REST template
   * @param handler
   *          REST resource handler
   * @param scriptPane
   *          script viewer pane
   */
  public RestSummaryTabPanel( RestModule module, RestTemplate template, RestResourceHandler handler, 
                              JEditorPaneScrollPaneWrapper scriptPane )
  {
    // The base class receives the script pane first; buildSummaryTree then reaches the tree only
    // through the inherited getSummaryTree.
    super( scriptPane);
    buildSummaryTree( module, template, handler);
  }

  /**
   * Build the summary tree.
   * 
   * @param module
   *          REST module
   * @param template
   *          REST template
   * @param handler
   *          REST resource handler
   */
  public void buildSummaryTree( RestModule module, RestTemplate template,
                                RestResourceHandler handler)
  {
    // The shown content is replaced by the new model set further down, so a rebuild never merges
    // with the earlier tree.
    getSummaryTree().removeAll();
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( RestArb.getString("WIZ_SUMMARY_ROOT"));    
    
    // Module node
    DefaultMutableTreeNode moduleSummaryNode = getModuleSummaryNode( module);    
    // A null section is skipped: for example, a module with a null template and null handler gives
    // a root with a single child.
    if ( moduleSummaryNode != null)
    {
      rootNode.add( moduleSummaryNode);
    }
    
    //template node    
    DefaultMutableTreeNode templateSummaryNode = getTemplateSummaryNode( template);
    if ( templateSummaryNode != null)
    {
      rootNode.add( templateSummaryNode);
    }
    
    //handler node    
    DefaultMutableTreeNode handlerSummaryNode = getHandlerSummaryNode( handler);
    if ( handlerSummaryNode != null)
    {
      rootNode.add( handlerSummaryNode);
    }    
    
    // update tree model
    getSummaryTree().setModel( new DefaultTreeModel( rootNode));
    // Expansion comes after setModel because each TreePath is built from nodes of the newly
    // installed model; expanding earlier would target the old model.
    if ( moduleSummaryNode != null)
    {
      // expand module node
      getSummaryTree().expandPath( new TreePath( moduleSummaryNode.getPath()) );
    }
    if ( templateSummaryNode != null)
    {
      // expand template node
      getSummaryTree().expandPath( new TreePath( templateSummaryNode.getPath()) );
    }
    if ( handlerSummaryNode != null)
    {
      // expand handler node
      getSummaryTree().expandPath( new TreePath( handlerSummaryNode.getPath()) );
    }
  }
  
  /**
   * Get REST context Module node.
   * 
   * @param module
   *          REST module
   * 
   * @return module summary node
   */
  private DefaultMutableTreeNode getModuleSummaryNode( RestModule module)
  {
    // Returning null lets buildSummaryTree omit the module section without a placeholder.
    if ( module == null)
    {
      return null;
    }
    
    DefaultMutableTreeNode moduleSummaryNode = new DefaultMutableTreeNode( RestArb.getString("LABEL_MODULE"));
    // The name, URI prefix and pagination leaves use format with a label and a string value, while
    // the publish flag uses the getLabel overload that takes a boolean.
    moduleSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("MODULE_NAME")), module.getName())));
    moduleSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("URI_PREFIX")), module.getURIPrefix())));
    moduleSummaryNode.add( new DefaultMutableTreeNode( getLabel( StringUtils.stripMnemonic( RestArb.getString("PUBLISH")), module.isPublished())));
    // Pagination size is a long, so it is turned into text before formatting; a size of 25 is
    // shown as "25".
    moduleSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("PAGINATION_SIZE")), 
                                                                    Long.toString( module.getPaginationSize()))));

    List<String> originsList = module.getOrigins();
    // Both a null and an empty origins list fall through to the single "none" leaf, so the section
    // never shows an empty origins group.
    if ( originsList != null && !originsList.isEmpty())
    {
      // origins allowed
      DefaultMutableTreeNode originsNode = new DefaultMutableTreeNode( RestArb.getString( "ORIGINS_ALLOWED"));
      for ( String origin : module.getOrigins())
      {
        // Each origin becomes its own leaf under the origins group, in list order.
        originsNode.add( new DefaultMutableTreeNode( getLabel( origin)));
      }
      moduleSummaryNode.add( originsNode);      
    }
    else
    {
      // no origins allowed      
      moduleSummaryNode.add( new DefaultMutableTreeNode( RestArb.getString( "WIZ_ORIGINS_NONE")));
    }
    
    return moduleSummaryNode;
  }
  
  /**
   * Get REST context Template node.
   * 
   * @param template
   *          REST template
   * 
   * @return template summary node
   */
  private DefaultMutableTreeNode getTemplateSummaryNode( RestTemplate template)
  {
    // Returning null lets buildSummaryTree omit the template section.
    if ( template == null)
    {
      return null;
    }
    
    DefaultMutableTreeNode templateSummaryNode = new DefaultMutableTreeNode( RestArb.getString("LABEL_TEMPLATE"));
    templateSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("URI_PATTERN")), 
                                                                      template.getURIPattern())));
    // priority
    templateSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("PRIORITY")), 
                                                                      Long.toString( template.getPriority()))));
    // entity tag    
    if ( template.getEntityTag() == RestTemplate.ENTITY_TAG_TYPE.QUERY)
    {
      // entity tag has query
      DefaultMutableTreeNode entityTagNode = new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("ENTITY_TAG")), 
                                                                                template.getEntityTag().getNLS()));
      // Only the QUERY entity-tag type nests the tag query as a child leaf, making that line
      // expandable; every other type is a single leaf with no query.
      entityTagNode.add( new DefaultMutableTreeNode( getLabel( template.getEntityTagQuery())));
      templateSummaryNode.add( entityTagNode);
    }
    else
    {
      // entity tag without query
      templateSummaryNode.add( new DefaultMutableTreeNode( format( StringUtils.stripMnemonic( RestArb.getString("ENTITY_TAG")), 
          template.getEntityTag().getNLS())));            
    }
    
    return templateSummaryNode;
  }  
  
  /**
   * Get REST context Handler node.
   * 
   * @param handler
   *          REST resource handler
   * 
   * @return handler summary node
   */
  private DefaultMutableTreeNode getHandlerSummaryNode( RestResourceHandler handler)
  {
    if ( handler == null)
    {
      return null;
    }
    
    // Handler leaves are added in a fixed order: method, secured access if shown, source type,
    // then the method-specific details from the second switch.
    DefaultMutableTreeNode handlerSummaryNode = new DefaultMutableTreeNode( RestArb.getString("LABEL_RESOURCE_HANDLER"));
    // method type
    switch ( handler.getMethodType())
    {      
      // One method leaf is added per handler; a method type other than the four cases adds no
      // method line. These labels are not passed through stripMnemonic.
      case GET      : 
                      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                               format( RestArb.getString( "METHOD"), RestArb.getString( "GET_NODE"))));
                      break;
      case POST     :
                      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                               format( RestArb.getString( "METHOD"), RestArb.getString( "POST_NODE"))));
                      break;
      case PUT      :
                      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                               format( RestArb.getString( "METHOD"), RestArb.getString( "PUT_NODE"))));
                      break;
      case DELETE   :
                      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                                  format( RestArb.getString( "METHOD"), 
                                                          RestArb.getString( "DELETE_NODE"))));
                      break;
    }
    
    // Secured Access
    if ( RestUtils.isAPEXRestfulServices())
    {
      // only show if APEX RESTful services installed
      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                  getLabel( StringUtils.stripMnemonic( RestArb.getString("SECURE_ACCESS")), 
                                            handler.isSecuredAccess())));
    }
    
    // Source Type
    handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                format( StringUtils.stripMnemonic( RestArb.getString("SOURCE_TYPE")), 
                                        handler.getSourceType().getNLS())));
    // Data Format
    switch ( handler.getMethodType())
    {      
      // Only GET handlers list a data format and a pagination size.
      case GET      : 
                      // Data format
                      String dataFormat = null;
                      
                      // A media-resource source is always shown with the binary format label,
                      // whatever getFormatType returns.
                      if ( handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.MEDIA_RESOURCE)
                      {
                        dataFormat = RestArb.getString("FORMAT_BINARY");
                      }
                      else
                      {
                        dataFormat = handler.getFormatType().getNLS();                        
                      }
                      handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                                  format( StringUtils.stripMnemonic( RestArb.getString("DATA_FORMAT")), 
                                                          dataFormat)));

                      // Pagination size
                      if ( handler.getSourceType() != null && 
                           handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.QUERY_ONE_ROW)
                      {
                        // Pagination is listed for every non-null source type except
                        // QUERY_ONE_ROW; a GET query handler with pagination size 10 gets a
                        // pagination leaf reading 10, while a one-row query gets none.
                        handlerSummaryNode.add( new DefaultMutableTreeNode( 
                                                    format( StringUtils.stripMnemonic( RestArb.getString( "PAGINATION_SIZE")), 
                                                            Long.toString( handler.getPaginationSize()))));
                      }
                      break;
      // POST and PUT share the MIME types group; DELETE matches no case here and adds nothing
      // after the source type.
      case POST     :
      case PUT      :
                      // MIME Types
                      List<String> mimeTypesList = handler.getMimeTypes();
                      // Unlike origins, a null or empty MIME list adds no leaf at all, not even a
                      // "none" entry.
                      if ( mimeTypesList != null && !mimeTypesList.isEmpty())
                      {
                        // mime types defined
                        DefaultMutableTreeNode mimeTypesNode = new DefaultMutableTreeNode( 
                                                                   RestArb.getString( "MIME_TYPES"));
                        for ( String mimeType : handler.getMimeTypes())
                        {
                          mimeTypesNode.add( new DefaultMutableTreeNode( getLabel( mimeType)));
                        }
                        handlerSummaryNode.add( mimeTypesNode);
                      }
                      break;      
    }
    
    // The handler group always holds the source type leaf, plus whichever method, security and
    // detail leaves applied above.
    return handlerSummaryNode;
  }  
}
