/*
 * Converts result values to the text forms written to export files when the connection is not
 * Oracle: timestamps and dates become year-first strings, raw bytes become hex, and LOB objects
 * and strings pass through unchanged. Subclasses fill in the empty writing hooks and call getValue
 * on each value before writing it. The Oracle and TimesTen checks look up the wrapper's current
 * connection in the Connections registry on every call, so they need a wrapper that holds a
 * connection.
 */
package oracle.dbtools.raptor.timesten.format;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.timesten.commands.BuiltInProcedure;
import oracle.dbtools.raptor.timesten.extendedtype.BlobType;
import oracle.dbtools.raptor.timesten.extendedtype.VarBinaryType;
import oracle.dbtools.raptor.utils.Connections;

public abstract class GenericResultsFormatter extends ResultsFormatter {

	/** To allow user to interrupt the print. */
	private boolean theInterruptFlag;

	public GenericResultsFormatter(final String formatName, final String formatDescription, final String extension) {
		super(formatName, formatDescription, extension);

	}

	@Override
	public void interrupt() {
		super.interrupt();
		theInterruptFlag = true;
	}

	/**
	 * Oracle connections keep the base conversion for every value. Only the listed types are
	 * rewritten; any other type also falls through to the base class. A VarBinaryType holding null
	 * stays null rather than becoming an empty hex string.
	 */
	@Override
	protected Object getValue(final Object val) {
		if (isOracle()) {
			return super.getValue(val);
		}
		
		Object retVal = null;

		if (val instanceof Timestamp) {
			// format a timestamp object in TimesTen format
			Timestamp ts = (Timestamp) val;
			retVal = convertToOracleTimestamp(ts, true);
		} else if (val instanceof java.sql.Date) {
			// format a date object in TimesTen format
			Date d = (Date) val;
			retVal = convertToOracleDate(d);
		} else if (val instanceof byte[]) {
			byte[] b = (byte[]) val;
			retVal = convertBinaryField(b);

		} else if (val instanceof VarBinaryType) {
			byte[] b = ((VarBinaryType) val).getValue();
			retVal = b == null ? b : convertBinaryField(b);
		} else if (val instanceof Blob || val instanceof Clob || val instanceof NClob) {
			retVal = val;
		} else if (val instanceof BlobType) {
			retVal = ((BlobType) val).getValue();
		} else if (val instanceof VarBinaryType) {
			retVal = ((VarBinaryType) val).getValue();
		} else if (val instanceof String) {
			retVal = val;
		} else {
			return super.getValue(val);
		}

		return retVal;
	}

	/**
	 * BC dates get a leading minus sign, because the yyyy pattern prints only the year number and
	 * would otherwise drop the era.
	 */
	public static String convertToOracleDate(java.sql.Date date) {
		Calendar calendar = Calendar.getInstance();
		long timeInMillis = date.getTime();

		calendar.clear();
		calendar.setTimeInMillis(timeInMillis);

		StringBuffer buff = new StringBuffer(128);

		if (calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
			buff.append("-");
		}

		buff.append(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

		return buff.toString();
	}

	public static String convertToOracleTimestamp(Timestamp ts, boolean showFraction) {

		Calendar calendar = Calendar.getInstance();
		long timeInMillis = ts.getTime();
		int nanos = ts.getNanos();

		calendar.clear();
		calendar.setTimeInMillis(timeInMillis);
		// Sets the milliseconds from the nanosecond field, so the calendar agrees with the
		// fraction printed below.
		calendar.set(Calendar.MILLISECOND, (nanos / 1000000));

		StringBuffer buff = new StringBuffer(128);

		if (calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
			buff.append("-");
		}

		buff.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:").format(calendar.getTime()));

		int sec = calendar.get(Calendar.SECOND);
		// Seconds and nanoseconds are joined into one number, and DecimalFormat prints up to nine
		// fraction digits with trailing zeros dropped. For example, second 7 with 500000000 nanos
		// gives 7.5, printed as "07.5", and with 0 nanos it prints "07".
		if (showFraction) {
			double sign = 1e9;
			DecimalFormat df = new DecimalFormat("00.#########");
			buff.append(df.format((sec * 1.0) + (nanos / sign)));
		} else {
			buff.append(sec);
		}

		return buff.toString();
	}
	
	/**
	 * Asked again on every call and never cached, so the answer follows the wrapper's current
	 * connection.
	 */
	public boolean isOracle() {
		Connection conn = getWrapper().getConnection();
		return Connections.getInstance().isOracle(conn);
	}

	public boolean isTimesTen() {
		Connection conn = this.getWrapper().getConnection();
		return Connections.getInstance().isTimesTen(conn);
	}

	private static String convertBinaryField(byte b[]) {

		StringBuffer buff = new StringBuffer(128);

		String hex = BuiltInProcedure.toHexString(b);
		buff.append(hex);

		return buff.toString();
	}

	public void setTableName(String name) {
	}

	public void start() throws IOException {
	}

	/**
	 * Uses the JVM's line separator and falls back to the base terminator only when that property
	 * is missing.
	 */
	@Override
	public String getLineTerminator() {
		String lst = System.getProperty("line.separator");
		if (lst == null) {
			return super.getLineTerminator();
		} else {
			return lst;
		}
	}

	public void startRow() throws IOException {
	}

	public void printColumn(final Object val, final int pos, final int rows) throws IOException {
	}

	public void endRow() throws IOException {
	}

	public void end() throws IOException {
	}

	/**
	 * Returns true, so callers may hand Blob, Clob and NClob objects to this formatter as they
	 * are.
	 */
	public boolean allowsLobs() {
		return true;
	};
}
