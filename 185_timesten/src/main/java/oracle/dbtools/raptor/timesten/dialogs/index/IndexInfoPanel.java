package oracle.dbtools.raptor.timesten.dialogs.index;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.OracleTypeModeImpl;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.db.SchemaObjectDescriptor;
import oracle.ide.db.controls.SchemaObjectComboBox;
import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.javatools.db.Index;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SystemObject;
import oracle.javatools.db.Table;
import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.event.DBObjectListener;
import oracle.javatools.db.sql.IndexObject;

/**
 * Provides an Index editor dialog.
 * 
 */
public class IndexInfoPanel extends BaseEditorPanel<Index> implements ActionListener
{

	/**
	 * Serialization identifier; the panel holds live UI and model references.
	 */
	private static final long serialVersionUID = 1L;

	private Schema defaultSchema;

	private DBObjectListener changeListeners;

	private SelectColumnIndexPanel indexPanel;

	private SchemaObjectComboBox tableCombobox;

	private JLabel labelSchema;

	private JLabel labelTable;

	private JLabel indexType;

	private JLabel pages;

	private JLabel type;

	private JComboBox<String> indexTypeCombo;

	private JComboBox<String> pagesType;

	private NumberTextField pagesNumber;

	private JComboBox<String> indexConfigCombo;

	private Schema latestSelected;

	/**
	 * Display labels read from the message bundle; actionPerformed identifies the chosen combo
	 * entry by identity against these fields.
	 */
	private final String HASH = Messages.getString("TimestenTable.hash");

	private final String RANGE = Messages.getString("TimestenTable.range");

	private final String CURRENT = Messages.getString("TimestenTable.current");

	private final String PAGES_SIZE = Messages.getString("TimestenTable.pageSize");

	private final String NON_UNIQUE = Messages.getString("IndexEditorPanel.nonUnique");

	private final String UNIQUE = Messages.getString("IndexEditorPanel.unique");

	/**
	 * Property keys written on the edited index for the hash index clause; range leaves both keys
	 * unset.
	 */
	private final String TT_INDEX_TYPE = "ttIndexType";

	private final String TT_PAGES_SIZE = "ttPagesSize";

	private HashSet<String> schemaSet;

	public IndexInfoPanel()
	{
		// Schema names that removeSystemSchemas drops, matched against Schema.toString().
		schemaSet = new HashSet<>();
		schemaSet.add("SYS");
		schemaSet.add("TTREP");
	}

	/**
	 * Logs under the package name, so one logger is shared by the panels of this package.
	 */
	private static final Logger logger = Logger.getLogger(IndexInfoPanel.class.getPackage().getName());

	protected void initialisePanel()
	{
	}

	@Override
	protected void initialiseComponents()
	{
		try
		{
			this.changeListeners = new DBObjectListener()
			{

				public void objectUpdated(DBObjectChange change)
				{

					// Any change to the edited index triggers a schema check, including changes
					// this panel makes itself through setTable or setProperty.
					checkSchemaChange((getUpdatedObject().getSchema()));

				}
			};

			this.getUpdatedObject().addObjectListener(this.changeListeners);

			// default table from new invocation of index editor
			final Table table = this.getUpdatedObject().getTable();

			// The cast fails with ClassCastException for providers of any other type, and the
			// outer catch reports the failure.
			final OracleTypeModeImpl provider = (OracleTypeModeImpl)this.getProvider();

			defaultSchema = getProvider().getDefaultSchema();

			Schema tableSchema = table != null ? table.getSchema() : null;
			latestSelected = tableSchema != null ? tableSchema : defaultSchema;

			tableCombobox = new SchemaObjectComboBox();

			// The combo lists only tables and materialized views of the index table's schema, or
			// of the default schema when there is no table; checkSchemaChange reloads it when the
			// index moves to another schema.
			tableCombobox.init(this.getProvider(), this.latestSelected, new String[] { "TABLE", "MATERIALIZED VIEW" });
			tableCombobox.addActionListener(this);

			labelSchema = new JLabel(Messages.getString("TimesTen.common.schema"));
			labelTable = new JLabel(Messages.getString("TimesTen.common.table"));

			indexType = new JLabel(Messages.getString("TimestenTable.indexType"));
			indexTypeCombo = new JComboBox<String>(new String[] { RANGE, HASH });
			indexTypeCombo.addActionListener(this);

			pages = new JLabel(Messages.getString("TimestenTable.pages"));
			pagesType = new JComboBox<String>(new String[] { PAGES_SIZE, CURRENT });
			pagesType.addActionListener(this);
			pagesNumber = new NumberTextField();
			// Every edit of the page count is written straight to the index, even while range is
			// selected or CURRENT is chosen, so the typed text can overwrite "PAGES = CURRENT".
			pagesNumber.getDocument().addDocumentListener(new DocumentListener()
			{

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					refreshSize();
				}

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					refreshSize();
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					refreshSize();

				}

			});

			type = new JLabel(Messages.getString("TimestenTable.uniqueness"));
			indexConfigCombo = new JComboBox<String>(new String[] { NON_UNIQUE, UNIQUE });
			indexConfigCombo.addActionListener(this);

			// pages combo + pages nr panel
			JPanel pages_nr_panel = new JPanel(new GridBagLayout());

			pages_nr_panel.add(pagesType, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.NONE));
			pages_nr_panel.add(pagesNumber, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
					LayoutControl.GBC.Spring.X));

			this.setLayout(new BorderLayout());

			JPanel generalPanel = new JPanel(new GridBagLayout());

			generalPanel.add(labelTable, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE,
					LayoutControl.GBC.Spring.NONE));
			generalPanel.add(tableCombobox, LayoutControl.GBC.gbc(1, 0, 3, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.X,
					LayoutControl.GBC.Spring.X));
			generalPanel.add(indexType, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE,
					LayoutControl.GBC.Spring.NONE));
			generalPanel.add(indexTypeCombo, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.X,
					LayoutControl.GBC.Spring.X));
			generalPanel.add(pages,
					LayoutControl.GBC.gbc(2, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			generalPanel.add(pages_nr_panel, LayoutControl.GBC.gbc(3, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.X,
					LayoutControl.GBC.Spring.X));
			generalPanel.add(type,
					LayoutControl.GBC.gbc(0, 2, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			generalPanel.add(indexConfigCombo, LayoutControl.GBC.gbc(1, 2, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.X,
					LayoutControl.GBC.Spring.X));

			this.add(generalPanel, BorderLayout.NORTH);

			try
			{

				// If construction fails, indexPanel stays null and the later calls to
				// setSelectedTable throw NullPointerException, which the outer catch logs.
				this.indexPanel = new SelectColumnIndexPanel(this, this.getUpdatedObject());
				this.add(this.indexPanel, BorderLayout.CENTER);
			}
			catch (Exception b)
			{
				logger.log(Level.SEVERE, "Cannot construct panel", b);
			}

			// Pages controls start disabled because the index type combo starts on range.
			enablePages(false);
			if (table != null)
			{
				// Preselects the index's existing table; if no combo entry matches, the selection
				// is left unchanged.
				initializeControl(table);
			}

			// update everything with default table
			setSelectedTable();

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Cannot construct panel", e);
		}

	}

	private void initializeControl(Table table)
	{
		for (int i = 0; i < this.tableCombobox.getItemCount(); i++)
		{

			// Compares by equals on the underlying object, so the table must come from the same
			// schema the combo was loaded with.
			if (((SchemaObjectDescriptor)this.tableCombobox.getItemAt(i)).getObject().equals(table))
			{

				this.tableCombobox.setSelectedIndex(i);
				return;
			}
		}

	}

	// apply all required changes in order to set
	// a new table or schema object descriptor
	private void setSelectedTable()
	{

		// retrieve current selection
		SchemaObjectDescriptor sod = (SchemaObjectDescriptor)this.tableCombobox.getSelectedItem();
		// if table has not been selected
		if (sod == null)
		{
			// set table to null
			getUpdatedObject().setTable(null);
			// remove all columns
			for (IndexObject io : getUpdatedObject().getColumnExpressions())
			{
				getUpdatedObject().removeColumnExpression(io);
			}
			// update panel
			this.indexPanel.updatePanel();
			// With nothing selected the index has no table and no columns.
			return;
		}
		// get selected object
		SystemObject selectedObject = sod.getObject();

		// if object is a table
		if (selectedObject instanceof Table)
		{ // set table in Index object

			if (!selectedObject.equals(getUpdatedObject().getTable()))
			{
				// update index with table
				getUpdatedObject().setTable((Table)selectedObject);
				// remove all columns
				for (IndexObject io : getUpdatedObject().getColumnExpressions())
				{
					getUpdatedObject().removeColumnExpression(io);
				}
			}
			// update panel
			this.indexPanel.updatePanel();
		}
	}

	private void checkSchemaChange(Schema schema)
	{
		// Runs on every update of the index, so the table combo is rebuilt and the column list
		// cleared only when the schema actually differs from the last one seen. Throws
		// NullPointerException if latestSelected is null, which happens when the provider has no
		// default schema.
		if (!latestSelected.equals(schema))
		{
			latestSelected = schema;
			// init table combo with schema
			tableCombobox.init(getProvider(), schema, new String[] { "TABLE", "MATERIALIZED VIEW" });
			// update index with selected schema
			setSelectedTable();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// if table SCD has changed
		if (tableCombobox == e.getSource())
		{
			// update index with new table or SCD
			setSelectedTable();
		}
		else
		{
			// if index configuration changed
			if (indexConfigCombo == e.getSource())
			{
				// if selected type is non unique
				if (NON_UNIQUE == indexConfigCombo.getSelectedItem())
				{
					// set index type to NORMAL
					getUpdatedObject().setIndexType(Index.IndexType.NORMAL);
				}
				else
				{
					// if selected type is UNIQUE
					if (UNIQUE == indexConfigCombo.getSelectedItem())
					{
						// set index type to UNIQUE
						getUpdatedObject().setIndexType(Index.IndexType.UNIQUE);
					}
				}
			} // if index type changed
			else
			{
				// Choosing range clears both properties; choosing hash sets the type and restores
				// the page size from the current pages controls.
				if (indexTypeCombo == e.getSource())
				{

					Object selectedItem = indexTypeCombo.getSelectedItem();

					// Combo items are compared by reference with ==, which works because the
					// combos were built from these same String fields; an equal string from
					// another instance would not match.
					if (RANGE == selectedItem)
					{

						enablePages(false);

						// set TT_INDEX and TT_PAGES properties to null
						getUpdatedObject().setProperty(TT_INDEX_TYPE, null);
						getUpdatedObject().setProperty(TT_PAGES_SIZE, null);
					}
					else
					{
						// if selected type is HASH
						if (HASH == selectedItem)
						{
							// set TT_INDEX property to HASH
							getUpdatedObject().setProperty(TT_INDEX_TYPE, "HASH");

							enablePages(true);

							// With CURRENT selected the text field stays disabled and its content
							// is ignored.
							if (CURRENT == pagesType.getSelectedItem())
							{
								pagesNumber.setEnabled(false);
								// set pages size
								getUpdatedObject().setProperty(TT_PAGES_SIZE, "PAGES" + " = " + "CURRENT");
							}
							else
							{
								// enable pages number text box for editing
								pagesNumber.setEnabled(true);
								// refresh value
								refreshSize();
							}

						}

					}
				} // if pages size changed
				else
				{
					if (pagesType == e.getSource())
					{
						// Choosing the page size option enables the field and stores its current
						// page count.
						if (CURRENT == pagesType.getSelectedItem())
						{
							// disable pages number text box for editing
							pagesNumber.setEnabled(false);
							// set pages size
							getUpdatedObject().setProperty(TT_PAGES_SIZE, "PAGES = CURRENT");
						}
						else
						{
							// enable pages number text box for editing
							pagesNumber.setEnabled(true);
							// refresh value
							refreshSize();
						}
					}
				}

			}
		}

	}

	private void enablePages(boolean status)
	{
		// enable/disable pages components
		pages.setEnabled(status);
		// Also enables the number field; callers then disable it again when CURRENT is selected.
		pagesType.setEnabled(status);
		pagesNumber.setEnabled(status);
	}

	/**
	 * Returns a new array holding the given schemas minus the SYS and TTREP entries, keeping their
	 * order; an empty input gives an empty array.
	 */
	private Schema[] removeSystemSchemas(Schema[] schemas)
	{
		// create a list for valid schemas
		List<Schema> validSchemaList = new ArrayList<Schema>(schemas.length);
		// traverse schema list
		for (Schema schema : schemas)
		{
			// if name is not in blacklist
			if (!schemaSet.contains(schema.toString()))
			{
				// A null entry in the input would throw NullPointerException at toString.
				validSchemaList.add(schema);
			}
		}
		// return valid objects
		return validSchemaList.toArray(new Schema[0]);
	}

	/**
	 * Writes the raw text, so "42" gives "PAGES = 42"; an empty field clears the pages clause.
	 */
	private void refreshSize()
	{
		// get pages number
		String pagesValue = pagesNumber.getText();
		// set pages size
		getUpdatedObject().setProperty(TT_PAGES_SIZE, pagesValue == null || pagesValue.trim().isEmpty() ? null : "PAGES" + " = " + pagesValue);
	}
}
