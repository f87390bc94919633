package oracle.dbtools.raptor.export.wizard;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.format.FormatRegistry;

/**
 * The data options of an export: whether data is exported and in which format (the formats the
 * program knows). The target's save-as extension follows the format (the caller listens to the
 * format box), in the encoding of the target options it is linked to.
 */
public class DataOptionsPanel {
	private final String _id;
	private final ExtractDataFormat _format;
	private final JPanel _panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 2));
	private final JCheckBox _exportData = new JCheckBox("Export Data");
	private final JComboBox<String> _formats = new JComboBox<String>();
	private TargetOptionsPanel _targetOptions;
	private ExportDdlOptionsPanel _ddlOptions;

	/** The panel of the wizard page id, over the format. */
	public DataOptionsPanel(String id, ExtractDataFormat format) {
		_id = id;
		_format = format;
		_panel.setOpaque(false);
		_panel.setBorder(BorderFactory.createTitledBorder("Data"));
		for (String type : FormatRegistry.getTypes()) {
			_formats.addItem(type);
		}
		if (format.getFormat() != null) {
			_formats.setSelectedItem(format.getFormat());
		}
		_panel.add(_exportData);
		JLabel label = new JLabel("Format");
		label.setLabelFor(_formats);
		_panel.add(label);
		_panel.add(_formats);
		_exportData.setSelected(format.isExportEnabled());
		_exportData.addItemListener(e -> _formats.setEnabled(_exportData.isSelected()));
		_formats.setEnabled(_exportData.isSelected());
	}

	public String getId() {
		return _id;
	}

	public JPanel getPanel() {
		return _panel;
	}

	public JCheckBox getExportDataComponent() {
		return _exportData;
	}

	public JComboBox<String> getFormatComponent() {
		return _formats;
	}

	/** The format as the panel sets it. */
	public ExtractDataFormat getFormat() {
		_format.isExportEnabled(_exportData.isSelected());
		if (_formats.getSelectedItem() != null) {
			_format.setFormat((String) _formats.getSelectedItem());
		}
		if (_targetOptions != null) { // the data is written in the target's encoding, its one box
			_format.setEncoding(_targetOptions.getFormat().getEncoding());
		}
		return _format;
	}

	public void setExportSelected(boolean selected) {
		_exportData.setSelected(selected);
	}

	public void isExportCheckboxEnabled(boolean enabled) {
		_exportData.setEnabled(enabled);
	}

	public void enableOptions(boolean enable) {
		_formats.setEnabled(enable);
	}

	public void setTargetOptions(TargetOptionsPanel targetOptions) {
		_targetOptions = targetOptions;
	}


	public void setDDLOptions(ExportDdlOptionsPanel ddlOptions) {
		_ddlOptions = ddlOptions;
	}

	public ExportDdlOptionsPanel getDDLOptions() {
		return _ddlOptions;
	}
}
