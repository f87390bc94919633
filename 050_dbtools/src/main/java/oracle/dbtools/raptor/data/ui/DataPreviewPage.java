package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.readers.DataReader;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The import wizard's data page: a subclass's chooser of the data file above, then the format's
 * options and a preview of the rows the reader registered for the format reads. Changing an option
 * reads the file again. Leaving forward, the file's fields (and the columns a new table gets of
 * them) go to the import's properties.
 */
public abstract class DataPreviewPage extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;

	protected LoadFile _loadFile;
	protected DataReader _datareader;
	protected ImportDataFormat _dataFormat;
	protected ImportFormatOptionsPanel _formatOptions;
	protected ImportProperties _iProps;
	private DataPreviewGizmo _gizmo;
	private boolean _showConfigPanel = true;
	private boolean _backEnabled = true;
	private boolean _built;
	private final JPanel _previewPanel = new JPanel(new BorderLayout(0, 8));

	/** The chooser of the data file, made by {@link #initDataChooser()}. */
	protected abstract JPanel getDataChooser();

	protected abstract void initDataChooser();

	protected abstract void setDataChooserText(String text);

	protected abstract String getDataChooserText();

	/** A new format of the file's kind, for the usage. */
	protected abstract ImportDataFormat getDefaultFormat(int usage);

	public abstract String getExtension();

	/** The type of a file that names none. */
	protected abstract String getDefaultFileType();

	/** Whether the page offers a saved import configuration for the file. */
	public void showConfigPanel(boolean show) {
		_showConfigPanel = show;
	}

	/** Whether the wizard's Back button is enabled on this page. */
	public void isBackEnabled(boolean enabled) {
		_backEnabled = enabled;
	}

	/**
	 * A new file ({@code _loadFile}) was chosen, with its format and options panel: the reader of the
	 * format opens it, and its options and first rows show.
	 */
	protected void newFileInit(String fileType) {
		String type = fileType == null || fileType.isEmpty() ? getDefaultFileType() : fileType;
		Object reader = DataReaderRegistry.getReader(_dataFormat.getFormat());
		if (!(reader instanceof DataReader)) {
			MessageDialog.error(Ide.getMainWindow(), DataImportArb.format("WIZARD_PREVIEW_NO_READER", type), DataImportArb.getString("WIZARD_TITLE"), null);
			return;
		}
		_datareader = (DataReader) reader;
		_datareader.setDataFormat(_dataFormat);
		if (!readFile()) {
			return;
		}
		_formatOptions.setDataReader(_datareader);
		JPanel formatPanel = _formatOptions.getFormatPanel();
		listen(formatPanel);
		_gizmo = new DataPreviewGizmo(_datareader);
		_gizmo.setDataFormat(_dataFormat);
		_gizmo.initTable();
		_gizmo.populateDataTable();
		_previewPanel.removeAll();
		_previewPanel.add(formatPanel, BorderLayout.NORTH);
		_previewPanel.add(new JScrollPane(_gizmo.getTable()), BorderLayout.CENTER);
		_previewPanel.revalidate();
		_previewPanel.repaint();
	}

	private boolean readFile() {
		try {
			_datareader.openFile(_loadFile.getName());
			return true;
		} catch (DataReaderException e) {
			MessageDialog.error(Ide.getMainWindow(), e.getMessage(), DataImportArb.getString("WIZARD_TITLE"), null);
			return false;
		}
	}

	/** Each option the panel offers reads the file again as it changes. */
	private void listen(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JCheckBox) {
				((JCheckBox) child).addActionListener(e -> refreshPreview());
			} else if (child instanceof JComboBox) {
				((JComboBox<?>) child).addActionListener(e -> refreshPreview());
			}
		}
	}

	/** The file read again under the options as they stand. */
	protected void refreshPreview() {
		if (_datareader == null || _gizmo == null || _loadFile == null) {
			return;
		}
		_formatOptions.getProperties();
		_datareader.refreshPreview(_dataFormat.isHeader());
		if (readFile()) {
			_gizmo.initTable();
			_gizmo.populateDataTable();
		}
	}

	/** The reader starts again at the file's first row; without keeping the file, none is chosen any more. */
	public void resetData(boolean keepFile) {
		if (_datareader == null) {
			return;
		}
		if (keepFile) {
			_datareader.restartPreview();
		} else {
			_datareader.closePreviewFile();
			_loadFile = null;
		}
	}

	@Override
	public void onEntry(TraversableContext context) {
		_iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
		if (!_built) {
			_built = true;
			setLayout(new GridBagLayout());
			initDataChooser();
			add(getDataChooser(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
			add(_previewPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		if (context.getWizardCallbacks() != null) {
			context.getWizardCallbacks().wizardEnableButtons(_backEnabled, _loadFile != null, false);
		}
	}

	/** Forward: the file's fields and their columns (names, detected types and widths) go to the import's properties. */
	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		if (context.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
			return;
		}
		if (_loadFile == null || _datareader == null) {
			throw new TraversalException(DataImportArb.getString("WIZARD_PREVIEW_NO_FILE"));
		}
		_formatOptions.getProperties();
		String[] names = _dataFormat.isHeader() ? _datareader.getColumnNames() : null;
		String[] defaults = _datareader.getDefaultColumnNames();
		int count = _datareader.getColumnCount();
		Column[] before = (Column[]) _iProps.get(ImportKeys.FILE_COLUMNS);
		// the same file read as before (its fields named alike): the columns as the column page left them
		boolean same = _iProps.get(ImportKeys.SELECTED_COLUMNS) != null && before != null && before.length == count;
		Column[] columns = new Column[count];
		LoadField[] fields = new LoadField[count];
		for (int i = 0; i < count; i++) {
			String name = names != null && i < names.length && names[i] != null && !names[i].trim().isEmpty() ? names[i].trim() : defaults[i];
			Column column = new Column();
			column.setName(name);
			column.setType(_datareader.getType(i));
			column.setPrecision(_datareader.getWidth(i));
			column.setNullable(true);
			column.setSourceColumnName(name);
			column.setSourceColID(i);
			LoadField field = new LoadField();
			field.setName(name);
			field.setFormat("");
			field.setDetectedType(column.getType());
			field.setDetectedPrecision(column.getPrecision());
			field.setLength(column.getPrecision());
			field.isLoad(true);
			field.isCompatible(true);
			field.isChecked(true);
			same = same && name.equals(before[i].getSourceColumnName());
			field.setColumn(column);
			columns[i] = column;
			fields[i] = field;
		}
		for (int i = 0; same && i < count; i++) {
			fields[i].setColumn(columns[i] = before[i]);
		}
		_loadFile.setFields(fields);
		_iProps.put(ImportKeys.LOAD_FILE, _loadFile);
		_iProps.put(ImportKeys.IMPORT_DATA_FORMAT, _dataFormat);
		_iProps.put(ImportKeys.GIZMO, _gizmo);
		_iProps.put(ImportKeys.FILE_COLUMNS, columns);
		if (!same) {
			_iProps.put(ImportKeys.SELECTED_COLUMNS, columns);
			_iProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
		}
	}
}
