package oracle.dbtools.raptor.datatools.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.format.IExportFormatOptions;

/**
 * The options of a data format on a grid: the header and the format (the basic row), then for
 * delimited text the delimiter, the record terminator and the enclosures; a subclass adds its own
 * rows after {@code _row}. {@link #getProperties()} writes what the controls show into the format.
 */
public class BaseFormatOptionsPanel {
	protected BaseDataFormat _dataFormat;
	protected IExportFormatOptions _options;
	protected final JPanel _formatPanel = new JPanel(new GridBagLayout());
	protected JCheckBox _header;
	protected JLabel _formatLabel;
	protected JComboBox _format;
	protected int _row;
	private JComboBox _delimiter;
	private JComboBox _terminator;
	private JComboBox _left;
	private JComboBox _right;

	public BaseFormatOptionsPanel() {
	}

	public BaseFormatOptionsPanel(BaseDataFormat dataFormat) {
		_dataFormat = dataFormat;
		_options = dataFormat.getOptions();
	}

	protected void initHeader() {
		if (_header == null) {
			_header = new JCheckBox(StringUtils.stripMnemonic(ExportWizArb.getString("HEADER")));
		}
		_header.setSelected(_dataFormat.isHeader());
	}

	/** The header, and the format where there is a choice of formats. */
	protected void addBasicComponents() {
		initHeader();
		_row = 0;
		_formatPanel.add(_header, constraints(0, _row, 8));
		if (_dataFormat.getFormats().length > 0) {
			if (_formatLabel == null) {
				_formatLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("FORMAT")));
				_format = new JComboBox(_dataFormat.getFormats());
				_format.setSelectedItem(_dataFormat.getFormat());
				_formatLabel.setLabelFor(_format);
			}
			_formatPanel.add(_formatLabel, constraints(0, ++_row, 8));
			_formatPanel.add(_format, constraints(1, _row, 0));
		}
	}

	/** The delimiter and record terminator, then the left and right enclosures; then the subclass's rows. */
	protected void addFormatComponents() {
		if (_delimiter == null) {
			_delimiter = combo(_dataFormat instanceof ImportDataFormat ? ((ImportDataFormat) _dataFormat).getDelimiters() : null, _dataFormat.getDelimiter());
			_terminator = combo(_dataFormat instanceof ImportDataFormat ? ((ImportDataFormat) _dataFormat).getRecordTerminators() : null, _dataFormat.getRecordTerminator());
			_left = combo(null, _dataFormat.getEnclosureLeft());
			_right = combo(null, _dataFormat.getEnclosureRight());
		}
		row(++_row, "DELIMITER", _delimiter, "RECORD_TERMINATOR", _terminator);
		row(++_row, "LEFT_ENCLOSURE", _left, "RIGHT_ENCLOSURE", _right);
		addOtherComponents();
	}

	/** The right enclosure follows the left one as it is chosen. */
	protected void addLeftEnclosureListener() {
		if (_left != null && _left.getActionListeners().length == 0) {
			_left.addActionListener(e -> _right.setSelectedItem(_left.getSelectedItem()));
		}
	}

	/** The preferences of the import have no rows beyond the format's own. */
	protected void addFormatPreferenceComponents() {
	}

	/** A subclass's rows of its format. */
	protected void addOtherComponents() {
	}

	public JPanel getFormatPanel() {
		addBasicComponents();
		addFormatComponents();
		addLeftEnclosureListener();
		if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_PREFERENCES) {
			addFormatPreferenceComponents();
		}
		return _formatPanel;
	}

	/** Writes the header, format, delimiter, terminator and enclosures the controls show into the format. */
	protected void getFormatProperties() {
		if (_header != null) {
			_dataFormat.isHeader(_header.isSelected());
		}
		if (_format != null && _format.getSelectedItem() != null) {
			_dataFormat.setFormat((String) _format.getSelectedItem());
		}
		if (_delimiter != null) {
			_dataFormat.setDelimiter((String) _delimiter.getSelectedItem());
			_dataFormat.setRecordTerminator((String) _terminator.getSelectedItem());
			_dataFormat.setEnclosureLeft((String) _left.getSelectedItem());
			_dataFormat.setEnclosureRight((String) _right.getSelectedItem());
		}
	}

	public BaseDataFormat getProperties() {
		getFormatProperties();
		return _dataFormat;
	}

	private static JComboBox combo(Vector<String> values, String value) {
		JComboBox box = new JComboBox(values == null ? new Vector<String>() : values);
		box.setEditable(true);
		box.setSelectedItem(value);
		return box;
	}

	private void row(int y, String label1, JComboBox box1, String label2, JComboBox box2) {
		JLabel l1 = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString(label1)));
		l1.setLabelFor(box1);
		JLabel l2 = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString(label2)));
		l2.setLabelFor(box2);
		_formatPanel.add(l1, constraints(0, y, 8));
		_formatPanel.add(box1, constraints(1, y, 0));
		_formatPanel.add(l2, new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 24, 0, 8), 0, 0));
		_formatPanel.add(box2, constraints(3, y, 0));
	}

	private static GridBagConstraints constraints(int x, int y, int right) {
		return new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, right), 0, 0);
	}
}
