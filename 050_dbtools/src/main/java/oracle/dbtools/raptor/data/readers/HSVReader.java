/*
 * Loads the whole file into memory on openFile, splitting each line at once, then serves the
 * records both as a cached preview and as the rows start, hasMoreRows and readline hand out for
 * import. restartPreview works out from the data format the header names and the index of the
 * first data record, so openFile and refreshPreview both end with it. Column count, type and width
 * are judged from the preview rows only, so the preview limit bounds what they see.
 */
package oracle.dbtools.raptor.data.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.readers.DataReader;
import oracle.dbtools.importer.readers.DataReaderException;

/**
 * Reads a delimited text file of HDFS (a sample the import wizard copied from the cluster): its
 * records split at the data format's delimiter, a field may stand between its enclosures, the
 * first record after the rows skipped may be the header. The type of a column is NUMBER where
 * every previewed value is a number, else VARCHAR2; its width the longest value.
 */
public class HSVReader extends DataReader {
	public static final String NAME = "HSV";
	public static final String FORMAT = "hdfs delimited";
	public static final String EXT = "hsv";

	private List<String[]> _records;
	private int _next;
	private int _first;
	private List<Object[]> _previewRows;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getType() {
		return EXT;
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}

	@Override
	public void openFile(String fileName) throws DataReaderException {
		setFileName(fileName);
		ImportDataFormat format = getDataFormat();
		Charset cs;
		try {
			// An unknown or illegal encoding name makes Charset.forName throw an unchecked
			// exception, which becomes a DataReaderException with its message; no format or no
			// encoding means UTF-8.
			cs = Charset.forName(format == null || format.getEncoding() == null ? "UTF-8" : format.getEncoding());
		} catch (RuntimeException e) {
			throw new DataReaderException(e.getMessage());
		}
		List<String[]> records = new ArrayList<String[]>();
		try (BufferedReader in = Files.newBufferedReader(Paths.get(fileName), cs)) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Lines are split as they are read, so the records keep the delimiter and
				// enclosures in effect at openFile; new ones need the file opened again.
				records.add(split(line));
			}
		} catch (IOException e) {
			throw new DataReaderException(e.getMessage());
		}
		_records = records;
		restartPreview();
	}

	/** The record's fields: split at the delimiter outside the enclosures, which are taken off. */
	String[] split(String line) {
		ImportDataFormat format = getDataFormat();
		// With no format the delimiter is a comma and there is no enclosure; a null or empty
		// delimiter leaves the whole line as one field.
		String delimiter = format == null ? "," : BaseDataFormat.getDelimiterFromConfigValue(format.getDelimiter());
		char left = format == null ? 0 : BaseDataFormat.getEnclosureFromConfigValue(format.getEnclosureLeft());
		char right = format == null ? 0 : BaseDataFormat.getEnclosureFromConfigValue(format.getEnclosureRight());
		if (right == 0) {
			right = left;
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean enclosed = false;
		// Example with ',' and '"': a,"b,""c""",d gives a, then b,"c" (the delimiter inside the
		// enclosure kept, each doubled enclosure taken as one), then d.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (enclosed) {
				if (c == right && i + 1 < line.length() && line.charAt(i + 1) == right) {
					field.append(c);
					i++;
				} else if (c == right) {
					enclosed = false;
				} else {
					field.append(c);
				}
			} else if (left != 0 && c == left && field.length() == 0) {
				enclosed = true;
			} else if (delimiter != null && !delimiter.isEmpty() && line.startsWith(delimiter, i)) {
				fields.add(field.toString());
				field.setLength(0);
				i += delimiter.length() - 1;
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so an empty line gives one empty field and a trailing
		// delimiter gives an empty last field.
		fields.add(field.toString());
		return fields.toArray(new String[0]);
	}

	@Override
	public void closeFile() {
		_records = null;
		_previewRows = null;
	}

	@Override
	public void start() throws DataReaderException {
		// With no file opened there is nothing to import; the exception's message is the file
		// name.
		if (_records == null) {
			throw new DataReaderException(getFileName());
		}
		_next = _first;
	}

	@Override
	public boolean hasMoreRows() {
		return _records != null && _next < _records.size();
	}

	@Override
	public Object[] readline() throws DataFormatException {
		return hasMoreRows() ? _records.get(_next++) : null;
	}

	/** The rows skipped, then (where the format has one) the header: the data starts after them. */
	@Override
	public void restartPreview() {
		super.restartPreview();
		_previewRows = null;
		ImportDataFormat format = getDataFormat();
		// Example: skip rows 2 with a header makes record 2 the header and _first 3; without a
		// header _first stays 2. No format counts as having a header, so record 0 is the header
		// then.
		_first = format == null ? 0 : Math.max(0, format.getSkipRows());
		if (_records != null && _first < _records.size() && (format == null || format.isHeader())) {
			m_headerRowColumnNames = _records.get(_first);
		} else {
			m_headerRowColumnNames = null;
		}
		if (format == null || format.isHeader()) {
			_first++;
		}
		_next = _first;
	}

	@Override
	public void refreshPreview(boolean headerButtonEnabled) {
		if (getDataFormat() != null) {
			// The header button's state goes to the format before restartPreview, which reads it
			// to place the header and the first data record.
			getDataFormat().isHeader(headerButtonEnabled);
		}
		super.refreshPreview(headerButtonEnabled);
		restartPreview();
	}

	@Override
	public String[] getColumnNames() {
		return m_headerRowColumnNames;
	}

	@Override
	public int getColumnCount() {
		// The widest of the header and every preview row, so ragged rows still get a column each.
		int count = m_headerRowColumnNames == null ? 0 : m_headerRowColumnNames.length;
		for (Object[] row : getPreviewRows()) {
			count = Math.max(count, row.length);
		}
		return count;
	}

	@Override
	public List<Object[]> getPreviewRows() {
		if (_previewRows == null) {
			_previewRows = new ArrayList<Object[]>();
			ImportDataFormat format = getDataFormat();
			// Cached until restartPreview or closeFile drops it; with a preview limit in use, at
			// most that many records from _first go in.
			int limit = format != null && format.isUsePreviewLimit() ? format.getPreviewLimit() : Integer.MAX_VALUE;
			for (int i = _first; _records != null && i < _records.size() && _previewRows.size() < limit; i++) {
				_previewRows.add(_records.get(i));
			}
		}
		return _previewRows;
	}

	@Override
	public String getType(int column) {
		boolean any = false;
		for (Object[] row : getPreviewRows()) {
			// Blank values are skipped and the first value BigDecimal cannot parse makes the
			// column VARCHAR2: 1, 2.5 and a blank give NUMBER, 1 and x give VARCHAR2, and an
			// all-blank column is VARCHAR2 too.
			if (column < row.length && !String.valueOf(row[column]).trim().isEmpty()) {
				any = true;
				try {
					new java.math.BigDecimal(String.valueOf(row[column]).trim());
				} catch (NumberFormatException e) {
					return "VARCHAR2";
				}
			}
		}
		return any ? "NUMBER" : "VARCHAR2";
	}

	@Override
	public int getWidth(int column) {
		// At least 1, else the longest untrimmed value among the preview rows: ab and abcd give 4.
		int width = 1;
		for (Object[] row : getPreviewRows()) {
			if (column < row.length) {
				width = Math.max(width, String.valueOf(row[column]).length());
			}
		}
		return width;
	}

	@Override
	public int getNosPages() {
		return 1;
	}

	@Override
	public String[] getPageNames() {
		return null;
	}

	@Override
	public String getPageLabel() {
		return null;
	}

	@Override
	public void setPage(int page) {
	}
}
