package oracle.dbtools.importer.readers;

import oracle.dbtools.importer.core.ImportDataFormat;

/**
 * The common part of the import's readers: the file name, the header row's column names (or the
 * default names COLUMN1, COLUMN2, ... where there is no header), and what a reader supports of the
 * options of delimited text, with the configuration keys under which those options are kept.
 */
public abstract class DataReader implements IDataReadable {
	private static final String DEF_COLUMN = "COLUMN"; //$NON-NLS-1$

	protected String[] m_headerRowColumnNames;
	private String _fileName;
	private boolean _isHeader = true;
	private int _headerLocation;
	private boolean _showPreviewMessages = true;
	private ImportDataFormat _dataFormat;

	/** How the file is read (delimiter, enclosures, header, encoding, rows skipped), as the import's format options set it. */
	public ImportDataFormat getDataFormat() {
		return _dataFormat;
	}

	public void setDataFormat(ImportDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public boolean isHeader() {
		return _isHeader;
	}

	public int getSkipRows() {
		return 0;
	}

	public String getDefColumn() {
		return DEF_COLUMN;
	}

	public String[] getDefaultColumnNames() {
		String[] names = new String[getColumnCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getDefColumn() + (i + 1);
		}
		return names;
	}

	public int getHeaderLocation() {
		return _headerLocation;
	}

	public void setHeaderLocation(int headerLocation) {
		_headerLocation = headerLocation;
	}

	/** The header may have been switched on or off: the column names are read again. */
	public void refreshPreview(boolean headerButtonEnabled) {
		_isHeader = headerButtonEnabled;
		m_headerRowColumnNames = null;
	}

	public void restartPreview() {
		m_headerRowColumnNames = null;
	}

	public void closePreviewFile() {
		closeFile();
	}

	public void showPreviewMessages(boolean show) {
		_showPreviewMessages = show;
	}


	public boolean isOracleLoaderReadable() {
		return true;
	}

	public boolean isEncodingAllowed() {
		return true;
	}

	public boolean isLineTerminatorSupported() {
		return true;
	}

	public boolean isDelimiterSupported() {
		return true;
	}

	public boolean isDelimiterConfigurable() {
		return true;
	}

	public boolean isEnclosuresSupported() {
		return true;
	}

	public String getHeaderConfigKey() {
		return null;
	}

	public String getDelimiterConfigKey() {
		return null;
	}

	public String getLineTerminatorConfigKey() {
		return null;
	}

	public String getEnclosureLeftConfigKey() {
		return null;
	}

	public String getEnclosureRightConfigKey() {
		return null;
	}

	public String getEnclosureRightDoubleConfigKey() {
		return null;
	}
}
