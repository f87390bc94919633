/*
 * Provides shared tree operations for the summary page helpers, which place labelled leaves of the
 * form "label = value" under a group node at fixed child positions. Each helper keeps the
 * DefaultTreeModel of the tree it was built with and fires its changes through it: add methods
 * insert a new leaf, edit methods replace the text of the leaf already at the index, and
 * removeNode and removeAllChildNodes drop leaves. Scalar values come from the model's hash by key;
 * schema values are arrays joined with ", ". An empty or null value is shown as a fixed "Value
 * missing [X]" marker so a leaf is never blank.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Cloud migration wizard summary panel - tree helper methods
 */
public class SimpleSummaryPanelTreeHelper {
  
  protected static boolean DEBUG = false;
  
  /**
   * Taken once from the tree in the constructor, so the tree must already have its model before a
   * helper is built.
   */
  protected DefaultTreeModel treeModel = null;
  protected SimpleSummaryPanelTreeHelper( JTree tree) {
    this.treeModel = (DefaultTreeModel) tree.getModel(); 
  }

  
  /**
   * Builds "paramKey = value", with the missing marker when the hash has no text for nodeKey, and
   * inserts it at siblingCount; siblingCount must not be greater than the parent's current child
   * count.
   */
  protected void addNode(DefaultMutableTreeNode node, CloudMigrationModel model, String nodeKey, int siblingCount, String paramKey) {
    String value =  model.getHash().getString(nodeKey);
    if(value == null ||  value.length() == 0) {
      value = "Value missing [X]";
    }
    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(paramKey + " = " + value);
    treeModel.insertNodeInto(childNode, node, siblingCount);
    // add on a node that is already a child of this parent moves it to the end, so the leaf ends
    // up last; that matches siblingCount only while leaves are added in index order, as the page
    // helpers do.
    node.add(childNode);
  }
  
  /**
   * Rewrites the leaf at siblingCount with the model's current value; unlike addNode a null value
   * is shown as the text "null" rather than the missing marker.
   */
  protected void editNode(DefaultMutableTreeNode node, CloudMigrationModel model, String nodeKey, int siblingCount,String paramKey) {
    String value = null;       
    value =  model.getHash().getString(nodeKey);      
    int childcount = node.getChildCount();
    if(SimpleSummaryPanelTreeHelper.DEBUG) {
      showNodeInfo(node, ", Test.paramKey="+paramKey+", nodekey="+nodeKey  );                
    }
    
    // A leaf at index siblingCount exists only when the parent has at least siblingCount+1
    // children; for index 5 the group needs six leaves.
    if(childcount >= siblingCount+1){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(siblingCount);    
      if(SimpleSummaryPanelTreeHelper.DEBUG) {
        System.out.println("\tchildNode.editNode=>Node=" + childNode.toString() + ", node.getSiblingCount=" + childNode.getSiblingCount());
      }
      childNode.setUserObject(paramKey + " = " + value);
    }else {
      MessageDialog.information(Ide.getMainWindow(), "editRepositoryTruncateFlag.error<SOMETHING WRONG>=>=>** childcount="+childcount+ ", expected nodeIndex="+siblingCount+ ", nodeKey="+ nodeKey, "Test error", null);
    }        
    // reload rebuilds the whole tree display, so the changed leaf text is redrawn; it also
    // collapses nodes opened before.
    treeModel.reload();
  }  

  /**
   * Drops the leaf at siblingCount, so every later leaf moves up one index and fixed indices used
   * afterwards point one slot further on.
   */
  protected void removeNode(DefaultMutableTreeNode node, CloudMigrationModel model, String nodeKey, int siblingCount,String paramKey) {
    int childcount = node.getChildCount();
    if(childcount >= siblingCount+1){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(siblingCount);    
      if(childNode != null) {
        node.remove(siblingCount);
      }                   
    }else {
      MessageDialog.error(Ide.getMainWindow(), "editRepositoryTruncateFlag.error<SOMETHING WRONG>=>=>** childcount="+childcount+ ", expected nodeIndex="+siblingCount+ ", nodeKey="+ nodeKey, "Test error", null);
    }        
    treeModel.reload();
  }  


  /**
   * Returns true when the parent has a child at siblingCount; the model value is read only for the
   * debug print and does not affect the result.
   */
  protected boolean doesNodeExist(DefaultMutableTreeNode node, CloudMigrationModel model, String nodeKey, int siblingCount,String paramKey) {
    String value = null;       
    value =  model.getHash().getString(nodeKey);      
    int childcount = node.getChildCount();
    if(SimpleSummaryPanelTreeHelper.DEBUG) {
      System.out.println("doesNodeExist.keyValue = "+value + ",  removeNode.childCount="+childcount+", nodeIndex = "+siblingCount);                
    }

    if(childcount >= siblingCount+1){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(siblingCount);    
      if(childNode != null ) { 
        return true;
      }                    
    }
    return false;
  }
  
  private void showNodeInfo(DefaultMutableTreeNode node, String tag) {
    System.out.println("["+tag+"]  node="+node.toString()+", child_count="+ node.getChildCount()  +", sibling_count=" + node.getSiblingCount()+ ", "+ tag); 
  }

  private void showNodeContents(DefaultMutableTreeNode node, String tag) {
    System.out.println("["+tag+"]  node="+node.toString()+", childcount="+ node.getChildCount());  
    System.out.println("["+tag+"] [BEGIN] =====  ");
    int childcount = node.getChildCount();
    for (int i = 0; i < childcount; i++) {      
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);      
      System.out.println("["+tag+"] \t childNode="+childNode.toString()+", childNode.siblingCount="+ childNode.getSiblingCount());
    }
    System.out.println("["+tag+"] [EXIT]  =====  ");
  }   

  /**
   * Ignores its node argument and clears the root's child at nodeIndex instead, removing from the
   * last child down to index 0 so each remove leaves the lower indices unchanged; with three
   * leaves it removes 2, then 1, then 0.
   */
  protected void removeAllChildNodes(DefaultMutableTreeNode node, int nodeIndex) {
    DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) treeModel.getRoot();
    DefaultMutableTreeNode childRoot = (DefaultMutableTreeNode) node2.getChildAt(nodeIndex);
    if(childRoot != null) {
      int schemaCount = childRoot.getChildCount();
      for (int i = schemaCount - 1; i >= 0; i--) {            
        if(childRoot.getChildAt(i) != null) {
          childRoot.remove(i);                 
        } 
      }      
    }
    treeModel.reload();    
  }
  
  /**
   * Joins the available schema names with ", ", so {"A","B","C"} becomes "A, B, C"; a null or
   * empty array gives the missing marker.
   */
  protected void addAvailableSchemasNode(DefaultMutableTreeNode node, CloudMigrationModel model, int siblingCount, String paramKey) {
    // Introduce a for-loop to return one long string of comma separated schema-names
    String str = "";
    String[] availableSchemasList = model.getAvailableSchemas();
    String absSchemaCSVList="";
    
    if( availableSchemasList != null && availableSchemasList.length > 0 ) {
      // Stops one short of the end so the last name is appended without a trailing separator.
      for( int i=0; i < availableSchemasList.length-1; i++ ) {
        str = str + availableSchemasList[i] + ", ";
      }
      str = str + availableSchemasList[availableSchemasList.length-1]; // last entry
      absSchemaCSVList = str;      
    }else {
      absSchemaCSVList = "Value missing [X]";
    }
              
    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(paramKey + " = " + absSchemaCSVList);
    // Only insertNodeInto is used here, so the leaf stays at siblingCount rather than being moved
    // to the end.
    treeModel.insertNodeInto(childNode, node, siblingCount);
  }

  /**
   * Same join as addAvailableSchemasNode, applied to the selected schemas.
   */
  protected void addSelectedSchemasNode(DefaultMutableTreeNode node, CloudMigrationModel model, int siblingCount, String paramKey) {
    // Introduce a for-loop to return one long string of comma separated schema-names
    String str = "";
    String[] availableSchemasList = model.getSelectedSchemas();
    String absSchemaCSVList="";
    
    if( availableSchemasList != null && availableSchemasList.length > 0 ) {
      for( int i=0; i < availableSchemasList.length-1; i++ ) {
        str = str + availableSchemasList[i] + ", ";
      }
      str = str + availableSchemasList[availableSchemasList.length-1]; // last entry
      absSchemaCSVList = str;      
    }else {
      absSchemaCSVList = "Value missing [X]";
    }
              
    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(paramKey + " = " + absSchemaCSVList);
    treeModel.insertNodeInto(childNode, node, siblingCount);
  }


  
  /**
   * The list stays empty when the array has no entries and is then replaced by the missing marker;
   * the result overwrites the leaf at siblingCount.
   */
  protected void editAvailableSchemasNode(DefaultMutableTreeNode node, CloudMigrationModel model, int siblingCount, String paramKey) {
    String str = "";
    String[] availableSchemasList = model.getAvailableSchemas();
    String absSchemaCSVList="";
    
    if( availableSchemasList.length > 0 ) {
      for( int i=0; i < availableSchemasList.length-1; i++ ) {
        str = str + availableSchemasList[i] + ", ";
      }
      str = str + availableSchemasList[availableSchemasList.length-1]; // last entry
      absSchemaCSVList = str;      
    }
    
    if(absSchemaCSVList == null ||  absSchemaCSVList.length() == 0) {
      absSchemaCSVList = "Value missing [X]";
    }    
    int childcount = node.getChildCount();
    if(childcount >= siblingCount+1){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(siblingCount);    
      childNode.setUserObject(paramKey + " = " + absSchemaCSVList);
    }else {
      MessageDialog.information(Ide.getMainWindow(), "editRepositoryTruncateFlag.error<SOMETHING WRONG>=>=>** childcount="+childcount+ ", expected nodeIndex="+siblingCount+ ", nodeKey = "+ "NODE_KEY ", "Test error", null);
    }        
    treeModel.reload();
  }  

  /**
   * Same as editAvailableSchemasNode but reads the selected schemas.
   */
  protected void editSelectedSchemasNode(DefaultMutableTreeNode node, CloudMigrationModel model, int siblingCount, String paramKey) {
    String str = "";
    String[] availableSchemasList = model.getSelectedSchemas();
    String absSchemaCSVList="";
    
    if( availableSchemasList.length > 0 ) {
      for( int i=0; i < availableSchemasList.length-1; i++ ) {
        str = str + availableSchemasList[i] + ", ";
      }
      str = str + availableSchemasList[availableSchemasList.length-1]; // last entry
      absSchemaCSVList = str;      
    }
    
    if(absSchemaCSVList == null ||  absSchemaCSVList.length() == 0) {
      absSchemaCSVList = "Value missing [X]";
    }    
    int childcount = node.getChildCount();
    if(childcount >= siblingCount+1){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(siblingCount);    
      childNode.setUserObject(paramKey + " = " + absSchemaCSVList);
    }else {
      MessageDialog.information(Ide.getMainWindow(), "editRepositoryTruncateFlag.error<SOMETHING WRONG>=>=>** childcount="+childcount+ ", expected nodeIndex="+siblingCount+ ", nodeKey = "+ "NODE_KEY ", "Test error", null);
    }        
    treeModel.reload();
  }    
  
  /**
   * Resolves a resource key to the text shown as a leaf label.
   */
  protected String getNLS(String nlsKey) {
    return CloudMigrationsResources.get(nlsKey);
  }
  
  /**
   * True only when Integer.parseInt accepts the text, so "42" and "-7" pass while "4.2", "", null
   * and values beyond the int range give false.
   */
  public boolean isInteger( String input ) {
    try {
      Integer.parseInt( input );
      return true;
    }
    catch( NumberFormatException e ) {
      return false;
    }
  }  
 
}
