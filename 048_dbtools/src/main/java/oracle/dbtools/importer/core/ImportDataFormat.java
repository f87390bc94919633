package oracle.dbtools.importer.core;

import java.util.Vector;

import oracle.dbtools.datatools.BaseDataFormat;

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
