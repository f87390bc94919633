/*
 * Writes query results as a standalone HTML page. start emits a styled head, a search box and the
 * table header; each row becomes a tr of td cells; end closes the table and appends the SQL inside
 * an HTML comment. The order start, then startRow, printColumn and endRow for each row, then end
 * is required, because each call writes a fixed fragment to the same output. Cell text is
 * HTML-escaped, CLOBs are read as strings and list values become nested tables.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;

public class HTMLFormatter extends ResultsFormatter {
   final public static String TYPE = "HTML";
   final public static String EXT = "htm";
   final public static String KEY_REC_TERM = "EXPORT_HTM_REC_TERM";
   /**
    * Only assigned by setResult; nothing in this class reads it.
    */
   private boolean _result = true;

   public HTMLFormatter() {
      super(TYPE, "HTML File", EXT);
   }

   private static final String MIME = "text/html";
   
   public String getMimeType() {
       return MIME;
   }
   @Override
    public boolean isTextEditorReadable() {
        return false;
    }
    
   private static final String HEADER =  "<!DOCTYPE html>\n" + 
						        		"<html>\n" + 
						        		"\n" + 
						        		"<head>\n" + 
						        		"  <meta charset='@@ENCODING@@'>\n" + 
						        		"  \n" + 
						        		"  <title>Responsive Table</title>\n" + 
						        		"  \n" + 
						        		"  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" + 
						        		"\n" + 
						        		"  \n" + 
						        		"  <style>\n" + 
						        		"  * { \n" + 
						        		"    margin: 0; \n" + 
						        		"    padding: 0; \n" + 
						        		"  }\n" + 
						        		"  body { \n" + 
						        		"    font: 14px/1.4 Georgia, Serif; \n" + 
						        		"  }\n" + 
						        		"  \n" + 
						        		"  /* \n" + 
						        		"  Generic Styling, for Desktops/Laptops \n" + 
						        		"  */\n" + 
						        		"  table { \n" + 
						        		"    width: 100%; \n" + 
						        		"    border-collapse: collapse; \n" + 
						        		"  }\n" + 
						        		"  /* Zebra striping */\n" + 
						        		"  tr:nth-of-type(odd) { \n" + 
						        		"    background: #eee; \n" + 
						        		"  }\n" + 
						        		"  th { \n" + 
						        		"    background: #333; \n" + 
						        		"    color: white; \n" + 
						        		"    font-weight: bold; \n" + 
						        		"  }\n" + 
						        		"  td, th { \n" + 
						        		"    padding: 6px; \n" + 
						        		"    border: 1px solid #9B9B9B; \n" + 
						        		"    text-align: left; \n" + 
						        		"  }\n" + 
						        		"  @media \n" + 
						        		"  only screen and (max-width: 760px),\n" + 
						        		"  (min-device-width: 768px) and (max-device-width: 1024px)  {\n" + 
						        		"    table, thead, tbody, th, td, tr { display: block; }\n" + 
						        		"    thead tr { position: absolute;top: -9999px;left: -9999px;}\n" + 
						        		"    tr { border: 1px solid #9B9B9B; }\n" + 
						        		"    td { border: none;border-bottom: 1px solid #9B9B9B; position: relative;padding-left: 50%; }\n" + 
						        		"    \n" + 
						        		"    td:before { position: absolute;top: 6px;left: 6px;width: 45%; padding-right: 10px; white-space: nowrap;}\n" + 
						        		"    \n" + 
						        		"    /*\n" + 
						        		"    Label the data\n" + 
						        		"    */";
   
   private static final String HEADER_PART2 = "  }\n" + 
		        		"  \n" + 
		        		"  /* Smartphones (portrait and landscape) ----------- */\n" + 
		        		"  @media only screen\n" + 
		        		"  and (min-device-width : 320px)\n" + 
		        		"  and (max-device-width : 480px) {\n" + 
		        		"    body { \n" + 
		        		"      padding: 0; \n" + 
		        		"      margin: 0; \n" + 
		        		"      width: 320px; }\n" + 
		        		"    }\n" + 
		        		"  \n" + 
		        		"  /* iPads (portrait and landscape) ----------- */\n" + 
		        		"  @media only screen and (min-device-width: 768px) and (max-device-width: 1024px) {\n" + 
		        		"    body { \n" + 
		        		"      width: 495px; \n" + 
		        		"    }\n" + 
		        		"  }\n" + 
		        		"  \n" + 
		        		"  </style>\n" + 
		        		"  <!--<![endif]-->\n" + 
		        		"<script type=\"text/javascript\">\n" + 
		        		"\n" + 
		        		"lsearch = function(){\n" + 
		        		"  //this.term = document.getElementById('S').value.toUpperCase();\n" + 
		        		"  var s = document.getElementById('search').value.toLowerCase();\n" + 
		        		"  rows = document.getElementById('data').getElementsByTagName('TR');\n" + 
		        		"  for(var i=0;i<rows.length;i++){\n" + 
		        		"    if (s ==\"\" ){\n" + 
		        		"      rows[i].style.display ='';\n" + 
		        		"    } else if ( rows[i].innerText.toLowerCase().indexOf(s) != -1 ) {\n" + 
		        		"      rows[i].style.display ='';\n" + 
		        		"    } else {\n" + 
		        		"      rows[i].style.display ='none';\n" + 
		        		"    }\n" + 
		        		"  }\n" + 
		        		"  this.time = false;\n" + 
		        		"}\n" + 
		        		"\n" + 
		        		"</script>\n" + 
		        		"</head>\n" + 
		        		"\n" + 
		        		"<body>\n" + 
		        		"<div><input type=\"text\" size=\"30\" maxlength=\"1000\" value=\"\" id=\"search\" onkeyup=\"lsearch();\" /><input type=\"button\" value=\"Go\" onclick=\"lsearch();\"/> </div>";

   public void start() throws IOException {
	   // The meta charset is taken from the export encoding so the browser decodes the bytes as
	   // they were written.
	   String header = HEADER.replace("@@ENCODING@@", getEncode());
	   write(header+getLineTerminator());
  	   int size = getColumnCount();
       for (int i = 0; i < size; i++) {
    	   String name = getColumnName(i);
    	   // CSS nth-of-type is 1-based
    	   write("td:nth-of-type("+(i+1)+"):before { content: \""+cssString(name)+"\"; }"+getLineTerminator());
       }
		
		write(HEADER_PART2+getLineTerminator());
		write("<table><thead><tr>");
       for (int i = 0; i < size; i++) {
    	   String name = getColumnName(i);
    	   // String.valueOf turns a null column name into the text "null", so the th is never
    	   // empty.
    	   write("	<th>"+escape(String.valueOf(name))+"</th>"+getLineTerminator());
      }		
       // The id "data" is the element the lsearch script scans for rows.
       write("</tr></thead>\n"+"<tbody id=\"data\">\n"+getLineTerminator());
	}


   public void startRow() throws IOException {
      write("	<tr>"+getLineTerminator());
   }
   
   public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
	   // The type is looked up by viewIndex. NUMERIC cells are right-aligned; every other type
	   // keeps the default left alignment from the stylesheet.
	   if (super.getDataType(viewIndex) == Types.NUMERIC) {
		   write("<td align=\"right\">");
	    } else {
		   write("<td>");  
	    }
	   // A List cell is rendered as an inner table. Element 0 must be a list of header labels, and
	   // each later element is a list of field values for one row.
	   if (col instanceof List) {
		   String str = "<table><tr>";
		   List<?> l = (List<?>)col;
		   List<?> zeroThRow = (List<?>)l.get(0);
  		   int c=0;
		   for(Object fld : zeroThRow) {
			   // Header labels go through String.valueOf, so a null label prints "null". Data
			   // cells below go through getValue, so a null field prints &nbsp; instead.
			   str += "<th>"+escape(String.valueOf(zeroThRow.get(c)))+"</th>";
			   c++;
		   }
 		   str += "</tr>";
	    	int i=0;
	    	for(Object row : l) {
	    		// Index 0 was already written as the header row, so it is skipped here.
	    		if(i>0) {
		    		str +="<tr>";
		    		int j=0;
		    		for(Object fld : (List<?>)row) {
		    			str +="<td>"+escape(getValue(fld))+"</td>";
		    			j++;
		    		}
		    		str +="</tr>";
	    		}
	    		i++;
	    	}   
	    	str += "</table>";
	    	write(str);
	    } else {
	    	write(escape(getValue(col)));
	    }
      write("</td>"+getLineTerminator());
   }


   /**
    * Null, including a value whose read failed in getValue, becomes &nbsp; so the cell still
    * renders. The ampersand is replaced first, so entities added by the later replacements are not
    * escaped twice.
    */
   private String escape(String string) {
       if (string != null) {
   	    return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
   	                 .replace("\"", "&quot;").replace("'", "&#39;");
       } 
       return "&nbsp;";
   }

   /**
    * Each backslash, quote, angle bracket, ampersand or control character becomes a CSS hex escape
    * followed by a space. For example '"' (0x22) becomes "\22 ". The space ends the escape so that
    * following hex-looking characters are not read as part of it. A null name becomes "null".
    */
   private String cssString(String string) {
       String s = String.valueOf(string);
       StringBuilder sb = new StringBuilder(s.length());
       for (int k = 0; k < s.length(); k++) {
           char ch = s.charAt(k);
           if (ch == '\\' || ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20 || ch == 0x7f) {
               sb.append('\\').append(Integer.toHexString(ch)).append(' ');
           } else {
               sb.append(ch);
           }
       }
       return sb.toString();
   }

   public void endRow() throws IOException {
      write("	</tr>"+getLineTerminator());
   }

   public void end() throws IOException {
	   // The SQL is placed in an HTML comment. A space is inserted after every hyphen that is
	   // followed by another, so "a--b" becomes "a- -b" and "---" becomes "- - -", and the SQL
	   // cannot contain "--".
	   write("</tbody></table><!-- SQL:\n"+String.valueOf(getWrapper().getSQL()).replaceAll("-(?=-)", "- ")+"--></body></html>\n");
   }
   
   public void setResult(boolean result) {
      _result = result;
   }

   @Override
   public void setTableName(String tName) {
      // not used
   }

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
   @Override
   protected String getValue(Object col) {

      // Stays null if the read below throws, and escape() then renders it as &nbsp;.
      Object val = null;
      try {
         if (col instanceof Clob) {
            Integer size = null;
            // Without a script context, or without the script.runner.setlong property, the CLOB is
            // read with the default length limit.
            if (getScriptContext() != null) {
                size = (Integer)getScriptContext().getProperty("script.runner.setlong");
            }
            if (size != null) {
               val = DataTypesUtil.stringValue(col, getConnection(), size);
            } else {
               val = DataTypesUtil.stringValue(col, getConnection());
            }
         } else {
            // Values other than CLOBs use the base class conversion.
            val = super.getValue(col);
         }
      } catch (Exception e) {
         // Any read failure is logged, and the cell falls back to null, which escape() renders as
         // &nbsp;.
         Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      return val != null ? val.toString() : null;
   }

	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;
	}
}
