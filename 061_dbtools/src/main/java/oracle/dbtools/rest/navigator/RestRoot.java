package oracle.dbtools.rest.navigator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

/**
 * The RestRoot class represents the root node in Restful Services tree of REST
 * modules, templates, and handlers.
 */
public class RestRoot extends DefaultContainer
{

  /** This root tree node */
  private static RestRoot INSTANCE;
  /** Indicates when root node initialized with data */
  private boolean _initialize = false;
  /**
   * Null until loadRoles is called; getRoles hands out this same list reference, not a copy.
   */
  private List<String> _roles;
  private List<String> _schemas;

  /**
   * Gets the instance of RestRoot.
   * 
   * @return the instance
   */
  public synchronized static RestRoot getInstance()
  {
    // The synchronized modifier keeps two threads from each creating a root; every caller shares
    // one tree node.
    if (INSTANCE == null)
    {
      INSTANCE = new RestRoot();
    }
    return INSTANCE;
  }

  /**
   * Constructs the single root node.
   */
  private RestRoot()
  {}

  /**
   * Changes the tree to have initialization state and then opens it.
   * Call this from outside to enable the tree to open itself.
   */
  public void newRestfulServices()
  {
    initializeRoot();
  }

  /**
   * Gets the modules in the tree.
   * 
   * @return the list of modules in the tree
   */
  public List<RestModule> getModules()
  {
    List<RestModule> modules = new ArrayList<RestModule>();
    RestModuleFolder mn = getModuleFolder();
    if (mn != null)
    {
      Iterator iterator = mn.getChildren();
      if (iterator != null)
      {
        while (iterator.hasNext())
        {
          RestModuleNode node = (RestModuleNode) iterator.next();
          modules.add(node.getModule());
        }
      }
    }
    return modules;
  }

  /**
   * Gets the privileges defined in the tree.
   * 
   * @return the list privileges defined in the tree
   */
  public List<RestPrivilege> getPrivileges()
  {
    List<RestPrivilege> privileges = new ArrayList<RestPrivilege>();
    RestSecurityFolder privilegeFolder = getPrivilegeFolder();
    if (privilegeFolder != null)
    {
      Iterator iterator = privilegeFolder.getChildren();
      if (iterator != null)
      {
        while (iterator.hasNext())
        {
          RestSecurityNode node = (RestSecurityNode) iterator.next();
          privileges.add(node.getSecurity());
        }
      }
    }
    return privileges;
  }

  /**
   * Gets the roles loaded into this root.
   * 
   * @return the loaded roles
   */
  public List<String> getRoles()
  {
    return _roles;
  }

  /**
   * Gets the schemas loaded into this root.
   * 
   * @return the loaded schemas
   */
  public List<String> getSchemas()
  {
    return _schemas;
  }

  /**
   * Open the tree node when is in initialization state.
   */
  private void initializeRoot()
  {
    // The flag has to be set before openImpl, because openImpl does nothing while it is false.
    _initialize = true;
    openImpl();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.DefaultContainer#openImpl()
   */
  @Override
  protected void openImpl()
  {
    // The IDE may open this container before newRestfulServices runs; until then the node stays
    // empty instead of starting a load.
    if (!_initialize)
    {
      return;
    }
    // With null lists the task builds only the two empty folders, so the tree shows its structure
    // without modules or privileges.
    loadRESTfulServices(null, null);
  }

  /**
   * Runs a background task that loads a REST services tree
   * structure with modules and privileges.
   */
  private void loadRESTfulServices(final List<RestModule> modules, final List<RestPrivilege> privileges)
  {
    final RestRoot thisNode = this;
    RaptorTask task = new RaptorTask<List<Element>>("LoadRest", true, IRaptorTaskRunMode.IDE_STATUSBAR)
    {
      /*
       * (non-Javadoc)
       * 
       * @see oracle.dbtools.raptor.backgroundTask.RaptorTask#doWork()
       */
      protected List<Element> doWork()
      {

        // The folders are built off the event thread and are only attached to this node later, in
        // taskFinished on the event thread.
        List<Element> children = new ArrayList<Element>();
        try
        {
          RestModuleFolder mn = new RestModuleFolder(RestArb.getString("MODULES_FOLDER"), RestArb.getString("MODULES_FOLDER"), RestArb.getIcon("MODULE_FOLDER_ICON"));
          mn.setURL(URLFactory.newURL("sqldev.rest", RestArb.getString("MODULES_FOLDER")));
          if (modules != null && !modules.isEmpty())
          {
            loadRestModules(mn, modules);
          }

          RestSecurityFolder pn = new RestSecurityFolder(RestArb.getString("PRIVILEGES_FOLDER"), RestArb.getString("PRIVILEGES_FOLDER"), RestArb.getIcon("PRIVILEGE_FOLDER_ICON"));
          pn.setURL(URLFactory.newURL("sqldev.rest", RestArb.getString("PRIVILEGES_FOLDER")));
          if (privileges != null && !privileges.isEmpty())
          {
            loadRestPrivileges(pn, privileges);
          }

          // Order matters: modules come first, then privileges, and getModuleFolder and
          // getPrivilegeFolder find them by type.
          children.add(mn);
          children.add(pn);

        }
        catch (Exception e)
        {
          // If any step fails, children may hold neither folder; the finish handler then clears
          // the tree and adds nothing.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return children;
      }
    };

    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      public void taskCancelled(RaptorTaskEvent taskEvent)
      {
        super.taskCancelled(taskEvent);
      }

      public void taskFailed(RaptorTaskEvent taskEvent)
      {
        super.taskFailed(taskEvent);
      }

      public void taskFinished(RaptorTaskEvent taskEvent)
      {
        Runnable doFinished = new Runnable()
        {
          public void run()
          {
            try
            {
              // Old folders are removed before the new ones are added, so a reload replaces the
              // tree instead of duplicating the folders.
              if (thisNode.size() > 0)
              {
                thisNode.removeAll(/* notify */true);
                UpdateMessage.fireStructureChanged(thisNode);
              }

              // getResult can throw InterruptedException or ExecutionException, which the catches
              // below log; in that case the tree stays cleared.
              List<Element> dataList = (List) task.getResult();
              if (dataList != null)
              {
                for (Element element : dataList)
                {
                  thisNode.add(element);
                }
                UpdateMessage.fireChildrenAdded(thisNode, dataList);
                thisNode.markDirty(false);
              }
            }
            catch (InterruptedException e)
            {
              Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            catch (ExecutionException e)
            {
              Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
          }
        };

        // Tree changes and their update messages must happen on the Swing event thread, so the
        // update runs here directly or is queued there.
        if (SwingUtilities.isEventDispatchThread())
        {
          doFinished.run();
        }
        else
        {
          try
          {
            SwingUtilities.invokeLater(doFinished);
          }
          catch (Exception e)
          {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
        }
      }
    });

    RaptorTaskManager.getInstance().addTask(task);
  }

  /**
   * Removes the given module tree.
   */
  public void closeImpl()
  {
    // Closing drops every child; a later open reloads only if the root has already been
    // initialized.
    super.removeAll();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getShortLabel()
   */
  public String getShortLabel()
  {
    return RestArb.getString("REST_ROOT_NODE");
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getLongLabel()
   */
  public String getLongLabel()
  {
    return getShortLabel();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getIcon()
   */
  public Icon getIcon()
  {
    return RestArb.getIcon("REST_ICON");
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getToolTipText()
   */

  public String getToolTipText()
  {
    return RestArb.getString("REST_TOOLTIP");
  }

  /**
   * Reloads the tree with the given modules and privileges.
   */
  public void loadData(final List<RestModule> modules, final List<RestPrivilege> privileges)
  {
    // Each call starts a new background task; the results replace the existing folders once the
    // task finishes.
    loadRESTfulServices(modules, privileges);
  }

  /**
   * Sets the roles of this root.
   * 
   * @param roles
   *          the roles to keep
   */
  public void loadRoles(List<String> roles)
  {
    this._roles = roles;
  }

  /**
   * Sets the schemas of this root.
   * 
   * @param schemas
   *          the schemas to keep
   */
  public void loadSchemas(List<String> schemas)
  {
    this._schemas = schemas;
  }

  /**
   * Adds the module to the current module folder. If no load has finished yet, that folder is null
   * and addChildNode will fail and log.
   */
  public RestModuleNode createModuleNode(RestModule module)
  {
    return createModuleNode(getModuleFolder(), module);
  }

  /**
   * Gets the child folder of modules for this root folder.
   * 
   * @return the folder containing the modules for this root
   */
  private RestModuleFolder getModuleFolder()
  {
    RestModuleFolder mn = null;
    Iterator iterator = getChildren();
    if (iterator != null)
    {
      while (iterator.hasNext())
      {
        // The cast assumes every child of the root is a RestFolder; any other child type throws
        // ClassCastException.
        RestFolder child = (RestFolder) iterator.next();
        if (child instanceof RestModuleFolder)
        {
          mn = (RestModuleFolder) child;
          break;
        }
      }
    }
    return mn;
  }

  /**
   * Gets the child folder of privileges for this root folder.
   * 
   * @return the folder containing the privileges for this root
   */
  private RestSecurityFolder getPrivilegeFolder()
  {
    RestSecurityFolder ptn = null;
    Iterator iterator = getChildren();
    if (iterator != null)
    {
      while (iterator.hasNext())
      {
        RestFolder child = (RestFolder) iterator.next();
        if (child instanceof RestSecurityFolder)
        {
          ptn = (RestSecurityFolder) child;
          break;
        }
      }
    }
    return ptn;
  }

  /**
   * Loads the Restful modules into the tree, looping through the given list of
   * modules and creating node for this root folder for the given parent folder
   */
  private void loadRestModules(RestModuleFolder mn, List<RestModule> modules)
  {
    if (modules == null || modules.isEmpty())
    {
      return;
    }

    for (RestModule module : modules)
    {
      createModuleNode(mn, module);
    }
  }

  /**
   * Builds the module, template, handler subtree. Each URL extends its parent's URL, for example
   * sqldev.rest/Modules/name/pattern/handler-label.
   */
  private RestModuleNode createModuleNode(RestModuleFolder mn, RestModule module)
  {
    RestModuleNode moduleNode = new RestModuleNode(module);
    addChildNode(mn, moduleNode, module.getName());

    List<RestTemplate> templates = module.getTemplates();
    if (templates != null && !templates.isEmpty())
    {
      for (RestTemplate template : templates)
      {
        RestTemplateNode tn = new RestTemplateNode(template);
        // The template keeps the module's URI prefix so its handlers can be given the module URI
        // below.
        tn.setParentURIPrefix(module.getURIPrefix());
        addChildNode(moduleNode, tn, template.getURIPattern());

        Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> rhMap = template.getResourceHandlers();
        if (rhMap != null && !rhMap.isEmpty())
        {
          Set<RestResourceHandler.HTTP_METHOD_TYPE> keys = rhMap.keySet();
          // Keys with null handlers are skipped, and handlers come out in the map's iteration
          // order.
          for (RestResourceHandler.HTTP_METHOD_TYPE key : keys)
          {
            RestResourceHandler rh = rhMap.get(key);
            if (rh != null)
            {
              RestHandlerNode hn = new RestHandlerNode(rh);
              hn.setTemplateURI(template.getURIPattern());
              hn.setModuleURI(tn.getParentURIPrefix());
              addChildNode(tn, hn, hn.getShortLabel());
            }
          }
        }
      }
    }

    return moduleNode;
  }

  /**
   * Loads the Restful privileges into the tree, looping through the given list
   * of privileges and creating node for this root folder for the given parent
   * folder
   */
  private void loadRestPrivileges(RestSecurityFolder pn, List<RestPrivilege> privileges)
  {
    if (privileges == null || privileges.isEmpty())
    {
      return;
    }

    for (RestPrivilege privilege : privileges)
    {
      RestSecurityNode rpNode = new RestSecurityNode(privilege);
      String name = privilege.getName();

      addChildNode(pn, rpNode, name);
    }
  }

  /**
   * Adds the a module, template, or handler to the given parent node and
   * appends the given parent's URL with the give URL suffix
   */
  private void addChildNode(RestFolder parent, RestFolder child, String urlSuffix)
  {
    try
    {
      // The suffix is appended raw. If the URL cannot be built, the exception is logged and the
      // child is not added to the parent.
      URL url = new URL(parent.getURL() + "/" + urlSuffix);
      child.setURL(url);
      parent.add(child);
      // Adding children counts as loaded state, not an unsaved edit, so the parent is marked
      // clean.
      parent.markDirty(false);
    }
    catch (Exception e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
}
