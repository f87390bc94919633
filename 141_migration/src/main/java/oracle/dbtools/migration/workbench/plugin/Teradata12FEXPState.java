/*
 * Builds Teradata FastExport scripts that unload a table as delimited text, and the matching
 * SQL*Loader column clauses that read that text back in. loadTemplates lazily fills the shared
 * m_templateGroup, which getDataExportCommmand, getDataExportScript and getSQLLoaderCommand then
 * use to render their templates. getDataExportScript turns each source column into a SELECT
 * expression through getColumnPattern. That expression casts the value to VARCHAR and, for
 * nullable columns, puts a 'Y'/'N' null flag before it. On the load side,
 * generateExternalColumnDefinitions pairs source and target columns by index. It emits an NL_
 * FILLER field for that flag, then a VARCHAR type with NULLIF and a conversion expression from
 * formatSQLLoaderColumn. The static makeHex/makeVARCHARC helpers hex-encode text and add a length
 * prefix.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.teradata.offline.AbstractTeradataOfflineStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

class Teradata12FEXPState extends TeradataState {

    Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
    /**
     * Stays null until loadTemplates runs on this instance; every method that renders a template
     * calls loadTemplates first, so the group is loaded once and then reused.
     */
    protected StringTemplateGroup m_templateGroup = null;

    public Teradata12FEXPState(TeradataMachine machine) {
        super(machine);
    }

    /**
     * This state produces no CSV export and returns an empty string whatever the arguments.
     */
    @Override
    public String generateCSV(TeradataMachine machine, String fullTableName, MdColumn[] columns) {
        return "";
    }

    @Override
    public String getDataExportCommmand(TeradataMachine machine, String fullTableName, MdColumn[] columns, String tableName, boolean flag) {
        MigrationConfig prefs = MigrationAddin.getMigrationConfig();
        StringTemplate fexpConvert = null;
        try {
            loadTemplates();
            // Strips double quotes, then replaces spaces, backslashes, slashes and dollar signs
            // with underscores, so "My Table" becomes My_Table.
            String dataFileName = tableName.replaceAll("\"", "").replaceAll("[ \\\\/$]", "_");
            // A name already ending in .dat in any letter case loses those four characters before
            // ".dat" is added back, so X.DAT gives data/X.dat rather than data/X.DAT.dat.
            if (dataFileName.toLowerCase().endsWith(".dat")) {
                dataFileName = "data/" + dataFileName.substring(0, dataFileName.length() - 4) + ".dat";
            }
            else {
                dataFileName = "data/" + dataFileName + ".dat";
            }

            // The column and row delimiters from the preferences are wrapped in single quotes so
            // the template can emit them as SQL string literals.
            String eofd = "'" + prefs.getEndColumnDelimiter() + "'";
            String eord = "'" + prefs.getEndRowDelimiter() + "'";
            // getTemplateDefinition hands back the group's own template object rather than a copy,
            // so reset() clears the attributes set by an earlier call; otherwise StringTemplate
            // would add repeated setAttribute values to a list.
            fexpConvert = m_templateGroup.getTemplateDefinition("FexpConvert");
            fexpConvert.reset();
            fexpConvert.setAttribute("maxsessions", TeradataPreferencePanel.getFexpMaxSessions());
            fexpConvert.setAttribute("minsessions", TeradataPreferencePanel.getFexpMinSessions());
            // The log table name is the full table name plus "_L", quoted through the machine,
            // e.g. SALES.ORDERS gives the quoted form of SALES.ORDERS_L.
            fexpConvert.setAttribute("logtable", machine.quote(fullTableName+"_L"));
            fexpConvert.setAttribute("outfile", dataFileName);
            fexpConvert.setAttribute("table", AbstractTeradataOfflineStream.makeFileName(fullTableName));
            fexpConvert.setAttribute("eofd", eofd);
            fexpConvert.setAttribute("eord", eord);
            // Passed as a Boolean object so the template can test it as a condition.
            fexpConvert.setAttribute("platformWindows", Boolean.valueOf(flag));
        }
        catch (Exception ex) {
            // Failures are logged as warnings and not rethrown; callers must be ready for a null
            // result.
            LOGGER.log(Level.WARNING, ex.getLocalizedMessage(), ex);
        }
        return fexpConvert == null ? null : fexpConvert.toString();
    }

    @Override
    public String getDataExportScript(TeradataMachine machine, String fullTableName, MdColumn[] columns, String tableName) {
        String s = null;
        MigrationConfig prefs = MigrationAddin.getMigrationConfig();
        StringTemplate fexpUnload = null;
        try {
            loadTemplates();
            String dataFileName;
            // Unlike getDataExportCommmand, the table name is not sanitised here and the file gets
            // a ".fexp.dat" suffix: ORDERS.dat becomes data/ORDERS.fexp.dat and ORDERS becomes
            // data/ORDERS.fexp.dat.
            if (tableName.toLowerCase().endsWith(".dat"))
                dataFileName = "data/" + tableName.substring(0, tableName.length() - 4) + ".fexp.dat";
            else
                dataFileName = "data/" + tableName + ".fexp.dat";

            String ecof = prefs.getEndColumnDelimiter();

            String eofd = "'" + ecof + "'";
            String eord = "'" + prefs.getEndRowDelimiter() + "'";
            int colCnt = columns.length;
            // One select expression per column, in the order of the columns array.
            String[] collist = new String[colCnt];
            int i = 0;
            for (MdColumn column : columns) {
                String columnType = column.getColumnType();
                String columnName = column.getColumnName();
                Integer precision = column.getPrecision();
                Integer scale = column.getScale();
                // A missing precision or scale is treated as 0, so getColumnPattern can take plain
                // ints.
                if (precision == null)
                    precision = 0;
                if (scale == null)
                    scale = 0;
                // i is tested before it is incremented, so lastCol is true only for the final
                // column; with three columns that is the call with i == 2.
                String columnPattern = getColumnPattern(columnName, columnType, precision, scale, ecof, column.getNullableFlag(), i == collist.length - 1);
                String outputColumn = columnPattern;
                collist[i++] = outputColumn;
            }

            fexpUnload = m_templateGroup.getTemplateDefinition("FexpUnload");
            fexpUnload.reset();
            fexpUnload.setAttribute("maxsessions", TeradataPreferencePanel.getFexpMaxSessions());
            fexpUnload.setAttribute("minsessions", TeradataPreferencePanel.getFexpMinSessions());
            // The log table is placed in the schema part of the name: SALES.ORDERS gives
            // SALES.LogTable. A name without a dot makes indexOf return -1, substring throws, and
            // the method returns null after logging.
            fexpUnload.setAttribute("logtable", fullTableName.substring(0, fullTableName.indexOf(".")) + ".LogTable");
            fexpUnload.setAttribute("outfile", dataFileName);
            // Passed as an array, which StringTemplate treats as a multi-valued attribute the
            // template can iterate over.
            fexpUnload.setAttribute("collist", collist);
            fexpUnload.setAttribute("table", machine.quote(fullTableName));
            fexpUnload.setAttribute("eofd", eofd);
            fexpUnload.setAttribute("eord", eord);
            s = fexpUnload.toString();
        }
        catch (Exception ex) {
            // Only the message is logged here, not the stack trace, and s stays null.
            LOGGER.log(Level.WARNING, ex.getLocalizedMessage());
        }
        return s;
    }

    @Override
    public String getColumnPattern(String columnName, String columnType, int precisionN, int scaleN, String colDelimiter, boolean nullable, boolean lastCol) {
        String text = "";
        String p = "";

        // nullable columns get a leading Y/N null indicator field
        if (nullable) 
        	p = "case when \"" + columnName + "\" is null then 'Y' else 'N' end"+",\n";

        // Formats through makeNumericFormat and casts to a VARCHAR exactly as long as the format
        // string, so the text width follows the declared precision and scale.
        if (columnType.equals("DECIMAL")) {
            int digits = precisionN;
            int scale = scaleN;
            String format = makeNumericFormat(digits, scale);
             text = "CAST(\"" + columnName + "\" AS FORMAT '" + format + "')";
             text = "CAST((" + text + ") AS VARCHAR(" + format.length() + "))";
        }
        else if (columnType.equals("DATE")) {
        	// Dates are written as Y4-MM-DD in 10 characters; when nullable, a null gives a fixed
        	// '####-##-##' placeholder of the same length instead of an empty value.
        	text = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DD') (VARCHAR(10)))";
        	if (nullable) 
        		text = "case when \"" + columnName + "\" is null then '####-##-##' else "+text+" end";
        }
        else if (columnType.equals("ANSITIME")) {
        	// HH:MI:SS.S(6) needs 8 + 1 + 6 = 15 characters; the time-zone form below adds a
        	// six-character offset such as +01:00, giving 21.
        	text = "(\"" + columnName + "\"(FORMAT 'HH:MI:SS.S(6)') (VARCHAR(15)))";
        	if (nullable) 
        		text = "case when \"" + columnName + "\" is null then '##:##:##.######' else "+text+" end";
        }
        else if (columnType.equals("ANSITIMEWITHTIMEZONE")) {
        	text = "(\"" + columnName + "\"(FORMAT 'HH:MI:SS.S(6)Z') (VARCHAR(21)))";
        	if (nullable) 
        		text = "case when \"" + columnName + "\" is null then '##:##:##.######+##:##' else "+text+" end";
        }
        else if (columnType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
        	// The timestamp width is the 10-character date plus a separator plus the 15-character
        	// time, 26; with a zone offset it becomes 32.
        	text = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)') (VARCHAR(26)))";
        	if (nullable) 
        		text = "case when \"" + columnName + "\" is null then '####-##-## ##:##:##.######' else "+text+" end";
        }
        else if (columnType.equals("TIMESTAMPWITHTIMEZONE")) {
        	text = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)Z') (VARCHAR(32)))";
        	if (nullable) 
        		text = "case when \"" + columnName + "\" is null then '####-##-## ##:##:##.######+##:##' else "+text+" end";

        }
        else if (columnType.equals("DAY") || columnType.equals("DAYHOUR") || columnType.equals("DAYMINUTE") ||  columnType.equals("DAYSECOND") ){
    		// Day-based intervals are cast to INTERVAL DAY(p) TO SECOND(s); the VARCHAR width is p
    		// + 10, plus s + 1 for the fraction when s > 0. For example p=2, s=6 gives 2 + 10 + 7
    		// = 19.
    		text=
                    "CAST(CAST(\"" + columnName +"\" AS INTERVAL DAY("+precisionN+") TO SECOND("+scaleN+")) AS VARCHAR(" +
                    (precisionN + 10+(scaleN>0?(scaleN+1):0)) +"))";
        } 
        else if (columnType.equals("HOUR") || columnType.equals("HOURMINUTE") ||  columnType.equals("HOURSECOND") ){
    		// The stored hour precision is mapped to a day precision: 3 becomes 2, 4 becomes 3,
    		// and any other value becomes 1. For example precision 4 with scale 0 yields DAY(3)
    		// and VARCHAR(13).
    		switch (precisionN) {
	           case 3: precisionN = 2;
 	    		   break;
    		   case 4: precisionN = 3;
    		   		break;
    		   default: precisionN = 1;
    		   break;
    		} 

              text = 
                    "CAST(CAST(\"" + columnName +"\" AS INTERVAL DAY("+precisionN+") TO SECOND("+scaleN+")) AS VARCHAR(" +
                     (precisionN + 10+(scaleN>0?(scaleN+1):0)) +"))";
        } 
        else if (columnType.equals("MINUTE") ||columnType.equals("MINUTETOSECOND") ||columnType.equals("SECOND") ){
            // Minute and second intervals always use DAY(1), so the width is 11, or 11 + s + 1
            // with a fraction; s=6 gives 18.
            text=
                    "CAST(CAST(\"" + columnName +"\" AS INTERVAL DAY(1) TO SECOND("+scaleN+")) AS VARCHAR(" +
                    (11+(scaleN>0?(scaleN+1):0)) +"))";
        } 
        else if (columnType.equals("YEAR")) {
        	// Year intervals become INTERVAL YEAR(p) TO MONTH with width p + 4, e.g. p=4 gives
        	// VARCHAR(8).
        	text =  "CAST(CAST(\"" + columnName +"\" AS INTERVAL YEAR("+precisionN+") TO MONTH) AS VARCHAR(" +
        			(precisionN + 4) +"))";
           }               
        else if (columnType.equals("YEARMONTH")) {
        	text =  "CAST(CAST(\"" + columnName +"\" AS INTERVAL YEAR("+precisionN+") TO MONTH) AS VARCHAR(" +
        			(precisionN + 4) +"))";
           }   
        else if (columnType.equals("MONTH")) {
	    		// Same precision remapping as the hour case: 3→2, 4→3, otherwise 1, so a MONTH
	    		// column with precision 4 yields YEAR(3) and VARCHAR(7).
	    		switch (precisionN) {
	    		   case 3: precisionN = 2;
		    		   break;
	    		   case 4: precisionN = 3;
	    		   		break;
	    		   default: precisionN = 1;
	    		   break;
	    		} 

        	text =  "CAST(CAST(\"" + columnName +"\" AS INTERVAL YEAR("+precisionN+") TO MONTH) AS VARCHAR(" +
        			(precisionN + 4) +"))";
           }        
        else if (columnType.equals("CHARVARYINGLATIN") || 
        		columnType.equals("CHARVARYINGGRAPHIC") ||
        		columnType.equals("CHARVARYINGUNICODE") ||
        		columnType.equals("CHARVARYINGKANJI1") ||
        		columnType.equals("CHARVARYINGKANJISJIS")
        		) { 
            // character data
            int digits = precisionN;

            // Varying-length text longer than 4000 is not exported; the literal 'Too Large' is
            // sent instead, and the width drops to 10 so it fits.
            if (digits > 4000){
            	text = "'Too Large'";
            digits = 10;}
            else if (columnType.equals("CHARVARYINGLATIN")) {
        		text = "(TRANSLATE(\"" + columnName + "\" USING LATIN_TO_UNICODE))";
            }
            else if (columnType.equals("CHARVARYINGGRAPHIC")) {
                text = "(TRANSLATE(\"" + columnName + "\" USING GRAPHIC_TO_UNICODE))";
            }
            else if (columnType.equals("CHARVARYINGUNICODE")) {
                text = "(\"" + columnName + "\")";
            }
            else if (columnType.equals("CHARVARYINGKANJI1")) {
                text = "(TRANSLATE(\"" + columnName + "\" USING KANJI1_KANJISJIS_TO_UNICODE))";
            }
            else if (columnType.equals("CHARVARYINGKANJISJIS")) {
                text = "(TRANSLATE(\"" + columnName + "\" USING KANJISJIS_TO_UNICODE))";
            }
            // Every varying-character branch ends here, so the translated or raw value is cut to
            // its declared length in a VARCHAR.
            text = "CAST((" + text + ") AS VARCHAR(" + digits + "))";
        }
       else if (columnType.equals("BYTEFIXED")) {
            // Byte columns are not unloaded; a hex-encoded message literal is emitted in their
            // place. With maxSize -1, makeHex does not truncate it.
            text = "'" + makeHex("BYTEFIXED not allowed in fexp migration", -1)+ "'";
        }
        else if (columnType.equals("BYTELARGEOBJECT")) {
            text = "'" + makeHex("BYTELARGEOBJECT not allowed in fexp migration", -1) + "'";
        }
        else if (columnType.equals("BYTEVARYING")) {
            text = "'" + makeHex("BYTEVARYING not allowed in fexp migration", -1) + "'";
        }
        else if (columnType.equals("CHARLARGEOBJECTLATIN") || 
        		columnType.equals("CHARLARGEOBJECTGRAPHIC") || 
        		columnType.equals("CHARLARGEOBJECTUNICODE") || 
        		columnType.equals("CHARLARGEOBJECTKANJI1") || 
        		columnType.equals("CHARLARGEOBJECTKANJISJIS")
        		) {
            // character data
            text = "'" + columnType + " not allowed in fexp migration'";
        }
        else if (columnType.equals("REAL")) {
        	// Floating values use a fixed scientific format; 24 characters hold the sign, 16
        	// digits with the point, the E and a signed three-digit exponent.
        	text =  "(CAST(\"" + columnName +"\" AS FORMAT '+9.9999999999999999E+999'))";
        	text = "CAST((" + text + ") AS VARCHAR(24))"; // 24 includes +sign and E
        }
        else if (columnType.equals("BIGINTEGER")) {
        	// Integer types use a sign plus a fixed digit count, so the VARCHAR is one longer than
        	// the digits: 20 → 21, 11 → 12, 5 → 6, 3 → 4.
        	text =  "(CAST(\"" + columnName +"\" AS FORMAT '+9(20)'))";
      	 	text = "CAST((" + text + ") AS VARCHAR(21))"; // 21
        }
        else if (columnType.equals("INTEGER")) {
        	text =  "(CAST(\"" + columnName +"\" AS FORMAT '+9(11)'))";
      	 	text = "CAST((" + text + ") AS VARCHAR(12))"; // 12
        }        
        else if (columnType.equals("SMALLINT")) {
        	text =  "(CAST(\"" + columnName +"\" AS FORMAT '+9(5)'))";
      	 	text = "CAST((" + text + ") AS VARCHAR(6))"; //6
        }          
        else if (columnType.equals("BYTEINT")) {
        	text =  "(CAST(\"" + columnName +"\" AS FORMAT '+9(3)'))";
      	 	text = "CAST((" + text + ") AS VARCHAR(4))"; // 4
        }
        else if (columnType.equals("CHARFIXEDLATIN")) {
        	// Fixed-length text is translated to Unicode where needed and then cast to a VARCHAR
        	// of the declared precision.
        	text = "(TRANSLATE(\"" + columnName + "\" USING LATIN_TO_UNICODE))";
        	text = "CAST((" + text + ") AS VARCHAR(" + precisionN + "))";
        }
        else if (columnType.equals("CHARFIXEDUNICODE")) {
        	text = "\"" + columnName +"\"";//no translation to unicode required
        	text = "CAST((" + text + ") AS VARCHAR(" + precisionN + "))";
        }
        else if (columnType.equals("CHARFIXEDGRAPHIC")) {
        	text = "(TRANSLATE(\"" + columnName + "\" USING GRAPHIC_TO_UNICODE))";
        	text = "CAST((" + text + ") AS VARCHAR(" + precisionN + "))";
        }
        else if (columnType.equals("CHARFIXEDKANJI1")) {
        	text = "(TRANSLATE(\"" + columnName + "\" USING KANJI1_KANJISJIS_TO_UNICODE))";
        	text = "CAST((" + text + ") AS VARCHAR(" + precisionN + "))";
        }
        else if (columnType.equals("CHARFIXEDKANJISJIS")) {
        	text = "(TRANSLATE(\"" + columnName + "\" USING KANJISJIS_TO_UNICODE))";
        	text = "CAST((" + text + ") AS VARCHAR(" + precisionN + "))";
        }        
        else {
            // Any type not listed above is selected as the bare quoted column name with no cast.
            text = "\"" + columnName + "\"";
        }
        // The null flag expression, if any, precedes the value expression, so a nullable column
        // adds two entries to the select list.
        return p+text;
    }

    @Override
    public Object[] generateExternalTableColumnDefinitions(TeradataMachine machine, MdColumn[] columns, MdColumn[] target) {
        return target;
    }

    @Override
    public String generateExternalColumnDefinitions(TeradataMachine machine, MdColumn[] columns, MdColumn[] target) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < target.length; i++) {
            MdColumn targetCol = target[i];
            // Source and target columns are paired by position, so columns must hold at least as
            // many entries as target.
            MdColumn col = columns[i];
            sb.append(maybeQuoteExternalFieldReference(machine, col, targetCol));
            sb.append(' ');
            // True only on the final iteration, which is where formatSQLLoaderColumn leaves off
            // its trailing part.
            sb.append(formatSQLLoaderColumn(machine, col, targetCol, i + 1 >= target.length));
            if (i < target.length - 1) {
                sb.append(", \n");
            }
        }
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public String generateExternalSelectColumnList(TeradataMachine machine, MdColumn[] cols, MdColumn[] targets) {
        return null;
    }

    @Override
    public String maybeQuoteSqlldrFieldReference(TeradataMachine machine, MdColumn col, MdColumn targetCol) {
        StringBuffer sb = new StringBuffer();
        String dataType = col.getColumnType();

        if (col.getNullableFlag()) {
            sb.append(machine.trunk30("NL_" + targetCol.getColumnName()));
            sb.append(" FILLER VARCHAR,\n");
        }
        if (dataType.equals("DATE")) {
            // Each of these branches adds its extra line ending in ",\n", so the target column
            // name follows directly on the next line.
            sb.append("IG" + col.getColumnOrder() + "DATE RAW(2),\n");
        }
        else if (dataType.equals("ANSITIME")) {
            sb.append("IG" + col.getColumnOrder() + "ANSITIME RAW(2),\n");
        }
        else if (dataType.equals("ANSITIMEWITHTIMEZONE")) {
            sb.append("IG" + col.getColumnOrder() + "ANSITIMETZ RAW(2),\n");
        }
        else if (dataType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
            sb.append("IG" + col.getColumnOrder() + "TS RAW(2),\n");
        }
        else if (dataType.equals("TIMESTAMPWITHTIMEZONE")) {
            sb.append("IG" + col.getColumnOrder() + "TSTZ RAW(2),\n");
        }
        sb.append(targetCol.getColumnName());
        return sb.toString();
    }

    @Override
    public String maybeQuoteExternalFieldReference(TeradataMachine machine, MdColumn col, MdColumn targetCol) {
        StringBuffer sb = new StringBuffer();
        String mappedColumnName = targetCol.getColumnName();

        if (col.getNullableFlag()) {
            sb.append(machine.trunk30("NL_" + targetCol.getColumnName()));
            sb.append(" FILLER VARCHAR,\n");
        }
        sb.append(mappedColumnName);
        return sb.toString();
    }

    @Override
    public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn col, MdColumn targetCol, boolean laststat) {
        String ret = "";

        String mappedColumnName = targetCol.getColumnName();
        boolean nullable = col.getNullableFlag();
        String dataType = col.getColumnType();
        String isc = "";
        int digits = col.getPrecision() == null ? 0 : col.getPrecision();
        int scale = col.getScale() == null ? 0 : col.getScale();
        String oraType = "VARCHAR";

        String control = "";
        String comment = "";

        Integer lengthn = targetCol.getPrecision();
        int length = lengthn == null ? 0 : lengthn.intValue();

        // This NULLIF refers to the same trunk30-shortened NL_ name that
        // maybeQuoteExternalFieldReference declares, and the 'Y' matches the flag getColumnPattern
        // writes for nulls.
        if (nullable) 
        	control = " NULLIF " + machine.trunk30("NL_" + mappedColumnName) + "='Y'";
        if (lengthn == null) 
        	length = 0;
        else 
        	length = lengthn.intValue();


        // All exported values arrive as text from the FastExport script, so these branches all
        // choose VARCHAR.
        if (dataType.equals("CHARFIXEDLATIN") || dataType.equals("CHARVARYINGLATIN") || dataType.equals("CHARLARGEOBJECTLATIN")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("CHARFIXEDGRAPHIC") || dataType.equals("CHARVARYINGGRAPHIC") || dataType.equals("CHARLARGEOBJECTGRAPHIC")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("CHARFIXEDKANJI1") || dataType.equals("CHARVARYINGKANJI1") || dataType.equals("CHARLARGEOBJECTKANJI1")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("CHARFIXEDKANJISJIS") || dataType.equals("CHARVARYINGKANJISJIS") || dataType.equals("CHARLARGEOBJECTKANJISJIS")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("CHARFIXEDUNICODE") || dataType.equals("CHARVARYINGUNICODE") || dataType.equals("CHARLARGEOBJECTUNICODE")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("BYTEFIXED") || dataType.equals("BYTELARGEOBJECT") || dataType.equals("BYTEVARYING")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("BYTEINT")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("BIGINTEGER")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("INTEGER")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("SMALLINT")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("REAL")) {
        	  oraType = "VARCHAR";
        }
        else if (dataType.equals("DECIMAL")) {
            oraType = "VARCHAR";
        }
        else if (dataType.equals("DATE")) {
        	  oraType = "VARCHAR";
            // The Oracle mask YYYY-MM-DD matches the Teradata Y4-MM-DD format used in
            // getColumnPattern, so the text converts back to the same date.
            comment = " \"TO_DATE(:" + mappedColumnName + ",  'YYYY-MM-DD')\"";
        }
        else if (dataType.equals("ANSITIME")) {
            oraType = "VARCHAR";
            comment = " \"TO_TIMESTAMP(:" + mappedColumnName + ",  'HH24:MI:SS.FF6')\"";
        }
        else if (dataType.equals("ANSITIMEWITHTIMEZONE")) {
          oraType = "VARCHAR";
          comment = " \"TO_TIMESTAMP_TZ(:" + mappedColumnName + ",  'HH24:MI:SS.FF6TZH:TZM')\"";
        }
        else if (dataType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
            oraType = "VARCHAR"; 
          // FF6 reads the six fractional digits written by S(6), and TZH:TZM in the zone variants
          // reads the offset that the Teradata Z format appends.
          comment = " \"TO_TIMESTAMP(:" + mappedColumnName + ",  'YYYY-MM-DD HH24:MI:SS.FF6')\"";
        }
        else if (dataType.equals("TIMESTAMPWITHTIMEZONE")) {
        	oraType = "VARCHAR"; 
        	comment = " \"TO_TIMESTAMP_TZ(:" + mappedColumnName + ",  'YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM')\"";
        }
        else if (dataType.equals("DAY") || dataType.equals("DAYHOUR") || dataType.equals("DAYMINUTE") ||  dataType.equals("DAYSECOND") ){
        	oraType = "VARCHAR"; 
        }
        else if (dataType.equals("HOUR") || dataType.equals("HOURMINUTE") ||  dataType.equals("HOURSECOND") ){
            
    		switch (digits) {
	        case 3: digits = 2;
	 	    		   break;
    		   case 4: digits = 3;
    		   		break;
    		   default: digits = 1;
    		   break;
    		}  
        	oraType = "VARCHAR"; 
        }
        else if (dataType.equals("MINUTE") ||dataType.equals("MINUTETOSECOND") ||dataType.equals("SECOND") ){
        	oraType = "VARCHAR"; 
        }
        else if (dataType.equals("YEAR") ||dataType.equals("YEARMONTH") ){
       		oraType = "VARCHAR"; 
        } 
        else if (dataType.equals("MONTH") ){

	    		switch (digits) {
	        case 3: digits = 2;
	 	    		   break;
    		   case 4: digits = 3;
    		   		break;
    		   default: digits = 1;
    		   break;
    		}   
	        	oraType = "VARCHAR"; 
        }
        else {
    		// An unrecognised type yields an XXX(type)XXX marker in the output and a line on
    		// standard output.
    		oraType = "XXX(" + dataType + ")XXX"; 
        	System.out.println("UNHANDLED TYPE " + oraType + (laststat?"":isc) + control + comment);
        }
        // For example, a nullable DATE column mapped to HIRED gives VARCHAR NULLIF NL_HIRED='Y'
        // "TO_DATE(:HIRED,  'YYYY-MM-DD')".
        ret = oraType + (laststat ? "" : isc) + control + comment;
        return ret;
    	
    }

    /**
     * Loads the "OfflineCapturer" template group on first use only; later calls return at once,
     * since the group is kept in m_templateGroup.
     */
    protected void loadTemplates() {
        if (m_templateGroup == null) {
            // The loader and the default angle-bracket lexer are registered statically on
            // StringTemplateGroup, so they affect group loading across the whole class loader, not
            // only this instance.
            StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader(
                    "oracle/dbtools/migration/workbench/plugin/teradata/templates", getClass().getClassLoader()));
            StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
            m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
        }
    }
    
    @Override
    public String getPostLoadSQL() {
        return null;
    }

    @Override
    public String getSQLLoaderCommand(TeradataMachine machine, String fullTableName, String tableName, boolean flag) {
        loadTemplates();
        String sqlLoaderCommand = null;
        // getInstanceOf returns a fresh instance, so no reset is needed, unlike the shared
        // definitions used by the export methods.
        StringTemplate fexpSQLLoaderCommand = m_templateGroup.getInstanceOf("FexpSQLLoaderCommand");
        fexpSQLLoaderCommand.setAttribute("fileName", tableName);
        fexpSQLLoaderCommand.setAttribute("platformWindows", Boolean.valueOf(flag));
        sqlLoaderCommand = fexpSQLLoaderCommand.toString();
        
        return sqlLoaderCommand;
    }
    
    /**
     * Hex-encodes text two characters per input character; null or empty input gives "". A
     * negative maxSize means no limit, otherwise output is cut to maxSize bytes.
     */
    protected static String makeHex(CharSequence data, int maxSize) {
        if (data == null || data.length() == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            // Only the low byte of each char is kept, and single hex digits are zero-padded, so
            // "AB" gives "4142" and a char above 255 loses its high byte.
            String hex = Integer.toHexString(data.charAt(i) & 255);
            sb.append(hex.length() == 1 ? (new StringBuilder()).append("0").append(hex).toString() : hex);
        }

        // sb.length()/2 counts encoded bytes; maxSize * 2 would overflow int above 0x3fffffff, so
        // larger limits clamp to the largest even length instead. A maxSize of 0 yields "".
        if (maxSize >= 0 && sb.length() / 2 > maxSize)
            if (maxSize <= 0x3fffffff)
                sb.setLength(maxSize * 2);
            else
                sb.setLength(0x7ffffffe);
        return sb.toString();
    }

    /**
     * Hex-encodes data as makeHex does and then prefixes the hex text with its length via
     * makeVARCHARC; null or empty data skips encoding and gets a prefix of zeros only.
     */
    protected static String makeHexVARCHARC(int digits, CharSequence data, int maxSize) {
        if (data == null || data.length() == 0)
            return makeVARCHARC(digits, data, maxSize);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            String hex = Integer.toHexString(data.charAt(i) & 255);
            sb.append(hex.length() == 1 ? (new StringBuilder()).append("0").append(hex).toString() : hex);
        }

        data = sb.toString();
        // The limit is doubled because each byte becomes two hex characters; a negative maxSize
        // such as -1 becomes -2 and still means no limit.
        return makeVARCHARC(digits, data, maxSize * 2);
    }
    
	/**
	 * Returns the data prefixed by its length, written as a decimal number zero-padded to digits
	 * characters. For example digits 4, "hello" and maxSize 3 give "0003hel"; null data gives only
	 * the padded zero.
	 */
	protected static String makeVARCHARC(int digits, CharSequence data, int maxSize) {
		 
	    int length = data == null ? 0 : data.length();
	    if (maxSize >= 0 && length > maxSize)
	    	length = maxSize;
	    String sizeStr = Integer.toString(length);
	    StringBuffer sb = new StringBuffer();
	    // No padding is added when the length already has digits or more characters, and the
	    // number itself is never cut to fit.
	    for (int i = 0; i < digits - sizeStr.length(); i++) {
	    	sb.append('0');
	    }
	    sb.append(sizeStr);
	    for (int i = 0; i < length; i++) {
	    	sb.append(data.charAt(i));
	    }
	    
	    return sb.toString();
	}
}
