/*
 * Shows the wizard's final page as a read-only tree that summarises the Redshift source settings
 * and the DWCS target settings held in the migration model. initGui builds a bold header and a
 * tree whose root is created in getSummaryTreePanel, which also creates the two page helpers bound
 * to that tree's model. On the first updateUIFromModel the panel adds a Redshift group as the
 * root's child 0 and a DWCS group as child 1, fills each through its helper and expands every row.
 * Later calls find the groups again by those two fixed indices and rewrite the existing leaves in
 * place instead of adding new ones.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.wizard.CloudMigrationWizardPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Cloud migration wizard summary panel
 */
public class SimpleSummaryPanel extends CloudMigrationWizardPanel {

  /**
   * Guards the console dump in editDWCSTreeNode; it is a compile-time default and nothing in the
   * panel changes it.
   */
  private static boolean DEBUG = false;
  private Logger simpleSummaryPanelLogger = Logger.getLogger(SimpleSummaryPanel.class.getName());

  private JLabel summaryLabel;  
  private JTree jtree;     
  private DefaultMutableTreeNode top;
  /**
   * Package-private; refreshed from the tree on every updateUIFromModel and used by the edit
   * methods to reach the root's group nodes by index.
   */
  DefaultTreeModel treeModel;
    
  private static CloudMigrationController cloudMigrationController;

  /**
   * True until the first updateUIFromModel has built the groups; after that the panel only edits
   * existing nodes.
   */
  private boolean createMode = true;  
  private SimpleSummaryPanelTreeHelperRedshiftPage simpleSummaryPanelTreeHelperReshiftPage;
  private SimpleSummaryPanelTreeHelperDWCSPage simpleSummaryPanelTreeHelperDWCSPage;

  
  public SimpleSummaryPanel() {

  }

  @Override
  public void onEntry(TraversableContext traversableContext) {
    super.onEntry(traversableContext);

    // Re-applies the wizard button states each time the page is entered, after the base class has
    // done its own entry work.
    traversableContext.getWizardCallbacks().wizardEnableButtons(true, false, true);
  }

  @Override
  protected void initGui() {

    // Stored in a static field, so every instance of this panel shares the last controller fetched
    // here.
    cloudMigrationController = CloudMigrationController.getInstance();

    try {
      summaryLabel = new JLabel(nls("SUMMARY_REDSHIFT_DWCS_HEADER_LABEL"));        
      // setup bold label font
      Font labelFont = summaryLabel.getFont();
      // Rebuilds the label font with the same face and size but bold style.
      Font boldFont = new Font(labelFont.getFontName(),Font.BOLD, labelFont.getSize());  
      summaryLabel.setFont(boldFont);

      JPanel panel  = LayoutControl.GBC.createPanel();
      int rowcount = 0;
      panel.add( summaryLabel,
          LayoutControl.GBC.gbc(0, rowcount, 1, 1,
              LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
              LayoutControl.GBC.Fill.NONE,
              LayoutControl.GBC.Spring.X));
      rowcount++;

      // The tree panel takes the row under the header and grows in both directions, so the tree
      // gets all spare space.
      panel.add( getSummaryTreePanel(),
          LayoutControl.GBC.gbc(0, rowcount, 1, 1,
              LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
              LayoutControl.GBC.Fill.XY,
              LayoutControl.GBC.Spring.XY));      
      rowcount++;
      // wrap up panel and add it only at the very end of panel design      
      this.add(LayoutControl.GBC.createWizardPanel(panel));

    } catch (Throwable e) {
      // Any failure while building the page is printed and logged, not rethrown, so the wizard
      // still opens with whatever parts were added.
      e.printStackTrace();
      simpleSummaryPanelLogger.severe(e.getMessage());
    }
  }

    
  /**
   * Creates the root node, the tree and both helpers; it must run before updateUIFromModel, which
   * reads jtree and calls the helpers, and the helpers keep the tree model that exists at this
   * point.
   */
  private JPanel getSummaryTreePanel() {
    JPanel panel  = LayoutControl.GBC.createPanel();
    int rowcount = 0;
    
    top = new DefaultMutableTreeNode(nls("SUMMARY_TOP_TREENODE_ROOT_DETAILS_LABEL"));
    jtree = new JTree(top);
    if (jtree != null ) {
      panel.add( new JScrollPane(jtree),
          LayoutControl.GBC.gbc(0, rowcount, 1, 1,
              LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
              LayoutControl.GBC.Fill.XY,
              LayoutControl.GBC.Spring.XY));

      // Both helpers are given the same tree, so their insertNodeInto and reload calls act on one
      // shared DefaultTreeModel.
      simpleSummaryPanelTreeHelperReshiftPage = new SimpleSummaryPanelTreeHelperRedshiftPage(jtree);
      simpleSummaryPanelTreeHelperDWCSPage = new SimpleSummaryPanelTreeHelperDWCSPage(jtree);            
    }else {
      MessageDialog.information(Ide.getMainWindow(), "initGui jtree is null", "Test", null);
    }
    return panel;    
  }
   
  @Override
  protected void updateUIFromModel(CloudMigrationModel model) {
    // Reads the model from the tree on each call, since the edit methods look up the root and its
    // children through it.
    treeModel = (DefaultTreeModel) jtree.getModel();
    if (isCreateMode()) {
      // create
      createRedshiftTreeNode(model);
      createDWCSTreeNode(model);
      // Cleared only after both groups are filled, so all later visits take the edit branch.
      setCreateMode(false);
      
      // Expand all nodes in the tree
      expandTree();               
    }else {
      // edit      
      editRedshiftTreeNode(model);      
      editDWCSTreeNode(model);
    }
  }

  /**
   * The loop re-reads getRowCount each pass, so rows that appear when a node is expanded are
   * visited and expanded too; with a root and two groups the count grows as each group opens,
   * until no collapsed row is left.
   */
  private void expandTree() {
    int row = 0;
    while (row < jtree.getRowCount()) {
      jtree.expandRow(row);
      row++;
    }    
  }
  
  private void createRedshiftTreeNode(CloudMigrationModel model) {  
    String redshiftPageTreeNodeRootList = nls("SUMMARY_REDSHIFT_TREENODE_ROOT_LABEL");
    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(redshiftPageTreeNodeRootList);
    top.add(parent);
    
    simpleSummaryPanelTreeHelperReshiftPage.addRedshiftDatabaseName( parent,model);
    simpleSummaryPanelTreeHelperReshiftPage.addSelectedSchemas( parent,model);
    simpleSummaryPanelTreeHelperReshiftPage.addMigrationType( parent,model); 
    simpleSummaryPanelTreeHelperReshiftPage.addAWSAccessKey( parent,model);
    simpleSummaryPanelTreeHelperReshiftPage.addSAWSSecretAccess( parent,model);
    simpleSummaryPanelTreeHelperReshiftPage.addS3Bucket( parent,model); 

  }

  private void editRedshiftTreeNode(CloudMigrationModel model) {    
    // Assumes the Redshift group is the root's first child, as placed by createRedshiftTreeNode.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeModel.getChild(treeModel.getRoot(),0);
    simpleSummaryPanelTreeHelperReshiftPage.editRedshiftDatabaseName( node, model);
    simpleSummaryPanelTreeHelperReshiftPage.editSelectedSchemas( node, model);
    simpleSummaryPanelTreeHelperReshiftPage.editMigrationType( node, model); 
    simpleSummaryPanelTreeHelperReshiftPage.editAWSAccessKey( node, model);
    simpleSummaryPanelTreeHelperReshiftPage.editAWSSecretAccess( node, model);
    simpleSummaryPanelTreeHelperReshiftPage.editS3Bucket( node, model);
    
  }    
  
  private void createDWCSTreeNode(CloudMigrationModel model) {  
    String dwcsPageTreeNodeRootList = nls("SUMMARY_DWCS_TREENODE_ROOT_LABEL");
    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(dwcsPageTreeNodeRootList);
    top.add(parent);
    
    simpleSummaryPanelTreeHelperDWCSPage.addDWCSTargetConnection( parent,model);
    simpleSummaryPanelTreeHelperDWCSPage.addSqldevMetadataRepository( parent,model);
    simpleSummaryPanelTreeHelperDWCSPage.addSqldevMetadataRepositoryPassword( parent,model);
    simpleSummaryPanelTreeHelperDWCSPage.addRemoveSqldevMetadataRepository( parent,model); 
    simpleSummaryPanelTreeHelperDWCSPage.addMigrateNow( parent,model);
    simpleSummaryPanelTreeHelperDWCSPage.addLocalScriptDirectory( parent,model); 
  }
  
  private void editDWCSTreeNode(CloudMigrationModel model) {    
    // Assumes the DWCS group is the root's second child, as placed by createDWCSTreeNode.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeModel.getChild(treeModel.getRoot(),1);
    if(SimpleSummaryPanel.DEBUG) {
      showNodeContents(node, "editDWCSTreeNode");
    }
    
    simpleSummaryPanelTreeHelperDWCSPage.editDWCSTargetConnection( node,model);
    simpleSummaryPanelTreeHelperDWCSPage.editSqldevMetadataRepository( node,model);
    simpleSummaryPanelTreeHelperDWCSPage.editSqldevMetadataRepositoryPassword( node,model);
    simpleSummaryPanelTreeHelperDWCSPage.editRemoveSqldevMetadataRepository( node,model); 
    simpleSummaryPanelTreeHelperDWCSPage.editMigrateNow( node,model);
    simpleSummaryPanelTreeHelperDWCSPage.editLocalScriptDirectory( node,model); 
  }

  /**
   * Console dump of a group and its children, used only when DEBUG is set.
   */
  private void showNodeContents(DefaultMutableTreeNode node, String tag) {
    System.out.println("["+tag+"] [BEGIN] =====  ");
    System.out.println("["+tag+"]  node="+node.toString()+", childcount="+ node.getChildCount());  
    System.out.println("["+tag+"] -------------  ");
    int childcount = node.getChildCount();
    for (int i = 0; i < childcount; i++) {      
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);      
      System.out.println("["+tag+"] \t childNode="+childNode.toString()+", childNode.siblingCount="+ childNode.getSiblingCount());
    }
    System.out.println("["+tag+"] [EXIT]  =====  ");
  }

    
  /**
   * Left empty: the page writes nothing back to the model or the controller and does no
   * validation.
   */
  @Override
  protected void updateModelFromUI(CloudMigrationModel model) {
  }

  @Override
  protected void updateModelFromController(CloudMigrationController controller) {
  }
  
  @Override
  protected void validatePage(TraversableContext traversableContext) {
  }

  private boolean isCreateMode() {
    return createMode;
  }

  private void setCreateMode(boolean createMode) {
    this.createMode = createMode;
  }

 
}
