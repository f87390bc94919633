package oracle.dbtools.raptor.data.ui;

import javax.swing.JCheckBox;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.raptor.data.DataImportArb;

/**
 * The preview's limit of an import's format: a check box (whether the preview is limited) and the
 * number of rows; the number can be changed only while the box is checked.
 */
public class PreviewLimitPanel {
	private final ImportDataFormat _dataFormat;
	private final JCheckBox _limit = new JCheckBox(StringUtils.stripMnemonic(DataImportArb.getString("WIZARD_PREVIEW_LIMIT")));
	private final NumericSpinBox _rows = new NumericSpinBox(1, Integer.MAX_VALUE);

	/** The controls of the format's limit; enabled or not. */
	public PreviewLimitPanel(ImportDataFormat dataFormat, boolean enabled) {
		_dataFormat = dataFormat;
		_limit.setEnabled(enabled);
		_limit.addActionListener(e -> _rows.setEnabled(_limit.isEnabled() && _limit.isSelected()));
	}

	/** Shows the format's limit. */
	public void onEntry() {
		_limit.setSelected(_dataFormat.isUsePreviewLimit());
		_rows.setIntValue(_dataFormat.getPreviewLimit());
		_rows.setEnabled(_limit.isEnabled() && _limit.isSelected());
	}

	public JCheckBox getPreviewLimitCheckBox() {
		return _limit;
	}

	public NumericSpinBox getPreviewLimitSpinBox() {
		return _rows;
	}
}
