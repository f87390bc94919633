/*
 * Builds the data import format options panel. In the import wizard it places header location,
 * skip rows, format, preview limit, encoding and, for workbooks with several pages, a worksheet
 * chooser on a grid, tracked by the shared _row counter; other usages use the base class layout.
 * setDataReader must be called before getFormatPanel or getProperties, because both ask the reader
 * about encoding support and pages. getProperties reads the wizard widgets, so it assumes
 * getFormatPanel has already built them, and it copies their state back into the shared
 * ImportDataFormat.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.readers.DataReader;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.raptor.datatools.ui.BaseFormatOptionsPanel;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.ide.util.Encodings;

public class ImportFormatOptionsPanel extends BaseFormatOptionsPanel
{
	private static final long serialVersionUID = 1L;

	private PreviewLimitPanel _previewLimitPanel;

    private JLabel            _encodingLabel;
    private JComboBox         _encodings;
    private NumericSpinBox    _skipRows;
    private JLabel            _skipRowsLabel;
    private JComboBox         _headerLocation;
    private JComboBox         _worksheet;
    private JLabel            _worksheetLabel;
    private GridBagConstraints _worksheetLabelConstraints;
    private GridBagConstraints _worksheetConstraints;
    
    /**
     * Source of encoding support, page count, page label and page names; it is read during layout
     * and in getProperties, so it must be set first.
     */
    private DataReader _datareader;
    
    /**
     * Creates its own ImportDataFormat from the usage and format name and caches that format's
     * options, instead of passing a format to the base constructor.
     */
    public ImportFormatOptionsPanel(int usage, String format)
	{
		_dataFormat = new ImportDataFormat(usage, format);
		_options = _dataFormat.getOptions();
	}

    public ImportFormatOptionsPanel(BaseDataFormat dataFormat)
	{
		super(dataFormat);
	}
    
    public void setDataReader(DataReader datareader) {
    	_datareader = datareader;
    }
    
    /**
     * Writes widget values into the format and returns that same object. Encoding is written only
     * when the reader allows it and header location only when the format supports it, matching the
     * conditions under which those widgets are created. Skip rows and both preview settings are
     * always written.
     */
    public BaseDataFormat getProperties() {
    	if (_datareader.isEncodingAllowed()) {
    		((ImportDataFormat)_dataFormat).setEncoding((String)_encodings.getSelectedItem());
    	}
    	if (((ImportDataFormat)_dataFormat).isHeaderLocationSupported()) {
    		((ImportDataFormat)_dataFormat).setHeaderLocation(_headerLocation.getSelectedIndex());
    	}
    	
    	((ImportDataFormat)_dataFormat).setSkipRows(_skipRows.getIntValue());
    	
        ((ImportDataFormat)_dataFormat).setUsePreviewLimit(_previewLimitPanel.getPreviewLimitCheckBox().isSelected());
        ((ImportDataFormat)_dataFormat).setPreviewLimit(_previewLimitPanel.getPreviewLimitSpinBox().getIntValue());
        
    	// Spreadsheet formats skip the base class step that collects general format properties;
    	// every other format runs it after the import-specific values are set.
    	if (!_dataFormat.isExcel() && !_dataFormat.isExcelX())
    	{
    		super.getFormatProperties();
    	}
    	return _dataFormat;
    }
    
    public JComboBox getEncodingsComponent() {
    	return _encodings;
    }
    
    public NumericSpinBox getSkipRowsComponent() {
    	return _skipRows;
    }
    
    public JComboBox getHeaderLocationComponent() {
    	return _headerLocation;
    }
    
    public JCheckBox getUsePreviewLimitComponent() {
    	return _previewLimitPanel.getPreviewLimitCheckBox();
    }
    
    public NumericSpinBox getPreviewLimitComponent() {
    	return _previewLimitPanel.getPreviewLimitSpinBox();
    }
    
    public JComboBox getWorksheetComponent() {
    	return _worksheet;
    }

	@Override
	protected void addBasicComponents() {
		// In wizard usage, row 0 holds the header, header location in column 1 when supported, and
		// the skip rows label and spinner in columns 2 and 3. Row 1 holds the format label and
		// combo when formats exist, plus the preview limit controls. Row 2 holds encoding when the
		// reader allows it.
		if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_WIZARD) {
			super.initHeader();
			initWizardComponents();
			// Resets the shared row counter so the wizard layout always starts at row 0;
			// addExcelConstraints later continues from the value left here.
			_row = 0;
            _formatPanel.add(_header,           new GridBagConstraints(0,   _row,   1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.NORTHWEST,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(6, 0, 0, 0),
                                                                      0, 0));

            if (((ImportDataFormat)_dataFormat).isHeaderLocationSupported()) {
            	_formatPanel.add(_headerLocation,   new GridBagConstraints(1,   _row,   1, 1, 0.0, 0.0,
                                                                           GridBagConstraints.NORTHWEST,
                                                                           GridBagConstraints.NONE,
                                                                           new Insets(6, 0, 0, 0),
                                                                           0, 0));
            }

            _formatPanel.add(_skipRowsLabel,    new GridBagConstraints(2,   _row,   1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.NORTHWEST,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(8, 24, 0, 8),
                                                                      0, 0));

            _formatPanel.add(_skipRows,         new GridBagConstraints(3,   _row,   1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.NORTHWEST,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(6, 0, 0, 0),
                                                                      0, 0));
            // With no formats, _row still advances, so the preview limit controls land on row 1
            // instead of overlapping the skip rows controls in row 0.
            if (_dataFormat.getFormats().length > 0) {
                _formatPanel.add(_formatLabel,      new GridBagConstraints(0, ++_row,   1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets(8, 0, 0, 8),
                                                                          0, 0));
    
                _formatPanel.add(_format,           new GridBagConstraints(1,   _row,   1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets(6, 0, 0, 0),
                                                                          0, 0));
            } else {
                _row++;
            }
			// Preview limit checkbox and spinner use columns 2 and 3 of the format row, lining up
			// under the skip rows label and spinner.
			_formatPanel.add(_previewLimitPanel.getPreviewLimitCheckBox(),
					                 new GridBagConstraints(2, _row, 1, 1, 0, 0,
                                                            GridBagConstraints.NORTHWEST,
                                                            GridBagConstraints.NONE,
                                                            new Insets(8, 24, 0, 8),
                                                            0, 0));
			
			_formatPanel.add(_previewLimitPanel.getPreviewLimitSpinBox(), 
					                new GridBagConstraints(3, _row, 1, 1, 0, 0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(8, 0, 0, 0),
                                                           0, 0));
			// Encoding gets its own row only when allowed. Without it, the last used row stays 1,
			// which shifts where a worksheet row goes.
			if (_datareader.isEncodingAllowed()) {
	            _formatPanel.add(_encodingLabel,    new GridBagConstraints(0, ++_row,   1, 1, 0.0, 0.0,
	                                                                      GridBagConstraints.NORTHWEST,
	                                                                      GridBagConstraints.NONE,
	                                                                      new Insets(8, 0, 8, 8),
	                                                                      0, 0));
	
	            // Grid width 3 lets the encoding combo span columns 1 to 3.
	            _formatPanel.add(_encodings,        new GridBagConstraints(1,   _row,   3, 1, 0.0, 0.0,
	                                                                      GridBagConstraints.NORTHWEST,
	                                                                      GridBagConstraints.NONE,
	                                                                      new Insets(6, 0, 8, 0),
	                                                                      0, 0));
			}
	            
		} else {
			super.addBasicComponents();
		}
	}

	/**
	 * Creates wizard widgets on demand. The null checks keep existing format, header location,
	 * skip rows and encoding widgets, with their selections, when the method runs again. The
	 * preview limit panel is recreated on every call, and the encoding combo is re-initialised
	 * each time from the format's current encoding.
	 */
	private void initWizardComponents() {
		_previewLimitPanel = new PreviewLimitPanel((ImportDataFormat) _dataFormat,
										           true);
		_previewLimitPanel.onEntry();
        // The format combo is built only when the format offers choices, which matches the layout
        // test that skips the format row otherwise.
        if (_formatLabel == null && _dataFormat.getFormats().length > 0) {
	        _formatLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("FORMAT")));
	        _formatLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("FORMAT")));
	        _format = new JComboBox(((ImportDataFormat) _dataFormat).getFormats());
	        _format.setSelectedItem(_dataFormat.getFormat());
	        _formatLabel.setLabelFor(_format);
        }
        if (_headerLocation == null && ((ImportDataFormat)_dataFormat).isHeaderLocationSupported()) {
        	_headerLocation = new JComboBox(((ImportDataFormat)_dataFormat).getHeaderLocations());
        	_headerLocation.setSelectedIndex(((ImportDataFormat)_dataFormat).getHeaderLocation());
        }
        
        if (_skipRows == null) {
        	// Skip count ranges from 0 to Integer.MAX_VALUE and starts at 0.
        	_skipRows = new NumericSpinBox(0, Integer.MAX_VALUE);
        	_skipRowsLabel = new JLabel(DataImportArb.getString("WIZARD_PREVIEW_SKIP_ROWS"));
        	_skipRowsLabel.setLabelFor(_skipRows);
        	
        	_skipRows.setIntValue(0);
        }
        
        if (_datareader.isEncodingAllowed()) {
        	// The label's null check guards both encoding widgets, because they are always created
        	// together.
        	if (_encodingLabel == null) {
        		_encodings = new JComboBox();
        		_encodingLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("ENCODING")));
        		_encodingLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("ENCODING")));
        		_encodingLabel.setLabelFor(_encodings);
        	}
        	
        	// Both calls receive the format's stored encoding; getProperties later replaces it
        	// with the user's selection.
        	Encodings.initComboBox(_encodings, true, ((ImportDataFormat) _dataFormat).getEncoding());
        	Encodings.loadEncodings(_encodings, true, ((ImportDataFormat) _dataFormat).getEncoding());
        }
	}

	@Override
	public JPanel getFormatPanel() {
        // Builds the panel in a fixed order. In wizard usage addBasicComponents resets _row, and
        // later steps add rows after it. Preference widgets are added only for preference usage.
        addBasicComponents();
        addFormatComponents();
        addLeftEnclosureListener();
        if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_PREFERENCES) {
            addFormatPreferenceComponents();
        }
        return _formatPanel;
	}

	@Override
	protected void addOtherComponents() {
        // Only Excel and Excel X formats add rows here; other formats add nothing.
        if (_dataFormat.isExcel() || _dataFormat.isExcelX()) {
            addExcelComponents();
        }
	}
	
	protected void addExcelComponents() {
		// The worksheet chooser appears only in the wizard, and only when the reader reports more
		// than one page. A single-page workbook shows no chooser.
		if (_dataFormat.getUsage() == BaseDataFormat.IMPORT_WIZARD && 
			_datareader.getNosPages() > 1) {
            initExcelComponents();
            _formatPanel.add(_worksheetLabel, _worksheetLabelConstraints);
            _formatPanel.add(_worksheet, _worksheetConstraints);
		}
	}
    
    void initExcelComponents()
    {
        // Widgets and constraints are created once. A repeat call leaves _row unchanged, so the
        // chooser keeps its original row.
        if (_worksheetLabel != null) {
        	return;
        }
        _worksheetLabel = new JLabel(_datareader.getPageLabel());
        _worksheet = new JComboBox(_datareader.getPageNames());
        // The first page is preselected, so a worksheet is always chosen when the chooser exists.
        _worksheet.setSelectedIndex(0);
        addExcelConstraints();
    }

    void addExcelConstraints()
    {
        // Puts the worksheet on a new row below the last used one; for example, when encoding took
        // row 2, the worksheet goes on row 3.
        _worksheetLabelConstraints = new GridBagConstraints(0,   ++_row,   1, 1, 0.0, 0.0,
                                                                    GridBagConstraints.NORTHWEST,
                                                                    GridBagConstraints.NONE,
                                                                    new Insets(8, 0, 0, 8),
                                                                    0, 0);

        // Horizontal weight 0.5 gives this column a share of spare width, unlike the zero-weight
        // cells placed before it.
        _worksheetConstraints = new GridBagConstraints(1,   _row,   1, 1, .5, 0.0,
                                                                    GridBagConstraints.NORTHWEST,
                                                                    GridBagConstraints.NONE,
                                                                    new Insets(6, 0, 0, 0),
                                                                    0, 0);

        // Adds 10 pixels of empty space below the panel's content.
        _formatPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    }
}
