/*
 * Builds a read-only tree that summarizes the REST data services install choices. On forward
 * entry, onEntry calls buildSummaryTree, which reads the ORDS_PARAMS map from the traversable
 * context and its nested INSTALL_KEY_PARAMS string map. It then assembles group nodes through the
 * helper methods, installs a fresh tree model and expands each group. buildSummaryTree sets
 * m_installType and m_installID, which the helpers and onExit then read, so onExit depends on a
 * forward entry having happened first. Tree nodes hold either plain strings or JLabels, and
 * NodeRenderer draws each kind differently. On forward exit, onExit drops credential entries for
 * unselected options and may record the configuration directory in RestConfig.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.config.RestConfig;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.RestInstallConstants.InstallType;
import oracle.dbtools.rest.install.RestInstallController;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

public class InstallWizSummaryPanel extends DefaultTraversablePanel {
	/**
	 * Its model is replaced on every build rather than edited in place, so each forward entry
	 * shows only the current parameters.
	 */
	private JTree _summary  = new JTree();	
	/**
	 * Taken from "config.status". When it is null, none of the REQUIRES_CONFIG, MIGRATE_V2 or
	 * VERIFY_SCHEMA branches match, so those optional nodes are left out.
	 */
	private InstallType m_installType;
	/**
	 * Compared against RestInstallController.RUN_STANDALONE_CMD_ID, both here and in onExit, to
	 * decide whether the database sections apply.
	 */
	private int m_installID;
	
  public InstallWizSummaryPanel() {
	  super();
		setLayout(new GridBagLayout());

	  JScrollPane scroll = new JScrollPane();
	  _summary.setCellRenderer(new NodeRenderer());
	  scroll.setViewportView(_summary);

 	  // Weights of 1.0 and BOTH fill let the scroll pane grow with the panel. The insets give a 10
 	  // pixel top margin and an 8 pixel left margin.
 	  add(scroll, new GridBagConstraints(0, 0, 5, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10,8,0,0), 0, 0));
  }
 
  /**
   * The two fields must be set before any helper runs, because getDBInfoNode, getFeatureNode and
   * getStandAloneNode all branch on m_installType.
   */
  private void buildSummaryTree(TraversableContext context) {
	  // This removes child components of the JTree, not tree nodes. The visible contents change
	  // only through the setModel call further down.
	  _summary.removeAll();
	  DefaultMutableTreeNode root = new DefaultMutableTreeNode(RestArb.getString("WIZ_INSTALL_SUMMARY_ROOT"));

	  @SuppressWarnings("unchecked")
	  // ORDS_PARAMS contains the loaded params for the war file
	  Map<String, Object> ordsMap = (Map<String, Object>) context.get("ORDS_PARAMS");
	  m_installType = (InstallType) ordsMap.get("config.status");
	  // Unboxing requires INSTALL_ID to be present in the map, because casting a missing value and
	  // unboxing it throws a NullPointerException.
	  m_installID = (Integer)ordsMap.get("INSTALL_ID");
	  
	  @SuppressWarnings("unchecked")
	  // INSTALL_KEY_PARAMS contains the key params used to install the war file
	  Map<String, String> installMap = (Map<String, String>) ordsMap.get("INSTALL_KEY_PARAMS");

	  DefaultMutableTreeNode warFileNode = getWarFileNode(ordsMap);
	  root.add(warFileNode);
	  
	  // config.dir must be present as a File; this line has no fallback for a missing entry.
	  String configDir = ((File)ordsMap.get("config.dir")).getPath();
	  DefaultMutableTreeNode config = new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_CONFIG_DIR"),  configDir));
	  root.add(config);
	  
	  DefaultMutableTreeNode dbNode = null;
	  DefaultMutableTreeNode dbUpgradesNode = null;
	  // For a standalone-only run, the database connection group and the upgrade group are skipped
	  // entirely.
	  if(m_installID!=RestInstallController.RUN_STANDALONE_CMD_ID){
		  dbNode = getDBInfoNode(installMap);
		  root.add(dbNode);
		  dbUpgradesNode = getUpgradeeNode(ordsMap, installMap);
		  if(dbUpgradesNode!=null)root.add(dbUpgradesNode);
	  }
	  DefaultMutableTreeNode feature = getFeatureNode(installMap);
	  if(feature!=null)root.add(feature);
	  
	  // getStandAloneNode never returns null, so this group always appears, either expanded or as
	  // a single unchecked leaf.
	  DefaultMutableTreeNode rs = getStandAloneNode(installMap);
	  if(rs!=null)root.add(rs);
	  
	  DefaultTreeModel config2 = new DefaultTreeModel(root);
	  _summary.setModel(config2);
	  // Expansion has to come after setModel, because the paths must belong to the model the tree
	  // is currently showing.
	  _summary.expandPath(new TreePath(warFileNode.getPath()));
	  if(dbNode!=null)_summary.expandPath(new TreePath(dbNode.getPath()));
	  if(dbUpgradesNode!=null)_summary.expandPath(new TreePath(dbUpgradesNode.getPath()));
	  if(feature!=null)_summary.expandPath(new TreePath(feature.getPath()));
	  if(rs!=null)_summary.expandPath(new TreePath(rs.getPath()));
	  
  }

  private DefaultMutableTreeNode getWarFileNode(Map<String, Object> ordsMap) {
	  DefaultMutableTreeNode warFile = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_WAR_FILE"));		  
	  File f = (File) ordsMap.get("ords.warfile");
	  // A missing war file gives an empty path, and format then returns only the label text with
	  // no value.
	  String fp = f != null ? f.getPath() : "";
	  DefaultMutableTreeNode file = new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_WAR_FILE_NAME"), fp));
	  warFile.add(file);
	  
	  DefaultMutableTreeNode version = new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_WAR_VERSION"), (String) ordsMap.get("product.version")));
	  warFile.add(version);
	  return warFile;
  }
  
  private DefaultMutableTreeNode getDBInfoNode(Map<String, String> instMap) {
	  DefaultMutableTreeNode dbRoot = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_DB_CONN"));

	  // Read in what connection type the user specified
	  String connTypeLabel = null;
	  String connType = instMap.get("db.connectionType");
	  // A missing or empty type counts as "basic". An unrecognized value such as "ldap" is also
	  // labelled basic, but it gets no host or port subnodes, because the detail chain below only
	  // matches the exact strings.
	  if (RestUtils.nullOrEmpty(connType))connType = "basic";
	  if(("basic").equals(connType)){
		  connTypeLabel = RestArb.getString("CONN_TYPE_BASIC");			  
	  }
	  else if(("tns").equals(connType)){
		  connTypeLabel = RestArb.getString("CONN_TYPE_TNS");			  
	  }
	  else if(("customurl").equals(connType)){
		  connTypeLabel = RestArb.getString("CONN_TYPE_CUSTOM");			  
	  }
	  else{
		  connTypeLabel = RestArb.getString("CONN_TYPE_BASIC");			  			  
	  }
	
	  // User name is common
	  String usr = format(RestArb.getString("USERNAME"), instMap.get("sys.user"));
	  dbRoot.add(new DefaultMutableTreeNode(usr));
	  
	  //Connection type
	  String ctStr = format(RestArb.getString("CONN_TYPE"), connTypeLabel);
	  dbRoot.add(new DefaultMutableTreeNode(ctStr));
	  
	  // Only include the subnodes associated with the connection type selected by the user
	  if(("basic").equals(connType)){
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("HOST"), instMap.get("db.hostname"))));
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("PORT"), instMap.get("db.port"))));
		  // When both a SID and a service name are present, only the SID is shown.
		  if(instMap.containsKey("db.sid")){
			  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("SID"), instMap.get("db.sid"))));
		  }
		  else if (instMap.containsKey("db.servicename")){
			  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("SERVICE_NAME"), instMap.get("db.servicename"))));
		  }
	  }
	  else if(("tns").equals(connType)){
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("TNS_DIRECTORY"), instMap.get("db.tnsDirectory"))));
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("TNS_ALIAS_NAME"), instMap.get("db.tnsAliasName"))));
	  }
	  else if(("customurl").equals(connType)){
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("CUSTOM_URL"), instMap.get("db.customURL"))));
	  }
	  
	  // Add the gateway user name if the gateway user is being created
	  if (m_installType == InstallType.REQUIRES_CONFIG && Boolean.valueOf(instMap.get("plsql.gateway.add")))
	  {
		  dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_PLSQL_GATEWAY_USER"), instMap.get("db.username"))));
	  }

	  // "install" adds two creation groups with the fixed names ORDS_METADATA and
	  // ORDS_PUBLIC_USER, and "none" shows the existing schema version. Any other non-null value,
	  // including "upgrade", takes the last branch and adds the skip label unless
	  // rest.services.ords.add is true.
	  String installer = instMap.get("installer");
	   if (installer != null)
	    {
	      if (installer.equals("install"))
	      {
		        
	            DefaultMutableTreeNode schemaRoot = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_CREATE_SCHEMA"));
	            schemaRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("SCHEMA"), "ORDS_METADATA")));
	            schemaRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("DEFAULT_TABLESPACE"), instMap.get("schema.tablespace.default"))));
	            schemaRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("TEMP_TABLESPACE"), instMap.get("schema.tablespace.temp"))));

	            DefaultMutableTreeNode userRoot = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_CREATE_USER"));
	            userRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("USER"), "ORDS_PUBLIC_USER")));
	            userRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("DEFAULT_TABLESPACE"), instMap.get("user.tablespace.default"))));
	            userRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("TEMP_TABLESPACE"), instMap.get("user.tablespace.temp"))));

	            dbRoot.add(schemaRoot);
	            dbRoot.add(userRoot);
	      }
	      else if (installer.equals("none")) {
	        
		      dbRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("WIZ_SUMMARY_SCHEMA_VERSION"), instMap.get("schema.version"))));
	      } else { // skipped
	  		  if (!Boolean.valueOf(instMap.get("rest.services.ords.add")))
			  {
				  dbRoot.add(new DefaultMutableTreeNode(StringUtils.stripMnemonic(RestArb.getString("SKIP_INSTALL_SCHEMA"))));
			  }			  
	      }
	    }

	  	// When APEX REST is being added, both APEX user names are listed. Otherwise a checked
	  	// migration leaf appears only if migrate.apex.rest is true.
	  	if(m_installType == InstallType.REQUIRES_CONFIG){
			if(Boolean.valueOf(instMap.get("rest.services.apex.add"))){
				DefaultMutableTreeNode restRoot = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_USE_APEX_REST"));
	            restRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("USER"), instMap.get("user.name.apex.restpublic"))));
	            restRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("USER"), instMap.get("user.name.apex.listener"))));
	            dbRoot.add(restRoot);
			}
			else{
				boolean migrateApexRest = Boolean.valueOf(instMap.get("migrate.apex.rest"));
				if(migrateApexRest){
					dbRoot.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("WIZ_SUMMARY_MIGRATE_APEX_REST"), migrateApexRest)));
				}				
			}			
	  	} 
	  	else if ((m_installType == InstallType.MIGRATE_V2 || m_installType == InstallType.VERIFY_SCHEMA) && installer != null && installer.equals("install"))
	    {
	        boolean migrateApexRest = Boolean.valueOf(instMap.get("migrate.apex.rest"));
	        if (migrateApexRest) {
	            dbRoot.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("WIZ_SUMMARY_MIGRATE_APEX_REST"), migrateApexRest)));
	        }
	    }
		
	  return dbRoot;
  }
  
  /**
   * Returns null unless the installer is "upgrade". The caller then skips the node. With
   * schema.version "3.0" and product.version "19.1", the single child is formatted from those two
   * values.
   */
  private DefaultMutableTreeNode getUpgradeeNode(Map<String, Object> ordsMap, Map<String, String> instMap) {
	  DefaultMutableTreeNode upgradeRoot = null;
	    // Display the version change when the schema is going to be upgraded
	  String installer = instMap.get("installer");
	  if (installer != null)
	  {
		  if (installer.equals("upgrade"))
	      {
	    	  upgradeRoot = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_UPGRADE_SCHEMA"));
	    	  // The product version comes from the outer ORDS_PARAMS map, while the schema version
	    	  // comes from the install key map.
	    	  upgradeRoot.add(new DefaultMutableTreeNode(RestArb.format("WIZ_SUMMARY_UPGRADE_FROM_TO", instMap.get("schema.version"), ordsMap.get("product.version"))));
	      }
	  }
	  return upgradeRoot;
  }

  private DefaultMutableTreeNode getFeatureNode(Map<String, String> instMap) {
	  // The group appears only for REQUIRES_CONFIG and only when restEnabledSql.active is present.
	  // Otherwise null is returned and the caller adds nothing.
	  if(m_installType == InstallType.REQUIRES_CONFIG && instMap.containsKey("restEnabledSql.active")){
		  DefaultMutableTreeNode feature = new DefaultMutableTreeNode(StringUtils.stripMnemonic(RestArb.getString("FEATURE")));
		  String restEnabledSqlInstalled = instMap.get("restEnabledSql.active");
		  String flag = instMap.get("feature.sdw");
		  // With active "true", a feature.sdw of "true" selects SQL Developer Web, while a missing
		  // or "false" flag selects REST enabled SQL. With active "false", the child is None. Any
		  // other combination, such as active "yes", leaves the group with no children.
		  if("true".equals(flag) && "true".equals(restEnabledSqlInstalled)){
			  feature.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("SQL_DEVELOPER_WEB"), true)));
		  }
		  else if((InstallUtils.nullOrEmpty(flag) || "false".equals(flag)) && "true".equals(restEnabledSqlInstalled)){
			  feature.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("REST_ENABLE_SQL"), true)));
		  }
		  else if ("false".equals(restEnabledSqlInstalled)){
			  feature.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("NONE"), true)));
		  }
		  return feature;
	  }
	  return null;
  }

  private DefaultMutableTreeNode getStandAloneNode(Map<String, String> instMap) {
	  // When standalone mode is off, a single leaf is returned whose label carries the unchecked
	  // icon.
	  boolean run = Boolean.valueOf(instMap.get("standalone.mode"));
	  if(run){
    	  DefaultMutableTreeNode rsRoot = new DefaultMutableTreeNode(StringUtils.stripMnemonic(RestArb.getString("WIZ_RUN_STANDALONE")));
    	  rsRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("HTTP_PORT"), instMap.get("standalone.http.port"))));
    	  // The image directory, admin user and SQL Developer user lines appear only when their
    	  // keys exist, so a key that is present but empty still yields a bare label.
    	  if(instMap.containsKey("standalone.static.images")){
    		  rsRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("WIZ_APEX_IMAGE_DIR2"), instMap.get("standalone.static.images"))));
    	  }
    	  if (m_installType == InstallType.REQUIRES_CONFIG){
    		  if(instMap.containsKey("ords.admin.username")){
    			  rsRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("ORDS_ADMIN"), instMap.get("ords.admin.username"))));
    		  }
    		  if(instMap.containsKey("ords.sqldev.username")){
    			  rsRoot.add(new DefaultMutableTreeNode(format(RestArb.getString("ORDS_USER"), instMap.get("ords.sqldev.username"))));
    		  }
    		  if(instMap.containsKey("security.verifySSL")){
    			  // parseBoolean treats everything except "true" (case ignored) as false,
    			  // including null.
    			  boolean verifySSL = Boolean.parseBoolean(instMap.get("security.verifySSL"));
    			  rsRoot.add(new DefaultMutableTreeNode(getLabel(RestArb.getString("WIZ_VERIFY_SSL"), verifySSL)));
    		  }
    	  }
    	  return rsRoot;
	  }
	  else{
		  return new DefaultMutableTreeNode(getLabel(RestArb.getString("WIZ_RUN_STANDALONE"), run));
	  }
  }
  /**
   * The returned label is stored as a node user object, and NodeRenderer returns it as is, so the
   * check or delete icon it sets is what the row shows.
   */
  public JLabel getLabel(String name, boolean state) {
	  JLabel label = new JLabel();
	  label.setText(StringUtils.stripMnemonic(name));
	  if(state){
		  label.setIcon(OracleIcons.getIcon("check.png"));
	  }
	  else{
		  label.setIcon(OracleIcons.getIcon("delete.png"));
	  }
	  return label;
  }
 

  public JLabel getLabel(String name) {
	  // A null name is turned into empty text, because stripMnemonic is then called on it.
	  if(null == name){
		  name = "";
	  }
 
	  JLabel label = new JLabel();
	  label.setText(StringUtils.stripMnemonic(name));
	  return label;
  }
  /**
   * Removes the mnemonic marker from the label and appends the value after a space. A null or
   * blank value returns the label alone, so ("Port", "8080") gives "Port 8080" but ("Port", "  ")
   * gives "Port".
   */
  private String format(String dataKey,String dataValue){
	    String key = StringUtils.stripMnemonic(dataKey);
		if(null==dataValue || dataValue.trim().isEmpty()) return key;
		return key+" "+dataValue;
	}
  @Override
  public void onEntry(TraversableContext traversableContext)
  {
    // Only forward traversal rebuilds the tree. Coming back to this page keeps the tree that was
    // built last.
    if(traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL){
    	buildSummaryTree(traversableContext);
    }
  }

  @Override
  public void onExit(TraversableContext traversableContext) 
	throws TraversalException
  {
    // Before leaving forward, entries for options the user did not choose are removed from the
    // shared install map, so anything that reads this map afterwards no longer finds those user
    // names or passwords.
    if(traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL){
    	@SuppressWarnings("unchecked")
		Map<String, Object> ordsMap = (Map<String, Object>)traversableContext.get("ORDS_PARAMS");
    	@SuppressWarnings("unchecked")
		Map<String, String> instMap = (Map<String, String>)ordsMap.get("INSTALL_KEY_PARAMS");
    	// This relies on m_installID having been set by buildSummaryTree during the earlier
    	// forward entry.
    	if(m_installID!=RestInstallController.RUN_STANDALONE_CMD_ID){
    		boolean b = Boolean.valueOf(instMap.get("rest.services.ords.add"));
    		if(!b)instMap.remove("user.public.password");
    		
    		b = Boolean.valueOf(instMap.get("plsql.gateway.add"));
    		if(!b){
    			instMap.remove("db.username");
    			instMap.remove("db.password");    			
    		}
    		b = Boolean.valueOf(instMap.get("rest.services.apex.add"));
    		if(!b){
    			instMap.remove("user.name.apex.listener"); 
    			instMap.remove("user.apex.listener.password");
    			instMap.remove("user.name.apex.restpublic"); 
    			instMap.remove("user.apex.restpublic.password");
    		}
    	}
     
    	// use.sqldev.configdir must be present, because unboxing a missing Boolean throws a
    	// NullPointerException.
    	boolean useCP = (Boolean)ordsMap.get("use.sqldev.configdir");
    	if(useCP){
			String path = ((File) ordsMap.get("config.dir")).getPath();
 
    		RestConfig rc = RestConfig.getInstance();
			// The chosen configuration directory is saved in RestConfig under
			// SQLDEV_ORDS_CONFIGDIR.
			rc.setString("SQLDEV_ORDS_CONFIGDIR", path);
    	}
    }
  }
  
	@SuppressWarnings("serial")
	public class NodeRenderer extends DefaultTreeCellRenderer {

		public NodeRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// DefaultTreeCellRenderer is itself a JLabel, so the cast is valid, and the super call
			// has already applied selection colours and default icons to it.
			JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
			Object obj = node.getUserObject();
			if (obj instanceof String) {
				comp.setText((String) obj);
				// Leaf strings get the attribute icon, while group strings keep the folder icon
				// that the superclass chose.
				if(leaf)comp.setIcon(OracleIcons.getIcon("attribute.png"));
				return comp;
			}
			else {
				// Any non-String user object is expected to be a Component, such as the JLabels
				// from getLabel. It is returned directly, without the styling the superclass
				// applied to comp.
				return ((Component) obj);				
			}
		}
	}
}
