/*
 * Writes query results as an Excel 2003 XML spreadsheet through the ResultsFormatter callbacks.
 * start emits a fixed workbook header with styles, then a header row of column names. Each data
 * row is framed by startRow and endRow, with printColumn writing one typed cell per value, and end
 * closes the table, worksheet and workbook. The cell type comes from the column's JDBC type:
 * numeric types become Number cells, DATE and TIMESTAMP become DateTime cells, and everything else
 * becomes an escaped String cell. The calls must come in that order or the XML is not well formed.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.DATE;

public class XLSXFormatter extends ResultsFormatter {

	/**
	 * The pattern gives year-month-day, a literal T, then 24-hour time with no zone or
	 * milliseconds. This is the form a DateTime cell holds. SimpleDateFormat is not thread-safe,
	 * so a formatter instance should not be shared across threads.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	public static final String TYPE = "EXCEL.XML";
	public static final String EXT = "excel2003.xml";

	public XLSXFormatter() {
		super(TYPE, Messages.getString("XLSXFormatter.0"), EXT); //$NON-NLS-1$
	}
	
	public static final String KEY_REC_TERM =  "EXPORT_XSLX_REC_TERM";

	private boolean _result = true;

	public void setResult(boolean result) {
		_result = result;
	}

	/**
	 * The header ends inside an open Table element, so every later write lands inside the table
	 * until end closes it; the ce2 style defined here is the one date cells use.
	 */
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<?mso-application progid=\"Excel.Sheet\"?>\n"
			+ "<Workbook xmlns:c=\"urn:schemas-microsoft-com:office:component:spreadsheet\""
			+ "            xmlns:html=\"http://www.w3.org/TR/REC-html40\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
			+ "            xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
			+ "            xmlns:x2=\"http://schemas.microsoft.com/office/excel/2003/xml\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\""
			+ "            xmlns:x=\"urn:schemas-microsoft-com:office:excel\">\n"
			+ "  <OfficeDocumentSettings xmlns=\"urn:schemas-microsoft-com:office:office\">\n"
			+ "    <Colors>\n"
			+ "      <Color>\n"
			+ "        <Index>3</Index>\n"
			+ "        <RGB>#c0c0c0</RGB>\n"
			+ "      </Color>\n"
			+ "      <Color>\n"
			+ "        <Index>4</Index>\n"
			+ "        <RGB>#ff0000</RGB>\n"
			+ "      </Color>\n"
			+ "    </Colors>\n"
			
			+ "  </OfficeDocumentSettings>\n"
			+ "  <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n"
			+ "    <WindowHeight>9000</WindowHeight>\n"
			+ "    <WindowWidth>13860</WindowWidth>\n"
			+ "    <WindowTopX>240</WindowTopX>\n"
			+ "    <WindowTopY>75</WindowTopY>\n"
			+ "    <ProtectStructure>False</ProtectStructure>\n"
			+ "    <ProtectWindows>False</ProtectWindows>\n"
			+ "  </ExcelWorkbook>\n"
			+ "  <Styles>\n"
			+ "    <Style ss:ID=\"Default\" ss:Name=\"Default\"/>\n"
			+ "    <Style ss:ID=\"Result\" ss:Name=\"Result\">\n"
			+ "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Underline=\"Single\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"Result2\" ss:Name=\"Result2\">\n"
			+ "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Underline=\"Single\"/>\n"
			+ "      <NumberFormat ss:Format=\"Currency\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"Heading\" ss:Name=\"Heading\">\n"
			+ "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Size=\"16\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"Heading1\" ss:Name=\"Heading1\">\n"
			+ "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Size=\"16\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"co1\"/>\n"
			+ "    <Style ss:ID=\"co2\"/>\n"
			+ "    <Style ss:ID=\"ta1\"/>\n"
			+ "    <Style ss:ID=\"ce1\">\n"
			+ "      <NumberFormat ss:Format=\"Short Date\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"ce2\">\n"
			+ "      <NumberFormat ss:Format=\"General Date\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"ce3\">\n"
			+ "      <NumberFormat ss:Format=\"General Date\"/>\n"
			+ "    </Style>\n"
			+ "    <Style ss:ID=\"ce4\">\n"
			+ "      <NumberFormat ss:Format=\"Long Time\"/>\n"
			+ "    </Style>"
			+ "  </Styles>"
			+ "  <ss:Worksheet ss:Name=\"Sheet 1 Name\">\n"
			+ "    <Table ss:StyleID=\"ta1\">\n";

	@Override
	public void start() throws IOException {

			write(HEADER + getLineTerminator());
	
			write(" <Row ss:Height=\"12.384\">");
			// Writes one String cell per column, from index 0 to getColumnCount() - 1. Names are
			// escaped so that an alias containing & or < cannot break the XML.
			for (int i = 0; i < getColumnCount(); i++) {
				write("<Cell>\n<Data ss:Type=\"String\">" + escapeXml(getColumnName(i)) + "</Data>\n" + "</Cell>\n");
			}
			write("      </Row>");
	}

	@Override
	public void startRow() throws IOException {
			write("\t <Row>" + getLineTerminator());
	}

	@Override
	public void printColumn(Object value, int columnIndex, int position)
			throws IOException {
		int index = 0;

		// The cell type depends only on the column's declared JDBC type, not on the runtime class
		// of the value.
		switch (getDataType(columnIndex)) {
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.NUMERIC:
		case Types.BIGINT:
			write("<Cell>");
			// A null value still writes an empty Data element, so the cell is not omitted.
			if (value != null)
				write("<Data ss:Type=\"Number\">" + getValue(value).toString()
						+ "</Data>");
			else
				write("<Data ss:Type=\"Number\"></Data>");
			write("</Cell>");
			break;
		case Types.DATE:
		case Types.TIMESTAMP:
			// The ce2 style applies the General Date number format to the DateTime value.
			write("<Cell ss:StyleID=\"ce2\">\n");
			if (value != null)
				write("<Data  ss:Type=\"DateTime\">" + formatDate(value)
						+ "</Data>\n");
			else
				write("<Data ss:Type=\"DateTime\"></Data>");
			write("</Cell>");
			break;
		// Covers text and any other type. The value goes through getValue, which reads a CLOB in
		// full, and is then escaped.
		default:
			write("<Cell>");
			if (value != null)
				write("<Data ss:Type=\"String\">" + escapeXml(getValue(value).toString())
						+ "</Data>");
			else
				write("<Data ss:Type=\"String\"></Data>");
			write("</Cell>");
			break;
		}
	}

	private String formatDate(Object value) {
		java.util.Date date = null;
		// An oracle.sql.DATE is converted with dateValue(), and a java.util.Date, including a
		// Timestamp, is formatted directly. Any other object falls back to toString() without
		// escaping.
		if (value instanceof DATE)
			date = ((DATE) value).dateValue();
		else if (value instanceof java.util.Date)
			date = (java.util.Date) value;
		else
			return value.toString();
		return dateFormat.format(date);
	}

	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// & is replaced first so that the entities added by the later replacements are not escaped
		// again. For example, "a<b" becomes "a&lt;b"; if & went last it would become "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void endRow() throws IOException {
		write("\t</Row>" + getLineTerminator());
	}

	@Override
	public void end() throws IOException {
		// Closes the Table, Worksheet and Workbook elements that the header opened.
		write("    </Table>\n    <x:WorksheetOptions/>\n  </ss:Worksheet>"
				+ "</Workbook>");
	}

	@Override
	public boolean allowsLobs() {
		return true;
	}

	@Override
	public void setTableName(String tableName) {
	}

	@Override
	public boolean isLineTerminatorSupported() {
		return true;
	}

	@Override
	public String getLineTerminatorConfigKey() {
		// The config key under which the record terminator used by startRow and endRow is stored.
		return KEY_REC_TERM;
	}
	
	@Override
	protected String getValue(Object value){
		 try{
			// getSubString positions are 1-based. The loop advances by the number of characters
			// actually returned; for a 9000-character CLOB it reads 4000, 4000 and 1000 from
			// positions 1, 4001 and 8001. An empty CLOB gives "".
			if(value instanceof Clob) {
					// CLOB content is read in chunks and returned as one string
					Clob tnd = (Clob)value;
					Long length =tnd.length();
					int maxsize =4000;
					String output="";
					long start = 1;
					while (length > 0) {
						 String line = tnd.getSubString(start, maxsize);										
						 output += line;
						 length = length-line.length();
						 start +=line.length();
						}					
					return output;
			}
			// Any value that is not a CLOB is converted by the superclass.
			return super.getValue(value).toString();
		 } catch(Exception e) {
			 	// A failure is logged with its first stack frame and rethrown unchecked, which
			 	// stops the export instead of writing a partial cell.
			 	Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	   			throw new RuntimeException(e);
		 }		 
	}
	
}
