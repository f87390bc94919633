/*
 * Fills and updates the DWCS group of the summary tree with six leaves at fixed child indices 0 to
 * 5: target connection, migration repository, repository password, drop-repository flag,
 * migrate-now flag and local script directory. Each add method and its matching edit method share
 * the same index, model key and label key, so an edit always rewrites the leaf its add created.
 * The add methods have to be called in index order, because each insert is placed at its index
 * within the children already present. The password leaf reads either the real or the redacted
 * password key, chosen by a boolean in the model at the time of each call.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;

public class SimpleSummaryPanelTreeHelperDWCSPage extends SimpleSummaryPanelTreeHelper {
 
  SimpleSummaryPanelTreeHelperDWCSPage(JTree jtree) {
    super(jtree);    
  }  

  public void addDWCSTargetConnection(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 0;
    String nodeKey = "DWCS_DATABASE_DISPLAY_NAME_KEY";
    String paramLabelKey = "SUMMARY_TARGET_TREENODE_LABEL";
    super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));    
  }

  public void editDWCSTargetConnection(DefaultMutableTreeNode node, CloudMigrationModel model) {
    int nodeIndex = 0;
    String nodeKey = "DWCS_DATABASE_DISPLAY_NAME_KEY";
    String paramLabelKey = "SUMMARY_TARGET_TREENODE_LABEL";
    super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));    
  }

  public void addSqldevMetadataRepository(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 1;
    String nodeKey = "DWCS_SQLDEV_METADATA_REPOSITORY_KEY";
    String paramLabelKey = "SUMMARY_SQLDEV_MIGRATION_REPOSITORY_TREENODE_LABEL";
    super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void editSqldevMetadataRepository(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 1;
    String nodeKey = "DWCS_SQLDEV_METADATA_REPOSITORY_KEY";
    String paramLabelKey = "SUMMARY_SQLDEV_MIGRATION_REPOSITORY_TREENODE_LABEL";
    super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void addSqldevMetadataRepositoryPassword(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 2;
   
    String paramLabelKey = "SUMMARY_MIGRATION_REPOSITORY_PASSWORD_TREENODE_LABEL";
    
    // When this flag is false the redacted key is shown, so the leaf text depends on the flag at
    // each add and edit.
    if (model.getBoolean("DWCS_SHOW_MIGRATION_REPOSITORY_PASSWORD_KEY")) {
      String nodeKey = "MIGRATION_REPOSITORY_PASSWORD_KEY";
      super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
    }else {
      // use the redacted password value
      String nodeKey = "DWCS_SHOW_MIGRATION_REPOSITORY_REDACTED_PASSWORD_KEY";
      super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
    }           
  }  
  public void editSqldevMetadataRepositoryPassword(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 2;
   
    String paramLabelKey = "SUMMARY_MIGRATION_REPOSITORY_PASSWORD_TREENODE_LABEL";
    
    // Re-evaluated on every edit, so switching the flag between visits swaps the leaf between the
    // real and the redacted value.
    if (model.getBoolean("DWCS_SHOW_MIGRATION_REPOSITORY_PASSWORD_KEY")) {
      String nodeKey = "MIGRATION_REPOSITORY_PASSWORD_KEY";
      super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
    }else {
      // use the redacted password value
      String nodeKey = "DWCS_SHOW_MIGRATION_REPOSITORY_REDACTED_PASSWORD_KEY";
      super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
    }           
  } 
  
  public void addRemoveSqldevMetadataRepository(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 3;
    String nodeKey = "DWCS_DROP_MIGRATION_REPOSITORY_KEY";
    String paramLabelKey = "SUMMARY_DROP_MIGRATION_REPOSITORY_TREENODE_LABEL";
    super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void editRemoveSqldevMetadataRepository(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 3;
    String nodeKey = "DWCS_DROP_MIGRATION_REPOSITORY_KEY";
    String paramLabelKey = "SUMMARY_DROP_MIGRATION_REPOSITORY_TREENODE_LABEL";
    super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void addMigrateNow(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 4;
    // Reads a key with a REDSHIFT prefix although the leaf sits in the DWCS group; the key must
    // match whatever the model stores.
    String nodeKey = "REDSHIFT_MIGRATION_DO_NOW_KEY";
    String paramLabelKey = "SUMMARY_MIGRATE_NOW_TREENODE_LABEL";
    super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void editMigrateNow(DefaultMutableTreeNode node, CloudMigrationModel model) {  
    int nodeIndex = 4;
    String nodeKey = "REDSHIFT_MIGRATION_DO_NOW_KEY";
    String paramLabelKey = "SUMMARY_MIGRATE_NOW_TREENODE_LABEL";
    super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void addLocalScriptDirectory(DefaultMutableTreeNode node, CloudMigrationModel model) { 
    if(SimpleSummaryPanelTreeHelperDWCSPage.DEBUG ) {      
      System.out.println("addLocalScriptDirectory ... node.sibliningCount="+node.getSiblingCount()+", node."+node.toString());
    }
    int nodeIndex = 5;
    String nodeKey = "SCRIPT_DOWNLOAD_DIRECTORY_KEY";
    String paramLabelKey = "SUMMARY_LOCAL_SCRIPT_DIRECTORY_TREENODE_LABEL";
    super.addNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  public void editLocalScriptDirectory(DefaultMutableTreeNode node, CloudMigrationModel model) { 
    if(SimpleSummaryPanelTreeHelperDWCSPage.DEBUG ) {      
      System.out.println("editLocalScriptDirectory ... node.sibliningCount="+node.getSiblingCount()+", node."+node.toString());
    }
    int nodeIndex = 5;
    String nodeKey = "SCRIPT_DOWNLOAD_DIRECTORY_KEY";
    String paramLabelKey = "SUMMARY_LOCAL_SCRIPT_DIRECTORY_TREENODE_LABEL";
    super.editNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  /**
   * Removing index 5 takes the last of the six leaves, so the other indices keep their meaning;
   * after this, editLocalScriptDirectory finds no leaf and shows its error dialog until the leaf
   * is added again.
   */
  public void removeLocalScriptDirectory(DefaultMutableTreeNode node, CloudMigrationModel model) { 
    if(SimpleSummaryPanelTreeHelperDWCSPage.DEBUG ) {      
    System.out.println("removeLocalScriptDirectory ... node.sibliningCount="+node.getSiblingCount()+", node."+node.toString());
    }
  int nodeIndex = 5;
  String nodeKey = "SCRIPT_DOWNLOAD_DIRECTORY_KEY";
  String paramLabelKey = "SUMMARY_LOCAL_SCRIPT_DIRECTORY_TREENODE_LABEL";
  super.removeNode(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
  }
  
  /**
   * Reports only whether a sixth leaf exists under the group, not what it holds.
   */
  public boolean checkLocalScriptDirectory(DefaultMutableTreeNode node, CloudMigrationModel model) { 
    int nodeIndex = 5;
    String nodeKey = "SCRIPT_DOWNLOAD_DIRECTORY_KEY";
    String paramLabelKey = "SUMMARY_LOCAL_SCRIPT_DIRECTORY_TREENODE_LABEL";
    boolean rc = super.doesNodeExist(node, model,nodeKey,nodeIndex,getNLS(paramLabelKey));
    return rc;
  }

}
