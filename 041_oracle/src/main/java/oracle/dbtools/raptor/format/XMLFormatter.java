package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * Writes the rows as XML: a RESULTS element holding one ROW per row, and in it one COLUMN per
 * column, named by the column's NAME attribute, its value in a CDATA section.
 */
public class XMLFormatter extends ResultsFormatter {
	public final static String TYPE = "XML";
	public final static String EXT = "xml";

	private boolean _result = true;

	public XMLFormatter() {
		super(TYPE, Messages.getString("XMLFormatter.0"), EXT); //$NON-NLS-1$
	}

	public void setResult(boolean result) {
		this._result = result;
	}

	@Override
	public void setTableName(String name) {
	}

	@Override
	public void start() throws IOException {
		write("<?xml version='1.0' encoding='" + (getEncode() == null ? "UTF-8" : getEncode()) + "' ?>" + getLineTerminator()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		write("<RESULTS>" + getLineTerminator()); //$NON-NLS-1$
	}

	@Override
	public void startRow() throws IOException {
		write("\t<ROW>" + getLineTerminator()); //$NON-NLS-1$
	}

	@Override
	public void printColumn(Object column, int colIdx, int idx) throws IOException {
		Object value = getValue(column);
		write("\t\t<COLUMN NAME=\"" + escape(getColumnName(colIdx)) + "\"><![CDATA["); //$NON-NLS-1$ //$NON-NLS-2$
		if (value != null) {
			// A "]]>" inside the value would end the section early, so it is split across two.
			write(value.toString().replace("]]>", "]]]]><![CDATA[>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		write("]]></COLUMN>" + getLineTerminator()); //$NON-NLS-1$
	}

	@Override
	public void endRow() throws IOException {
		write("\t</ROW>" + getLineTerminator()); //$NON-NLS-1$
	}

	@Override
	public void end() throws IOException {
		write("</RESULTS>" + getLineTerminator()); //$NON-NLS-1$
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
