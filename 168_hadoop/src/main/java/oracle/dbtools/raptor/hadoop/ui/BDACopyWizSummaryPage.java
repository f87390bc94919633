/*
 * Summary page of the copy wizard. On entry it reads the extract list model and the Hadoop
 * properties from the wizard context, asks BDACopyExec to build the copy script, and shows that
 * script in a read-only tab. It then rebuilds a tree that summarizes the copy method, the source,
 * the destination and the SSH host. Moving forward out of the page runs the copy with the same
 * executor. Tree nodes hold either plain strings or prebuilt JLabels, and NodeRenderer draws each
 * kind differently.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.execute.BDACopyExec;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

/**
 * The summary page of the BDA copy wizard.
 */
public class BDACopyWizSummaryPage extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Shown in the first tab; onEntry replaces its model each time the page is entered.
   */
  protected JTree _summaryTree = new JTree();
  private JTabbedPane _summaryTabbedPane = new JTabbedPane();

  /**
   * Read-only text area in the second tab that shows the generated script.
   */
  private JTextComponent _scriptPane;

  HadoopProperties _hProps;
  ExtractListModel _listModel;
  /**
   * One executor per page; onEntry calls start with the current properties, and onExit later calls
   * doExec on it.
   */
  BDACopyExec _bdaCopyExec;

  /**
   * Set in onEntry; it picks the staged label and adds the Oracle directory node in the summary
   * tree.
   */
  boolean _isStagingMethod = false;

  public BDACopyWizSummaryPage()
  {
    super();
    setLayout(new BorderLayout());
    _summaryTree.setCellRenderer(new NodeRenderer());
    _summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_SUMMARY_TITLE"), new JScrollPane(_summaryTree, 
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    
    _scriptPane = createTextPane(false);
    _summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_PROCESS_TITLE"), new JScrollPane(_scriptPane, 
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
    
    add(_summaryTabbedPane, BorderLayout.CENTER);
    
    _bdaCopyExec = new BDACopyExec();
  }

  /**
   * The same flag controls both line wrap and word wrap; the summary page passes false, so long
   * script lines scroll horizontally.
   */
  private JTextComponent createTextPane(boolean wrap) {
    JTextArea ta = new JTextArea();
    ta.setLineWrap(wrap);
    ta.setWrapStyleWord(wrap);
    ta.setEditable(false);
    return ta;
  }
  

  @Override
  public void onEntry (TraversableContext context)
  {
    // These keys match the ones launchWizard puts into the namespace.
    _listModel = (ExtractListModel)context.get("EXTRACT_LIST_MODEL");
    _hProps = (HadoopProperties)context.get("HADOOP_PROPERTIES");
    // load method 3 is the staged copy
    _isStagingMethod = (_hProps.get(ImportKeys.LOAD_METHOD)).equals(3);

    // The script is rebuilt on every entry, so going back and changing options updates it.
    _bdaCopyExec.start(_hProps);

    String script = _bdaCopyExec.getScript();
    // The script is stored in the properties under SCRIPT as well as shown in the pane.
    _hProps.put(HadoopKeys.SCRIPT, script);
    _scriptPane.setText(script);

    // The new model set on the next line is what replaces the previous summary nodes.
    _summaryTree.removeAll(); // clear up old values.
    _summaryTree.setModel(getSummaryTreeModel(HadoopWizArb.getString("STEP_SUMMARY")));
  }
  
  public void onExit(TraversableContext context) throws TraversalException {
    // run the copy only when moving forward
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL){
      // Runs the copy that start prepared when the page was entered.
      _bdaCopyExec.doExec();
      }

  }

  /**
   * Builds the root with the method item, then a source node (object, columns, partitions, where
   * clause, directory when staged, parallel), a destination node (table, directory) and the SSH
   * host node.
   */
  public DefaultTreeModel getSummaryTreeModel(String value)
  {
    DefaultMutableTreeNode jRoot = new DefaultMutableTreeNode(value);

    String methodValue = _isStagingMethod? HadoopWizArb.getString("COPY_METHOD_STAGED") : HadoopWizArb.getString("COPY_METHOD_DIRECT");
    jRoot.add(ExtractListModelHelper.getSummaryLabelItem(StringUtils.stripMnemonic(HadoopWizArb.getString("COPY_METHOD_SUM")), methodValue));

    JLabel sourceLabel= new JLabel();
    // Resolves the model's source connection to a name and then to its display name.
    String sourceConn = Connections.getDisplayName(Connections.getInstance().getConnectionName(_listModel.getSourceConn()));

    sourceLabel.setText(HadoopWizArb.getString("S_BORDER") + ": " + sourceConn);
    sourceLabel.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
    DefaultMutableTreeNode sourceConn_N = new DefaultMutableTreeNode(sourceLabel);
    jRoot.add(sourceConn_N);

    JLabel srcObjName = new JLabel();
    // Only the first extract object is summarized; other selected objects get no node.
    ExtractObject eo1 = _listModel.getFirstExtractObject();
    BasicDBObject dbobj = eo1.getDBObject();
    srcObjName.setIcon(DBURLFormatHelper.getIcon (dbobj.getURL()));
    srcObjName.setText(HadoopWizArb.getString("DB_OBJECT" ) + " " + dbobj.getSchemaName() + "." + dbobj.getObjectName());

    DefaultMutableTreeNode srcObjName_N = new DefaultMutableTreeNode(srcObjName);
    sourceConn_N.add(srcObjName_N);
    String cols = eo1.getColumns();

    // add columns node
    if (cols != null && !cols.equals("*")){
      DefaultMutableTreeNode columns_N = new DefaultMutableTreeNode(HadoopWizArb.getString("SELECTED_COLS"));
      srcObjName_N.add(columns_N);
      String[] columns = cols.split(",");
      for (String col : columns) {
        JLabel colattr = new JLabel();
        colattr.setIcon(HadoopWizArb.getIcon("COLUMN_ICON"));
        colattr.setText(col);

        columns_N.add(new DefaultMutableTreeNode(colattr));
      }
    }

    ArrayList<String> parts = eo1.getPartitions();

    // Skips a null list, an empty list or the single entry "*"; a list of P1 and P2 gives two
    // partition leaves.
    if (parts != null && !parts.isEmpty() && !(parts.size() == 1 && parts.get(0).equals("*"))) {
      DefaultMutableTreeNode partitions_N = new DefaultMutableTreeNode(HadoopWizArb.getString("SELECTED_PARTS"));
      srcObjName_N.add(partitions_N);
      for (String pn : parts) {
        JLabel partattr = new JLabel();
        partattr.setIcon(HadoopWizArb.getIcon("PARTITION_ICON"));
        partattr.setText(pn);

        partitions_N.add(new DefaultMutableTreeNode(partattr));
      }
    }

    String whereStr = eo1.getWhere();
    // A null or empty where clause adds nothing; otherwise the text becomes a String leaf that
    // NodeRenderer gives the attribute icon.
    if (whereStr != null && whereStr.length() > 0){
      DefaultMutableTreeNode where_N = new DefaultMutableTreeNode(HadoopWizArb.getString("WHERE"));
      srcObjName_N.add(where_N);
      where_N.add(new DefaultMutableTreeNode(eo1.getWhere()));
    }

    // only add oracle directory if method is staging
    if (_isStagingMethod) {
        // Navigator URL of the named SYS directory on the source connection, used only to pick the
        // icon.
        URL destDirObj = DBURLFormatHelper.getURL(
                DBURLFormatHelper.getURL("sqldev.nav",_listModel.getSourceConnName(), null, "SYS", "DIRECTORY"),
                (String)(_hProps.get(ImportKeys.ORADIRNAME)));

      JLabel ddo_venmmmm = new JLabel();
      DDLTypes.getFolderName("DIRECTORY");
      ddo_venmmmm.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("ORA_DIR")) + " " + (String)(_hProps.get(ImportKeys.ORADIRNAME)));
      ddo_venmmmm.setIcon(DBURLFormatHelper.getIcon(destDirObj));      
      sourceConn_N.add(new DefaultMutableTreeNode(ddo_venmmmm));
    }

    // PARALLEL must hold an Integer; a missing value throws at toString.
    Integer parallel = (Integer)(_hProps.get(HadoopKeys.PARALLEL));
    sourceConn_N.add(ExtractListModelHelper.getSummaryLabelItem(StringUtils.stripMnemonic(HadoopWizArb.getString("PARALLEL_SUMM")), parallel.toString()));

    JLabel dest= new JLabel();
    String destConn = Connections.getDisplayName((String)(_hProps.get(HadoopKeys.DEST_CONN_NAME)));

    dest.setText(HadoopWizArb.getString("D_BORDER") + ": " + destConn);
    dest.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
    DefaultMutableTreeNode destinationConn_N = new DefaultMutableTreeNode(dest);
    jRoot.add(destinationConn_N);

    // Navigator URL of the destination table from connection, schema and table name, used only for
    // its icon.
    URL hdfsTableObj = DBURLFormatHelper.getURL(
        DBURLFormatHelper.getURL("sqldev.nav",(String)(_hProps.get(HadoopKeys.DEST_CONN_NAME)), null, (String)(_hProps.get(HadoopKeys.DEST_SCHEMA)), "TABLE"),
          (String)(_hProps.get(HadoopKeys.DEST_TABLE)));

    JLabel hdfst_venmmmm = new JLabel();
    hdfst_venmmmm.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("XTAB")) + " " + (String)(_hProps.get(HadoopKeys.DEST_TABLE)));
    hdfst_venmmmm.setIcon(DBURLFormatHelper.getIcon(hdfsTableObj));
    destinationConn_N.add(new DefaultMutableTreeNode(hdfst_venmmmm));
    
    JLabel hdfsdir_venmmmm = new JLabel();
    hdfsdir_venmmmm.setText(HadoopWizArb.getString("DEST_DIR") + " " + (String)(_hProps.get(HadoopKeys.DEST_DIR)));
    hdfsdir_venmmmm.setIcon(HadoopWizArb.getIcon("FILES_ICON"));
    destinationConn_N.add(new DefaultMutableTreeNode(hdfsdir_venmmmm));


    JLabel bdaLabel= new JLabel();
    // The SSH host value is shown unchanged after the stripped label.
    bdaLabel.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("SSH_CONN_BDA")) + ": " + (String)(_hProps.get(HadoopKeys.SSH_HOST)));
    bdaLabel.setIcon(OracleIcons.getIcon("hostconnection.png"));
    DefaultMutableTreeNode bdaConn_N = new DefaultMutableTreeNode(bdaLabel);
    jRoot.add(bdaConn_N);


    return new DefaultTreeModel(jRoot);
  }

  /**
   * Draws String nodes with the default label and returns JLabel nodes as they were built.
   */
  public class NodeRenderer extends DefaultTreeCellRenderer {
   
    private static final long serialVersionUID = 1L;

    public NodeRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree treeList, Object value, boolean sel, boolean expanded,
        boolean leaf, int row, boolean focus) {
      
      // The superclass configures a shared label with selection colors and default icons; for
      // non-String nodes that label is discarded.
      JLabel label = (JLabel) super.getTreeCellRendererComponent(treeList, 
                                  value, sel,
                                  expanded, leaf, row,
                                  focus);
      
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object obj = node.getUserObject();
      // Leaf strings, such as the where text, get the attribute icon; branch strings such as the
      // column header keep the default folder icon.
      if (obj instanceof String)
      {
          label.setText((String)obj); 
          if (leaf){
            label.setIcon(OracleIcons.getIcon("attribute.png"));
          }
      }
      else
      {
        // non-text nodes carry their own component
        return (Component) obj;
      }
      return label;
    }
  }

}
