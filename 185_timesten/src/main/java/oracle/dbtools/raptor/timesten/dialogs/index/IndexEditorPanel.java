/*
 * Swing panel for editing a table index: its name, whether it is non-unique, unique or bitmap, and
 * the ordered list of column expressions. init must run first; it stores the provider, table,
 * verifier and wizard callbacks, and clears the models and listeners left from an earlier showing.
 * updateIndexData then loads an Index into the name field, the radio buttons and the expression
 * list. User actions come in through actionPerformed and itemStateChanged, which rebuild
 * IndexObject entries in m_mdlColExprs and copy them to the index through saveIndexAttributes.
 * commit writes the fields back and hands the before and after index to the verifier.
 * m_whatsHappening is a stack of action names, checked by Assert, that tracks nested handler
 * calls.
 */
package oracle.dbtools.raptor.timesten.dialogs.index;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.OracleTypeModeImpl;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.ide.db.DBIcons;
import oracle.ide.db.util.DBObjectRenderer;
import oracle.ide.db.verifiers.table.IndexInfoVerifier;
import oracle.ide.dialogs.ProgressBar;
import oracle.ide.panels.TraversalException;
import oracle.ide.resource.ComponentArb;
import oracle.ide.util.Assert;
import oracle.ide.util.ResourceUtils;
import oracle.ide.wizard.WizardCallbacks;
import oracle.javatools.db.Column;
import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Index;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.db.UniqueConstraint;
import oracle.javatools.db.ViewColumn;
import oracle.javatools.db.ora.OracleIndexBuilder;
import oracle.javatools.db.sql.ColumnUsage;
import oracle.javatools.db.sql.IndexObject;
import oracle.javatools.db.sql.SQLFragment;
import oracle.javatools.util.Holder;

public class IndexEditorPanel extends JPanel implements ActionListener,
		ListDataListener, DocumentListener, ItemListener
{

	/**
	 * Stack of action names with the newest at index 0. logActionStart pushes, and logActionEnd
	 * asserts the name matches before popping.
	 */
	private ArrayList m_whatsHappening = new ArrayList();
	private JLabel m_lblIndexName = new JLabel();
	JLabel m_lblIndexType = new JLabel(
			Messages.getString("TimesTen.common.type"));

	private JLabel m_lblColExprs = new JLabel();
	private JList m_lstColExprs = new JList();
	private JButton m_btnAddColExpr = new JButton();
	private JButton m_btnRemoveColExpr = new JButton();
	private JButton m_btnUpColExpr = new JButton();
	private JButton m_btnDownColExpr = new JButton();
	/**
	 * Holds IndexObject entries in index column order. saveIndexAttributes copies them into the
	 * index in this order, and the panel listens to it as a ListDataListener.
	 */
	private DefaultListModel m_mdlColExprs = new DefaultListModel();
	/**
	 * Recreated on each init call. The previous instance is removed first, so repeated init calls
	 * leave only one selection listener attached.
	 */
	private ListSelectionListener m_mdlColExprsListSelectionListener;
	/**
	 * Choices for the expression combo, refilled from the table's column names by
	 * updateTableColumns.
	 */
	private DefaultComboBoxModel m_mdlCmbColExpr = new DefaultComboBoxModel();
	private JTextField m_fldName;
	private JLabel m_lblColExpr = new JLabel();
	private JComboBox m_cmbColExpr = new JComboBox();
	/**
	 * Filled only by populateColumns.
	 */
	private JComboBox m_cmbCol = new JComboBox();

	private JLabel m_lblAsc = new JLabel();
	private JComboBox m_cmbAsc = new JComboBox();
	private DBObjectProvider m_prov;
	private Table m_table;
	/**
	 * Snapshot of the index as loaded, or null for a new index. commit passes it to the verifier
	 * as the before state.
	 */
	private Index m_oldIndex;
	private Index m_index;
	private boolean m_isNewIndex;
	private IndexInfoVerifier m_verifier;
	private JRadioButton m_rdbNonUnique = new JRadioButton();
	private JRadioButton m_rdbUnique = new JRadioButton();
	private JRadioButton m_rdbBitmap = new JRadioButton();
	private JPanel m_pnlNormal;
	/**
	 * Reused so that switchToNormalIndex places m_pnlNormal in the same cell the constructor used.
	 */
	private GridBagConstraints m_gbcNormalDomain;
	WizardCallbacks m_callbacks;
	private Table m_originalTable;
	/**
	 * Set in init from the connection. While true, the bitmap option stays disabled.
	 */
	private boolean m_isGrid;

	/**
	 * These action names go onto m_whatsHappening and appear in the assertion messages.
	 */
	private static String WH_ADD_A_COLUMN_EXPRESSION = Messages
			.getString("IndexEditorPanel.addAColumnExpression");
	private static String WH_REMOVE_A_COLUMN_EXPRESSION = Messages
			.getString("IndexEditorPanel.removeAColumnExpression");
	private static String WH_MOVE_A_COLUMN_EXPRESSION_UP = Messages
			.getString("IndexEditorPanel.moveAColumnExpressionUP");
	private static String WH_MOVE_A_COLUMN_EXPRESSION_DOWN = Messages
			.getString("IndexEditorPanel.moveAColumnExpressionDown");
	private static String WH_EDIT_COLUMN_EXPRESSION = Messages
			.getString("IndexEditorPanel.editColumnExpression");
	private static String WH_CHANGE_COLEXPR_SELECTION = Messages
			.getString("IndexEditorPanel.changeColumnExpressionSelection");
	private static String WH_SET_ASC_DESC = Messages
			.getString("IndexEditorPanel.setTheColumnExpressionOrder");

	/**
	 * Returns a new IndexEditorPanel with an editable name field.
	 */
	public IndexEditorPanel()
	{
		this(true);
	}

	/**
	 * Returns a new IndexEditorPanel with a name field optionally shown
	 * based on the value of the <i>showName</i> parameter.
	 * 
	 * @param showName
	 *            If false then the name will not be shown, and its value will
	 *            not change.
	 */
	public IndexEditorPanel(boolean showName)
	{
		// The three index-kind buttons share buttonGroup1, so only one can be selected. Non-unique
		// is the default, and saveIndexAttributes maps the choice onto the index type.
		ButtonGroup bg = new ButtonGroup();
		ResourceUtils.resButton(m_rdbNonUnique, Messages
				.getString("IndexEditorPanel.nonUnique"));
		ResourceUtils.resButton(m_rdbUnique, Messages
				.getString("IndexEditorPanel.unique"));
		ResourceUtils.resButton(m_rdbBitmap,
				Messages.getString("IndexEditorPanel.bitmap"));
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(m_rdbNonUnique);
		buttonGroup1.add(m_rdbUnique);
		buttonGroup1.add(m_rdbBitmap);
		m_rdbNonUnique.setSelected(true);
		m_rdbNonUnique.addActionListener(this);
		m_rdbUnique.addActionListener(this);
		m_rdbBitmap.addActionListener(this);
		String txt = Messages.getString("TimesTen.common.index");
		ResourceUtils.resLabel(m_lblColExprs, m_lstColExprs, txt);

		JScrollPane js = new JScrollPane();
		js.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		m_lstColExprs.setModel(m_mdlColExprs);
		// Single selection lets updateButtons, updateIndexName and the move handlers treat
		// getSelectedIndex as the one row being edited.
		m_lstColExprs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Insets insets = new Insets(2, 2, 2, 2);
		m_btnUpColExpr.setMargin(insets);
		m_btnUpColExpr.setIcon(ComponentArb.getIcon(0));
		m_btnUpColExpr.setDisabledIcon(ComponentArb.getIcon(2));
		DBObjectRenderer.setToolTipText(m_btnUpColExpr,
				Messages.getString("IndexInfoPanel.moveColumnUp"));
		m_btnUpColExpr.addActionListener(this);

		m_btnDownColExpr.setMargin(insets);
		m_btnDownColExpr.setIcon(ComponentArb.getIcon(1));
		m_btnDownColExpr.setDisabledIcon(ComponentArb.getIcon(3));
		DBObjectRenderer.setToolTipText(m_btnDownColExpr,
				Messages.getString("IndexInfoPanel.moveColumnDown"));
		m_btnDownColExpr.addActionListener(this);

		m_btnAddColExpr.setMargin(insets);
		m_btnAddColExpr.setIcon(DBIcons.getIcon(36));
		DBObjectRenderer.setToolTipText(m_btnAddColExpr,
				Messages.getString("IndexInfoPanel.addColumnExmpression"));
		m_btnAddColExpr.addActionListener(this);

		m_btnRemoveColExpr.setMargin(insets);
		m_btnRemoveColExpr.setIcon(DBIcons.getIcon(23));
		DBObjectRenderer.setToolTipText(m_btnRemoveColExpr,
				Messages.getString("IndexInfoPanel.removeColumnExmpression"));
		m_btnRemoveColExpr.addActionListener(this);
		// When showName is false, m_fldName stays null. Every method that touches the name checks
		// for null, so commit then leaves the index name untouched.
		if (showName)
		{
			m_fldName = new JTextField();
			ResourceUtils.resLabel(m_lblIndexName, m_fldName, Messages
					.getString("TimesTen.common.name")); //$NON-NLS-1$
			m_fldName.setColumns(30);
		}

		ResourceUtils
				.resLabel(
						m_lblColExpr,
						m_cmbColExpr,
						Messages
								.getString("IndexInfoPanel.columnNameOrExpression")); //$NON-NLS-1$
		// The combo is editable, so a typed expression that is not a column name can be entered.
		// Item changes go to itemStateChanged.
		m_cmbColExpr.addItemListener(this);
		m_cmbColExpr.setModel(m_mdlCmbColExpr);
		m_cmbColExpr.setEditable(true);

		ResourceUtils.resLabel(m_lblAsc, m_cmbAsc, Messages
				.getString("TimesTen.common.order")); //$NON-NLS-1$
		// p holds the add, remove, up and down buttons. pNew puts the list beside them, and
		// pColExprs is the editor row for the selected expression and its order.
		JPanel p;
		JPanel pColExprs = new JPanel(new GridBagLayout());
		JPanel pNew = new JPanel(new GridBagLayout());
		p = new JPanel(new GridBagLayout());
		p.add(m_btnAddColExpr, new GridBagConstraints(0, 0, 1, 1, 0, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		p.add(m_btnRemoveColExpr, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		p.add(m_btnUpColExpr, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		p.add(m_btnDownColExpr, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		js.getViewport().add(m_lstColExprs, null);
		pNew.add(m_lblColExprs, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		pNew.add(js, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
						5, 0, 0, 0), 0, 0));

		pNew.add(p, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
						5, 5, 0, 0), 0, 0));

		// The strut keeps the list column at least 150 pixels wide even when the list is empty.
		int NEW_INDEX_COLUMN_EXPRESSION_LIST_VIEWPORT_WIDTH = 150;

		pNew.add(Box.createHorizontalStrut(NEW_INDEX_COLUMN_EXPRESSION_LIST_VIEWPORT_WIDTH),
				new GridBagConstraints(0, 2, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
						0));

		pColExprs.add(m_lblColExpr, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 0), 0, 0));
		pColExprs.add(m_cmbColExpr, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		pColExprs.add(m_lblAsc, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 12, 5, 0), 0, 0));
		pColExprs.add(m_cmbAsc, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 12, 0, 0), 0, 0));

		m_pnlNormal = new JPanel(new GridBagLayout());
		m_pnlNormal.add(m_rdbNonUnique, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 15), 0, 0));
		m_pnlNormal.add(m_rdbUnique, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 15), 0, 0));
		m_pnlNormal.add(m_rdbBitmap, new GridBagConstraints(3, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so pNew and pColExprs span the rest of
		// their row below the radio buttons.
		m_pnlNormal.add(pNew, new GridBagConstraints(0, 2, 0, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0));
		m_pnlNormal.add(pColExprs, new GridBagConstraints(0, 3, 0, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		if (showName)
		{
			add(m_lblIndexName, new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 12), 0, 0));
			add(m_fldName, new GridBagConstraints(1, 0, 0, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 5), 0, 0));
		}

		add(m_lblIndexType, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 12), 0, 0));
		m_gbcNormalDomain = new GridBagConstraints(0, 2, 0, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,
						0, 0, 0), 0, 0);
		add(m_pnlNormal, m_gbcNormalDomain);

	}

	/**
	 * Resets the panel for a new showing. m_prov must be an OracleTypeModeImpl, because it is cast
	 * to read the connection for the grid check.
	 */
	protected void init(DBObjectProvider prov, Table table,
			IndexInfoVerifier verifier, WizardCallbacks callbacks,
			Table originalTable, boolean editable)
	{
		m_prov = prov;
		m_table = table;
		m_verifier = verifier;
		m_callbacks = callbacks;
		m_originalTable = originalTable;
		m_isGrid = TimesTenPlugInDatabaseImpl.isGridDatabase(((OracleTypeModeImpl) m_prov)
						.getConnection());
		if (m_isGrid)
		{
			m_rdbBitmap.setEnabled(false);			
		}
		// Clear out any state between showings
		// Disconnect the existing listeners first
		m_lstColExprs.getSelectionModel().removeListSelectionListener(
				m_mdlColExprsListSelectionListener);
		// The listeners are detached before the models are cleared, so the clearing does not run
		// updateListContents or the selection handler against stale state.
		m_mdlColExprs.removeListDataListener(this);
		m_mdlColExprs.removeAllElements();
		m_index = null;
		m_mdlCmbColExpr.removeAllElements();

		m_mdlColExprsListSelectionListener = new ListSelectionListener()
		{
			// Logged as recursive because selection changes also happen inside add, remove and
			// move actions, which already have an entry on the stack.
			public void valueChanged(ListSelectionEvent e)
			{
				IndexEditorPanel.this
						.logActionStart(WH_CHANGE_COLEXPR_SELECTION, true);
				updateSelColExpr(m_lstColExprs.getSelectedValue());
				IndexEditorPanel.this.logActionEnd(WH_CHANGE_COLEXPR_SELECTION);
			}
		};
		m_mdlColExprs.addListDataListener(this);

		// Removing before adding keeps the panel registered on the order combo exactly once across
		// repeated init calls.
		m_cmbAsc.removeActionListener(this);
		m_cmbAsc.addActionListener(this);
		m_cmbAsc.setEditable(false);
		// The items are added only on the first init. The leading null entry means no explicit
		// order, and index 0 is what populateColumnExpressions and switchUnique reset to.
		if (0 == m_cmbAsc.getItemCount())
		{
			m_cmbAsc.addItem(null);
			m_cmbAsc.addItem("ASC"); //$NON-NLS-1$
			m_cmbAsc.addItem("DESC"); //$NON-NLS-1$
		}

		m_lstColExprs.getSelectionModel().addListSelectionListener(
				m_mdlColExprsListSelectionListener);

		// Refresh order: combo choices from the table, the empty index state, the cleared editor,
		// the buttons, list focus and wizard buttons, then field enablement.
		updateTableColumns(m_table);
		updateIndexData(null);
		updateColExpr(null);
		updateButtons();
		updateListContents(m_mdlColExprs);
		setFieldEnable(m_verifier, null, editable);
	}

	/**
	 * Enables the controls from the edit flag, the verifier and whether any expression exists.
	 * colExprExists is read once at the start, so the move and remove buttons and the expression
	 * combo are enabled only when the list already has an entry.
	 */
	public void setFieldEnable(IndexInfoVerifier verifier, Index index,
			boolean isEditable)
	{

		boolean purgeColsOk = true;
		// Instance version string from the singleton. It is compared by prefix below to decide
		// whether bitmap is offered.
		String ver = TTInstanceInformation.getInstance().getInstanceVersion();

		boolean colExprExists = (m_mdlColExprs.size() > 0);
		if (null != m_fldName) // If the index name field has been created
		{
			if (null != verifier)
			{
				/*
				 * Whether the name can be changed is decided by the verifier
				 */
				m_lblIndexName
						.setEnabled(isEditable && verifier.canRenameIndex(index));
				m_fldName.setEnabled(isEditable && verifier.canRenameIndex(index));
			}
		}
		boolean isEnabled = purgeColsOk;
		m_rdbNonUnique.setEnabled(isEditable);
		m_rdbUnique.setEnabled(isEditable);
		// Bitmap is disabled for version strings starting with "07." or "7.", and for grid
		// databases, whatever isEditable says.
		if (ver.startsWith("07.") || ver.startsWith("7.") || m_isGrid) {
			m_rdbBitmap.setEnabled(false);
		} else {
			m_rdbBitmap.setEnabled(isEditable);
		}
		m_lblColExprs.setEnabled(isEditable);
		m_btnAddColExpr.setEnabled(isEditable);
		isEnabled = purgeColsOk && colExprExists;
		m_btnDownColExpr.setEnabled(isEditable && isEnabled);
		m_btnRemoveColExpr.setEnabled(isEditable && isEnabled);
		m_btnUpColExpr.setEnabled(isEditable && isEnabled);
		/*
		 * Can't add a col expr until we have at least one - hence this
		 * condition. If we can't add any, we can't edit the field.
		 */
		m_cmbColExpr.setEditable(purgeColsOk && colExprExists);
		m_cmbColExpr.setEnabled(purgeColsOk && colExprExists);
		m_lblAsc.setEnabled(isEditable);
		m_cmbAsc.setEnabled(isEditable);
	}

	/**
	 * The item listener is removed while the choices are refilled, so the removals and additions
	 * do not reach itemStateChanged and rewrite the selected entry. A view column name such as
	 * "V.COL" keeps only the text after its first dot, giving "COL".
	 */
	private void updateTableColumns(Table t)
	{
		m_cmbColExpr.removeItemListener(this);
		m_mdlCmbColExpr.removeAllElements();
		if (null != t)
		{
			final Column cols[] = t.getColumns();
			for (int i = 0; i < cols.length; i++)
			{
				String exp = cols[i].getName();
				if (cols[i] instanceof ViewColumn && exp.contains("."))
				{
					exp = exp.substring(exp.indexOf(".") + 1);

				}
				m_mdlCmbColExpr.addElement(exp);
			}
		}

		m_cmbColExpr.addItemListener(this);
	}

	public JTextField getNameField()
	{
		return m_fldName;
	}

	/**
	 * Does nothing when no index is loaded. Otherwise it saves the type and expressions, converts
	 * the name to internal form and clears the domain properties. Only then does the verifier
	 * compare m_oldIndex with the edited index.
	 */
	public void commit() throws TraversalException
	{
		// Make sure that what's in the fields is committed to the index
		if (null != m_index)
		{
			TraversalException te = saveIndexAttributes();
			if (null != te)
				throw (te);

			if (null != m_fldName)
				m_index.setName(m_prov.getInternalName(m_fldName.getText()));
			// saveIndexAttributes only sets NORMAL, UNIQUE or BITMAP, so after it runs this branch
			// is taken and the domain properties are cleared.
			if (m_index.getIndexType() != Index.IndexType.DOMAIN)
			{
				m_index.setDomainIndextype(null);
				m_index.setDomainIndextypeOpStatus(null);
				m_index.setDomainIndextypeParameters(null);
			}

			if (null != m_verifier)
				m_verifier.verifyIndex(m_oldIndex, m_index);
		}
	}

	/**
	 * The type is reset to NORMAL and then overridden by the selected radio button. The whole
	 * expression array is replaced from the list model, so an empty list gives an empty array.
	 */
	private TraversalException saveIndexAttributes()
	{
		if (null != m_index)
		{
			Object o = null;

			m_index.setIndexType(Index.IndexType.NORMAL);
			if (m_rdbUnique.isSelected())
				m_index.setIndexType(Index.IndexType.UNIQUE);
			else if (m_rdbBitmap.isSelected())
				m_index.setIndexType(Index.IndexType.BITMAP);

			/*
			 * Get the index expressions
			 */
			IndexObject[] colExprs = new IndexObject[m_mdlColExprs.size()];
			for (int i = 0; i < m_mdlColExprs.size(); i++)
			{
				colExprs[i] = (IndexObject) m_mdlColExprs.getElementAt(i);
			}
			m_index.setColumnExpressions(colExprs);
		}
		return null;
	}

	/**
	 * Unlike updateIndexData, this sets only the name and type display. It leaves m_oldIndex, the
	 * uniqueness buttons and the expression list as they are.
	 */
	public void setIndex(Index index)
	{
		m_index = index;

		if (null != m_index)
		{
			populateName(m_index);
			populateIndexType(m_index);
		}
	}

	public void setTable(Table t)
	{
		// Compared by identity, so the combo choices are refilled only when a different Table
		// object is passed.
		if (t != m_table)
		{
			m_table = t;
			updateTableColumns(t);
		}
	}

	public Index getIndex()
	{
		return m_index;
	}

	/**
	 * m_isNewIndex is read here, so setNewIndex has to be called first for the right choice
	 * between no snapshot and a copied one.
	 */
	public void updateIndexData(Index index)
	{
		m_index = index;
		if (null == index)
		{
			if (null != m_fldName)
			{
				m_fldName.setText(""); //$NON-NLS-1$
				m_fldName.setEnabled(false);
			}
			m_oldIndex = null;
		}
		else
		{
			if (m_isNewIndex)
			{
				m_oldIndex = null;
			}
			else
			{
				// The copy is taken before any edit reaches m_index, so commit can compare the
				// loaded state with the edited one.
				m_oldIndex = (Index) index.copyTo(null);
			}
			populateName(m_index);

		}
		// With a null index, populateUniqueness selects non-unique and disables all three radio
		// buttons, and populateColumnExpressions just empties the list.
		populateIndexType(m_index);
		populateUniqueness(m_index);
		populateColumnExpressions(m_index);
		if (null != m_fldName)
			m_fldName.requestFocusInWindow();
	}

	/**
	 * The verifier is told the same flag, so its rename and edit answers match the new or existing
	 * mode.
	 */
	public void setNewIndex(boolean isNewIndex)
	{
		m_isNewIndex = isNewIndex;
		if (null != m_verifier)
			m_verifier.setEditable(m_isNewIndex);
	}

	private void switchToNormalIndex()
	{
		// Adding the panel again with the shared constraints puts it back in its cell. validate
		// lays out the change and repaint redraws it.
		add(m_pnlNormal, m_gbcNormalDomain);
		this.validate();
		this.repaint();
	}

	private void switchIndexType()
	{
	}

	/**
	 * Picking bitmap resets the order combo to its null entry and disables it. The selection
	 * change fires the combo's action event, which actionPerformed handles by rebuilding the
	 * selected entry without an order.
	 */
	private void switchUnique()
	{
		if (m_rdbBitmap.isSelected())
		{
			m_cmbAsc.setSelectedIndex(0);
			m_cmbAsc.setEnabled(false);
		}
		else
		{
			m_cmbAsc.setEnabled(true);
		}
	}

	/**
	 * A null entry clears and disables the editor fields. Otherwise the entry's SQL text and order
	 * are shown. Setting the combo item can reach itemStateChanged, which rebuilds the selected
	 * list entry from what is now shown.
	 */
	private void updateColExpr(IndexObject ie)
	{
		if (ie == null)
		{
			m_cmbColExpr.setSelectedItem(""); //$NON-NLS-1$
			m_cmbColExpr.setEnabled(false);
			m_cmbAsc.setSelectedItem(null);
			m_lblAsc.setEnabled(false);
			m_cmbAsc.setEnabled(false);
		}
		else
		{
			final SQLFragment exp = ie.getExpression();
			final String sval = exp.getSQLText();
			// A quoted identifier is shown without its quotes: the text "COL1" in double quotes is
			// shown as COL1.
			if ((sval != null) && sval.startsWith("\"") && sval.endsWith("\""))
			{
				String strippedval = sval
						.substring(1, sval.length() - 1);
				m_cmbColExpr.setSelectedItem(strippedval);
			}
			else
			{
				m_cmbColExpr.setSelectedItem(ie.getExpression().getSQLText());
			}
			m_cmbAsc.setSelectedItem(ie.getOrder());
			m_cmbColExpr.setEnabled(true);
			boolean tmp = true;
			m_lblAsc.setEnabled(tmp);
			// The order combo stays disabled while bitmap is selected, matching switchUnique.
			m_cmbAsc.setEnabled(tmp && !m_rdbBitmap.isSelected());
		}
	}

	/**
	 * Selects the given column expression in the list and shows it in the
	 * editing fields
	 */
	private void updateSelColExpr(Object o)
	{
		if (null != o)
		{
			m_lstColExprs.setSelectedValue(o, true);

			updateColExpr((IndexObject) o);
		}
		updateButtons();
	}

	/**
	 * Remove needs a selected row with SQL text. Up needs a row above it and down a row below it,
	 * and every button requires a loaded index. Example: with three rows and row 0 selected,
	 * remove and down are enabled and up is not; with row 2 selected, up is enabled and down is
	 * not.
	 */
	public void updateButtons()
	{
		boolean seldel = false;
		boolean selup = false;
		boolean seldown = false;
		// find the selected row
		int selectedRow = m_lstColExprs.getSelectedIndex();
		IndexObject ie = null;

		if (selectedRow != -1)
		{
			ie = (IndexObject) m_mdlColExprs.get(selectedRow);
		}
		final SQLFragment exp = null == ie ? null : ie.getExpression();
		final String sval = null == exp ? null : exp.getSQLText();
		// can only delete if something is selected
		if (null != sval)
		{
			seldel = true;

			IndexObject ie_prev = (selectedRow > 0) ? (IndexObject) m_mdlColExprs
					.get(selectedRow - 1)
					: null;

			IndexObject ie_next = (selectedRow < (m_mdlColExprs.getSize() - 1)) ? (IndexObject) m_mdlColExprs
					.get(selectedRow + 1)
					: null;

			selup = ie_prev != null;
			seldown = ie_next != null;
		}

		/*
		 * The available buttons depends on the state. If nothing is selected
		 * only show add
		 */
		m_btnRemoveColExpr.setEnabled(null != m_index && seldel);

		// Adding is always available.
		m_btnAddColExpr.setEnabled(null != m_index);

		m_btnUpColExpr.setEnabled(null != m_index && selup);

		m_btnDownColExpr.setEnabled(null != m_index && seldown);
	}

	/**
	 * Called from outside to assign or remove index information
	 */
	public void populateName(Index index)
	{
		if (null != m_fldName)
		{
			if (null != index)
			{
				m_fldName.setText(m_prov.getExternalName(index.getName()));
			}
			boolean isEnable = m_isNewIndex;
			isEnable = isEnable || (m_verifier == null)
					|| m_verifier.canRenameIndex(null);
			m_fldName.setEnabled(isEnable);
			m_fldName.setEditable(isEnable);
		}
	}

	public void populateIndexType(Index index)
	{
		switchIndexType();
	}

	/**
	 * A null index means creation is in progress. Non-unique is then selected and all three
	 * choices are locked; otherwise the button matching the index type is selected.
	 */
	public void populateUniqueness(Index index)
	{
		String ver = TTInstanceInformation.getInstance().getInstanceVersion();

		if (null == index)
		{
			// creating
			m_rdbNonUnique.setSelected(true);
			m_rdbNonUnique.setEnabled(false);
			m_rdbUnique.setEnabled(false);
			m_rdbBitmap.setEnabled(false);
		}
		else
		{
			m_rdbNonUnique.setSelected(Index.IndexType.NORMAL == index
					.getIndexType());
			m_rdbUnique.setSelected(Index.IndexType.UNIQUE == index
					.getIndexType());
			m_rdbBitmap.setSelected(Index.IndexType.BITMAP == index
					.getIndexType());
			m_rdbNonUnique.setEnabled(true);
			m_rdbUnique.setEnabled(true);
			if (ver.startsWith("07.") || ver.startsWith("7.") || m_isGrid) {
				m_rdbBitmap.setEnabled(false);
			} else {
				m_rdbBitmap.setEnabled(true);
			}
		}
	}

	/**
	 * Fills the single-column combo with external column names and selects the SQL text of the
	 * index's first expression. A ColumnUsage is given the provider before its text is read. The
	 * combo is enabled only with a loaded index and either no verifier or the verifier's edit
	 * permission.
	 */
	public void populateColumns(Index index)
	{

		m_cmbCol.removeAllItems();
		if (m_table != null) 
		{
			final Column cols[] = m_table.getColumns();
			for (int i = 0; i < cols.length; i++)
			{
				String exp = m_prov.getExternalName(cols[i].getName(), "COLUMN");
				m_cmbCol.addItem(exp);
			}
			if (index != null)
			{
				IndexObject[] ieArray = index.getColumnExpressions();
				if (null != ieArray)
				{
					if (ieArray.length > 0)
					{
						SQLFragment sqlFrag = ieArray[0].getExpression();
						if (sqlFrag instanceof ColumnUsage)
						{
							((ColumnUsage) sqlFrag).setProvider(m_prov);
						}
						m_cmbCol.setSelectedItem(sqlFrag.getSQLText());
					}
				}
			}
		}
		boolean editable = null != m_index
				&& (null == m_verifier || m_verifier.canEditIndex(null));
		m_cmbCol.setEnabled(editable);
	}

	/**
	 * Called from outside to assign or remove index information
	 */
	public void populateColumnExpressions(Index index)
	{
		m_cmbColExpr.setSelectedItem(null);
		m_cmbAsc.setSelectedIndex(0);
		m_mdlColExprs.removeAllElements();
		if (null != index)
		{
			IndexObject[] ieArray = index.getColumnExpressions();
			for (int i = 0; i < ieArray.length; i++)
			{
				m_mdlColExprs.addElement(ieArray[i]);
			}
			if (ieArray.length == 0)
				ieArray = getDefaultExpressions(index);

			if (null != ieArray)
			{
				if (ieArray.length > 0)
				{
					m_lstColExprs.setSelectedIndex(0);
					updateColExpr(ieArray[0]);
				}
			}
		}
	}

	/**
	 * Runs the default-column search inside a ProgressBar runnable. The Holder carries the result
	 * out of the anonymous Runnable. It starts as an empty array and is left that way when the
	 * search finds nothing.
	 */
	private IndexObject[] getDefaultExpressions(final Index index)
	{
		final Holder retval = new Holder(new IndexObject[0]);

		final Collection indexNames = TimesTenPlugInDatabaseImpl.indexNames;

		final ProgressBar progressBar = new ProgressBar(this,
				Messages.getString("IndexInfoPanel.indexExpressions"), null, //$NON-NLS-1$
				true);
		progressBar.setRunnable(new Runnable()
		{
			public void run()
			{
				IndexObject[] old = (IndexObject[]) retval.get();
				IndexObject[] cols = getDefaultExpressions(index, old);
				if (cols != null)
					retval.set(cols);

				progressBar.setDoneStatus();
			}
		});
		progressBar
				.start(
						Messages
								.getString("IndexInfoPanel.calculatingDefaultColumnExpressions"), //$NON-NLS-1$
						null, 1500);

		return (IndexObject[]) retval.get();
	}

	/**
	 * Depth-first search for the first column list the provider accepts. It extends current by one
	 * column taken from those after current's last column, trying each alone first and then
	 * recursing on each. Example: with columns A, B and C and an empty current, it tries [A], [B],
	 * [C], then [A,B], [A,B,C], [A,C], [B,C]. It returns null when nothing validates or when the
	 * index or its table is null.
	 */
	private IndexObject[] getDefaultExpressions(Index index,
			IndexObject[] current)
	{
		if (index == null || index.getTable() == null)
			return null;

		IndexObject[] newIO = new IndexObject[current.length + 1];
		// copy old
		for (int i = 0; i < current.length; i++)
			newIO[i] = current[i];

		boolean foundIndex = false;
		Table table = index.getTable();
		DBObjectID searchID = null;
		// Columns up to and including current's last column are skipped. Example: current [B] with
		// columns A, B, C skips A, clears searchID on B, and tries C only. Entries in current must
		// wrap a ColumnUsage for this cast.
		if (current.length > 0)
			searchID = ((ColumnUsage) current[current.length - 1]
					.getExpression()).getObjectID();
		NextAttemptAtColumnId: for (Column column : table.getColumns())
		{
			if (searchID == null)
			{
				IndexObject ie = new IndexObject(new ColumnUsage(column.getID()));
				newIO[newIO.length - 1] = ie;
				// The trial list is set on the index so validateObjectProperty can check it. A
				// DBException means the provider rejected it.
				index.setColumnExpressions(newIO);
				try
				{
					m_prov.validateObjectProperty(index, "columnExpressions");
					foundIndex = true;
					break NextAttemptAtColumnId;
				}
				catch (DBException de)
				{
					// not a valid index, try the next column
				}
				finally
				{
					// clear the trial expressions
					index.setColumnExpressions(null);
				}
			}
			else if (searchID.equals(column.getID()))
			{
				searchID = null;
			}
		}
		if (foundIndex)
			return newIO;

		// Check for a higher order index (composite index)
		newIO = new IndexObject[current.length + 1];
		// copy old
		for (int i = 0; i < current.length; i++)
			newIO[i] = current[i];
		searchID = null;
		if (current.length > 0)
			searchID = ((ColumnUsage) current[current.length - 1]
					.getExpression()).getObjectID();
		NextCompositeColumnId: for (Column column : table.getColumns())
		{
			if (searchID == null)
			{
				IndexObject ie = new IndexObject(new ColumnUsage(column.getID()));
				newIO[newIO.length - 1] = ie;
				// Each level appends a column later than the last one, so the recursion ends at
				// most one level per table column.
				IndexObject[] recurseIO = getDefaultExpressions(index, newIO);
				if (recurseIO != null)
				{ // index is valid
					return recurseIO;
				}
			}
			else if (searchID.equals(column.getID()))
			{
				searchID = null;
			}
		}
		return null;
	}

	/**
	 * For list-model events, the list is focusable only when it has entries. The combo becomes
	 * editable only if the verifier also allows editing. The wizard's first button is always
	 * enabled; the other two are enabled when no index is loaded, and otherwise follow canEdit,
	 * which stays false for events from any other source.
	 */
	private void updateListContents(Object source)
	{
		boolean canEdit = false;
		if (m_mdlColExprs == source)
		{

			canEdit = m_mdlColExprs.getSize() > 0;
			m_lstColExprs.setFocusable(canEdit);
			canEdit = canEdit
					&& (null == m_verifier || m_verifier.canEditIndex(null));
			m_cmbColExpr.setEditable(canEdit);
		}

		if (m_callbacks != null)
		{
			Boolean pk = null == m_index ? Boolean.TRUE
					: Boolean.valueOf(canEdit);
			m_callbacks.wizardEnableButtons(Boolean.TRUE, pk, pk);
		}
	}

	/**
	 * Each setElementAt fires contentsChanged, so updateListContents runs twice per swap.
	 */
	private void swap(int i, int j)
	{
		Object o1 = m_mdlColExprs.getElementAt(i);
		Object o2 = m_mdlColExprs.getElementAt(j);
		m_mdlColExprs.setElementAt(o1, j);
		m_mdlColExprs.setElementAt(o2, i);
	}

	/**
	 * Replaces the selected list entry with a new IndexObject built from the combo text and the
	 * chosen order. It does nothing to the list when no row is selected.
	 */
	private void updateIndexName()
	{
		logActionStart(WH_EDIT_COLUMN_EXPRESSION, true);
		// Set the column in the columns usage object to that identified by the
		// name in the combo
		String colExp = (String) m_cmbColExpr.getSelectedItem();
		String colOrd = (String) m_cmbAsc.getSelectedItem();
		int inx = m_lstColExprs.getSelectedIndex();
		if (inx >= 0)
		{
			SQLFragment ffrag = OracleIndexBuilder
					.createExpression(colExp, m_table, m_prov);
			IndexObject ie = new IndexObject(ffrag, colOrd);
			m_mdlColExprs.setElementAt(ie, inx);
		}
		m_lstColExprs.repaint();
		logActionEnd(WH_EDIT_COLUMN_EXPRESSION);
	}

	/**
	 * A non-recursive action asserts that nothing else is in progress, which keeps the add, remove
	 * and move handlers from running nested inside another action.
	 */
	public void logActionStart(String type, boolean recursive)
	{
		// we should not have nested actions
		if ((!recursive) && (0 != m_whatsHappening.size()))
		{
			Assert
					.check(false, "Trying to " + type + " whilst doing " //$NON-NLS-1$ //$NON-NLS-2$
							+ m_whatsHappening.get(0));
		}
		m_whatsHappening.add(0, type);
	}

	/**
	 * Asserts that the stack is not empty and that its top is this action, then pops it.
	 */
	public void logActionEnd(String type)
	{
		if (0 == m_whatsHappening.size())
			Assert
					.check(
							false,
							MessageFormat
									.format(
											Messages
													.getString("IndexEditorPanel.lostTractOfApeearsToBedoingNothing"), //$NON-NLS-1$
											type));
		Assert
				.check(
						type.equals(m_whatsHappening.get(0)),
						MessageFormat
								.format(
										Messages
												.getString("IndexEditorPanel.lostTrackOfAppearToBe"), //$NON-NLS-1$
										new Object[] { type,
												m_whatsHappening.get(0) }));
		m_whatsHappening.remove(0);

	}

	public int logSize()
	{
		return m_whatsHappening.size();
	}

	//  ActionListener interface
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// A kind change updates the order combo, writes the type and expressions to the index at
		// once, and refreshes the buttons.
		if (source == m_rdbNonUnique || source == m_rdbUnique || source ==  m_rdbBitmap)
		{
			switchUnique();
			saveIndexAttributes();
			updateButtons();
		}
		else if (source == m_cmbAsc)
		{
			// The ordering of the selected row combo has been changed
			logActionStart(WH_SET_ASC_DESC, true);
			// A size of 1 means this order change is the only logged action. A change fired while
			// the selection handler shows an entry has size 2 and does not move the focus.
			if (logSize() == 1)
			{
				m_cmbColExpr.requestFocusInWindow();
			}

			updateIndexName();
			logActionEnd(WH_SET_ASC_DESC);
		}
		else if (source == m_btnAddColExpr)
		{
			// The row should show entry area for new item

			logActionStart(WH_ADD_A_COLUMN_EXPRESSION, false);

			// Clearing the selection makes the next branch append a new row. It also fires the
			// selection listener with a null value, which only refreshes the buttons.
			m_lstColExprs.clearSelection();
			if (m_lstColExprs.getSelectedValue() == null)
			{
				/* Add a new row */
				String col = "";
				Column[] tcols = m_table.getColumns();
				if (tcols.length > 0)
				{
					col = tcols[0].getName();

					Constraint[] consts = m_table.getConstraints();

					// See if there is a primary key in the table
					for (int i = 0; i < consts.length; i++)
					{
						if ("PKConstraint"
								.equals(consts[i].getConstraintType()))
						{
							PKConstraint pk = (PKConstraint) consts[i];
							Column[] cols = pk.getColumns();

							col = cols[0].getName();
							break;
						}
						// If no primary key, use the unique constraint
						if ("UniqueConstraint"
								.equals(consts[i].getConstraintType()))
						{
							UniqueConstraint uk = (UniqueConstraint) consts[i];
							Column[] cols = uk.getColumns();
							col = cols[0].getName();
						}
					}
				}

				SQLFragment ffrag = OracleIndexBuilder.createExpression(col,
						m_table, m_prov);
				IndexObject ie = new IndexObject(ffrag);

				// Adding fires intervalAdded and updateListContents. Selecting fires the selection
				// listener, which shows the new entry in the editor as a recursive action nested
				// under this one.
				m_mdlColExprs.addElement(ie);
				// select the new entry so that it can be edited
				m_lstColExprs.setSelectedIndex(m_mdlColExprs.size() - 1);

				m_cmbColExpr.requestFocusInWindow();
			}
			saveIndexAttributes();
			updateButtons();
			logActionEnd(WH_ADD_A_COLUMN_EXPRESSION);
		}
		else if (source == m_btnRemoveColExpr)
		{

			/**
			 * Remove an entry from the list
			 */
			logActionStart(WH_REMOVE_A_COLUMN_EXPRESSION, false);
			int i = m_lstColExprs.getSelectedIndex();
			if (i != -1)
			{
				// The neighbour to select is chosen before removal: the previous row if the last
				// row is removed, otherwise the next row. Removing the only row gives -1, and the
				// editor is then cleared.
				int newpos = (i == m_mdlColExprs.size() - 1) ? 
						i - 1 :
							i + 1;

				m_lstColExprs.setSelectedIndex(newpos);

				m_mdlColExprs.removeElementAt(i);
				if (newpos == -1)
				{
					updateSelColExpr(null);
					updateColExpr(null);
				}
			}
			saveIndexAttributes();
			updateButtons();
			logActionEnd(WH_REMOVE_A_COLUMN_EXPRESSION);
		}
		else if (source == m_btnUpColExpr)
		{
			/**
			 * Move entry up
			 */
			logActionStart(WH_MOVE_A_COLUMN_EXPRESSION_UP, false);
			int i = m_lstColExprs.getSelectedIndex();
			if (i > 0)
			{
				// The post-decrement passes i and then i-1. Example: with i=2 this calls swap(2,1)
				// and then selects row 1.
				swap(i--, i);
				m_lstColExprs.setSelectedIndex(i);
			}
			logActionEnd(WH_MOVE_A_COLUMN_EXPRESSION_UP);
		}
		else if (source == m_btnDownColExpr)
		{
			/**
			 * Move entry down
			 */
			logActionStart(WH_MOVE_A_COLUMN_EXPRESSION_DOWN, false);
			int i = m_lstColExprs.getSelectedIndex();

			if (i >= 0 && i < m_mdlColExprs.getSize() - 1)
			{
				// The post-increment passes i and then i+1. Example: with i=1 this calls swap(1,2)
				// and then selects row 2.
				swap(i++, i);
				m_lstColExprs.setSelectedIndex(i);
			}
			logActionEnd(WH_MOVE_A_COLUMN_EXPRESSION_DOWN);
		}
		else if (source == m_mdlColExprs)
		{
			/**
			 * List contents were replaced
			 */
			saveIndexAttributes();
			updateButtons();
		}
	}

	// ListDataListener interface
	public void intervalAdded(ListDataEvent e)
	{
		// Every list-model change recomputes list focus, combo editability and the wizard buttons.
		updateListContents(e.getSource());
	}

	public void intervalRemoved(ListDataEvent e)
	{
		updateListContents(e.getSource());
	}

	public void contentsChanged(ListDataEvent e)
	{
		updateListContents(e.getSource());
	}

	// DocumentListener interface
	public void insertUpdate(DocumentEvent e)
	{
		// Each document change rebuilds the selected entry from the current combo text and order.
		updateIndexName();
	}

	public void removeUpdate(DocumentEvent e)
	{
		updateIndexName();
	}

	public void changedUpdate(DocumentEvent e)
	{
		updateIndexName();
	}

	//    ItemListener interface
	public void itemStateChanged(ItemEvent e)
	{
		// The selected entry is rebuilt first. Then, if nothing is selected and the combo has
		// text, the whole list is replaced by one entry built from that text and it is selected.
		// Swing fires one event for the deselected item and one for the selected item, so one
		// choice runs this twice.
		updateIndexName();

		logActionStart(WH_EDIT_COLUMN_EXPRESSION, true);
		// With nothing selected in the list, the expression in the combo
		// replaces the list contents
		String colExp = (String) m_cmbColExpr.getSelectedItem();
		String colOrd = (String) m_cmbAsc.getSelectedItem();

		int inx = m_lstColExprs.getSelectedIndex();
		if (colExp != null && colExp.length() > 0
				&& (m_lstColExprs.getSelectedValue() == null))
		{
			m_mdlColExprs.clear();
			SQLFragment ffrag = OracleIndexBuilder
					.createExpression(colExp, m_table, m_prov);
			IndexObject ie = new IndexObject(ffrag);

			m_mdlColExprs.addElement(ie);
			// select the new entry so that it can be edited
			m_lstColExprs.setSelectedIndex(m_mdlColExprs.size() - 1);
			m_cmbColExpr.requestFocusInWindow();

		}

		m_lstColExprs.repaint();
		logActionEnd(WH_EDIT_COLUMN_EXPRESSION);
	}

	private static final String[] INDEXTYPES = {"INDEXTYPE"};
	/**
	 * Integer-only, unsigned number field. validateNumber accepts an empty value or a positive
	 * one: 0 is rejected and 5 is accepted.
	 */
	private static class NumberField extends NumberTextField
	{
		public NumberField()
		{
			setDataType(Integer.class);
			setSigned(false);
		}

		protected String convertNumberToString(Number n)
		{
			return n.toString();
		}

		protected boolean validateNumber(Number n)
		{
			return null == n || n.intValue() > 0;
		}
	}

	private static final int NOPARALLEL = 1;
	private static final int PARALLEL_DEFAULT = 0;
}
