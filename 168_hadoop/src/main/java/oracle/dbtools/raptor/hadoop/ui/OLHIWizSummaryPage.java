/*
 * Shows the final step of the Oracle Loader for Hadoop wizard: a read-only tab with the generated
 * script and a tab with a tree that sums up the choices. On each entry, `onEntry` reads the Hadoop
 * properties from the traversal context. It has `OLHExec` build the script, stores the script back
 * in the properties, then rebuilds the tree from those properties. Tree nodes carry either plain
 * strings or ready-made `JLabel`s, and `NodeRenderer` handles both kinds. The job itself runs only
 * in `onExit`, through the same `OLHExec` instance, and only when the user moves forward.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.data.ui.ImportSummaryTreeModel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.execute.OLHExec;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

public class OLHIWizSummaryPage extends DefaultTraversablePanel {
  private static final long serialVersionUID = 1L;
  /**
   * Its model is replaced on every entry, so no stale nodes survive a return to this page.
   */
  protected JTree _summaryTree = new JTree();
  private JTabbedPane _summaryTabbedPane = new JTabbedPane();
  private JTextComponent _scriptPane;
  private HadoopProperties _hProps;
  ExtractListModel _listModel;
  /**
   * Kept for the page's lifetime: `start` is called on each entry and `doExec` on forward exit,
   * both on this one object.
   */
  private OLHExec _olhExec = new OLHExec();

  public OLHIWizSummaryPage() {
    build();
  }

  public void build() {

    super.setLayout(new BorderLayout());

    // A custom renderer is required because some nodes hold `JLabel` components instead of text.
    _summaryTree.setCellRenderer(new NodeRenderer());
    _summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_SUMMARY_TITLE"), new JScrollPane(_summaryTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

    // No wrapping, so long script lines stay on one line and the horizontal scrollbar takes over.
    _scriptPane = createTextPane(false);
    _summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_SCRIPT_TITLE"), new JScrollPane(_scriptPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    super.add(_summaryTabbedPane, BorderLayout.CENTER);
  }

  private JTextComponent createTextPane(boolean wrap) {
    JTextArea txtArea = new JTextArea();
    txtArea.setLineWrap(wrap);
    txtArea.setWrapStyleWord(wrap);
    txtArea.setEditable(false);
    return txtArea;
  }

  @Override
  public void onEntry(TraversableContext ctx) { 
    // Both keys must be filled by earlier pages; `_hProps` is dereferenced a few lines below, and
    // `getSummaryTreeModel` depends on it being set here.
    _listModel = (ExtractListModel)ctx.get("EXTRACT_LIST_MODEL");
    _hProps = (HadoopProperties)ctx.get("HADOOP_PROPERTIES");
    _olhExec.start(_hProps);
    String script = _olhExec.getScript();
    // Publishes the script under `SCRIPT` so that other users of the shared properties see the
    // same text shown in the tab.
    _hProps.put(HadoopKeys.SCRIPT, script);
    _scriptPane.setText(script);

    // This clears child components of the tree, not its nodes; the nodes go away when `setModel`
    // installs the new model.
    _summaryTree.removeAll();
    DefaultTreeModel model = getSummaryTreeModel(HadoopWizArb.getString("STEP_SUMMARY"));
    _summaryTree.setModel(model);
  }

  @Override
  public void onExit(TraversableContext ctx) throws TraversalException {
    // run the job only when leaving the page forward
    if (ctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      _olhExec.doExec();
    }
  }

  public DefaultTreeModel getSummaryTreeModel(String rootText) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootText);

    // `SOURCE_TYPE` must be a non-null `String`. Hive and text are matched against their localised
    // labels, while Avro is matched against a literal.
    boolean isHive = ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE"));
    boolean isText = ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("TEXT"));
    boolean isAvro = ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals("AVRO");


    // The label defaults to the Hive text. An unmatched source type therefore shows as Hive yet
    // gets no child nodes, since none of the three flags is true.
    String st = HadoopWizArb.getString("HIVE_TABLE");
    //@ this code assumes only these types
    if (isText) {
      st = HadoopWizArb.getString("TEXT");
    } else if (isAvro) {
      st = "AVRO";
    }

    root.add(ImportSummaryTreeModel.getConnectionNode(_hProps));

    // `stripMnemonic` takes the mnemonic marker out of the resource label before it is shown as
    // node text.
    DefaultMutableTreeNode sourceType = new DefaultMutableTreeNode(StringUtils.stripMnemonic(HadoopWizArb.getString("SOURCE_TYPE")) + " " + st);
    root.add(sourceType);

    if (isHive)
      sourceType.add(getSourceConnectionNode());
    if (isText || isAvro) {
      sourceType.add(ImportSummaryTreeModel.getFileNode(_hProps));
      sourceType.add(ImportSummaryTreeModel.getSelectedFields(_hProps));
      sourceType.add(ImportSummaryTreeModel.getSelectableFields(_hProps));
    }
    return new DefaultTreeModel(root);
  }

  /**
   * Without a `SOURCE_CONN_NAME`, returns a bare text node. Otherwise it returns a connection
   * label node with a table child, e.g. schema `S` and table `T` give "<Hive label>: S.T", plus a
   * filter child when a `WHERE` clause is set.
   */
  private DefaultMutableTreeNode getSourceConnectionNode() {
    String connName = (String)_hProps.get(HadoopKeys.SOURCE_CONN_NAME);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(HadoopWizArb.getString("SUMMARY_NODE_SOURCE_CONN"));
    if (connName != null) {
      JLabel connNode = new JLabel();
      String name = Connections.getDisplayName(connName);
      connNode.setText(HadoopWizArb.getString("SUMMARY_NODE_SOURCE_CONN") + ": " + name);
      connNode.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
      node = new DefaultMutableTreeNode(connNode);

      JLabel n = new JLabel();
      n.setText(HadoopWizArb.getString("HIVE_TABLE") + ": " + _hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME) + "." + _hProps.get(HadoopKeys.SOURCE_TABLE_NAME));
      n.setIcon(OracleIcons.getIcon("table.png"));

      node.add(new DefaultMutableTreeNode(n));

      String where = (String)_hProps.get(HadoopKeys.WHERE);
      // Blank or whitespace-only `WHERE` values add no filter node.
      if (where != null && !where.trim().isEmpty()) {
        n = new JLabel();
        n.setText(HadoopWizArb.getString("WHERE") + ": " + where);
        n.setIcon(OracleIcons.getIcon("filter.png"));
        node.add(new DefaultMutableTreeNode(n));
      }
    }

    return node;
  }

  public class NodeRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      // The `super` call sets up selection colours on the default label; only string nodes reuse
      // that label, and leaves get the attribute icon.
      JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

      DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
      Object o = node.getUserObject();

      if (o instanceof String) {
        label.setText((String)o);
        if (leaf)
          label.setIcon(OracleIcons.getIcon("attribute.png"));
        return label;
      }
      // Any other user object is taken to be a `Component`, here the `JLabel`s from
      // `getSourceConnectionNode`, and is returned as built.
      return (Component)o;
    }
  }
}
