/*
 * A wizard page that collects a where clause for the data being loaded and, when the source is
 * partitioned, shows the partition keys and partitions in tabs above the where panel in a split
 * pane. onEntry takes the HadoopProperties from the traversal context. It builds the components
 * only on first entry, or when the extract object's database object differs from the one seen last
 * time. onExit writes the predicate panel's where text into the properties, and the page always
 * exits with transition F.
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
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OLHIPredicatePage extends DefaultTraversablePanel  {

	private static final long serialVersionUID = 1L;
	
	private HadoopProperties _hProps;
	private ExtractObject _eo;
	
	private JTextPane _instructions;
	private OLHIPredicatePanel _predicatePanel;
	private JScrollPane _partKeysScrollPane;
	private JPanel _partKeysPanel;
	private DefaultListModel<String> _partKeysListModel;
	private JList<String> _partKeysJList;
	private OLHIPartitionPanel _partitionPanel;
	private JTabbedPane _tabbedPane;
	
	private boolean _init = false;

	/* (non-Javadoc)
	 * @see oracle.ide.panels.DefaultTraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
	 */
	@Override
	public void onEntry(TraversableContext tc) {
		// The properties are fetched again on every entry, and build and onExit read them, so
		// onEntry must run before either of them.
		_hProps = (HadoopProperties)tc.get("HADOOP_PROPERTIES");
		
		// The previous database object is captured before _eo is replaced, so it can be compared
		// with the new one; on first entry it is null and _init is still false anyway.
		BasicDBObject oBo = _eo == null ? null : _eo.getDBObject();
		_eo = (ExtractObject)_hProps.get(HadoopKeys.EXTRACT_OBJECT);
		BasicDBObject nBo = _eo == null ? null : _eo.getDBObject();
		
		// The page is rebuilt only when both objects are known and differ; if either is null, the
		// existing components are kept.
		if(oBo != null && nBo != null && !HadoopUtils.isSame(oBo, nBo))
			_init = false;
		
		if(!_init) {
			build();
			_init = true;
		}

		// The buttons are enabled on every entry, even when build is skipped.
		tc.getWizardCallbacks().wizardEnableButtons(true,true,false);
	}

	private void build() {
		// Clears the components of any earlier build so that a rebuild does not stack a second set
		// on the page.
		removeAll();
		
		_instructions = new JTextPane();
		_instructions.setEditable(false);
		_instructions.setOpaque(false);
		_instructions.setRequestFocusEnabled(false);
		_instructions.setFocusable(false);
		_instructions.setText(HadoopWizArb.getString("OLH_WHERE_INSTRUCTIONS"));
		
		final JPanel instructPanel = new JPanel(new BorderLayout(0,0));
		instructPanel.add(_instructions, BorderLayout.NORTH);
		
		// A rebuild creates a new predicate panel with an empty where text, so text typed before
		// the extract object changed is not carried into the new panel.
		_predicatePanel = new OLHIPredicatePanel((ExtractObject)_hProps.get(HadoopKeys.EXTRACT_OBJECT), "", false);
		HelpSystem.getHelpSystem().registerTopic(_predicatePanel, "f1_idedexporttabledata_html");
		_predicatePanel.setVerticalDisplay(false);
	
		final JPanel whereP = new JPanel(new BorderLayout());
		whereP.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("WHERE")));
		whereP.add(_predicatePanel, BorderLayout.CENTER);		
		
		setLayout(new GridBagLayout());

		// row starts at 0 and is pre-incremented, so the instructions go in grid row 1 and the
		// main content in row 2.
		int row = 0;

		if(_hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED)) {
			_tabbedPane = new JTabbedPane();
			_tabbedPane.add(HadoopWizArb.getString("PARTITION_KEYS"), getPartitionKeysPanel());

			// This branch dereferences _eo, so partitioned sources need an extract object in the
			// properties; its current partitions are passed as the existing partitions.
			_partitionPanel = new OLHIPartitionPanel(_eo, _eo.getPartitions());
			_partitionPanel.setBorder(BorderFactory.createEmptyBorder(0,6,6,6));
			_tabbedPane.add(HadoopWizArb.getString("PARTITIONS"), _partitionPanel);

			final JSplitPane sPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			sPane.setTopComponent(_tabbedPane);
			sPane.setBottomComponent(whereP);
			sPane.setOneTouchExpandable(false);
			sPane.setDividerSize(16);
			// The divider starts 200 pixels from the top, which gives the tabs their first height;
			// the where panel gets the rest.
			sPane.setDividerLocation(200);

			// Instructions get vertical weight 0 and the content gets 0.80, so extra height goes
			// to the split pane or where panel.
			add(instructPanel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 0, 0, 0 ), 0, 0));
			add(sPane,         new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.80, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 8, 0, 0, 0 ), 0, 0));
		} else {
			add(instructPanel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 0, 0, 0 ), 0, 0));
			add(whereP,        new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.80, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 8, 0, 0, 0 ), 0, 0));
		}
	}

	/**
	 * Each call builds a new panel and replaces the partition key fields; PARTITION_KEYS is read
	 * as a String array, and a null array leaves the list empty.
	 */
	public JPanel getPartitionKeysPanel() {
		_partKeysPanel = new JPanel(new BorderLayout());
		_partKeysPanel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("PARTITION_KEYS")));
		
		_partKeysScrollPane =  new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		_partKeysPanel.add(_partKeysScrollPane, BorderLayout.CENTER);

		_partKeysListModel = new DefaultListModel<String>();
		String[] partKeys = (String[])_hProps.get(HadoopKeys.PARTITION_KEYS);
				
		if(partKeys != null)
			for(String keyName : partKeys)
				_partKeysListModel.addElement(keyName);
		
		// The anonymous subclass only declares a serialVersionUID and adds no behavior.
		_partKeysJList = new JList<String>(_partKeysListModel) {
			private static final long serialVersionUID = 1L;
		};
			
		_partKeysScrollPane.setViewportView(_partKeysJList);
		
		return _partKeysPanel;
	}

	/**
	 * Moving back leaves whatever WHERE value the properties already held untouched.
	 */
	@Override
	public void onExit(TraversableContext tc) throws TraversalException {
        // store the where clause only when moving forward
        if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL )
        	_hProps.put(HadoopKeys.WHERE, _predicatePanel.getWhere());
	}
	
	
	/* (non-Javadoc)
	 * @see oracle.ide.panels.DefaultTraversablePanel#getExitTransition()
	 */
	@Override
	public Object getExitTransition() {
		// In the wizard's state graph, transition F leads from the predicate step to the optional
		// parameters step.
		return getTransition();
	}

	private Object getTransition() {
		return OLHIWizMain.TRANSITION_F;
	}
}
