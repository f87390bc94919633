package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.TTJPanel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.dialogs.DialogUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Treetable attribute panel - handles PK, key index (range/hash)
 * FK, WHERE, Keep PK/FK
 */
public final class CGCTableAttrPanel extends DialogBase implements CGCTreeNodeSelectionListener, ItemListener, FocusListener, ActionListener {

	/**
	 * Hides every section and leaves the current model in place.
	 */
	public void startOver() {
		nodeSelected(null);
	}
	
	public CGCTableAttrPanel(DBObject e,String transcript,List<JComponent> languageOverride) {
		super(e,transcript,"CGCTableAttrPanel",languageOverride);
		LOUD("1 > right > right");
	}

	CGCTableColsTableModel	_model = null;		// the data model

	TTJPanel	_thisPanel;
	TTJPanel	_pkPanel;
	TTJPanel	_yesPKPanel;
	TTJPanel	_noPKPanel;
	TTJPanel		_fkPanel;
	TTJPanel		_yesFKPanel;
	TTJPanel		_noFKPanel;
	TTJPanel		_tableStatusPanel;
	TTJPanel		_manualTablesMgmnPanel;
	TTJPanel		_wherePanel;
	TTJPanel		_ropaPanel;

	Container	_rangeHashGroup;
	JCheckBox	_hashType;
	JLabel		_hashSizingPolicy;
	JComboBox	_pageRow;
	
	Object		_page;		
	Object		_row;
	Object		_current;

	JFormattedTextField	_n;
	JLabel		_alreadyCachedInfo;
	
	JComboBox	_pkMenu;
	JComboBox	_fkMenu;
	JLabel		_pkLabel;
	JLabel		_fkLabel;
	JButton		_PKButton;
	JButton		_FKButton;
	JCheckBox	_fkCheckBox;
	JTextArea	_where;
	JTextField	_ropaType;
	Container	_ropaContainer;
	
	CGCFKDialog	_FKdialog;
	CGCPKDialog	_PKdialog;

	enum KEY_INDEX_TYPE {
		RANGE,
		HASH
	}

	/**
	 * order matches the entries of the hash sizing policy menu
	 */
	enum HASH_TYPE {
		CURRENT,
		ROW,
		PAGE
	}


	protected void initGUI() {

	
		// the PK  - w.r.t. range/hash index
		
		_thisPanel = new TTJPanel();
		_pkPanel = new TTJPanel(Messages.getString("TimesTen.common.PK"));
		_yesPKPanel = new TTJPanel();
		_pkMenu = TTDialog.createMenu(new String[] { "" });
		_textValues.add(_pkMenu);

		_yesPKPanel.addRow(_pkMenu);
		
		// same space for label as for menu
		_pkLabel = new JLabel();
		_pkLabel.setBorder(new EtchedBorder());
		_yesPKPanel.addRow(_pkLabel);
		
		_pkMenu.addItemListener(this);

		// a group of radio buttons for Range/Hash
		//
		// the listeners are attached to the radio buttons themselves
		//
		_rangeHashGroup = TTDialog.createRadioButtonGroup(
			new String[] { Messages.getString("CGCTableAttrPanel.useRange"),
						   Messages.getString("CGCTableAttrPanel.useHash")
						 },
			0,
			new ActionListener[] {
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { _hashType
						.setSelected(false); } }, 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { _hashType
						.setSelected(true); }  
				},
			}
		,false);
		
		JPanel hashPanel = new JPanel();
		_hashType = new JCheckBox(Messages.getString("CGCTableAttrPanel.useHash") + " ", true);
		_hashType.addItemListener(this);
		_hashSizingPolicy = new JLabel(Messages.getString("CGCTableAttrPanel.hashSizingPolicy") + " ");
		_pageRow = TTDialog.createMenu(new String[] {
					Messages.getString("CGCTableAttrPanel.useCurrentRowCount"),
					Messages.getString("CGCTableAttrPanel.userSpecifiedRowCount"),
					Messages.getString("CGCTableAttrPanel.userSpecifiedPageCount")},
					this
		);
		// These items are compared by identity in actionPerformed to tell the chosen sizing
		// policy, so they must be fetched after the menu is built and in HASH_TYPE order.
		_current = _pageRow.getItemAt(HASH_TYPE.CURRENT.ordinal());
		_row = _pageRow.getItemAt(HASH_TYPE.ROW.ordinal());
		_page = _pageRow.getItemAt(HASH_TYPE.PAGE.ordinal());
		_pageRow.setSelectedIndex(HASH_TYPE.CURRENT.ordinal());

		DecimalFormat df = new DecimalFormat("#0");
		_n = new JFormattedTextField(new NumberFormatter(df));
		// COMMIT_OR_REVERT drops text that does not parse as an integer when focus leaves, so the
		// field holds either a number or the last committed value.
		_n.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		_n.addFocusListener(this);
		// The count has no meaning for the current-row-count policy, which is the initial
		// selection.
		_n.setEnabled(false); // only enabled for hash stuff
		
		hashPanel.setLayout(new BoxLayout(hashPanel, BoxLayout.LINE_AXIS));
		hashPanel.add(_hashSizingPolicy);
		hashPanel.add(_pageRow);
		hashPanel.add(new JLabel(" : "));
		hashPanel.add(_n);
		
		_textValues.add(_hashType);
		_textValues.add(_pageRow);
		_textValues.add(_n);

		_yesPKPanel.addRow(Messages.getString("CGCTableAttrPanel.keyIndexType") + " ",_rangeHashGroup);
		_yesPKPanel.addRow("",hashPanel);
		_yesPKPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		_noPKPanel = new TTJPanel();  
		_noPKPanel.addRow(new JLabel("<html>"+Messages.getString("TimesTen.common.none")+"<br><br><br>"));
		_noPKPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_pkPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_pkPanel.addRow(_yesPKPanel);
		_pkPanel.addRow(_noPKPanel);

		_thisPanel.addRow(_pkPanel);
		_pkPanel.setVisible(false);
		
		// the FK

		_fkPanel = new TTJPanel(Messages.getString("TimesTen.common.FK"));
		_yesFKPanel = new TTJPanel();
		// dropdown with one line for each FK
		_fkMenu = TTDialog.createMenu(new String[] { ""  });
		_textValues.add(_fkMenu);

		_yesFKPanel.addRow(_fkMenu);
		
		// same space for label as for menu
		_fkLabel = new JLabel();
		_fkLabel.setBorder(new EtchedBorder());
		_yesFKPanel.addRow(_fkLabel);
		
		_fkMenu.addItemListener(this);

		_fkCheckBox = new JCheckBox(Messages.getString("CGCTableAttrPanel.cascadeDeleteForeignKey"),false);
		_textValues.add(_fkCheckBox);

		_fkCheckBox.addItemListener(this);
		_yesFKPanel.addRow(" ",_fkCheckBox);

		_yesFKPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		_noFKPanel = new TTJPanel();
		_noFKPanel.addRow(new JLabel("<html>"+Messages.getString("TimesTen.common.none")+"<br><br><br>"));
		_noFKPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_fkPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_fkPanel.addRow(_yesFKPanel);
		_fkPanel.addRow(_noFKPanel);

		_thisPanel.addRow(_fkPanel);
		_fkPanel.setVisible(false);

		// the propagation type, shown only for one cache group type
		_ropaPanel = new TTJPanel(Messages.getString("CGCTableAttrPanel.propagationType"));

		// the button order matches the values passed to setROPA
		_ropaContainer = TTDialog.createRadioButtonGroup(new String[] { Messages.getString("TimesTen.common.readOnly"),
																	   Messages.getString("CGCTableAttrPanel.propagate"),
																	   Messages.getString("CGCTableAttrPanel.neither")
																	 },2,
		new ActionListener[] { new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				// Radio events before any node is selected are ignored; the value passed matches
				// the button's index in the group.
				if(_model == null) {
					return;
				} else {
					_model.setROPA(0); }
			}},
			new ActionListener() {
            			public void actionPerformed(ActionEvent e) {
            				if(_model == null) {
            					return;
            				} else {
            					_model.setROPA(1); }
            			}

			},
            new ActionListener() {
                        			public void actionPerformed(ActionEvent e) {
                        				if(_model == null) {
                        					return;
                        				} else {
                        					_model.setROPA(2); }
                        			}

        	}
		});
		
		_ropaPanel.addRow(_ropaContainer);
		_ropaType = new JTextField(""); 
		_textValues.add(_ropaType);

		_thisPanel.addRow(_ropaPanel);
		_ropaPanel.setVisible(false);
		
		// the WHERE
		
		_wherePanel = new TTJPanel(Messages.getString("CGCTableAttrPanel.whereClause"));
		_where = new JTextArea(10, 20);
		_textValues.add(_where);
		
		_where.addFocusListener(this);
		
		JScrollPane scrollPane = new JScrollPane(_where,
		        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		_wherePanel.addFull(scrollPane);
		
		c.new_row();
		c.anchor = GridBagConstraints.SOUTH;
		c.weighty = 1.0;

		gridbag.setConstraints(_wherePanel,c);
		add(_wherePanel);
		_wherePanel.setVisible(false);
		
		// buttons for FK / PK defn manually update
		
		_manualTablesMgmnPanel = new TTJPanel(Messages.getString("CGCTableAttrPanel.manualTableManagement"));
		_PKButton = new JButton(Messages.getString("CGCTableAttrPanel.redefinePK"));
		_PKButton.addActionListener(this);
		_FKButton = new JButton(Messages.getString("CGCTableAttrPanel.redefineFK"));
		_FKButton.addActionListener(this);
		
		// the two buttons side by side
		JPanel jp = new JPanel();
		jp.setLayout (new BoxLayout(jp, BoxLayout.LINE_AXIS));
		jp.add(_PKButton); jp.add(_FKButton);
		_manualTablesMgmnPanel.addRow(jp);
		_manualTablesMgmnPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		 _thisPanel.addRow(_manualTablesMgmnPanel);
		 _manualTablesMgmnPanel.setVisible(false);
		 
		// are we already cached

		_tableStatusPanel = new TTJPanel(Messages.getString("CGCTableAttrPanel.tableStatus"));
		_alreadyCachedInfo = new JLabel();

		_tableStatusPanel.addRow(_alreadyCachedInfo);

		_tableStatusPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		_thisPanel.addRow(_tableStatusPanel);
		_tableStatusPanel.setVisible(false);
		_thisPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 addFull(_thisPanel);
	}

	protected CGCFKDialog getFKDialog() {
		if (_FKdialog==null) {
			Dialog ttls = DialogUtil.getAncestorDialog(this);
			_FKdialog = new CGCFKDialog(ttls, Messages.getString("CGCTableAttrPanel.defineFKS"));
		}
		// A true result from init means there is nothing to show, and null is returned; callers
		// must treat null as "no dialog". The dialog is kept and reused across nodes, so init must
		// reset it for the current model.
		if (_FKdialog.init(_model, _model.getParentTable(),_dbObject)) {
			return null;
		} else {
			return _FKdialog;
		}
	}

	/**
	 * The FK dialog is only called if there is a parent table
	 */
	private void showFKDialog() {

		Dialog ttls = DialogUtil.getAncestorDialog(this);
		CGCFKDialog dialog = getFKDialog();
		if (dialog==null) {
			return;
		}
		dialog.setLocationRelativeTo(ttls);
		dialog.show();
		
		if (dialog.isCancelled()) {
			return;
		}

		//
		// the FK defintion are defined in the dialog but created here in
		// the model
		//
		
		String[] FK = dialog.getFKs();
		// Null FK result leaves the model unchanged.
		if (FK != null) {
			_model.addFK(FK);
			updateFKPanel();
			updateProblems();		// table could still be invalid
		}
	}
	
	protected CGCPKDialog getPKDialog() {
		// always build a new dialog for the current model
		_PKdialog = null;
		// Always true after the reset above, so a fresh PK dialog is built for each call.
		if (_PKdialog == null){
			Dialog tt = DialogUtil.getAncestorDialog(this);
			_PKdialog = new CGCPKDialog(_model,tt, Messages.getString("CGCTableAttrPanel.definePKS"));
		}
		if (_PKdialog.init(_model)) {
			return null;
		} else {
			return _PKdialog;
		}
	}

	/**
	 * Lets the user pick other unique columns as the PK
	 */
	private void showPKDialog() {

		Dialog ttls = DialogUtil.getAncestorDialog(this);
		CGCPKDialog dialog = getPKDialog();
		// A null dialog means no alternative unique columns exist; the message depends on whether
		// any PK exists at all.
		if (dialog==null) {
			String[] pkStrings = _model.getPKStrings();
			MessageDialog.error(this, 
					pkStrings==null||pkStrings.length==0?Messages.getString("CGCTableAttrPanel.noUniqueCols"):Messages.getString("CGCTableAttrPanel.noUniqueColsOtherThanPK"), 
					Messages.getString("TimesTen.common.error"), null);
			return;
		}
		dialog.setLocationRelativeTo(ttls);
		dialog.pack();
		
		dialog.show();
		if (dialog.isCancelled()) {
			return;
		}

		String[] PK = dialog.getPKs();
		if (PK != null) {
			for (int i = 0; i < PK.length; i++) {
				_model.addPK(PK);
			}
			// The return value is unused; updatePKPanel reads the string again.
			_model.getPKString();
			updatePKPanel();
			updateProblems();		// table could still be invalid
		}
	}
	
	// called when the tree node is selected - expected to update the table model too
    
	public void nodeSelected(CGCTableTreeNode n) {
		LOUD("CGCTableAttrPanel CGCTreeNodeSelectionListener");
		 if (n == null) {
			_pkPanel.setVisible(false);
			_fkPanel.setVisible(false);
			_tableStatusPanel.setVisible(false);
			_manualTablesMgmnPanel.setVisible(false);
			_wherePanel.setVisible(false);
			_ropaPanel.setVisible(false);
			 
			return;
		}
		CGCTableColsTableModel model = CGCPanel.theDialog.getTableModel(n);
		if (_model != null) {
			// A null event marks an internal call: the WHERE text and the count are written to the
			// outgoing model before _model is replaced, so edits made on the previous table are
			// not lost or stored on the new one.
			focusLost(null);				// whenever page is changed make sure the WHERE text is updated
		}

		// Assigning before the flush above would persist the old table's text into the newly
		// selected model.
		_model = model;		// only set model _after_ text has been persisted

		// the PK ( range or hash index)
		LOUD("update PK");
		updatePKPanel();
		LOUD("..done update PK");
		
		LOUD("update key index");
		boolean hash = model.getKeyIdxUseHash();
		_hashType.setSelected(hash);
		((JRadioButton) _rangeHashGroup.getComponent(hash ? KEY_INDEX_TYPE.HASH.ordinal() : KEY_INDEX_TYPE.RANGE.ordinal())).setSelected(true);
		boolean page = _model.getKeyIdxPage();
		int n1 = _model.getKeyIdxN();
		_pageRow.setSelectedIndex(page ? HASH_TYPE.PAGE.ordinal() : (n1 < 0 ? HASH_TYPE.CURRENT.ordinal() : HASH_TYPE.ROW.ordinal()));
		_hashSizingPolicy.setEnabled(hash);
		_pageRow.setEnabled(hash);
		_n.setEnabled(hash && _pageRow.getSelectedIndex() != HASH_TYPE.CURRENT.ordinal());
		
		// set the text if a value is filled in
		if (n1 >=0) {
			_n.setValue(n1);
		} else {
			_n.setText(null);
		}
		
		LOUD("..done update update key index");
		
		// look for FK menu
		LOUD("update FK");
		updateFKPanel();
		LOUD("..done update FK");

		_manualTablesMgmnPanel.setVisible(true);

		// Root tables with no parent table have no FK to define.
		_FKButton.setEnabled(!n.isRootTable() || model.getParentTable()!=null);		// nothing in FK to talk about since it maps to 0 parent tables (root master table)
		_PKButton.setEnabled(n.isLeaf());							// can only add PK on leaf tables

		
		_tableStatusPanel.setVisible(true);

		fixupWhereBox();
		LOUD("update problems");
		updateProblems();
		LOUD("..done update problems");
		LOUD("..done CGCTableAttrPanel CGCTreeNodeSelectionListener");
	}

	/**
	 * A multivalued key selected by the user
	 */
	void updatePKPanel() {
		_pkPanel.setVisible(true);
		boolean setPK = _model.getPKCols() != null;
		if (setPK){
			_pkMenu.removeAllItems();
			String[] pkStrings = _model.getPKStrings();
			// no item events while the menu is refilled
			_pkMenu.removeItemListener(this);
			for (int i = 0; i < pkStrings.length; i++) {
				_pkMenu.addItem(pkStrings[i]);
			}
			_pkMenu.addItemListener(this);

			String pkString = _model.getPKString();
			// The model decides the selection, and setting it happens after the listener is back,
			// so an event may call handleMenuChangePK with the same value.
			_pkMenu.setSelectedItem(pkString);
			
			_pkLabel.setText(pkString);
			
			// menu for several choices, plain label for a single one
			boolean multiOptions = pkStrings.length > 1;
			_pkMenu.setVisible(multiOptions);
			_pkLabel.setVisible(!multiOptions );
		}
		
		_yesPKPanel.setVisible(setPK);
		_noPKPanel.setVisible(!setPK);
	}

	/**
	 * A multivalued key selected by the user
	 */
	void updateFKPanel() {
		_fkPanel.setVisible(true);
		boolean setFK = _model.getFKCols() != null;
		if (setFK){
			_fkMenu.removeAllItems();
			String[] fkStrings = _model.getFKStrings();
			// no item events while the menu is refilled
			_fkMenu.removeItemListener(this);
			for (int i = 0; i < fkStrings.length; i++) {
				_fkMenu.addItem(fkStrings[i]);
			}
			_fkMenu.addItemListener(this);

			String fkString = _model.getFKString();
			_fkMenu.setSelectedItem(fkString);
			
			_fkLabel.setText(fkString);
			
			_fkCheckBox.setSelected(_model.getCascadeDelete());

			// menu for several choices, plain label for a single one
			boolean multiOptions = fkStrings.length > 1;
			_fkMenu.setVisible(multiOptions);
			_fkLabel.setVisible(!multiOptions);
		}
		
		_yesFKPanel.setVisible(setFK);
		_noFKPanel.setVisible(!setFK);
	}

	/**
	 * A label for a table that already exists like that. Warn the user that the table is in its cache group already.
	 */
	void updateProblems() {

		StringBuffer sb = new StringBuffer();				

		CGCTableTreeNode node = _model.getNode();
		
		if (node.isInCG()) {
			String cgName = CGCPanel.theDialog.getTablesCacheGroup(node.getRealName());
			sb.append(String.format(Messages.getString("CGCTableAttrPanel.alreadyBelongToCG"), cgName));
		} 

		if (_model.getPKCols() == null) {
			sb.append(Messages.getString("CGCTableAttrPanel.noPK"));
		}

		// the problems are only shown in the status label
		String x = "";
		
		// Any problem found above is followed by the not-cachable sentence; with no problem, a
		// non-root table without a parent gets the no-FK note.
		if (sb.length() > 0) {
				
			sb.append(Messages.getString("CGCTableAttrPanel.asSuchIsNotCachable"));
			x = sb.toString();
				
		} else {
			// Only reached when the table is not in a cache group and has a PK.
			if (node.isNoParentTable() && !node.isRootTable()) {
				x = Messages.getString("CGCTableAttrPanel.hasNoFK");
			} else {
				x = Messages.getString("CGCTableAttrPanel.noProblem");
			}
		}
		_alreadyCachedInfo.setText("<html>" + x + "<br><br><br>");
	}
	
	/**
	 * check if WHERE input is allowed 
	 */
	public void fixupWhereBox() {	
		if(_model == null) { 
			return;
		}
		_wherePanel.setVisible(true);
		CGCPanel root = CGCPanel.theDialog;

		boolean editable = false;

		// For these cache group kinds the WHERE box is cleared and made read-only; the model's
		// WHERE text is not touched.
		if (root.isAWT() || root.isSWT()) {
			_where.setText("");
		} else {
			LOUD("update WHERE box");
			editable = true;
			_where.setText(_model.getWhere());
			LOUD("..done update WHERE box");
		}

		CGCTableTreeNode node = _model.getNode();
		if (node.isNoParentTable()) {			// no parent table - either a root table or no FK table
		}

		// background taken from a text field with the same editable state
		JTextField tf = new JTextField();
		tf.setEditable(editable);
		_where.setEditable(editable);
		_where.setBackground(tf.getBackground());

		// Type 6 is the only one that shows the propagation choice; getROPA must return 0 to 2,
		// matching the three radio buttons, or getComponent fails.
		if (root.getCGType() == 6) {
			_ropaPanel.setVisible(true);
			
			int ro = _model.getROPA();
			((JRadioButton)_ropaContainer.getComponent(ro)).setSelected(true);
		} else {
			_ropaPanel.setVisible(false);
		}
		
		// mark a change in the hidden text value
		_ropaType.setText(_ropaType.getText()+".");
	}

	@Override
	public boolean validateValues() {
		StringBuffer sb = new StringBuffer(128);
		
		// A negative count means no value was given while hash indexing is on.
		if (_hashType.isSelected()) {
			int n = _model.getKeyIdxN();
			String pageRow = (String)_pageRow.getSelectedItem();
			if (n < 0 && _pageRow.getSelectedIndex() != HASH_TYPE.CURRENT.ordinal()) {
				sb.append(String.format(Messages.getString("CGCTableAttrPanel.wrongNumPageRow"), pageRow));
			}
		}
		
		String[] pkStrings = _model.getPKStrings();
		if(pkStrings == null || pkStrings.length == 0) {
			sb.append(String.format(Messages.getString("CGCTableColsPanel.rootTableNoPK"), 
					_model.getTableName(), Messages.getString("TimesTen.common.tableAttribs")));
		}
		
		if (sb.length() > 0) {
			MessageDialog.error(this, sb.toString(), Messages.getString("TimesTen.common.error"), null);
			return false;
		}
		return true;
	}

	public void itemStateChanged(ItemEvent e) {
		
		Object src = e.getSource();
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;
		
		if (_model == null) {
			return;
		}

		if (src == _fkCheckBox) {
			_model.setCascadeDelete(selected);
		} else if (src == _hashType) {
			
			_hashSizingPolicy.setEnabled(selected);
			_pageRow.setEnabled(selected);
			// With the current-row-count policy the count field stays disabled even when hash is
			// turned on.
			if (!(_pageRow.getSelectedIndex() == HASH_TYPE.CURRENT.ordinal())) {
				_n.setEnabled(selected);
			}
			_model.setKeyIdxUseHash(selected);
			
		} else if (src == _fkMenu) {
			if (selected) {
				// for subtrees the user will choose the right one
				_model.handleMenuChangeFK((String)e.getItem());
			}
		} else if (src==_pkMenu) {
			if (selected) {
				_model.handleMenuChangePK((String)e.getItem());
			}
		}
	}

	 public void focusGained(FocusEvent e) {}
	
	/**
	 * where text or key index count has been defined - update the model 
	 */
	 public void focusLost(FocusEvent e) {
		// Internal flush path: commitEdit throws when the text does not parse, and getValue may be
		// null when the field is empty; both are swallowed so the previous count in the model is
		// kept.
		if (e==null) {				// called by ourself rather than focus/tabbed pane action
			_model.setWhere(_where.getText().trim());
			try {
				_n.commitEdit();
				int n = ((Number) _n.getValue()).intValue();
				_model.setKeyIdxN(n);
			} catch (Exception ex) {}
			
			return;
		}
		
		// Temporary focus loss, such as switching windows, leaves the value uncommitted; it is
		// handled when permanent focus loss or the next node change happens.
		if (e.isTemporary()) {				// if leaving text to edit something else
		             				// ignore as we are going to stay on this page
			return;
		}
		
		   try {
			  // Integer.valueOf throws on empty or non-numeric text; the catch below swallows it
			  // and the source checks still run.
			  int val = Integer.valueOf(_n.getText()).intValue();
			  
			  // do not allow 0 or negative
			  if (val  <= 0) {
				  int n = _model.getKeyIdxN();
				  _n.setText( n > 0 ? ""+n : "");
				  return;
			  } else {
				  _n.commitEdit();
			  }
		  } catch (Exception ex) {}
		   
		   
		Object src = e.getSource();
		
		if (src == _where) {
			_model.setWhere(_where.getText().trim());
		}
		
		// getValue reflects only committed text, so the count is read after the commitEdit above;
		// a null value raises an exception that is ignored, leaving the model unchanged.
		if (src == _n) {	// need to make sure commitEdit occurs
			try {
				int n = ((Number) _n.getValue()).intValue();
				_model.setKeyIdxN(n);
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * handles the hash sizing policy menu and the 'redefineFK' and 'redefinePK' buttons, which open a dialog to change the FK or PK
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (_model == null) {
			return;
		}

		Object src = e.getSource();
		// Combo boxes send an action command starting with "comboBox", which is how the sizing
		// menu is told apart from the two buttons.
		String cmd = e.getActionCommand().toLowerCase();
		if (cmd.startsWith("combobox")){
			
			Object[] obj = ((ItemSelectable)(e.getSource())).getSelectedObjects();
			
			// No selection gives an empty array, and nothing changes.
			if(obj.length == 0) {
				return;
			}
			_n.setEnabled(true);
			if (obj[0] == _page) {
				_model.setKeyIdxPage(true);
			} else if (obj[0] == _row) {
				_model.setKeyIdxPage(false);
			}else if (obj[0] == _current) {
				_model.setKeyIdxPage(false);
				_model.setKeyIdxN(-1);
				_n.setEnabled(false);
				_n.setText("");
			}
		}
		else if(src == _FKButton) {
			showFKDialog();
		} else if(src == _PKButton) {
			showPKDialog();
		}
		
		// mark a change in the hidden text value
		_ropaType.setText(cmd);
	}
}
