/*
 * Presents the wizard step where the user enters a WHERE predicate for the source. For partitioned
 * sources it also shows the partition keys and a partition tree in tabs above the predicate.
 * onEntry takes the shared HadoopProperties from the wizard context and builds the UI only on
 * first entry or when the extract object has changed. onExit stores the predicate under WHERE on
 * forward moves, and the page always exits through transition F.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.ide.controls.tree.TreeCellCheckedListener;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OSCHIPredicatePage extends DefaultTraversablePanel {

  private static final long serialVersionUID = 1L;
  
  /**
   * Refreshed from the context on every entry; build, getPartitionKeysPanel and onExit all read
   * it.
   */
  private HadoopProperties _hProps;
  /**
   * Holds the extract object from the previous entry so that the next entry can detect a change of
   * source.
   */
  private ExtractObject _eo;

  private JTextPane                  _instructions;
  private OSCHIPredicatePanel        _predicatePanel;

  private TreeCellCheckedListener    _partitionCheckedListener;
  private JScrollPane                _partKeysScrollPane;
  private JPanel                     _partKeysPanel;
  private DefaultListModel<String>   _partKeysListModel;
  private JList<String>              _partKeysJList;

  private OLHIPartitionPanel        _partitionPanel;
  private JTabbedPane               _tabbedPane;

  /**
   * While false, the next onEntry rebuilds the whole page.
   */
  private boolean _init = false;

  public void onEntry(TraversableContext context) {
    _hProps = (HadoopProperties)context.get("HADOOP_PROPERTIES");
    // Read before _eo is replaced, so this is the previous entry's object, or null on the first
    // entry.
    BasicDBObject dbo = _eo == null ? null : _eo.getDBObject();

    _eo = (ExtractObject)_hProps.get(HadoopKeys.EXTRACT_OBJECT);
    BasicDBObject tdbo = _eo == null ? null : _eo.getDBObject();

    // A rebuild is forced only when both objects exist and differ; if either is null, the current
    // _init value decides.
    if (dbo != null && tdbo != null && !HadoopUtils.isSame(dbo,tdbo)) {
      _init=false;
    }

    if (!_init) {
      build();
      _init = true;
    }

    context.getWizardCallbacks().wizardEnableButtons(true, true, false);
  }

  private void build() {
    // Clears components from any earlier build so that a rebuild does not stack a second copy of
    // the layout.
    removeAll();

    _instructions = new JTextPane();
    _instructions.setEditable(false);
    _instructions.setOpaque(false);
    _instructions.setRequestFocusEnabled(false);
    _instructions.setFocusable(false);
    _instructions.setText(HadoopWizArb.getString("OSCH_WHERE_INSTRUCTIONS"));
    JPanel TopPanel = new JPanel(new BorderLayout(0, 0));
    TopPanel.add(_instructions, BorderLayout.NORTH);

    _predicatePanel = new OSCHIPredicatePanel((ExtractObject)_hProps.get(HadoopKeys.EXTRACT_OBJECT), "", false);
    HelpSystem.getHelpSystem().registerTopic(_predicatePanel, "f1_idedexporttabledata_html");
    _predicatePanel.setVerticalDisplay(false);
    JPanel _Panel = new JPanel(new BorderLayout());
    _Panel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("WHERE")));
    _Panel.add(_predicatePanel, BorderLayout.CENTER);

    JSplitPane splitPane;
    setLayout(new GridBagLayout());

    // This flag is written by the general page's onExit: true for a partitioned text table, and
    // false for a text-file source.
    if (_hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED)) {
      _tabbedPane = new JTabbedPane();

      _tabbedPane.add(HadoopWizArb.getString("PARTITION_KEYS"), getPartitionKeysPanel());
      // Assumes _eo is non-null here; its partition list seeds the tree.
      _partitionPanel = new OLHIPartitionPanel(_eo, _eo.getPartitions());
      _partitionPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
      _partitionPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
      _tabbedPane.add(HadoopWizArb.getString("PARTITIONS"), _partitionPanel);
      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      splitPane.setTopComponent(_tabbedPane);
      splitPane.setBottomComponent(_Panel);
      splitPane.setOneTouchExpandable(false);
      splitPane.setDividerSize(16);
      // Gives the tab area an initial height of 200 pixels, with the predicate panel below.
      splitPane.setDividerLocation(200);
      // Rows 1 and 2 are used; only the second row has weight, so it absorbs all the extra space.
      int i = 0;
      add(TopPanel,new GridBagConstraints(0, ++i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
      add(splitPane, new GridBagConstraints(0, ++i, 1, 1, 1.0, 0.8, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 0, 0));
    }
    else {
      int i = 0;
      add(TopPanel,new GridBagConstraints(0, ++i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
      add(_Panel, new GridBagConstraints(0, ++i, 1, 1, 1.0, 0.8, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 0, 0));
    }
  }

  /**
   * Lists the PARTITION_KEYS array from the properties, one entry per key; a missing array gives
   * an empty list.
   */
  public JPanel getPartitionKeysPanel() {
    _partKeysPanel= new JPanel(new BorderLayout());
    _partKeysPanel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("PARTITION_KEYS")));
    _partKeysScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    _partKeysPanel.add(_partKeysScrollPane, BorderLayout.CENTER);
    _partKeysListModel = new DefaultListModel<String>();
    
    String[] keys = (String[])_hProps.get(HadoopKeys.PARTITION_KEYS);
    if (keys != null) {
      for (String k: keys) {
        _partKeysListModel.addElement(k);
      }
    }
    
    _partKeysJList = new JList<String>(_partKeysListModel) {
      private static final long serialVersionUID = 1L;
    };
    _partKeysScrollPane.setViewportView(_partKeysJList);
    return _partKeysPanel;
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException {
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL ) {
      // On a backward move the previously stored WHERE value is left as it was.
      _hProps.put(HadoopKeys.WHERE, _predicatePanel.getWhere());
    }
  }

  public Object getExitTransition() {
    return getTransition();
  }

  private Object getTransition() {
    // This step's only exit is F, the optional-parameters state.
    return "F";
  }
}
