package oracle.dbtools.raptor.export.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.format.FormatRegistry;

/**
 * The options of an export's data format: the format (the formats the program knows) and, for
 * delimited text and load files, the delimiter, the enclosures and the header line.
 */
public class ExportFormatOptionsPanel {
	private final ExtractDataFormat _format;
	private final JLabel _formatLabel = new JLabel("Format");
	private final JComboBox<String> _formats = new JComboBox<String>();
	private final JTextField _delimiter = new JTextField(4);
	private final JTextField _left = new JTextField(4);
	private final JTextField _right = new JTextField(4);
	private final JCheckBox _header = new JCheckBox("Header");

	/** The options of a new format of the usage (the cart's, the export wizard's) and name. */
	public ExportFormatOptionsPanel(int usage, String format) {
		this(new ExtractDataFormat(usage, format));
	}

	public ExportFormatOptionsPanel(ExtractDataFormat format) {
		_format = format;
		for (String type : FormatRegistry.getTypes()) {
			_formats.addItem(type);
		}
		_formatLabel.setLabelFor(_formats);
	}

	public JLabel getFormatLabel() {
		return _formatLabel;
	}

	public JComboBox<String> getFormatComponent() {
		return _formats;
	}

	public JPanel getFormatPanel() {
		return getFormatPanel(_format);
	}

	/** The panel, showing the format's settings. */
	public JPanel getFormatPanel(ExtractDataFormat format) {
		_formats.setSelectedItem(format.getFormat());
		_delimiter.setText(format.getDelimiter());
		_left.setText(format.getEnclosureLeft());
		_right.setText(format.getEnclosureRight());
		_header.setSelected(format.isHeader());
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		Object[][] rows = { { _formatLabel, _formats }, { new JLabel("Delimiter"), _delimiter },
				{ new JLabel("Left Enclosure"), _left }, { new JLabel("Right Enclosure"), _right }, { null, _header } };
		for (int y = 0; y < rows.length; y++) {
			if (rows[y][0] != null) {
				panel.add((JLabel) rows[y][0], new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
			}
			panel.add((java.awt.Component) rows[y][1], new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		}
		return panel;
	}

	/** The format as the panel sets it. */
	public ExtractDataFormat getFormatProperties() {
		if (_formats.getSelectedItem() != null) {
			_format.setFormat((String) _formats.getSelectedItem());
		}
		_format.setDelimiter(_delimiter.getText());
		_format.setEnclosureLeft(_left.getText());
		_format.setEnclosureRight(_right.getText());
		_format.isHeader(_header.isSelected());
		return _format;
	}
}
