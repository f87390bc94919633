package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.JFastTreeTable;
import oracle.ide.controls.TreeTableModel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Summary page implementation in Quick Migration
 */
public class SummaryPageMigration extends DefaultTraversablePanel {

  private SummaryCategory _root;

  private SummaryTreeTable tt;

  SummaryPageMigration() {
    initGUI();
  }

  /**
   * generate a new tree table model every time the page is entered
   */
  @Override
  public void onEntry(TraversableContext context) {
    // The model is rebuilt on each entry so the summary reflects what was chosen on the other
    // pages since the last visit.
    SummaryTreeTableModel model = createModel();
    tt.getTree().setModel(model);
    // expand the top levels and the paths the user expanded before
    expandTree(tt.getTree());
    tt.revalidate();
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException {
  }

  private void expandTree(JTree tree) {
    TreePath tp = null;
    // getRowCount() grows as rows are expanded, so the loop also reaches the children of rows it
    // just opened and can expand saved paths at any depth in one pass.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tp = tree.getPathForRow(i);
      // only expand paths with fewer than 3 components, leaving deeper categories collapsed
      // except the ones saved in the expTp collection
      if (tp.getPathCount() < 3 || expTp.contains(tp.toString()))
        tree.expandRow(i);
    }
  }

  private void initGUI() {
    setLayout(new BorderLayout());

    // create just an empty model so we can get the root
    SummaryTreeTableModel model = createBaseModel();

    tt = new SummaryTreeTable(model);
    tt.getTree().addTreeExpansionListener(new TreeExpansionListener() {

      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        // expandRow() in expandTree also fires this listener, so the top levels expanded by
        // default are added to the set as well.
        expTp.add(event.getPath().toString());
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        // Collapsing a node removes only that node's path; saved descendants stay in the set and
        // open again once the node is expanded.
        expTp.remove(event.getPath().toString());
      }
    });
    JScrollPane pane = new JScrollPane(tt);
    pane.getViewport().setBackground(tt.getBackground());
    add(pane);
  }

  private SummaryTreeTableModel createBaseModel() {
    // Every model build replaces _root, so it always points at the root of the model last built.
    _root = new SummaryCategory("root", null);
    return new SummaryTreeTableModel(_root);
  }

  private SummaryTreeTableModel createModel() {
    _root = new SummaryCategory("root", null);
    _root.addChild(projectCategory());
    _root.addChild(repositoryCategory());
    _root.addChild(actionsCategory());

    return new SummaryTreeTableModel(_root);
  }

  // first category to be displayed (top category)
  SummaryCategory projectCategory() {

    SummaryCategory category = null;
    // get the provider object responsible to provide the data for each section
    SummaryItemsProvider dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.PROJ_PAGE_ID);
    category = (SummaryCategory) dataProvider.getSummary(category);
    return category;
  }

  // second category to be displayed
  SummaryCategory repositoryCategory() {
    SummaryCategory category = null;
    // get the provider object responsible to provide the data for each section
    SummaryItemsProvider dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.REPO_PAGE_ID);
    category = (SummaryCategory) dataProvider.getSummary(category);
    return category;
  }


  SummaryCategory actionsCategory() {

    // Each provider call may return a different object than the one passed in, so the category and
    // subcategory are always reassigned from the result.
    SummaryCategory category = null, subcategory = null;
    SummaryItemsProvider dataProvider = null;

    // The category is created here and passed to each provider in turn, so the repository page
    // adds its items first, then the project page.
    category = new SummaryCategory(QMWizardArb.getString("Actions"), null);
    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.REPO_PAGE_ID)) {
      // get the provider object responsible to provide the data for each section
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.REPO_PAGE_ID);
      category = (SummaryCategory) dataProvider.getSummary(category);
    }

    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.PROJ_PAGE_ID)) {
      // get the provider object responsible to provide the data for each section
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.PROJ_PAGE_ID);
      category = (SummaryCategory) dataProvider.getSummary(category);
    }

    // The STEP4 group is filled from two providers, the source database page and then the capture
    // page, but it is shown only when the capture page is active.
    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.CAPT_PAGE_ID)) {
      subcategory = new SummaryCategory(QMWizardArb.getString("STEP4"), null);
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.SRCDB_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);

      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.CAPT_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);
      // Each STEP group is added only when its page is active; if none is, Actions holds only what
      // the repository and project providers returned.
      category.addChild(subcategory);
    }


    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.CONV_PAGE_ID)) {
      subcategory = new SummaryCategory(QMWizardArb.getString("STEP5"), null);
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.CONV_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);
      category.addChild(subcategory);
    }
    
    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.TRSLTE_PAGE_ID)) {
      subcategory = new SummaryCategory(QMWizardArb.getString("STEP6"), null);
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.TRSLTE_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);
      category.addChild(subcategory);
    }

    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.TGTDB_PAGE_ID)) {
      subcategory = new SummaryCategory(QMWizardArb.getString("STEP8"), null);
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.TGTDB_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);
      category.addChild(subcategory);
    }

    if (QMWizard.ContextHelper.isActiveCommitPage(QMWizard.MVDAT_PAGE_ID)) {
      subcategory = new SummaryCategory(QMWizardArb.getString("STEP9"), null);
      dataProvider = QMWizard.ContextHelper.getProjectSummaryProvider(QMWizard.MVDAT_PAGE_ID);
      subcategory = (SummaryCategory) dataProvider.getSummary(subcategory);
      category.addChild(subcategory);
    }

    return category;
  }


  /*
   * Custom JTreeTable to be able to implement some customization
   */
  class SummaryTreeTable extends JFastTreeTable {
    SummaryTreeTable(SummaryTreeTableModel model) {
      super(model);
      // The root is hidden, so projectCategory, repositoryCategory and actionsCategory show as the
      // top rows, and expandTree opens them and their direct children (path count below 3).
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setTableHeader(null);
      setShowGrid(false);
      setShowHorizontalLines(false);
      setShowVerticalLines(false);
      tree.setCellRenderer(new DefaultTreeCellRenderer() {

        @Override
        public Icon getIcon() {
          // return no icon so no decoration is shown next to the items
          return null;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
          // The renderer is one shared component, so the font has to be set on every call, or a
          // bold category font would carry over to the plain rows drawn after it.
          super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
          if (value instanceof SummaryCategory) {
            // use bold font so we can display categories in bold and differentiate from regular items
            setFont(getFont().deriveFont(Font.BOLD));
          } else {
            // A null font makes the label inherit the font of its parent again, undoing the bold
            // set for a category.
            setFont(null);
          }
          return this;
        }

      });

    }
  }

  /**
   * Tree table model showing the summary items as name/value rows.
   *
   */
  class SummaryTreeTableModel extends AbstractTreeTableModel {
    public SummaryTreeTableModel(SummaryCategory root) {
      super(root);
    }

    // we are showing just two columns, name and value
    @Override
    public int getColumnCount() {
      return 2;
    }

    // column names are just empty strings, but they are not shown anyway
    public String getColumnName(int column) {
      return "";
    }

    // return the name of the item for the first column, and the value for the second column
    public Object getValueAt(Object node, int column) {
      // Nodes that are not a SummaryItem give null, which leaves the cell empty.
      String value = null;
      if (node instanceof SummaryItem) {
        if (column == 0) {
          value = ((SummaryItem) node).getName();
        } else {
          value = ((SummaryItem) node).getValue();
        }
      }
      return value;
    }

    // return child item for the specified parent node; only categories have children
    public Object getChild(Object parent, int index) {
      SummaryItem item = null;
      if (parent instanceof SummaryCategory) {
        // getChildAt() is only called on SummaryCategory nodes; every other node counts as a leaf
        // with no children.
        item = ((SummaryCategory) parent).getChildAt(index);
      }
      return item;
    }

    // return the child count for the specified parent node. See comment in the previous method
    public int getChildCount(Object parent) {
      int count = 0;
      if (parent instanceof SummaryCategory) {
        count = ((SummaryCategory) parent).getChildCount();
      }
      return count;
    }

    @Override
    // override to specify tree rendering behavior for column 0
    public Class<?> getColumnClass(int column) {
      // The TreeTableModel class marks column 0 as the tree column, which makes the table draw the
      // tree there and the value as text in column 1.
      return column == 0 ? TreeTableModel.class : String.class;
    }

  }

  // string forms of the tree paths the user expanded, reapplied whenever the model is rebuilt
  private HashSet<String> expTp = new HashSet<String>();
}
