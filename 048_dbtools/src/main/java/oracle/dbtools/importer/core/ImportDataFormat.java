package oracle.dbtools.importer.core;

import java.util.Vector;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.datatools.DataToolsResources;

/**
 * How the data of an import is read: the format of the file (csv, delimited, ...) with the options
 * of delimited text, and the load method chosen for it (its number and name). The lists of
 * delimiters and record terminators are those the import panels offer.
 */
public class ImportDataFormat extends BaseDataFormat {
	protected Vector<String> _recordTerminators;
	protected Vector<String> _delimiters;
	protected String _recTerm;
	protected int _pageId;
	private int _headerLocation;
	private int _skipRows;
	private boolean _usePreviewLimit = true;
	private int _previewLimit = 100;

	public ImportDataFormat(int usage, String format) {
		super(usage);
		setFormat(format);
		_recTerm = super.getRecordTerminator();
	}

	@Override
	public String getRecordTerminator() {
		return _recTerm;
	}

	@Override
	public void setRecordTerminator(String recordTerminator) {
		_recTerm = recordTerminator;
	}

	/** The page (sheet) of the file that is read. */
	public int getPageId() {
		return _pageId;
	}

	public void setPageId(int pageId) {
		_pageId = pageId;
	}

	/** The file's one format. */
	@Override
	public String[] getFormats() {
		return new String[] { getFormat() };
	}

	/** Whether the header row may stand elsewhere than first (a sheet's). */
	public boolean isHeaderLocationSupported() {
		return false;
	}

	/** Where the header may stand: before the rows skipped, or after them. */
	public String[] getHeaderLocations() {
		return new String[] { DataToolsResources.getString(DataToolsResources.BEFORE), DataToolsResources.getString(DataToolsResources.AFTER) };
	}

	public int getHeaderLocation() {
		return _headerLocation;
	}

	public void setHeaderLocation(int headerLocation) {
		_headerLocation = headerLocation;
	}

	/** The rows skipped at the start of the file. */
	public int getSkipRows() {
		return _skipRows;
	}

	public void setSkipRows(int skipRows) {
		_skipRows = skipRows;
	}

	/** Whether the preview shows at most {@link #getPreviewLimit()} rows. */
	public boolean isUsePreviewLimit() {
		return _usePreviewLimit;
	}

	public void setUsePreviewLimit(boolean usePreviewLimit) {
		_usePreviewLimit = usePreviewLimit;
	}

	public int getPreviewLimit() {
		return _previewLimit;
	}

	public void setPreviewLimit(int previewLimit) {
		_previewLimit = previewLimit;
	}

	public Vector<String> getRecordTerminators() {
		_recordTerminators = new Vector<String>();
		_recordTerminators.add(_recTerm);
		return _recordTerminators;
	}

	public Vector<String> getDelimiters() {
		_delimiters = new Vector<String>();
		_delimiters.add(getDelimiter());
		return _delimiters;
	}
}
