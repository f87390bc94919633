package oracle.dbtools.raptor.export.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;

/**
 * The target of an export: how it is saved (one file, a file an object, a file a type, a folder a
 * type), whether compressed into a zip, the encoding, the file or folder, and whether the script
 * is opened once written.
 */
public class TargetOptionsPanel {
	private static final String[] SAVE_AS_TYPES = { "Single File", "Separate Files", "Type Files", "Separate Directories" };

	private final TargetFormat _format;
	private final JPanel _panel = new JPanel(new GridBagLayout());
	private final JComboBox<String> _saveAsType = new JComboBox<String>(SAVE_AS_TYPES);
	private final JCheckBox _compressed = new JCheckBox("Compressed");
	private final JComboBox<String> _encoding = new JComboBox<String>();
	private final JTextField _saveAs = new JTextField(30);
	private final JCheckBox _open = new JCheckBox("Open script when done");

	public TargetOptionsPanel(JPanel parent) {
		this(parent, new TargetFormat(1, 1));
	}

	public TargetOptionsPanel(JPanel parent, TargetFormat format) {
		_format = format;
		_panel.setOpaque(false);
		_panel.setBorder(BorderFactory.createTitledBorder("Save As"));
		JButton browse = new JButton("Browse...");
		browse.addActionListener(e -> browse());
		_saveAs.setName("saveAs");
		_saveAsType.setName("saveAsType");
		_saveAsType.setVisible(format.isShowSaveAsType());
		_compressed.setVisible(format.isShowCompression());
		_encoding.setVisible(format.isShowEncoding());
		row(0, new JLabel("Save As"), _saveAsType);
		row(1, null, _compressed);
		row(2, new JLabel("Encoding"), _encoding);
		row(3, new JLabel("File"), _saveAs);
		_panel.add(browse, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(2, 4, 2, 0), 0, 0));
		row(4, null, _open);
		setEncodings(null);
		setFormat(format);
	}

	private void row(int y, JLabel label, java.awt.Component c) {
		if (label != null) {
			label.setLabelFor(c);
			label.setVisible(c.isVisible()); // a hidden setting shows no label
			_panel.add(label, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
		}
		_panel.add(c, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser(new File(_saveAs.getText()));
		chooser.setFileSelectionMode(isSingleFile() ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(_panel) == JFileChooser.APPROVE_OPTION) {
			_saveAs.setText(chooser.getSelectedFile().getPath());
		}
	}

	private boolean isSingleFile() {
		return _saveAsType.getSelectedIndex() == TargetFormat.SINGLE_FILE || _compressed.isSelected();
	}

	public JPanel getPanel() {
		return _panel;
	}

	public JComboBox<String> getSaveAsTypeComponent() {
		return _saveAsType;
	}

	public JCheckBox getCompressionComponent() {
		return _compressed;
	}

	/** The format as the panel sets it. */
	public TargetFormat getFormat() {
		_format.setSaveAsType(_saveAsType.getSelectedIndex());
		_format.isCompressed(_compressed.isSelected());
		_format.setEncoding((String) _encoding.getSelectedItem());
		_format.setSaveAs(_saveAs.getText().trim());
		_format.isOpenTarget(_open.isEnabled() && _open.isSelected());
		return _format;
	}

	/** Shows the format's settings. */
	public void setFormat(TargetFormat format) {
		_saveAsType.setSelectedIndex(Math.max(0, Math.min(format.getSaveAsType(), SAVE_AS_TYPES.length - 1)));
		_compressed.setSelected(format.isCompressed());
		if (format.getEncoding() != null) {
			_encoding.setSelectedItem(listed(format.getEncoding()));
		}
		_saveAs.setText(format.getSaveAs() == null ? format.getDefaultSaveAs() : format.getSaveAs());
		_open.setSelected(format.isOpenTarget());
	}

	/** Fits the file or folder to the save-as type and the extension of what is written. */
	public void adjustSaveAs(String ext, ExtractDataFormat dataFormat) {
		saveAsTypeChanged(ext);
		enableOpen(ext, dataFormat);
	}

	/**
	 * A single file (or zip) gets the extension (export.sql); the other types write into a
	 * folder, the file's own folder.
	 */
	public void saveAsTypeChanged(String ext) {
		File f = new File(_saveAs.getText().trim().isEmpty() ? _format.getDefaultSaveAs() : _saveAs.getText().trim());
		if (isSingleFile()) {
			String name = f.isDirectory() ? "export" : f.getName();
			int dot = name.lastIndexOf('.');
			name = (dot > 0 ? name.substring(0, dot) : name) + "." + (_compressed.isSelected() ? _format.getCompressionExt() : ext);
			_saveAs.setText(new File(f.isDirectory() ? f : f.getAbsoluteFile().getParentFile(), name).getPath());
		} else if (!f.isDirectory() && f.getName().contains(".")) {
			_saveAs.setText(f.getAbsoluteFile().getParent());
		}
	}

	/** The script may be opened when it is SQL written to a file. */
	public void enableOpen(String ext, ExtractDataFormat dataFormat) {
		_open.setEnabled("sql".equalsIgnoreCase(ext) && !_compressed.isSelected());
	}

	/** The encodings of this machine, the data format's (or the target's) chosen. */
	public void setEncodings(ExtractDataFormat dataFormat) {
		Object selected = dataFormat != null && dataFormat.getEncoding() != null ? dataFormat.getEncoding()
				: _encoding.getSelectedItem() != null ? _encoding.getSelectedItem() : _format.getEncoding();
		if (_encoding.getItemCount() == 0) {
			for (String name : Charset.availableCharsets().keySet()) {
				_encoding.addItem(name);
			}
		}
		_encoding.setSelectedItem(listed(selected));
	}

	/** The encoding under the name the list holds ("UTF8", as the cloud deploy names it, is listed as "UTF-8"). */
	private static Object listed(Object encoding) {
		try {
			return Charset.forName((String) encoding).name();
		} catch (RuntimeException e) { // no such charset here: not listed
			return encoding;
		}
	}
}
