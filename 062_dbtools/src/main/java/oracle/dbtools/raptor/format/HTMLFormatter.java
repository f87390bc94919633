/*
 * Writes query results as one HTML page. start emits the style sheet, a search script and the
 * table head; startRow, printColumn and endRow emit each table row; end closes the table and
 * appends the SQL inside an HTML comment. The calls must follow that order, because start creates
 * the column-name list and startRow creates the row list that printColumn fills. Cell text is
 * HTML-escaped, column labels are CSS-escaped and the SQL is altered so it fits in a comment.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;

public class HTMLFormatter extends ResultsFormatter {
	public static final String TYPE = "HTML";
	public static final String EXT = "htm";
	public static final String KEY_REC_TERM = "EXPORT_HTM_REC_TERM";
	  
	public HTMLFormatter() {
		super(TYPE, "HTML File", EXT);
	}
	
	private boolean _result = true;
	private ArrayList<String> m_colnames = null;
	private ArrayList<String> m_currRow = null;
	private static final String MIME = "text/html";
	private static final String HEADER = "<!DOCTYPE html>\n"
			+ "<html>\n"
			+ "\n"
			+ "<head>\n"
			+ "  <meta charset='@@ENCODING@@'>\n"
			+ "  \n"
			+ "  <title>Result Data</title>\n"
			+ "  \n"
			+ "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
			+ "\n  \n"
			+ "  <style>\n"
			+ "  * { \n    margin: 0; \n    padding: 0; \n  }\n"
			+ "  body { \n    font: 14px/1.4 Palatino, Serif; \n  }\n"
			+ "  \n  /* \n  Generic Styling, for Desktops/Laptops \n  */\n"
			+ "  table { \n    width: 100%; \n    border-collapse: collapse; \n  }\n"
			+ "  /* Zebra striping */\n"
			+ "  tr:nth-of-type(odd) { \n    background: #eee; \n  }\n"
			+ "  th { \n    background: #333; \n    color: white; \n    font-weight: bold; \n  }\n"
			+ "  td, th { \n    padding: 6px; \n    border: 1px solid #9B9B9B; \n    text-align: left; \n  }\n"
			+ "  @media \n  only screen and (max-width: 760px),\n"
			+ "  (min-device-width: 768px) and (max-device-width: 1024px)  {\n"
			+ "    table, thead, tbody, th, td, tr { display: block; }\n"
			+ "    thead tr { position: absolute;"
			+ "top: -9999px;left: -9999px;}\n"
			+ "    tr { border: 1px solid #9B9B9B; }\n"
			+ "    td { border: none;border-bottom: 1px solid #9B9B9B; position: relative;"
			+ "padding-left: 50%; }\n"
			+ "    \n"
			+ "    td:before { position: absolute;"
			+ "top: 6px;left: 6px;width: 45%; padding-right: 10px; white-space: nowrap;}\n"
			+ "    \n    /*\n    Label the data\n    */";

	/**
	 * The embedded script hides table rows whose text does not contain the search box value.
	 * delayedSearch restarts a 500 ms timer on every keystroke, so the search runs once typing
	 * pauses.
	 */
	private static final String HEADER_PART2 = "  }\n"
			+ "  \n"
			+ "  /* Smartphones (portrait and landscape) ----------- */\n"
			+ "  @media only screen\n"
			+ "  and (min-device-width : 320px)\n"
			+ "  and (max-device-width : 480px) {\n"
			+ "    body { \n"
			+ "      padding: 0; \n"
			+ "      margin: 0; \n"
			+ "      width: 320px; }\n"
			+ "    }\n"
			+ "  \n"
			+ "  /* iPads (portrait and landscape) ----------- */\n"
			+ "  @media only screen and (min-device-width: 768px) and (max-device-width: 1024px) {\n"
			+ "    body { \n"
			+ "      width: 495px; \n"
			+ "    }\n"
			+ "  }\n"
			+ "  \n"
			+ "  </style>\n"
			+ "  <!--<![endif]-->\n"
			+ "<script type=\"text/javascript\">\n"
			+ "\n"
			+ "function search(){\n"
			+ "  \n  var s = document.getElementById('search').value;\n"
			+ "\n  rows = document.getElementById('data').getElementsByTagName('TR');\n"
			+ "  for(var i=0;i<rows.length;i++){\n"
			+ "    if ( rows[i].textContent.indexOf(s)>0  || s.length==0 ) {\n"
			+ "\t  rows[i].style.display ='';\n"
			+ "    } else {\n"
			+ "      rows[i].style.display ='none';\n"
			+ "    }\n"
			+ "  }\n"
			+ "}\n"
			+ "\n\n"
			+ "var timer;\n"
			+ "function delayedSearch() {\n"
			+ "\tclearTimeout(timer);\n"
			+ "\tconsole.log('delay-ing')\n    timer = setTimeout(function () {\n"
			+ "\t\tconsole.log('delay-running')\n"
			+ "\t\tsearch();\n    }, 500"
			+ ");\n"
			+ "  }</script>\n</head>\n\n<body>\n"
			+ "<div><input type=\"text\" size=\"30\" maxlength=\"1000\" value=\"\" id=\"search\" "
			+ "onkeyup=\"delayedSearch();\" /><input type=\"button\" value=\"Go\" onclick=\"search();"
			+ "\"/> </div>";

	@Override
	public String getMimeType() {
		return MIME;
	}

	@Override
	public boolean isTextEditorReadable() {
		// adding header and footer which is not compatible with any other file
		// type
		return false;
	}

	@Override
	public void start() throws IOException {
		// The @@ENCODING@@ marker in the meta charset is filled with the value of getEncode().
		write(HEADER.replace("@@ENCODING@@", getEncode()) + getLineTerminator());
		int size = getColumnCount();
		m_colnames = new ArrayList<String>();
		for ( int i = 0; i < size; i++ ) {
			String name = getColumnName(i);
			m_colnames.add(name);
			// nth-of-type counts from 1, so column i gets the rule for i + 1; the first column
			// gets td:nth-of-type(1).
			write("td:nth-of-type(" + (i + 1) + "):before { content: \"" + cssString(name)
					+ "\"; }" + getLineTerminator());
		}
		write(HEADER_PART2 + getLineTerminator());
		/* Form the header row */
		write("<table><thead><tr>");
		for ( int i = 0; i < size; i++ ) {
			String name = getColumnName(i);
			write("\t<th>" + escape(String.valueOf(name)) + "</th>" + getLineTerminator());
		}
		write("</tr></thead>\n<tbody id=\"data\">\n" + getLineTerminator());
	}

	@Override
	public void startRow() throws IOException {
		// A fresh list is made for each row, so after the last row m_currRow holds only that row's
		// values for end.
		m_currRow = new ArrayList<String>();
		write("\t<tr>" + getLineTerminator());
	}

	@Override
	public void printColumn(Object col, int viewIndex, int modelIndex)
			throws IOException {
		if ( super.getDataType(viewIndex) == Types.NUMERIC ) {
			write("<td align=\"right\">");
		} else {
			write("<td>");
		}
		String lastVal = "";
		// A List value is drawn as a nested table. Its first element is a list of header names and
		// each later element is a row of fields, so the list must hold at least that first
		// element.
		if ( col instanceof java.util.List ) {
			String html = "<table><tr>";
			List<?> rowList = (List<?>)col;
			// do column headers first - use 0th row to get them
			List<?> zeroThRow = (List<?>)rowList.get(0);
			int c = 0;
			for ( Object fld : zeroThRow ) {
				html += "<th>" + escape(String.valueOf(zeroThRow.get(c))) + "</th>";
				c++;
			}
			html += "</tr>";
			int i = 0;
			for ( Object row : rowList ) {
				// first line has headers - so ignore
				if ( i > 0 ) {
					html += "<tr>";
					int j = 0;
					for ( Object fld : (List<?>)row ) {
						// For a nested table, lastVal ends as the last field of the last row, and
						// that value is what the row list stores.
						lastVal = getValue(fld);
						html += "<td>" + escape(lastVal) + "</td>";
						j++;
					}
					html += "</tr>";
				}
				i++;
			}
			html += "</table>";
			write(html);
		} else {
			lastVal = getValue(col);
			write(escape(lastVal));
		}
		write("</td>" + getLineTerminator());
		// save column values to support column 'new_value' token
		if ( lastVal == null ) {
			m_currRow.add("");
		} else {
			m_currRow.add(lastVal);
		}
	}

	/**
	 * Ampersands are replaced first so the entities added later are not escaped again: a<b becomes
	 * a&lt;b rather than a&amp;lt;b. A null value becomes a non-breaking space, so the cell is not
	 * left empty.
	 */
	private String escape(String string) {
		if ( null != string ) {
			return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&#39;");
		} else {
			return "&nbsp;";
		}
	}

	/**
	 * Letters, digits, spaces and underscores are kept, and every other character becomes a
	 * backslash, its hex code and a space. For example, a"b becomes a\22 b, so a column name
	 * cannot end the quoted CSS string. A null name is written as null.
	 */
	private static String cssString(String string) {
		String s = String.valueOf(string);
		StringBuilder sb = new StringBuilder(s.length());
		for ( int i = 0; i < s.length(); i++ ) {
			char ch = s.charAt(i);
			if ( Character.isLetterOrDigit(ch) || ch == ' ' || ch == '_' ) {
				sb.append(ch);
			} else {
				sb.append('\\').append(Integer.toHexString(ch)).append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * HTML comments must not contain --, and one replace pass can leave some behind: --- becomes -
	 * -- after the first pass and - - - after the second, so the loop repeats until none remain.
	 */
	private static String commentText(String string) {
		String s = String.valueOf(string);
		while ( s.contains("--") ) {
			s = s.replace("--", "- -");
		}
		return s;
	}

	@Override
	public void endRow() throws IOException {
		write("\t</tr>" + getLineTerminator());
	}

	@Override
	public void end() throws IOException {
		write("</tbody></table><!-- SQL:\n" + commentText(getWrapper().getSQL())
				+ "--></body></html>\n");
		// This runs after the page is closed, with the names collected in start and the values of
		// the last printed row.
		handleColumnNewVal(getScriptContext(), m_colnames, m_currRow);
	}

	public void setResult(boolean result) {
		this._result = result;
	}

	@Override
	public void setTableName(String tName) {
	};

	@Override
	public boolean allowsLobs() {
		return true;
	}

	@Override
	public boolean isLineTerminatorSupported() {
		return true;
	}

	@Override
	public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}

	/**
	 * Returns the string value of the object
	 */
	@Override
	protected String getValue(Object col) {
		// Clob values are read through DataTypesUtil. The read is limited to the
		// script.runner.setlong length when the script context has one, and reads the whole value
		// otherwise. Other values use the base formatter. A failure is logged at WARNING level and
		// leaves null, which printColumn's escape turns into a non-breaking space.
		Object val = null;
		try {
			if ( col instanceof Clob ) {
				Integer size = null;
				if ( getScriptContext() != null ) {
					size =
							(Integer) getScriptContext().getProperty(
									"script.runner.setlong");
				}
				if ( size != null ) {
					val =
							DataTypesUtil.stringValue(col, getConnection(),
									size.intValue());
				} else {
					val = DataTypesUtil.stringValue(col, getConnection()); // fetch
																			// all
				}
			} else {
				val = super.getValue(col);
			}
		} catch ( Exception e ) {
			Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
		return val != null ? val.toString() : null;
	}
	
	//formatter file should be considered for spool max
	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;  // format html ready for spool max
	}
}
