/*
 * Writes query results as an XML spreadsheet workbook with one worksheet, building the markup by
 * hand through the inherited write method. The calls must come in order: start writes the fixed
 * header, which leaves the Workbook, Worksheet and Table elements open, plus a row of column
 * names; then each row takes startRow, one printColumn per column and endRow; end closes the open
 * elements. printColumn picks the cell type from the column's JDBC type, and every text value goes
 * through escapeXml. CLOB values are not returned as text: getValue writes their content straight
 * into the cell while its Data element is open.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.util.Date;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.DATE;

public class XLSXFormatter extends ResultsFormatter {
	
  /**
   * Pattern is year-month-day, a literal T, then 24-hour time to whole seconds with no zone, which
   * is the text form DateTime cells take; fractional seconds are dropped.
   */
  private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  public static final String TYPE = "EXCEL.XML";
  public static final String EXT = "excel2003.xml";
  /**
   * Returned by getLineTerminatorConfigKey as the settings key for the record terminator.
   */
  public static final String KEY_REC_TERM = "EXPORT_XSLX_REC_TERM";
  
  /**
   * Declares the namespaces and styles (ce2 is the date style used by printColumn), then opens one
   * worksheet and its Table, which stay open until end writes the closing tags.
   */
  private final static String HEADER="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n<Workbook xmlns:c=\"urn:schemas-microsoft-com:office:component:spreadsheet\"" +
      "            xmlns:html=\"http://www.w3.org/TR/REC-html40\" xmlns:o=\"urn:schemas-microsoft-com:office:office\"" +
      "            xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"" +
      "            xmlns:x2=\"http://schemas.microsoft.com/office/excel/2003/xml\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"" +
      "            xmlns:x=\"urn:schemas-microsoft-com:office:excel\">\n" + 
      "  <OfficeDocumentSettings xmlns=\"urn:schemas-microsoft-com:office:office\">\n" +
      "    <Colors>\n" +
      "      <Color>\n" +
      "        <Index>3</Index>\n" +
      "        <RGB>#c0c0c0</RGB>\n" +
      "      </Color>\n" +
      "      <Color>\n" +
      "        <Index>4</Index>\n" +
      "        <RGB>#ff0000</RGB>\n" +
      "      </Color>\n" +
      "    </Colors>\n" +
      "  </OfficeDocumentSettings>\n" +
      "  <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n" +
      "    <WindowHeight>9000</WindowHeight>\n" +
      "    <WindowWidth>13860</WindowWidth>\n" +
      "    <WindowTopX>240</WindowTopX>\n" +
      "    <WindowTopY>75</WindowTopY>\n" +
      "    <ProtectStructure>False</ProtectStructure>\n" +
      "    <ProtectWindows>False</ProtectWindows>\n" +
      "  </ExcelWorkbook>\n" +
      "  <Styles>\n" +
      "    <Style ss:ID=\"Default\" ss:Name=\"Default\"/>\n" +
      "    <Style ss:ID=\"Result\" ss:Name=\"Result\">\n" +
      "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Underline=\"Single\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"Result2\" ss:Name=\"Result2\">\n" +
      "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Underline=\"Single\"/>\n" +
      "      <NumberFormat ss:Format=\"Currency\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"Heading\" ss:Name=\"Heading\">\n" +
      "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Size=\"16\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"Heading1\" ss:Name=\"Heading1\">\n" +
      "      <Font ss:Bold=\"1\" ss:Italic=\"1\" ss:Size=\"16\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"co1\"/>\n" +
      "    <Style ss:ID=\"co2\"/>\n" +
      "    <Style ss:ID=\"ta1\"/>\n" +
      "    <Style ss:ID=\"ce1\">\n" +
      "      <NumberFormat ss:Format=\"Short Date\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"ce2\">\n" +
      "      <NumberFormat ss:Format=\"General Date\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"ce3\">\n" +
      "      <NumberFormat ss:Format=\"General Date\"/>\n" +
      "    </Style>\n" +
      "    <Style ss:ID=\"ce4\">\n" +
      "      <NumberFormat ss:Format=\"Long Time\"/>\n" +
      "    </Style>" +
      "  </Styles>" +
      "  <ss:Worksheet ss:Name=\"Sheet 1 Name\">\n" +
      "    <Table ss:StyleID=\"ta1\">\n";

    private boolean _result = true;

  /**
   * Passes the format type, a localized description and the file extension to the base formatter.
   */
  public XLSXFormatter() {
    super(TYPE, Messages.getString("XLSXFormatter.0"), EXT);
  }

  public void setResult(boolean r) {
    _result = r;
  }

    /**
     * The header row has a fixed height and one String cell per column, indexes 0 to
     * getColumnCount()-1, so it lines up with the data cells written by printColumn.
     */
    public void start() throws IOException {
      write(HEADER + getLineTerminator());
        write(" <Row ss:Height=\"12.384\">");
        for (int i =0; i < getColumnCount(); i++) {
           write("<Cell>\n<Data ss:Type=\"String\">"+escapeXml(getColumnName(i))+"</Data>\n</Cell>\n");
         }
        write("      </Row>");
    }

    public void startRow() throws IOException {
        write("\t <Row>" + getLineTerminator());
    }

    /**
     * Every branch writes exactly one Cell, and a null value still gets an empty Data element of
     * the column's type, so later cells keep their positions.
     */
    public void printColumn(final Object value, final int column, int row) throws IOException {
      int offset =0;

      switch (getDataType(column)) {
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.INTEGER:
        case Types.DECIMAL:
        case Types.BIGINT:
          write("<Cell>");
          if (value != null) {
            write("<Data ss:Type=\"Number\">"+escapeXml(getValue(value).toString())+"</Data>");
          } else {
              write("<Data ss:Type=\"Number\"></Data>");
          }
            write("</Cell>");
          break;
          
      // Dates and timestamps take style ce2, which the header maps to General Date, so the
      // spreadsheet shows them as dates rather than raw text.
      case Types.DATE:
      case Types.TIMESTAMP:
          write("<Cell ss:StyleID=\"ce2\">\n");
          if (value != null) {
            write("<Data  ss:Type=\"DateTime\">"+escapeXml(formatDate(value))+"</Data>\n");
          } else {
            write("<Data ss:Type=\"DateTime\"></Data>");
          }
            write("</Cell>");
          break;
        default:
            write("<Cell>");
            if (value != null) {
              write("<Data ss:Type=\"String\">");
               // Order matters here: for a Clob, getValue writes the content itself and returns
               // "", so the opening Data tag must already be written for the text to land inside
               // it.
               write(escapeXml(getValue(value).toString()));
              write("</Data>");
            } else {
                write("<Data ss:Type=\"String\"></Data>");
            }
            write("</Cell>");
      }
    }
    
    /**
     * An oracle.sql.DATE is converted with dateValue; a java.util.Date, including its
     * java.sql.Timestamp subclass, is formatted directly; any other object falls back to toString,
     * unformatted.
     */
    private String formatDate(Object value) {
      Date date = null;
      if (value instanceof DATE) {
        date =((DATE)value).dateValue();
      } else if (value instanceof Date) {
        date = (Date)value;
      } else {
        return value.toString();
      }
      return dateFormat.format(date);
    }

    /**
     * Replaces the five XML special characters with entities, so a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;; a null input returns null.
     */
    private static String escapeXml(String s) {
      if (s == null) {
        return null;
      }
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&apos;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }
    
    
    public void endRow() throws IOException {
        write("\t</Row>" + getLineTerminator());
    }

    /**
     * Closes the Table, Worksheet and Workbook elements that start opened; call it once, after the
     * last endRow.
     */
    public void end() throws IOException {
        write("    </Table>\n" + 
          "    <x:WorksheetOptions/>\n" + 
          "  </ss:Worksheet>");
        write("</Workbook>");

    }
    /**
     * Returning true lets LOB values reach getValue, which streams CLOB content.
     */
    public boolean allowsLobs() {
      return true;
    }

    /**
     * The name is ignored; the sheet name stays the one fixed in HEADER.
     */
    @Override
    public void setTableName(String tableName) {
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
     * Non-CLOB objects go to the base getValue and are returned as text; any exception is logged
     * and rethrown wrapped in a RuntimeException.
     */
    @Override
    protected String getValue(Object obj) {
      try {
        if (obj instanceof Clob) {
          // Clob content is streamed straight to the output in chunks
          Long length = ((Clob)obj).length();
          Clob clob = (Clob)obj;
          // A 9000-character CLOB is read as 4000, 4000 and 1000 characters, escaping and writing
          // each chunk as it goes.
          int chunk = 4000;
          String buffer ="";
          // CLOB positions start at 1 in JDBC, so reading begins at position 1, not 0.
          long start = 1;
          while (length > 0) {
            String string = clob.getSubString(start, chunk);
            write(escapeXml(string));
            // Both counters move by the characters actually returned, so a short final chunk ends
            // the loop at exactly zero remaining.
            length = length-string.length();
            start = start+string.length();
          }
        return "";
      }
        return super.getValue(obj).toString();
      } catch (Exception e) {
        // The warning goes under the DataTypesUtil logger name, with the first stack frame of the
        // exception as its message.
        Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        // On any failure the original exception is passed on to the caller as its cause.
        throw new RuntimeException(e);
      }
    }
   
}
