package oracle.dbtools.raptor.migration.applications.ui;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.ide.panels.TraversableContext;

/**
 * SummaryTreeModel is used to hold and create a tree representation of the user
 * choices in the application scanner wizard. This tree is created near the end
 * of the process to give the user a summary of their choices.
 */
public class SummaryTreeModel
{
  // Wizard context holding the user's choices.
  private TraversableContext m_context;
  
  /**
   * Constructor
   * 
   * @param context wizard context
   */
  public SummaryTreeModel(TraversableContext context)
  {
    m_context = context;
  }

  // Build the top level node of our tree
  public DefaultMutableTreeNode getApplicationTree()
  {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(
      AppScanArb.get("APPSCAN_SUMMARY_TITLE"));

    // Repository and project details are only shown when no node is being refreshed
    if ( m_context.get("nodeToRefresh") == null) {
      root.add(getRepositoryDetails());
      root.add(getProjectDetails());
    }
    root.add(getApplicationDetails());
    root.add(getDatabaseType());
    // Add in our rules panel section if needed.
    if (hasRulesTree())
    {
      // Guarded because getRulesTree returns null without "RULESDIR", and adding a null child
      // throws IllegalArgumentException.
      root.add(getRulesTree());
    }

    // Sections appear in this order: repository, project, application, database type, rules,
    // application directory, actions.
    root.add(getAppDirectory());
    root.add(getOutputTree());
    return root;
  }

  /**
   * retrieve from panel if we have data to display and build the tree.
   * 
   * @return the application directory tree for the summary tree.
   */
  private DefaultMutableTreeNode getAppDirectory()
  {
    // Application directory
    DefaultMutableTreeNode adir = new DefaultMutableTreeNode(StringUtils.stripMnemonic(AppScanArb.get("APPSCAN_APP_DIR")));

      // A missing "INPUT_DIR" gives a child node holding null, shown blank in the tree.
      adir.add(new DefaultMutableTreeNode((String)m_context
              .get("INPUT_DIR")));

    return adir;
  }

  public DefaultMutableTreeNode getDatabaseType()
  {

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(StringUtils.stripMnemonic(AppScanArb.get("APPSCAN_DATABASE_TYPE")));
    root.add(new DefaultMutableTreeNode((String)m_context.get("DATABASE_TYPE")));
    return root;
  }

  

  /**
   * retrieve from panel if we have data to display and build the tree.
   * 
   * @return the outputTree
   */
  public DefaultMutableTreeNode getOutputTree()
  {
    DefaultMutableTreeNode summary = new DefaultMutableTreeNode(AppScanArb
            .get("APPSCAN_ACTIONS"));
    String appscan_mode = (String)m_context.get("STATE");

    // Throws NullPointerException if "STATE" is unset; any value other than the three handled
    // modes yields an empty actions node.
    if (appscan_mode.equals("SCAN_ONLY"))
    {
      summary
              .add(new DefaultMutableTreeNode(AppScanArb.get("SCAN_APP")));
    }
    else if (appscan_mode.equals("INPLACE"))
    {
      // The flag is stored as the string "true", not a Boolean; without it, INPLACE mode shows an
      // empty actions node.
      if(m_context.contains("INPLACE") && ((String)m_context.get("INPLACE")).equals("true"))
      {
        DefaultMutableTreeNode output = new DefaultMutableTreeNode(
                AppScanArb.get("APPSCAN_REPLACEMENT"));
        output.add(new DefaultMutableTreeNode(AppScanArb.get("APPSCAN_INPLACE")));
        summary.add(output);
      }
    }
    else if (appscan_mode.equals("OUTPUT"))
    {
      // Create a node for the output tree
      DefaultMutableTreeNode output = new DefaultMutableTreeNode(AppScanArb.get("APPSCAN_REPLACEMENT"));

      DefaultMutableTreeNode outdir = new DefaultMutableTreeNode(AppScanArb
              .get("APPSCAN_OUTPUT"));
      // Added uncast, so whatever object is stored under "OUTPUT_DIR" becomes the user object and
      // is shown through its toString.
      outdir.add(new DefaultMutableTreeNode(m_context.get(
              "OUTPUT_DIR")));
      output.add(outdir);
      summary.add(output);
    }
    return summary;
  }

  /**
   * Used to determine if we have a rules tree to create
   * 
   * @return true of false if the rules tree should be displayed in the summary
   *         tree.
   */
  private boolean hasRulesTree()
  {
    // Only the key's presence counts; an empty rules directory value still adds the rules section.
    if (m_context.contains("RULESDIR"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * retrieve from panel if we have data to display and build the tree.
   * 
   * @return the rules tree for the summary tree.
   */
  private DefaultMutableTreeNode getRulesTree()
  {
    // Rule directory
    if (m_context.contains("RULESDIR"))
    {
      DefaultMutableTreeNode rules = new DefaultMutableTreeNode(AppScanArb.get("APPSCAN_RULES"));

      
        // Make a node for the rules directory.
        rules.add(new DefaultMutableTreeNode((String)m_context
                .get("RULESDIR")));

      
      
      return rules;
    }
    else
    {
      // Unreachable through getApplicationTree, which checks hasRulesTree first.
      return null;
    }
  }

  /**
   * Put Repository information into a tree ready to display it.
   * 
   * @return the repositoryDetails
   */

  private DefaultMutableTreeNode getRepositoryDetails()
  {

    // Create a node for repository Details
    DefaultMutableTreeNode repo = new DefaultMutableTreeNode(AppScanArb.get("APPSCAN_REPOSITORY"));
    repo.add(getRepositoryName());
    return repo;
  }
  
  /**
   * Put project information into a tree ready to display it.
   * 
   */
  private DefaultMutableTreeNode getProjectDetails() {

    // Create a node for project Details
    DefaultMutableTreeNode project = new DefaultMutableTreeNode(
        AppScanArb.get("APPSCAN_PROJECT"));

    project.add(getProjectName());
    // Unboxing throws NullPointerException if "NEW_PROJ_MODE" is missing, so the wizard must
    // always store a Boolean here.
    boolean newProjectMode = ((Boolean) m_context.get("NEW_PROJ_MODE"))
        .booleanValue();
    // An existing project shows only its name; description and output directory belong to new
    // projects only.
    if (newProjectMode){
        project.add(getProjectDescription());
        project.add(getProjectDirectory());
    }
    
    return project;
  }
  
  

  /**
   * Put application information into a tree ready to display it.
   * 
   * @return the applicationDetails
   */

  public DefaultMutableTreeNode getApplicationDetails()
  {

    // Create a node for application Details
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(AppScanArb.get("APPSCAN_DETAILS"));

    root.add(getApplicationName());
    root.add(getApplicationDescription());
    return root;
  }

  /**
   * Extract the Application Description info from the page and turn it
   * into a tree node
   * 
   * @return description
   */
  private DefaultMutableTreeNode getApplicationDescription()
  {
    String details = (String)m_context.get("APPLICATION_DESC");
    String nodeName = AppScanArb.get("APPSCAN_SUDESC");
    DefaultMutableTreeNode description = new DefaultMutableTreeNode(nodeName);
    description.add(new DefaultMutableTreeNode(details));
    return description;
  }

  /**
   * Extract the Application Name info from the page and turn it into a
   * tree node.
   * 
   * @return name tree node
   */
  private DefaultMutableTreeNode getApplicationName()
  {
    String appname = (String)m_context.get("APPLICATION_NAME");
    String nodeName = AppScanArb.get("APPSCAN_SUMNAME");
    DefaultMutableTreeNode name = new DefaultMutableTreeNode(nodeName);
    name.add(new DefaultMutableTreeNode(appname));
    return name;
  }
  
  private DefaultMutableTreeNode getRepositoryName()
  {
    String repoName = (String)m_context.get("MIGR_REPOSITORY");
    // Repository, application and project names share the same label key, so each is told apart by
    // its parent node.
    String nodeName = AppScanArb.get("APPSCAN_SUMNAME");
    DefaultMutableTreeNode name = new DefaultMutableTreeNode(nodeName);
    name.add(new DefaultMutableTreeNode(repoName));
    return name;
  }
  
  private DefaultMutableTreeNode getProjectName() {
    String details = "";
    String nodeName = AppScanArb.get("APPSCAN_SUMNAME");
    DefaultMutableTreeNode name = new DefaultMutableTreeNode(nodeName);
    boolean newProjectMode = ((Boolean) m_context.get("NEW_PROJ_MODE"))
        .booleanValue();

    if (newProjectMode) {
        // New projects read "PROJ_NAME", existing ones "EXISTING_PROJ_NAME"; the other key may be
        // absent.
        details = (String) m_context.get("PROJ_NAME");
    } else {
        details = (String) m_context.get("EXISTING_PROJ_NAME");    
    }
    
    
    name.add(new DefaultMutableTreeNode(details));
    return name;
  }
  
  /**
   * Extract the Project Description info from the page and turn it
   * into a tree node
   * 
   * @return description
   */
  private DefaultMutableTreeNode getProjectDescription() {
    String details = "";
    // Application and project descriptions share this label key.
    String nodeName = AppScanArb.get("APPSCAN_SUDESC");
    DefaultMutableTreeNode description = new DefaultMutableTreeNode(nodeName);
    boolean newProjectMode = ((Boolean) m_context.get("NEW_PROJ_MODE"))
        .booleanValue();
    // Callers only reach this when new project mode is on, so the check repeats the guard in
    // getProjectDetails.
    if (newProjectMode) {
        details = (String) m_context.get("PROJ_DESC");
        // An empty description leaves the label node without a child; a null "PROJ_DESC" throws
        // NullPointerException.
        if (!details.equals("")) {
            description.add(new DefaultMutableTreeNode(details));
        }
    } 
    return description;
  }
  /**
   * Extract the Project output directory from the page and turn it into a
   * tree node.
   * 
   * @return project directory tree node
   */
  private DefaultMutableTreeNode getProjectDirectory() {
    String details = "";
    String nodeName = AppScanArb.get("APPSCAN_SUODIR");
    DefaultMutableTreeNode projDir = new DefaultMutableTreeNode(nodeName);
    boolean newProjectMode = ((Boolean) m_context.get("NEW_PROJ_MODE"))
        .booleanValue();
    if (newProjectMode) {
        details = (String) m_context.get("PROJ_OUTDIR");
        projDir.add(new DefaultMutableTreeNode(details));
    }
    return projDir;
  }
  
  /**
   * @return tree model
   */
  public DefaultTreeModel getTreeModel()
  {

    // Builds a fresh tree from the context's current values on every call, so later wizard changes
    // show on the next call.
    DefaultTreeModel model = new DefaultTreeModel(getApplicationTree());
    return model;
  }

}
