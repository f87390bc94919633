/*
 * Static helpers for the listener settings UI. The create*Nodes methods build the settings tree
 * from the node enums in declaration order. Each constant is wrapped in a ListenerNodeInfo that
 * carries the parent's key, so every level applies the same filtering, and createSettingNodes
 * calls the connection, security and environment builders for those children. Other helpers turn
 * enums into display-name arrays, prepare a cloned model for a new database entry, check names
 * against the listener window, supply the shared highlight color, and convert lists and loosely
 * typed values.
 */
package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.listener.ListenerAddin;
import oracle.dbtools.listener.model.ListenerConnectionSettings.CONNECTION_TYPES;
import oracle.dbtools.listener.model.ListenerConnectionSettings.JDBC_DRIVER_TYPES;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.ui.ListenerNodeConstants.CONNECTION_CHILD_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.ENVIRONMENT_CHILD_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.REPORT_SETTINGS_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.SECURITY_CHILD_NODES;
import oracle.dbtools.listener.ui.ListenerNodeConstants.SETTING_CHILD_NODES;

public class ListenerUIUtils {
  /**
   * Created lazily by getHighlightBackgroundColor and then shared by every caller.
   */
  private static Color BACKGROUND_COLOR;
  public ListenerUIUtils() {
  }
    
  public static void createSettingNodes(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode item = null;
    
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo) parentNode.getUserObject();
    // The parent's key decides which children are shown and is copied into each child, so the
    // sub-builders see the same value.
    int isNew = nodeInfo.getKey();
    
    // create parent child node
    for (SETTING_CHILD_NODES node : SETTING_CHILD_NODES.values()) {
      // if new do not show ORDS nodes 
      boolean addChildNode = true;
      // Key 0 hides the ORDS, PL/SQL gateway and APEX REST nodes; any other key hides the
      // security, environment, features and Excel nodes instead. As a result, the security and
      // environment children below are built only when the key is 0.
      if (isNew == 0) {
        if (node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.ORDS_NODE) ||
            node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.PLSQL_GATEWAY_NODE) || 
            node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.APEX_REST_NODE)) {
          addChildNode = false;
        }
      } else {
        // if edit do not show top nodes
        if (node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.SECURITY_NODE) ||
            node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.ENVIRONMENT_NODE) ||
            node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.FEATURES_NODE) ||
        	node.equals(ListenerNodeConstants.SETTING_CHILD_NODES.EXCEL_NODE) ) {
          addChildNode = false;
        }
      }
      
      if (addChildNode) {
        item = new DefaultMutableTreeNode(new ListenerNodeInfo(node.getName(), node.getType(), isNew));
        
        // Only the connection, security and environment nodes get children; every other setting
        // node stays a leaf.
        switch (node) {
        case CONNECTION_NODE :
          createConnectionNodes(item);
          break;
        case SECURITY_NODE :
          createSecurityNodes(item);
          break;
        case ENVIRONMENT_NODE :
          createEnvironmentNodes(item);
          break;
        default :
          break;
        }
        // Each child is added to the parent after its own children are built, in enum declaration
        // order.
        parentNode.add(item);
      }
    }
  }
  
  public static void createConnectionNodes(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode item = null;
    
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo) parentNode.getUserObject();
    int isNew = nodeInfo.getKey();
    
    // With key 0 the URL mapping node is skipped; every other connection node is added for any
    // key.
    for (CONNECTION_CHILD_NODES node : CONNECTION_CHILD_NODES.values()) {
      // if not new create node
      if (!(node.equals(ListenerNodeConstants.CONNECTION_CHILD_NODES.URL_MAPPING_NODE) && (isNew == 0))) {
        item = new DefaultMutableTreeNode(new ListenerNodeInfo(node.getName(), node.getType(), isNew));
        parentNode.add(item);
      }
    }
  }
  
  public static void createSecurityNodes(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode item = null;
    
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo) parentNode.getUserObject();
    int isNew = nodeInfo.getKey();
    
    // Security children are added without filtering, one node per enum constant.
    for (SECURITY_CHILD_NODES node : SECURITY_CHILD_NODES.values()) {
      item = new DefaultMutableTreeNode(new ListenerNodeInfo(node.getName(), node.getType(), isNew));
      parentNode.add(item);
    }
  }
  
  public static void createEnvironmentNodes(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode item = null;
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo) parentNode.getUserObject();
    int isNew = nodeInfo.getKey();
    
    // Environment children are likewise added without filtering.
    for (ENVIRONMENT_CHILD_NODES node : ENVIRONMENT_CHILD_NODES.values()) {
      item = new DefaultMutableTreeNode(new ListenerNodeInfo(node.getName(), node.getType(), isNew));
      parentNode.add(item);
    }
  }
  
  public static void createReportingNodes(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode item = null;
    ListenerNodeInfo nodeInfo = (ListenerNodeInfo) parentNode.getUserObject();
    int isNew = nodeInfo.getKey();
    
    // Report nodes are added without filtering, one per REPORT_SETTINGS_NODES constant.
    for (REPORT_SETTINGS_NODES node : REPORT_SETTINGS_NODES.values()) {
      item = new DefaultMutableTreeNode(new ListenerNodeInfo(node.getName(), node.getType(), isNew));
      parentNode.add(item);
    }
  }
  
  public static String[] getConnectionTypes() {
    ArrayList<String> types = new ArrayList<String>();
    // values() returns constants in ordinal order, so array index i holds the name of
    // CONNECTION_TYPES.values()[i]. A combo box index therefore maps straight back to its
    // constant.
    for (CONNECTION_TYPES con : CONNECTION_TYPES.values()) {
      types.add(con.getNLSName());
    }
    
    String[] typesArray = new String[types.size()];
    types.toArray(typesArray);
    return typesArray;
  }
  
  public static String[] getJDBCDriverTypes() {
    ArrayList<String> types = new ArrayList<String>();
    // Same index-to-ordinal correspondence as getConnectionTypes, for JDBC_DRIVER_TYPES.
    for (JDBC_DRIVER_TYPES con : JDBC_DRIVER_TYPES.values()) {
      types.add(con.getNLSName());
    }
    
    String[] typesArray = new String[types.size()];
    types.toArray(typesArray);
    return typesArray;
  }
  
  public static ListenerModel initializeDBSettingsValues(ListenerModel baseModel, 
                                                         ListenerModel initModel, 
                                                         boolean keepBaseConnection) throws CloneNotSupportedException {
    ListenerModel model = new ListenerModel();
    // The working model is a clone of baseModel, so every value not overwritten below comes from
    // the base. A CloneNotSupportedException from clone propagates to the caller.
    model = baseModel.clone();
    model.setName(initModel.getName());
    
    // reset - user need to re-enter password
    model.getSecuritySettings().setTotalCacheEntries(0);
    model.getReportSettings().setTotalLogEntries(0);
    model.getReportSettings().setTotalErrorEntries(0);
    model.getConnectionSettings().setDefaultPassword("");
    model.getConnectionSettings().setPublicPassword("");
    model.getConnectionSettings().setListenerPassword("");
    model.getConnectionSettings().setRestPassword("");
    
    // When false, every connection field, including the main password, is taken from initModel.
    // When true, the cloned base connection and its main password remain.
    if (keepBaseConnection == false) {    
      model.getConnectionSettings().setConnectionType(initModel.getConnectionSettings().getConnectionType());
      model.getConnectionSettings().setUserName(initModel.getConnectionSettings().getUserName());
      model.getConnectionSettings().setPassword(initModel.getConnectionSettings().getPassword());
      model.getConnectionSettings().setPort(initModel.getConnectionSettings().getPort());
      model.getConnectionSettings().setHost(initModel.getConnectionSettings().getHost());
      model.getConnectionSettings().setSid(initModel.getConnectionSettings().getSid());
      model.getConnectionSettings().setServiceName(initModel.getConnectionSettings().getServiceName());
      model.getConnectionSettings().setTNSAliasName(initModel.getConnectionSettings().getTNSAliasName());
      model.getConnectionSettings().setTNSDirectory(initModel.getConnectionSettings().getTNSDirectory());
      model.getConnectionSettings().setCustomJDBCURL(initModel.getConnectionSettings().getCustomJDBCURL());
    }
    
    return model;
  }
  
  public static boolean isDuplicateName(String value) {
    boolean foundDuplicate = false;
    // Assumes the listener window's GUI is a ListenerPanel. value must be non-null. Names are
    // compared ignoring case, so "Dev" matches "DEV", and the loop stops at the first match.
    ArrayList<String> names = ((ListenerPanel) ListenerAddin.getListenerWindow().getGUI()).getSettingNames();
    for (String name : names) {
      if (value.equalsIgnoreCase(name)) {
        foundDuplicate = true;
        break;
      }
    }
    return foundDuplicate;
  }
    
  /**
   * Returns background color for highlighter.
   * @return Color
   */
  public static Color getHighlightBackgroundColor() {
    // Built on the first call; later calls return the same instance.
    if (BACKGROUND_COLOR == null) {
      BACKGROUND_COLOR = new Color(0xe8, 0xf2, 0xfe);
    }
    return BACKGROUND_COLOR;
  }
  
  /**
   * Returns the list items as a comma-delimited string.
   * @return String
   */
  public static String getCommaDelimited(List<String> list) {
    // A null or empty list gives "". Otherwise items are joined with a bare comma: [a, b, c] gives
    // "a,b,c" and [a] gives "a". A null item is appended as "null".
    if (list != null && !list.isEmpty()) {
      int lastIndex = 0;
      StringBuffer comma = new StringBuffer();
      lastIndex = list.size();
      for ( int count=0; count < list.size(); count++) {
        comma.append(list.get(count));
        if (count != (lastIndex-1)) {
          comma.append(",");
        }
      }
      return comma.toString();
    } else { 
      return "";
    }
  }
  
  public static long getLongValue(Object value) {
    long result = 0;
    if (value != null) {
      try {
        // Any Number is accepted: Integer 5 gives 5, and Double 2.9 gives 2. A String such as "12"
        // fails the cast and gives 0, as does null.
        result = ((Number)value).longValue();
      } catch (Exception e) {
        // do nothing return 0
      }
    }
    return result;
  }
  
  public static String getStringValue(Object value) {
    String result = "";
    if (value != null) {
      try {
        // Only an actual String passes the cast. Any other type, such as Integer 5, gives ""
        // rather than its toString.
        result = (String)value;
      } catch (Exception e) {
        // do nothing return empty string
      }
    }
    return result;
  }
}
