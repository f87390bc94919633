/*
 * Buffers each result row as a list of strings and hands the buffer to AnsiColorListPrinter a page
 * at a time, with the column names as the first entry. Calls must run start, then startRow,
 * printColumn for each column and endRow for each row, and end once. endRow prints a page whenever
 * the buffer reaches the script's page size, and end prints whatever is left. end also stores the
 * column names and the last row's values in the script context's column map.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
import oracle.dbtools.raptor.utils.AnsiColorListPrinter;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.sql.NUMBER;

public class ANSIConsoleFormatter extends ResultsFormatter {
	public static final String TYPE = "ansiconsole"; //$NON-NLS-1$
	/**
	 * Rows waiting to be printed; printDataList empties it after each page.
	 */
	private List<List<?>> data = new ArrayList<List<?>>();
	/**
	 * Holds the row finished before currRow, which end falls back to when currRow has no values.
	 */
	private ArrayList<String> lastRow = null;
	private ArrayList<String> currRow = null;
	private ArrayList<String> colNames;
	boolean hasData = false;

	public ANSIConsoleFormatter() {
		super(TYPE, null, ".log"); //$NON-NLS-1$
	}

	public void start() throws IOException {
		data.clear();
		lastRow = null;
		hasData = false;
		colNames = new ArrayList<String>();
		for (int i = 0; i < getColumnCount(); i++) {
			colNames.add(getColumnName(i));
		}
	}

	public void startRow() throws IOException {
		// copy currRow to lastRow before creating a new one
		lastRow = currRow;
		currRow = new ArrayList<String>();
	}

	public void printColumn(Object object, int columnIndex, int extra) throws IOException {
		hasData = true;
		String value = null;
		// format numbers with grouping and full decimal precision
		if (object instanceof NUMBER) {
			try {
				DecimalFormat pf = (DecimalFormat) NumberFormat.getInstance();
				// This pattern groups thousands and keeps the fraction digits, so 1234567.5 prints
				// as 1,234,567.5 where the default locale groups with commas.
				pf.applyPattern("###,###.###########################################################################");
				value = pf.format(((NUMBER) object).bigDecimalValue());
			} catch (Exception e) {
			}
			// A failed cast or format leaves value null, so the connection's NLS formatting is
			// used instead.
			if (value == null) {
				value = NLSUtils.format(getConnection(), object);
			}
			currRow.add(value);
		} else if (object instanceof Clob) {
			Integer setLong = null;
			String objectStr = null;
			if (getScriptContext() != null) {
				// When the script has a long setting, it is passed as a third argument to the Clob
				// conversion; otherwise the two-argument form is used.
				setLong = ((Integer) getScriptContext().getProperty("script.runner.setlong")); //$NON-NLS-1$
			}
			if (setLong != null) {
				objectStr = DataTypesUtil.stringValue(object, getConnection(), setLong);
			} else {
				objectStr = DataTypesUtil.stringValue(object, getConnection());
			}
			currRow.add(objectStr);
		} else {
			currRow.add(NLSUtils.format(getConnection(), object));
		}
	}

	public void endRow() throws IOException {
		data.add(data.size(), currRow);
		// print a page once enough rows are buffered
		int pageCount = getPageSize();
		// With the default page size of 0 (no setting, or one that can't be read), every row
		// prints as a page of one; with 3, a page prints after the third buffered row.
		if (data.size() >= pageCount) {
			getOutputStream().flush();
			SetPause.directWriteOut(getScriptContext(), new OutputStreamWriter(getOutputStream()));
			printDataList(pageCount, ""); //$NON-NLS-1$
		}
	}

	@Override
	public void end() throws IOException {
		int pageCount = getPageSize();
		if ((data != null) && !data.isEmpty()) {
			getOutputStream().flush();
			SetPause.directWriteOut(getScriptContext(), new OutputStreamWriter(getOutputStream()));
		}
		// This runs even when nothing is buffered, in which case the printer receives only the
		// column names.
		printDataList(pageCount, ""); //$NON-NLS-1$
		ArrayList<String> delim = null;
		ArrayList<String> vals = null;
		// If the current row has no values, the previous row's values are used.
		if ((currRow != null) && !currRow.isEmpty()) {
			vals = currRow;
		} else {
			vals = lastRow;
		}
		if ((getScriptContext() != null) && (getScriptContext().getColumnMap() != null)
				&& !getScriptContext().getColumnMap().isEmpty() && (colNames != null)) {
			delim = new ArrayList<String>();
			// An empty first entry leads the names, and the values get one too, so both arrays
			// keep the same length and order.
			delim.add("");
			for (String rec : colNames) {
				delim.add(rec);
			}
			// no data found
			if (!hasData) {
				// No printColumn call happened, so the names are recorded with a null value array.
				getScriptContext().updateColumn(delim.toArray(new String[delim.size()]), null);
			} else if ((vals != null) && (getScriptContext() != null) && (colNames.size() == vals.size())) {
				// data found
				ArrayList<String> textVal = new ArrayList<String>();
				textVal.add("");
				for (String rec : vals) {
					textVal.add(rec);
				}
				// This is reached only when there is one value per column name; otherwise the
				// column map is left unchanged.
				getScriptContext().updateColumn(delim.toArray(new String[delim.size()]),
						textVal.toArray(new String[textVal.size()]));
			}
		}
	}

	private void printDataList(int pageCount, String end) throws IOException {
		// The column names become element 0, so the printer sees a header first; clearing
		// afterwards drops both the header and the rows.
		data.add(0, colNames);
		AnsiColorListPrinter.print(getOutputStream(), getConnection(), data, pageCount, end);
		data.clear();
	}

	private int getPageSize() {
		int pageCount = 0;
		try {
			// Any failure, such as a missing context, a missing property or a non-Integer value,
			// leaves 0.
			pageCount = (Integer) getScriptContext().getProperty("script.runner.setpagesize");
		} catch (Exception e) {
		}

		return pageCount;
	}

	public boolean allowsLobs() {
		return true;
	}

	public void setTableName(String tableName) {
	}

	@Override
	public boolean isInternalOnly() {
		// It doesn't appear in the list of choices.
		return true;
	}
}
