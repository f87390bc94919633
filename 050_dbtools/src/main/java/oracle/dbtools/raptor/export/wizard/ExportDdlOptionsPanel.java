package oracle.dbtools.raptor.export.wizard;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.utils.Version;

/**
 * The DDL options of an export: whether DDL is exported, the options the format shows (schema,
 * constraints, storage, drop, ...) and the database version the DDL is written for.
 */
public class ExportDdlOptionsPanel {
	private DDLFormat _format;
	private final JPanel _panel = new JPanel(new GridLayout(0, 3, 6, 2));
	private final JCheckBox _exportDDL = new JCheckBox("Export DDL");
	private final Map<String, JCheckBox> _options = new LinkedHashMap<String, JCheckBox>();
	private final JCheckBox _ignoreSchema = new JCheckBox("Ignore Schema");
	private final JComboBox<String> _version = new JComboBox<String>();

	public ExportDdlOptionsPanel(DDLFormat format) {
		_format = format;
		_panel.setOpaque(false);
		_panel.setBorder(BorderFactory.createTitledBorder("DDL"));
		_panel.add(_exportDDL);
		for (String option : format.getOptionNames()) {
			JCheckBox box = new JCheckBox(option.charAt(0) + option.substring(1).toLowerCase().replace('_', ' '));
			_options.put(option, box);
			if (format.isShowOption(option)) {
				_panel.add(box);
			}
		}
		_panel.add(_ignoreSchema);
		_ignoreSchema.setVisible(format.isShowCompareOptionsEnabled());
		_panel.add(new JLabel("Version"));
		_panel.add(_version);
		_exportDDL.addItemListener(e -> enableOptions(_exportDDL.isSelected()));
		setVersionList(null);
		setFormat(format);
	}

	/** The panel, its Ignore Schema box as the format has it by now (the compare sets it after making the panel). */
	public JPanel getPanel() {
		_ignoreSchema.setSelected(_format.getIgnoreSchema());
		return _panel;
	}

	public JCheckBox getExportDDLComponent() {
		return _exportDDL;
	}

	/** The format as the panel sets it. */
	public DDLFormat getFormat() {
		_format.isExtractEnabled(_exportDDL.isSelected());
		for (Map.Entry<String, JCheckBox> e : _options.entrySet()) {
			_format.setOption(e.getKey(), e.getValue().isSelected());
		}
		_format.setIgnoreSchema(_ignoreSchema.isSelected());
		_format.setVersion((String) _version.getSelectedItem());
		return _format;
	}

	public void setFormat(DDLFormat format) {
		_format = format;
		_exportDDL.setSelected(format.isExtractEnabled());
		for (Map.Entry<String, JCheckBox> e : _options.entrySet()) {
			e.getValue().setSelected(format.getOption(e.getKey()));
		}
		_ignoreSchema.setSelected(format.getIgnoreSchema());
		setVersion(format.getVersion());
		enableOptions(format.isExtractEnabled());
	}

	/** Turns the options on or off (the export DDL box stays as it is). */
	public void enableOptions(boolean enable) {
		boolean on = enable && _format.isDDLOptionsEnabled();
		for (JCheckBox box : _options.values()) {
			box.setEnabled(on);
		}
		_ignoreSchema.setEnabled(enable); // a compare's option, not the DDL's
		_version.setEnabled(on);
	}

	public void enableSchema(boolean enable) {
		JCheckBox schema = _options.get(DDLFormat.SCHEMA);
		schema.setSelected(schema.isSelected() || !enable);
		schema.setEnabled(enable);
	}

	/** Ignore Schema offered, and ticked, where the destination has one schema (its callers set the format's so). */
	public void enableIgnoreSchema(boolean enable) {
		_ignoreSchema.setEnabled(enable);
		_ignoreSchema.setSelected(enable);
	}

	/** COMPATIBLE, LATEST and, when known, the highest version of the objects' databases. */
	public void setVersionList(Version highest) {
		Object selected = _version.getSelectedItem();
		_version.removeAllItems();
		_version.addItem(DDLFormat.COMPATIBLE);
		_version.addItem(DDLFormat.LATEST);
		if (highest != null) {
			_version.addItem(highest.toCanonicalString());
		}
		if (selected != null) {
			_version.setSelectedItem(selected);
		}
	}

	public void setVersion(String version) {
		if (version != null) {
			boolean listed = false;
			for (int i = 0; i < _version.getItemCount(); i++) {
				listed |= version.equals(_version.getItemAt(i));
			}
			if (!listed) {
				_version.addItem(version);
			}
			_version.setSelectedItem(version);
		}
	}
}
