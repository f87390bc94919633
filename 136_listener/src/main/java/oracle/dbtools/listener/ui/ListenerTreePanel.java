/*
 * Builds a two-pane Swing editor for listener settings: a tree of setting nodes on the left and,
 * on the right, the settings panel for whichever node is selected. Panels are created once per
 * node type by createObject and stored by type, global ones in _globalSettings under key 0 and
 * per-database ones in _dbSettingsMap under a positive key that the node's ListenerNodeInfo also
 * carries. loadAdministration or loadReports rebuild the tree from a ListenerModel. Each selection
 * change first validates the panel that was being left and, if that check fails, selects the old
 * node again. The getters then read the edited values back from the panels into ListenerModel
 * objects.
 */
package oracle.dbtools.listener.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.ui.ListenerNodeConstants.ADMIN_CHILD_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.REPORTING_CHILD_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.ROOT_CHILD_NODES;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Listens to its own tree's selection events, so selection changes drive validation and the
 * switching of the right-hand panel.
 */
public class ListenerTreePanel extends JPanel implements TreeSelectionListener 
{  
  /**
   * Null when built with the no-argument constructor until loadAdministration or loadReports
   * assigns one; createListenerNodes and createObject for report types dereference it.
   */
  private ListenerModel _model;  //backing listener model
  private JTree _listenerTree = null;  
  private ListenerInfo _globalSettings = null;  
  /**
   * Keys come from _childKey and start at 1, so key 0 can mean a global node everywhere a
   * ListenerNodeInfo key is tested.
   */
  private HashMap<Integer, ListenerInfo> _dbSettingsMap = null;  //map of db settings including model name, dbsettings name node and uipanel
  /**
   * Parent under which newDBSettings inserts and from which removeDBSettings removes database
   * settings nodes; null until an administration tree is built.
   */
  private DefaultMutableTreeNode _childNode = null; //stores the DBSettings node     
  private ListenerOptionsPanel _listenerOptions; //ui panel to display listener options
  /**
   * Describes the node being left when the selection changes; isValidInput checks the panel of
   * this node, and valueChanged replaces it only after that check passes.
   */
  private ListenerNodeInfo _prevNodeInfo = null;  //prev node info used to validate settings  
  private DefaultMutableTreeNode _prevNode; //stores the prev selected node
  private DefaultMutableTreeNode _rootNode;  //root node to store all other nodes
  /**
   * Incremented before use, so the first database settings node gets key 1; reInitialize resets it
   * to 0.
   */
  private int _childKey = 0;  //unique number to identify db settings nodes
  private String _errMsg;
  /**
   * Set when resetToPreviousNodeSelection changes the selection itself, so valueChanged ignores
   * the event that this change fires.
   */
  private boolean _showPrevSelected = false;  
  /**
   * Read by createListenerNodes, so it must be set before that call, as loadAdministration and
   * loadReports do.
   */
  private boolean _adminRole = false;
  
  /**
   * Constructor without a listener model; only the root node is created.
   */
  public ListenerTreePanel()
  {   
    // With no model, only the root node and its "Listener" information panel are built.
    init();
  }  
  
  public ListenerTreePanel(ListenerModel model)
  {  
    _model = model;
    init();
  }

  /**
   * initialize listener ui panel. ListenerTreePanel consists of two major panels
   * the listener tree on the left side and
   * ListenerOptionsPanel on the right side to display the panel of the selected node.
   */
  private void init()
  {      
    _listenerTree = null;
    // Without a model, the global settings take the localized administration node name as their
    // name.
    String modelName = _model != null ? _model.getName() : ListenerArb.getString("ADMINISTRATION_NODE");
    _globalSettings = new ListenerInfo(modelName);
    StringBuffer title = new StringBuffer();
    title.append(ListenerArb.getString("LISTENER_NODE"));
    _dbSettingsMap = new HashMap<Integer, ListenerInfo>();
    setPreferredSize(new Dimension(575,425));  
    // Builds the tree and sets the BorderLayout that the add call below relies on.
    JScrollPane scrollPane = createListenerTreePane();    
    
    // The "Listener" information panel is the first panel on the right, matching the root node
    // that createListenerTreePane selects.
    Object actionPanel = createObject("Listener");
    if (actionPanel != null)                            
    {
      ((IListenerSettings)actionPanel).assignSettings(_model, null);
      _globalSettings.addObject("Listener", actionPanel);
    }    
    
    JPanel panel = (JPanel)actionPanel;
    _listenerOptions = new ListenerOptionsPanel(title.toString(), panel);     
    JScrollPane settingsPane = new JScrollPane(_listenerOptions);    
    settingsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, settingsPane);    
    splitPane.setTopComponent(scrollPane);
    splitPane.setBottomComponent(settingsPane);
    splitPane.setOneTouchExpandable(false);
    splitPane.setDividerSize(3);   
    // Gives the tree pane 200 pixels of the 575 pixel preferred width.
    splitPane.setDividerLocation(200);
    add(splitPane, BorderLayout.CENTER); 
    repaint();
  }  
  
  /**
   * create listener tree pane. Populates listener nodes only if listener model exists
   * otherwise just creates the listener root node and adds it to the tree
   */
  @SuppressWarnings("unchecked")
  private JScrollPane createListenerTreePane()
  {        
    // The root node keeps key 0, so getPanel finds its "Listener" panel in _globalSettings.
    _rootNode = new DefaultMutableTreeNode(new ListenerNodeInfo(ListenerNodeConstants.ROOT_NODE_NAME, "Listener"));
    // Starting with the root as the previous node means the first selection change checks a node
    // that has no validation branch in isValidInput, so it passes.
    _prevNodeInfo = (ListenerNodeInfo)_rootNode.getUserObject();
    _prevNode = _rootNode;
    if (_model != null)
    {
      createListenerNodes();      
    }    
    DefaultTreeModel treeModel = new DefaultTreeModel(_rootNode);     
    _listenerTree = new JTree(treeModel); 
    _listenerTree.setCellRenderer(new ListenerCellRenderer());
    JScrollPane scrollPane = new JScrollPane(_listenerTree);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    _listenerTree.setShowsRootHandles(true);
    _listenerTree.setRootVisible(true);
    _listenerTree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);    
    // The root is selected before the listener is attached below, so this first selection does not
    // run valueChanged.
    _listenerTree.setSelectionPath(new TreePath(_rootNode.getPath()));
    Color color = _listenerTree.getBackground();
    scrollPane.setBackground(color);
    scrollPane.getViewport().setBackground(color);
    _listenerTree.addTreeSelectionListener(this);
    setLayout(new BorderLayout());
    return scrollPane;
  }
  
  /**
   * create Listener child nodes
   */
  @SuppressWarnings("unchecked")
  private void createListenerNodes()
  {    
    // Walks the root child kinds in enum order; each kind adds at most one node under the root.
    ROOT_CHILD_NODES[] nodes = ROOT_CHILD_NODES.values();
    DefaultMutableTreeNode node = null;
    Object actionObject = null;    
    for (ROOT_CHILD_NODES rootNode : nodes)
    {
      switch (rootNode)
      {
        case ADMIN_NODE:          
          // The node is built for every user but is attached to the root only inside the admin
          // check, so non-admin trees have no administration branch.
          node = new DefaultMutableTreeNode(new ListenerNodeInfo(rootNode.getName(), rootNode.getType()));   
          if (_adminRole) //only allow administration node for admin users
          {
	          actionObject = createObject(rootNode.getType());            
	          if (actionObject != null && actionObject instanceof IListenerSettings)                            
	          {
	            ((IListenerSettings)actionObject).assignSettings(_model, null);
	            _globalSettings.addObject(rootNode.getType(), actionObject);
	          }
            createAdministrationNodes(node);
            _rootNode.add(node);
          }          
          break;            
        case REPORT_NODE:
          // With no report data the reporting branch is left out of the tree.
          if (_model.getReportData() == null)
          {
            break;
          }
          node = new DefaultMutableTreeNode(new ListenerNodeInfo(rootNode.getName(), rootNode.getType()));          
          actionObject = createObject(rootNode.getType());
          if (actionObject != null && actionObject instanceof IListenerSettings)                            
          {
            ((IListenerSettings)actionObject).assignSettings(_model, null);
            _globalSettings.addObject(rootNode.getType(), actionObject);
          }           
          // createReports only adds report children when the model has child models; otherwise the
          // reports node has no children.
          createReports(node);
          _rootNode.add(node);
          break;
      }
    }    
  }
  
  /**
   * create Administration child nodes
   * @param parent
   */
  @SuppressWarnings("unchecked")
  private void createAdministrationNodes(DefaultMutableTreeNode parent)
  {    
    // Each administration child gets its own panel, registered in _globalSettings under its type,
    // before any type-specific children are built.
    ADMIN_CHILD_NODES[] subNodes = ADMIN_CHILD_NODES.values();
    DefaultMutableTreeNode node = null;
    Object actionObject = null;
    for (ADMIN_CHILD_NODES childNode : subNodes)
    {
      node = new DefaultMutableTreeNode(new ListenerNodeInfo(childNode.getName(), childNode.getType()));      
      actionObject = createObject(childNode.getType());
      if (actionObject != null)                            
      {
        ((IListenerSettings)actionObject).assignSettings(_model, null);
        _globalSettings.addObject(childNode.getType(), actionObject);
      }      
      switch (childNode)
      {
        case GLOBAL_SETTINGS_NODE: 
          // First builds the standard setting child nodes, then creates and registers a panel for
          // each of them, so later lookups by type find one.
          ListenerUIUtils.createSettingNodes(node); 
          populateGlobalSettings(node);
          break;          
        case DB_SETTINGS_NODE:
          // One database settings subtree is built for each child model, in the order the model's
          // iterator returns them.
          if (_model != null && _model.hasChildren())
          {
            ListenerModel child = null;
            Iterator iter = _model.getChildren().iterator();
            while (iter.hasNext())
            {
              child = (ListenerModel)iter.next();
              node.add(createDBSettings(child));              
            }
          }
          // Remembered so newDBSettings and removeDBSettings work on this node later.
          _childNode = node;
          break;
      }
      parent.add(node);
    }
  }  
  
  /**
   * create a dbsettings node
   * 
   * @param model
   * @return
   */  
  private DefaultMutableTreeNode createDBSettings(ListenerModel model)
  {
    // The new key is stored in the model, the node info and the map, so all three refer to the
    // same entry.
    _childKey++;
    model.setID(_childKey);
    String modelName = model.getName();
    // The name node carries the key; the child setting nodes created below get theirs from
    // ListenerUIUtils.createSettingNodes, and getPanel and getTitle need them to find this map
    // entry.
    DefaultMutableTreeNode dbSettingsNode = new DefaultMutableTreeNode(new ListenerNodeInfo(modelName, "DBSettingsName",_childKey));
    ListenerUIUtils.createSettingNodes(dbSettingsNode);    
    ListenerInfo dbModel = new ListenerInfo(modelName);
    dbModel.setIsChild(true);
    Object actionObject = createObject("DBSettingsName");   
    
    if (actionObject != null && actionObject instanceof IListenerSettings)                            
    {
      ((IListenerSettings)actionObject).assignSettings(_model, model);
      dbModel.addObject("DBSettingsName", actionObject);
    }
    if (_dbSettingsMap == null)
    {
      _dbSettingsMap = new HashMap<Integer, ListenerInfo>();
    }
    _dbSettingsMap.put(_childKey, dbModel);
    // Creates and registers a panel for every setting child of the new node, using the same map
    // entry as the name panel.
    populateDBSettings(dbSettingsNode, model, dbModel);
    return dbSettingsNode;
  }
  
  /**
   * create reports child nodes
   * @param parent
   */  
  private void createReports(DefaultMutableTreeNode parent)
  {    
    DefaultMutableTreeNode node = null;
    if (_model != null && _model.hasChildren())
    {
      REPORTING_CHILD_NODES[] subNodes = ListenerNodeConstants.REPORTING_CHILD_NODES.values();    
      for (REPORTING_CHILD_NODES childNode : subNodes)
      {
        node = new DefaultMutableTreeNode(new ListenerNodeInfo(childNode.getName(), childNode.getType()));
        parent.add(node);  
      }
      // Registers a panel for each report child node just added, under the report type names that
      // refreshReports later looks up.
      populateGlobalSettings(parent);      
    }
  } 
  
  /**
   * remove db settings node
   * 
   * @param parent
   * @param key
   * 
   * @return  true (if removed)
   *          otherwise false
   */
  private boolean removeNode(DefaultMutableTreeNode parent, int key)
  {
    // Key 0 marks global nodes, which this method never removes.
    if (key == 0)
    {
      return false;
    }
    // Removal only happens when the selected node belongs to the requested key; if another node is
    // selected nothing changes and false is returned.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)_listenerTree.getLastSelectedPathComponent();
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo)node.getUserObject();
    if (nodeInfo.getKey() == key)
    {
      // Climbs from the selected node, which may be a setting below the name node, to the ancestor
      // that is a direct child of parent, so the whole database subtree is removed.
      while (node.getParent() != null && node.getParent() != parent)
      {
        node = (DefaultMutableTreeNode)node.getParent();
      }
      ((DefaultTreeModel)getTree().getModel()).removeNodeFromParent(node);  
      TreePath parentPath = new TreePath(parent.getPath());
      _listenerTree.scrollPathToVisible(parentPath);
      // Selecting the parent runs valueChanged, which shows the parent's panel in place of the
      // removed one.
      _listenerTree.setSelectionPath(parentPath);
      _listenerTree.expandPath(parentPath);
      return true; 
    }        
    return false;
  }

  /**
   * iterate thru global settings node children and populate panels
   */
  private void populateGlobalSettings(DefaultMutableTreeNode parent)
  { 
    int count;
    DefaultMutableTreeNode child = null;
    ListenerNodeInfo nodeInfo = null;
    Object actionObject = null;
    IListenerSettings settingsObject = null;    
    
    // Recurses depth first, so panels are created for every descendant that has a type, not just
    // the direct children.
    count = parent.getChildCount();
    for (int i = 0; i < count; i++)
    {
      child = (DefaultMutableTreeNode)parent.getChildAt(i);
      nodeInfo = (ListenerNodeInfo)child.getUserObject();
      if (nodeInfo != null && nodeInfo.getType() != null)
      {
        // A later panel of the same type is added under the same type key that an earlier one
        // used.
        actionObject = createObject(nodeInfo.getType());
        if (actionObject != null)
        {
          settingsObject = (IListenerSettings)actionObject;
          // Global panels are given only the global model, with null for the child model.
          settingsObject.assignSettings(_model, null);
          _globalSettings.addObject(nodeInfo.getType(), actionObject);                     
        }              
      }
      if (child.getChildCount() > 0)
      {
        populateGlobalSettings(child);
      }
    }
  }
  
  /**
   * iterate thru dbsettings node children and populate panels
   */
  private void populateDBSettings(DefaultMutableTreeNode parent, ListenerModel model, ListenerInfo dbModel)
  { 
    int count;
    DefaultMutableTreeNode child = null;
    ListenerNodeInfo nodeInfo = null;
    Object actionObject = null;
    // Same depth-first walk as populateGlobalSettings, but the panels go into the given database
    // entry and also receive its child model.
    count = parent.getChildCount();
    for (int i = 0; i < count; i++)
    {
      child = (DefaultMutableTreeNode)parent.getChildAt(i);
      nodeInfo = (ListenerNodeInfo)child.getUserObject();
      if (nodeInfo != null && nodeInfo.getType() != null)
      {
        actionObject = createObject(nodeInfo.getType());
        if (actionObject != null)
        {
          ((IListenerSettings)actionObject).assignSettings(_model, model);
          dbModel.addObject(nodeInfo.getType(), actionObject);                     
        }              
      }
      if (child.getChildCount() > 0)
      {
        populateDBSettings(child, model, dbModel);
      }
    }
  }
  
  /**
   * create Panel Objects based on type passed
   * 
   * @param objType
   * 
   * @return
   */
  private Object createObject(String objType)
  {
    // Type names are matched without case, and a type with no branch below yields null, which
    // callers treat as "no panel for this node".
    if (objType == null)
    {
      return null;
    }
    ListenerSettings listenerSettings = null;
    try
    {
      if (objType.equalsIgnoreCase("Administration")
       || objType.equalsIgnoreCase("DBSettingsName"))
      {        
        // Administration and database settings name nodes share the name panel, which isValidName
        // later reads.
        listenerSettings = new ListenerNamePanel();
      } 
      else if (objType.equalsIgnoreCase("Connections"))      
      {
        listenerSettings = new ListenerConnectionPanel();
      }
      else if (objType.equalsIgnoreCase("JDBC"))
      {
        listenerSettings = new ListenerJDBCPanel();
      }      
      else if (objType.equalsIgnoreCase("ORDSConnections"))
      {
        listenerSettings = new ListenerORDSUserPanel();
      }
      else if (objType.equalsIgnoreCase("PLSQLGatewayConnections"))
      {
        listenerSettings = new ListenerPLSQLGatewayUserPanel();        
      }
      else if (objType.equalsIgnoreCase("APEXRESTConnections"))
      {
        listenerSettings = new ListenerAPEXRESTUsersPanel();
      }
      else if (objType.equalsIgnoreCase("URLMapping"))
      {
        listenerSettings = new ListenerURLMappingPanel();
      }
      else if (objType.equalsIgnoreCase("Security"))
      {
        listenerSettings = new ListenerSecurityPanel();
      }
      else if (objType.equalsIgnoreCase("AllowedProcedures"))
      {
        listenerSettings = new ListenerSecurityProceduresPanel("AllowedProcedures");
      }
      else if (objType.equalsIgnoreCase("BlockedProcedures"))
      {
        listenerSettings = new ListenerSecurityProceduresPanel("BlockedProcedures");
      }
      else if (objType.equalsIgnoreCase("ValidationFunction"))
      {
        listenerSettings = new ListenerValidationFunctionPanel();
      }
      else if (objType.equalsIgnoreCase("VirusScanning"))
      {
        listenerSettings = new ListenerVirusScanPanel();
      }
      else if (objType.equalsIgnoreCase("PreProcessing"))
      {
        listenerSettings = new ListenerProcedureProcessingPanel("PreProcessing");
      }
      else if (objType.equalsIgnoreCase("PostProcessing"))
      {
        listenerSettings = new ListenerProcedureProcessingPanel("PostProcessing");
      }
      else if (objType.equalsIgnoreCase("Excel"))
      {
        listenerSettings = new ListenerExcelPanel();
      }
      else if (objType.equalsIgnoreCase("Environment"))
      {
        listenerSettings = new ListenerEnvironmentPanel();
      }
      else if (objType.equalsIgnoreCase("ErrorReporting"))
      {
        listenerSettings = new ListenerErrorOptionsPanel();
      }
      else if (objType.equalsIgnoreCase("Features"))
      {
        listenerSettings = new ListenerFeaturesPanel();
      }
      else if (objType.equalsIgnoreCase("Logging"))
      {
        listenerSettings = new ListenerLogOptionsPanel();
      }
      //reports
      else if (objType.equalsIgnoreCase("ReportSummaryStatistics")
            || objType.equalsIgnoreCase("ReportSettingsStatistics")
            || objType.equalsIgnoreCase("ErrorTracking")
            || objType.equalsIgnoreCase("ReportLogging")
            || objType.equalsIgnoreCase("Reports"))
      {
        // Report panels read the model's report settings at creation time, so this needs a
        // non-null _model.
        listenerSettings = new ListenerReportsPanel(objType, _model.getReportSettings().isReporting());
      }
      //info panel
      else if (objType.equalsIgnoreCase("Listener")
      || objType.equalsIgnoreCase("GlobalSettings")
      || objType.equalsIgnoreCase("DBSettings"))
      {
        listenerSettings = new ListenerInformationPanel(objType);
      }
    }
    catch (Exception ex)
    {
      // Any failure while building a panel is logged as a warning and the method returns null, so
      // the node then has no panel.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);      
    } 
    return listenerSettings;
  }  
  
  /**
   * validate name in name panel for administration and db settings name node
   * 
   * @param nodeInfo
   * 
   * @return true (when valid input)
   *         otherwise false
   */
  private boolean isValidName(ListenerNodeInfo nodeInfo)
  {
    if (nodeInfo == null)
    {
      return false;
    }    
    ListenerNamePanel namePanel = null;
    // Cleared on each call; showError displays the value left here.
    _errMsg = null;
    if (nodeInfo.getType().equals("Administration"))
    {
      namePanel = (ListenerNamePanel)_globalSettings.getObject("Administration");      
      String text = namePanel.getName();
      // An unchanged name is accepted without further checks; a changed non-blank name is stored
      // as the new global name.
      if (text.equals(_globalSettings.getName()))
      {
        return true;
      }
      else if (hasLength(text))
      {
        _globalSettings.setName(text);
        return true;
      }
      _errMsg = ListenerArb.getString("ADMIN_ERR_NAME_REQUIRED");
    }
    else if (nodeInfo.getType().equals("DBSettingsName"))
    {
      // Database name nodes find their entry through the key carried in the node info.
      ListenerInfo dbModelInfo = _dbSettingsMap.get(nodeInfo.getKey());
      if (dbModelInfo != null)
      {
        namePanel = (ListenerNamePanel)dbModelInfo.getObject("DBSettingsName");
        if (namePanel != null)
        {
          String text = namePanel.getName();
          // The unchanged test is case-sensitive but the duplicate test below ignores case, so
          // changing "db1" to "DB1" is accepted when no other entry is named "db1" in any case.
          if (text.equals(dbModelInfo.getName()))
          {
            return true;   
          }      
          else if (hasLength(text))
          {
            boolean nameOK = true;
            // Compares against every other database settings entry, skipping this one by key; a
            // match stops the loop and keeps the old name.
            for (int i : _dbSettingsMap.keySet())
            {
              if (i != nodeInfo.getKey())
              {                 
                if (_dbSettingsMap.get(i).getName().equalsIgnoreCase(text))
                {
                  _errMsg = ListenerArb.getString("DB_ERR_NAME_EXIST");
                  nameOK = false;
                  break;
                }
              }
            }
            if (nameOK)
            {
              // Renaming updates both the map entry, which getSettingNames and getTitle read, and
              // the node info shown in the tree.
              dbModelInfo.setName(text);
              nodeInfo.setName(text);    
              return true;          
            }                  
          }
          else
          {
            _errMsg = ListenerArb.getString("DB_ERR_NAME_REQUIRED");
          }
        }
        else
        {
          _errMsg = "ListenerNamePanel is null.";
        }
      }
      else
      {
        _errMsg = "ListenerInfo is null.";
      }
    }
    
    // When no name panel was found, the result is true, whatever _errMsg now holds.
    if (namePanel == null)
    {
      return true;
    }
    // Focus goes back to the name field so the user can correct it before leaving the node.
    namePanel.requestFocusOnName();
    return false;
  }  
  
  private boolean hasLength(String text)
  {
    // Whitespace-only text counts as empty, so a name of three spaces is rejected.
    if (text == null || text.isEmpty() || text.trim().length() == 0)
    {
      return false;
    }
    return true;
  }  
  
  /**
   * process global settings changed
   *  
   * @param nodeInfo
   */  
  private void processGlobalSettingsChanged(ListenerNodeInfo nodeInfo)
  {   
    String panelType = nodeInfo.getType();    
    if (panelType == null || panelType.isEmpty())
    {
      return;
    }
    // Nothing happens unless the global panel for this type reports a change; only then are its
    // values pushed to the model.
    IListenerSettings settingsPanel = (IListenerSettings)_globalSettings.getObject(panelType);
    if (settingsPanel != null && settingsPanel.isGlobalSettingsChange())
    {
      settingsPanel.updateSettings();
      // Only for Connections and JDBC, every database panel of the same type is told to refresh
      // its highlighting of the global values it inherits.
      if (panelType.equals("Connections")
      || panelType.equals("JDBC"))
      {
        ListenerInfo dbInfo;         
        for (int i : _dbSettingsMap.keySet())
        {
          dbInfo = _dbSettingsMap.get(i);
          if (dbInfo != null)
          {
            settingsPanel = (IListenerSettings)dbInfo.getObject(panelType);
            if (settingsPanel != null)
            {
              settingsPanel.highlightGlobalValues();
            }
          }          
        }
      }
    }
  }   
  
  /**
   * get Panel associated with the node.
   * @param nodeInfo
   * @return
   */
  private JPanel getPanel(ListenerNodeInfo nodeInfo)
  {    
    JPanel panel = null;
    // Nodes carrying their own panel take priority; other nodes are resolved through key 0 for
    // global panels or the database map otherwise.
    if (nodeInfo instanceof ORDSNodeInfo)
    {
      panel = (JPanel)((ORDSNodeInfo)nodeInfo).getObject();
    }      
    else if (nodeInfo.getKey() == 0)
    {       
      panel = (JPanel)_globalSettings.getObject(nodeInfo.getType());      
    }
    else 
    {
      panel = (JPanel)_dbSettingsMap.get(nodeInfo.getKey()).getObject(nodeInfo.getType());
    }
    return panel;
  }
  
  /**
   * get Title associated with the node.
   * @param nodeInfo
   * @return
   */
  private String getTitle(ListenerNodeInfo nodeInfo)
  { 
    String title = "";
    String type = nodeInfo.getType();
    // Global overview and report nodes use their own name as the title; other global setting nodes
    // are titled with their name combined with the global settings label.
    if (nodeInfo.getKey() == 0)
    {
      if (type.equals("Listener")
      || type.equals("Administration")
      || type.equals("GlobalSettings")
      || type.equals("DBSettings") 
      || type.equals("Reports")
      || type.equals("ReportSummaryStatistics")
      || type.equals("ErrorTracking")
      || type.equals("ReportLogging"))
      {
        title = nodeInfo.getName();      
      }
      else
      {
        title = ListenerArb.format("TITLE_NODE_AND_SETTING_NAME", 
                                     nodeInfo.getName(), ListenerArb.getString("GLOBAL_SETTINGS_NODE"));  
      }
    }    
    else
    {
      // A database setting node is titled with its own name plus the name of its database settings
      // entry, for example a Connections node under an entry named "db1" combines "Connections"
      // and "db1".
      ListenerInfo settingsInfo = _dbSettingsMap.get(nodeInfo.getKey());
      if (type.equals("DBSettingsName"))
      {
        title = ListenerArb.format("TITLE_NODE_AND_SETTING_NAME", 
                                     ADMIN_CHILD_NODES.DB_SETTINGS_NODE.getName(), nodeInfo.getName());  
      }
      else
      {
        title = ListenerArb.format("TITLE_NODE_AND_SETTING_NAME", 
                                   nodeInfo.getName(), settingsInfo.getName());      
      }      
    }
    return title;
  }
  
  /**
   * display panel in right side of the tree display panel with title
   * @param title
   * @param uiPanel
   */
  private void displaySettings(String title, JPanel uiPanel)
  {
    _listenerOptions.setTitle(title);
    // The panel is swapped, then revalidate lays out the new contents and repaint redraws them.
    _listenerOptions.setPanel(uiPanel);
    _listenerOptions.revalidate();  
    _listenerOptions.repaint();
  }
  
  //======= Public methods available =====
  public JTree getTree()
  {
    return _listenerTree;
  }
  
  /**
   * Builds a full administration tree, then adds one database settings entry with the localized
   * default name and selects the third node after the root in preorder.
   */
  public void newAdministration(ListenerModel model)
  {    
    loadAdministration(model, true);
    ListenerModel DBModel = new ListenerModel();
    DBModel.setName(ListenerArb.getString("APEX_DB_SETTINGS_NAME"));
    newDBSettings(DBModel, true);
    TreePath path = new TreePath(_rootNode.getNextNode().getNextNode().getNextNode().getPath());
    _listenerTree.setSelectionPath(path);
  }
  
  public void loadAdministration(ListenerModel model, boolean adminRole)
  {    
    _adminRole = adminRole;
    // A tree that was already built is cleared first, so loading twice does not duplicate nodes or
    // panels.
    if (_rootNode.getChildCount() > 0)
    {
      reInitialize();
    } 
    _model = model;
    createListenerNodes();
    TreePath path = new TreePath(_rootNode.getPath());
    _listenerTree.scrollPathToVisible(new TreePath(path));
    // Assumes the first root child exists and has children; which nodes these are follows the enum
    // order in ListenerNodeConstants.
    DefaultMutableTreeNode node = _rootNode.getNextNode();
    path = new TreePath(node.getPath());
    TreePath childPath = new TreePath(node.getNextNode().getNextNode().getPath());
    // Changing the selection here runs valueChanged, which validates the previous node and shows
    // the panel of the selected one.
    _listenerTree.setSelectionPath(childPath);
    _listenerTree.expandPath(path);
    _listenerTree.expandPath(new TreePath(node.getNextNode().getPath()));
    _listenerTree.expandPath(childPath);
    _listenerTree.expandPath(new TreePath(node.getNextNode().getNextSibling().getPath()));
  }
  
  public void loadReports(ListenerModel model)
  {
    // Reports are always loaded without the administration branch.
    _adminRole = false;    
    if (_rootNode.getChildCount() > 0)
    {
      reInitialize();
    } 
    _model = model;
    createListenerNodes();
    TreePath path = new TreePath(_rootNode.getPath());
    _listenerTree.scrollPathToVisible(new TreePath(path));
    DefaultMutableTreeNode node = _rootNode.getNextNode();
    path = new TreePath(node.getPath());
    // Selects and expands the first root child, which is the reports node whenever the model has
    // report data.
    _listenerTree.setSelectionPath(path);
    _listenerTree.expandPath(path);
    _listenerTree.expandPath(new TreePath(node.getNextNode().getPath()));
  }
  
  private void reInitialize()
  {
    // Tree nodes are removed before the registries are cleared; keys restart at 1 so new database
    // entries do not keep numbering from the previous load.
    removeAdminNode();  
    _globalSettings.removeAll();
    _dbSettingsMap.clear();
    // The root becomes the previous node so the next selection change does not validate a panel
    // that no longer exists.
    _prevNodeInfo = (ListenerNodeInfo)_rootNode.getUserObject();
    _childNode = null;    
    _childKey = 0;    
  }
  
  private void removeAdminNode()
  {
    // The count is taken once and index 0 is removed each time, so every child is removed even
    // though indices shift after each removal.
    int adminNodes = _rootNode.getChildCount(); 
    for (int i = 0; i < adminNodes; i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)_rootNode.getChildAt(0);
      ((DefaultTreeModel)getTree().getModel()).removeNodeFromParent(node);
    }
    ((DefaultTreeModel)getTree().getModel()).nodeStructureChanged(_rootNode);
  }
  
  private void resetToPreviousNodeSelection()
  {
    TreePath prevPath = new TreePath(_prevNode.getPath());
    // When the old path is already selected, setSelectionPath fires no event, so the flag stays
    // false and no later event is wrongly skipped.
    _showPrevSelected = !prevPath.equals(_listenerTree.getSelectionPath()); 
    _listenerTree.setSelectionPath(prevPath);
  }
  
  private void showError()
  {
    // Shows whatever isValidName left in _errMsg.
    MessageDialog.error(null, _errMsg, ListenerArb.getString("ADMIN_ERROR_TITLE"), null);
  }
  
  /**
   * True when the node being left shows a name panel, whose text isValidName must check before the
   * selection moves.
   */
  private boolean isPreviousNodeNamePanel()
  {
    if (_prevNodeInfo != null && (_prevNodeInfo.getType().equalsIgnoreCase("Administration") 
                             || _prevNodeInfo.getType().equalsIgnoreCase("DBSettingsName")))
    {
      return true;
    }    
    return false;
  }
  
  /**
   * True when the node being left shows one of the three user and password panels, which check
   * themselves through validateInfo.
   */
  private boolean isPreviousUserPasswdPanel()
  {
    if (_prevNodeInfo != null && (_prevNodeInfo.getType().equalsIgnoreCase("ORDSConnections") 
                             || _prevNodeInfo.getType().equalsIgnoreCase("PLSQLGatewayConnections") 
                             || _prevNodeInfo.getType().equalsIgnoreCase("APEXRESTConnections")))
    {
      return true;
    }    
    return false;
  }   
  
  /**
   * Checks the name panel of the current selection rather than the previous node, and returns
   * false when nothing is selected.
   */
  public boolean validateName()
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)_listenerTree.getLastSelectedPathComponent();
    if (node != null)
    {      
      ListenerNodeInfo nodeInfo = (ListenerNodeInfo)node.getUserObject();
      if (nodeInfo.getType().equalsIgnoreCase("Administration") || nodeInfo.getType().equalsIgnoreCase("DBSettingsName"))
      {
        if (!isValidName(nodeInfo))
        {          
          showError();          
          return false;
        }
      }      
      return true;
    }  
    return false;
  }
   
  /**
   * Validates the panel of the node being left; on failure the old node is selected again so the
   * user stays on the invalid panel.
   */
  public boolean isValidInput()
  { 
    if(_prevNodeInfo == null)
    {
      return true;
    }    
    if (isPreviousNodeNamePanel())
    {
      if (!isValidName(_prevNodeInfo))
      {          
        showError();
        resetToPreviousNodeSelection();
        return false;
      }
    }
    else if (_prevNodeInfo.getType().equalsIgnoreCase("URLMapping")) 
    {
      // URL mapping is only checked for database settings nodes; a global URL mapping node finds
      // no entry here and passes.
      ListenerInfo dbInfo = _dbSettingsMap.get(_prevNodeInfo.getKey());
      if (dbInfo != null)
      {
        ListenerURLMappingPanel panel = (ListenerURLMappingPanel)dbInfo.getObject("URLMapping");
        if (!panel.isValidURLMap())
        {
          resetToPreviousNodeSelection();
          return false;
        }
      }
    }
    else if(isPreviousUserPasswdPanel())
    {          
      IListenerSettings prevPanel = null;
      // A positive key selects the database entry's panel; key 0 selects the global one.
      if (_prevNodeInfo.getKey() > 0)
      {
        ListenerInfo dbInfo = _dbSettingsMap.get(_prevNodeInfo.getKey());
        if (dbInfo != null)
        {
          prevPanel = (IListenerSettings)dbInfo.getObject(_prevNodeInfo.getType());
        }
      }
      else
      {
        prevPanel = (IListenerSettings)_globalSettings.getObject(_prevNodeInfo.getType());
      }
      if (prevPanel != null && !prevPanel.validateInfo())
      {
        resetToPreviousNodeSelection();
        return false;
      }
    } 
    return true;
  }    
 
  public void newDBSettings(ListenerModel model, boolean createDBName)
  {    
    ListenerModel DBModel = null;
    try
    {
      // The new model is built from the global model and the given one; if cloning fails the
      // failure is logged and no node is added.
      DBModel = ListenerUIUtils.initializeDBSettingsValues(_model, model, createDBName);      
    }
    catch(CloneNotSupportedException ex)
    {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
      return;
    } 
    DefaultMutableTreeNode node = createDBSettings(DBModel);    
    if (_childNode != null)
    {
      ((DefaultTreeModel)_listenerTree.getModel()).insertNodeInto(node, _childNode, _childNode.getChildCount());
    }
    TreePath path = new TreePath(node.getPath());
    _listenerTree.scrollPathToVisible(path);
    // Selecting the new node runs valueChanged, which shows its name panel.
    _listenerTree.setSelectionPath(path);
    _listenerTree.expandPath(path);
  }
  
  public boolean removeDBSettings(int key)
  {
    // The map entry is removed only when removeNode actually removed the node, so tree and map
    // stay in step.
    if (key > 0 && removeNode(_childNode, key))
    {
      _dbSettingsMap.remove(key);
      return true;
    }
    return false;
  }  
  
  public ListenerModel getGlobalSettingsUIValues()
  {
    ListenerModel model = null;
    Object settingsObject;
    
    // Each global panel's getSettings result replaces the one before, so the returned model comes
    // from the last panel in the map's iteration order, or null when no panel is registered.
    Iterator iter = _globalSettings.getObjects().keySet().iterator();
    while (iter.hasNext())
    {
      settingsObject = _globalSettings.getObject((String)iter.next());
      if (settingsObject != null && settingsObject instanceof IListenerSettings)
      {
        model = ((IListenerSettings)settingsObject).getSettings();
      }            
    }    
    return model;
  }
  
  public ListenerModel getGlobalSettingsUIValues(String type)
  {
    IListenerSettings settingsPanel;
    ListenerModel model = null;    
    settingsPanel = (IListenerSettings)_globalSettings.getObject(type); 
    if (settingsPanel != null)
    {
      // Returns null when no panel is registered for the given type.
      model = settingsPanel.getSettings();
    }     
    return model;
  }
  
  public ListenerModel getAllSettingsValues()
  {              
    // The global model becomes the parent; each database entry adds one child model to it.
    ListenerModel model = getGlobalSettingsUIValues();
    ListenerInfo settingInfo;
    IListenerSettings settingsPanel;
    ArrayList childSettings = new ArrayList();
    ListenerModel DBSettings = null;
    
    Iterator iter1 = _dbSettingsMap.keySet().iterator();
    while (iter1.hasNext())
    {
      settingInfo = _dbSettingsMap.get((Integer)iter1.next());
      // An entry with no panels adds a fresh empty ListenerModel; otherwise the last panel's
      // getSettings result is added.
      DBSettings = new ListenerModel();
      Iterator iter = settingInfo.getObjects().keySet().iterator();
      while (iter.hasNext())
      {
        settingsPanel = (IListenerSettings)settingInfo.getObject((String)iter.next());
        if (settingsPanel != null)
        {
          DBSettings = settingsPanel.getSettings();
        }            
      }
      childSettings.add(DBSettings);      
    }           
    // Sets the collected database models, in map iteration order, as the global model's children.
    model.setChildren(childSettings);
    return model;
  }
  
  public ArrayList<String> getSettingNames()
  {
    return getSettingNames(true);
  }
  
  public ArrayList<String> getSettingNames(boolean addGlobalSettings)
  {
    ArrayList<String> settingNames = new ArrayList<String>();
    if (addGlobalSettings)
    {
      // The global name comes first, followed by the database entry names in map iteration order.
      settingNames.add(_model.getName());
    }    
    if (_dbSettingsMap != null && !_dbSettingsMap.isEmpty())
    {
      Iterator iter = _dbSettingsMap.keySet().iterator();
      while (iter.hasNext())
      {
        settingNames.add(_dbSettingsMap.get((Integer)iter.next()).getName());
      }
    }         
    return settingNames;
  }
  
  public boolean refreshReports(ListenerModel model, boolean reportAvailable)
  {
    // Returns false when no panels have been created yet, so callers can tell that nothing was
    // refreshed.
    if (_globalSettings == null || _globalSettings.getObjects().isEmpty())
    {
      return false;
    }    
    // The reports overview panel and each report child panel registered by type get the new
    // reporting flag and model.
    ListenerReportsPanel reportPanel = (ListenerReportsPanel)_globalSettings.getObject("Reports");
    if (reportPanel != null)
    {
      reportPanel.setServerReporting(reportAvailable);
      reportPanel.assignSettings(model, null);
    }
    
    for(REPORTING_CHILD_NODES rNode : ListenerNodeConstants.REPORTING_CHILD_NODES.values())
    {
      reportPanel = (ListenerReportsPanel)_globalSettings.getObject(rNode.getType());
      if (reportPanel != null)
      {
        reportPanel.setServerReporting(reportAvailable);
        reportPanel.assignSettings(model, null);
      }
    }    
    return true;
  }
  
  public boolean isValidLastInput()
  {
    if (!isValidInput())
    { 
      return false;
    }    
    // Pending global edits are written back only after validation passes and only for global
    // nodes.
    if (_prevNodeInfo.getKey() == 0)
    {
      processGlobalSettingsChanged(_prevNodeInfo);
    }
    return true;
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent e) 
  {
    // Skips the event caused by resetToPreviousNodeSelection, so that reset does not run
    // validation a second time.
    if (_showPrevSelected)
    {
      _showPrevSelected = false;
      return;
    }
    
    // If the panel being left is invalid, its node stays selected and its panel stays shown.
    if (!isValidLastInput())
    {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)_listenerTree.getLastSelectedPathComponent();
    // Null when the selection was cleared, for example when the selected node was removed.
    if (node == null)
    {
      return;
    }      
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo)node.getUserObject();            
    JPanel uiPanel = getPanel(nodeInfo);
    String title = getTitle(nodeInfo);
    displaySettings(title, uiPanel);
    // The node becomes the previous node only after its panel is shown, so the next selection
    // change validates this panel.
    _prevNodeInfo = nodeInfo;
    _prevNode = node;
  }
}
