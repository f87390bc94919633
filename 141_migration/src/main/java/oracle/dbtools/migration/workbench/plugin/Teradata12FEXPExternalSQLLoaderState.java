/*
 * Generates the Teradata FastExport scripts and the matching Oracle loader field definitions used
 * to move one table's data. getColumnPattern turns each source column into a select expression
 * that writes fixed-width character text; nullable columns get a 'Y' or 'N' indicator and the
 * column delimiter in front. getDataExportScript and getDataExportCommmand put these expressions
 * into the "Unload" and "Convert" templates. On the load side, maybeQuoteExternalFieldReference
 * and formatSQLLoaderColumn emit, per column, an NL_ indicator field, a RAW(2) field for date and
 * time types, and a typed field with NULLIF on that indicator. The template group is loaded lazily
 * per instance by loadTemplates, which each template method calls before any lookup.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

class Teradata12FEXPExternalSQLLoaderState extends TeradataState {
	/**
	 * Receives the warnings that the export methods log when building or rendering a template
	 * throws.
	 */
	Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	protected TeradataMachine machine = null;
	/**
	 * Stays null until loadTemplates runs, then is kept for the life of this instance and shared
	 * by every template lookup.
	 */
	protected StringTemplateGroup m_templateGroup = null;
	
	public Teradata12FEXPExternalSQLLoaderState(TeradataMachine machine) {
		super(machine);
	}
	
	// File extension for the data file
	public String getDatafileExtension() {
		// Puts "fexp." in front of the parent's extension, so a parent extension of "dat" gives
		// the same ".fexp.dat" ending that getDataExportCommmand builds.
		return "fexp." + super.getDatafileExtension();
	}
	

	/**
	 * Fills the "Convert" template with the .exp, .fexp.dat and .csv paths, the column
	 * expressions, the quoted table and the delimiters. Any exception is logged and the method
	 * returns null.
	 */
	public String getDataExportCommmand(TeradataMachine machine, String table, MdColumn[] cols, String file, boolean isWindowsMachine) {
		MigrationConfig m=MigrationAddin.getMigrationConfig();
		String res=null;
		try {
			loadTemplates();
		
			String iefile;
			String dataFileReplace;
			String csvFileName;
			// The check ignores case, so "EMP.DAT" and "EMP" both give data/EMP.exp,
			// data/EMP.fexp.dat and data/EMP.csv; only the last four characters are cut off.
			if(file.toLowerCase().endsWith(".dat")) {
				 iefile	= "data/" + file.substring(0, file.length() - 4) + ".exp";
				 dataFileReplace= "data/" + file.substring(0, file.length() - 4) + ".fexp.dat";
				 csvFileName= "data/" + file.substring(0, file.length() - 4) + ".csv";
			} else {
				 iefile= "data/" + file + ".exp";
				 dataFileReplace= "data/" + file + ".fexp.dat";
				 csvFileName= "data/" + file + ".csv";
			}
	
			// The delimiters are wrapped in single quotes so they can be concatenated into the SQL
			// expressions as literals.
			String eofd = "'"+m.getEndColumnDelimiter()+"'";
			String eord = "'"+m.getEndRowDelimiter()+"'";
			
			// Expects an "owner.table" name; with no dot, indexOf returns -1, substring throws,
			// and the catch below makes the method return null.
			int dotloc = table.indexOf(".");
			String targetowner = table.substring(0, dotloc);
			
			String[] cspecs = new String[cols.length];
			for(int i = 0; i < cols.length; i++) {
				MdColumn col = cols[i];
				String type = col.getColumnType();
				String name = col.getColumnName();
				Integer precision = col.getPrecision();
				Integer scale = col.getScale();
				// A missing precision or scale counts as 0, so a DECIMAL with no precision gets
				// the format "-" and CHAR(1).
				if(precision == null)
					precision = 0;
				if(scale == null)
					scale = 0;
				// The last-column flag is true only for the final column, and only that column's
				// expression leaves out the trailing delimiter in the branches that keep
				// afterColumn.
				String cspec = getColumnPattern(name, type, precision.intValue(), scale.intValue(), eofd,col.getNullableFlag(),  (i == cols.length-1));
				cspecs[i] = cspec;
			}
				
			StringTemplate controlfile = m_templateGroup.getTemplateDefinition("Convert");
			// getTemplateDefinition hands back the group's shared definition, so reset clears
			// attributes left by an earlier call before the new ones are set.
			controlfile.reset();
			controlfile.setAttribute("expfile", iefile);
			controlfile.setAttribute("datfile", dataFileReplace);
			controlfile.setAttribute("csvfile", csvFileName);
			controlfile.setAttribute("collist", cspecs);
			// The template gets the table name quoted by the machine, while the owner split above
			// uses the raw name.
			controlfile.setAttribute("table", machine.quote(table));
			controlfile.setAttribute("eofd", eofd);
			controlfile.setAttribute("eord", eord);
			controlfile.setAttribute("platformWindows", isWindowsMachine);

			
			res = controlfile.toString();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getLocalizedMessage());
		}
		
		return res;
	}


	@Override
	public String generateCSV(TeradataMachine machine, String table, MdColumn[] cols) {
		
		String csv = "";
		try {
			loadTemplates();
			StringTemplate controlfile = m_templateGroup.getTemplateDefinition("GenerateControlCSV");

			//Ensure only a single caller with exclusive access to this template. 
			
			synchronized (controlfile) {
				
				controlfile.reset();

				// Repeated setAttribute calls on the same name add values to a list in column
				// order, and the reset above keeps the list to this call's columns. The table name
				// goes in unquoted here.
				for (MdColumn col : cols) {
					controlfile.setAttribute("columndetails", new ColumnDetails(col));
				}
				controlfile.setAttribute("table", table);
	
				csv = controlfile.toString();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return csv;

	
	}


	/**
	 * Builds the "Unload" template, which needs only the .exp output path, the column expressions,
	 * the quoted table and both delimiters. It returns null when a failure happens before the
	 * template is fetched.
	 */
	public String getDataExportScript(TeradataMachine machine, String table, MdColumn[] cols, String descriptorFile) {
		MigrationConfig m=MigrationAddin.getMigrationConfig();
		StringTemplate unloader=null;
		try {
			loadTemplates();
		
			String iefile;
			// Uses the same naming rule as getDataExportCommmand: "T1.dat" and "T1" both give
			// "data/T1.exp".
			if(descriptorFile.toLowerCase().endsWith(".dat")) {
				 iefile	= "data/" + descriptorFile.substring(0, descriptorFile.length() - 4) + ".exp";
			} else {
				 iefile= "data/" + descriptorFile + ".exp";
			}
	
			String eofd = "'"+m.getEndColumnDelimiter()+"'";
			String eord = "'"+m.getEndRowDelimiter()+"'";
			
			// Builds the same per-column expressions as getDataExportCommmand, with the same zero
			// defaults for missing precision and scale.
			String[] cspecs = new String[cols.length];
			for(int i = 0; i < cols.length; i++) {
				MdColumn col = cols[i];
				String type = col.getColumnType();
				String name = col.getColumnName();
				Integer precision = col.getPrecision();
				Integer scale = col.getScale();
				if(precision == null)
					precision = 0;
				if(scale == null)
					scale = 0;
				String cspec = getColumnPattern(name, type, precision.intValue(), scale.intValue(), eofd,col.getNullableFlag(),  (i == cols.length-1));
				cspecs[i] = cspec;
			}
						
			unloader = m_templateGroup.getTemplateDefinition("Unload");
			unloader.reset();
			unloader.setAttribute("outfile", iefile);
			unloader.setAttribute("collist", cspecs);
			unloader.setAttribute("table", machine.quote(table));
			unloader.setAttribute("eofd", eofd);
			unloader.setAttribute("eord", eord);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getLocalizedMessage());
		}
			
		// The template is rendered only if it was fetched.
		return unloader == null ? null : unloader.toString();
	}


	/**
	 * This overload, which takes no machine, builds nothing and returns null.
	 */
	public String getDataExportCommmand(String table, MdColumn[] cols, String file, boolean isWindowsMachine) {
		return null;
	}

	/**
	 * Builds the FastExport select expression for a column. Nullable columns
	 * are prefixed with a 'Y'/'N' null indicator.
	 */
	public String getColumnPattern(String name, String type, int precision, int scale, String eofd, boolean isNullable,  boolean lastColumn) {
		// nullTest holds the text written after the 'Y' indicator in the character and byte
		// branches; for those it is a zero length field "000000".
		String result = "";
		String nullTest ="''";
		// Only the CHARFIXEDLATIN, CHARFIXEDGRAPHIC and fallback branches keep this value. Every
		// other branch sets it to empty, so those columns get no trailing delimiter even when they
		// are not last.
		String afterColumn = lastColumn ? "" : (" || " + eofd);
		String placeHolder;
		String rawReference;

		
		// Example: precision 5, scale 2 gives the format "-999.99" (7 characters), so the output
		// is CAST(CAST("AMT" AS FORMAT '-999.99') AS CHAR(7)).
		if(type.equals("DECIMAL")) {
			String numericFormat = makeNumericFormat(precision, scale);
			result = "CAST(CAST(\"" + name
			+ "\" AS FORMAT '" + numericFormat + "') AS CHAR(" + numericFormat.length() + "))";
			afterColumn = "";
			// A null row writes 'Y', the delimiter and a blank CHAR of the same width; any other
			// row writes 'N', the delimiter and the value. Both cases have the same width, and the
			// typed branches below follow the same pattern.
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + numericFormat.length() + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("DATE")) {			
			result = "(\"" + name
			+ "\"(FORMAT 'Y4-MM-DD') (CHAR(10)))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || '          ' )";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("ANSITIME")) {
			result = "(\"" + name
			+ "\"(FORMAT 'HH:MI:SS.S(6)') (CHAR(15)))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(15))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("ANSITIMEWITHTIMEZONE")) {
			result = "(\"" + name
			+ "\"(FORMAT 'HH:MI:SS.S(6)Z') (CHAR(21)))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(21))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("TIMESTAMPWITHOUTTIMEZONE")) {
			result = "(\"" + name
			+ "\"(FORMAT 'Y4-MM-DDbHH:MI:SS.S(6)') (CHAR(26)))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(26))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("TIMESTAMPWITHTIMEZONE")) {
			result = "(\"" + name
			+ "\"(FORMAT 'Y4-MM-DD HH:MI:SS.S(6)Z') (CHAR(32)))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(32))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("DAY") || type.equals("DAYHOUR") || type.equals("DAYMINUTE") || type.equals("DAYSECOND")) {
			int dayPrecisionLength = precision + 10 + (scale > 0 ? (scale + 1) : 0);
			result = "CAST(CAST(\"" + name
			+ "\" AS INTERVAL DAY(" + precision + ") TO SECOND(" + scale + ")) AS CHAR("
			+ dayPrecisionLength + "))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + dayPrecisionLength + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			 
		} else if(type.equals("HOUR") || type.equals("HOURMINUTE") || type.equals("HOURSECOND")) {
			// The source precision becomes the day precision: 3 maps to 2, 4 maps to 3, any other
			// value to 1. Example: precision 4, scale 2 gives DAY(3) and width 3 + 10 + 3 = 16.
			int precisionForType = 1;
			switch(precision) {
			case 3:
				precisionForType = 2;
				break;
			case 4:
				precisionForType = 3;
				break;
			}
			
			int dayPrecisionLength = precisionForType + 10 + (scale > 0 ? (scale + 1) : 0);
			result = "CAST(CAST(\"" + name
			+ "\" AS INTERVAL DAY(" + precisionForType + ") TO SECOND(" + scale + ")) AS CHAR("
			+ dayPrecisionLength + "))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + dayPrecisionLength + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("MINUTE") || type.equals("MINUTETOSECOND") || type.equals("SECOND")) {
			// Precision is ignored and the day precision is always 1. Width is 11, plus scale + 1
			// when scale > 0, so scale 6 gives CHAR(18).
			int secondPrecisionLength = 11 + (scale > 0 ? (scale + 1) : 0);
			result = "CAST(CAST(\"" + name
			+ "\" AS INTERVAL DAY(1) TO SECOND(" + scale + ")) AS CHAR("
			+ secondPrecisionLength + "))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + secondPrecisionLength + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("YEAR") || type.equals("YEARMONTH")) {
			// Width = precision + 4, so precision 2 gives INTERVAL YEAR(2) TO MONTH in CHAR(6).
			int yearPrecisionLength = precision + 4;
			result = "CAST(CAST(\"" + name
			+ "\" AS INTERVAL YEAR(" + precision + ") TO MONTH) AS CHAR("
			+ yearPrecisionLength + "))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + yearPrecisionLength + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("MONTH")) {
			// Uses the same 3→2 and 4→3 mapping (otherwise 1) as the HOUR branch, so precision 4
			// gives YEAR(3) and CHAR(7).
			int precisionForType = 1;
			switch(precision) {
			case 3:
				precisionForType = 2;
				break;
			case 4:
				precisionForType = 3;
				break;
			}
			
			int yearPrecisionLength = precisionForType + 4;
			result = "CAST(CAST(\"" + name
			+ "\" AS INTERVAL YEAR(" + precisionForType + ") TO MONTH) AS CHAR("
			+ yearPrecisionLength + "))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(" + yearPrecisionLength + "))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		} else if(type.equals("CHARVARYINGLATIN") || type.equals("CHARVARYINGGRAPHIC") || type.equals("CHARVARYINGUNICODE") || type.equals("CHARVARYINGKANJI1") || type.equals("CHARVARYINGKANJISJIS")) {
			// Writes a six-character length field cast from CHARACTER_LENGTH, then the text
			// itself. A declared length above 4000 replaces the value with a constant whose length
			// field, 000009, counts the nine characters of "Too Large".
			if(precision > 4000)
			    result = "'000009Too Large'";
			else
				result = "((CAST(CAST(CHARACTER_LENGTH(\"" + name
			    + "\") AS FORMAT'-9(6)') AS CHAR(6))) || \"" + name + "\")";
			nullTest="'000000'";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || " + nullTest +")";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			
		} else if(type.equals("BYTEFIXED")){
			// The column data is not read; a constant made from the message is written instead, as
			// a six-digit length and hex digits. The hex is capped at precision × 2 digits, so
			// precision 10 allows 20.
			rawReference =makeHexVARCHARC(6, "BYTEFIXED not allowed in fexp migration", precision);
			result	= "'"+ rawReference+ "'";
			nullTest="'000000'";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || " + nullTest +")";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			
		}  else if(type.equals("BYTELARGEOBJECT")){
			// A limit of -1 means no cap, so the whole message is written as hex.
			rawReference =makeHexVARCHARC(6, "BYTELARGEOBJECT not allowed in fexp migration", -1);
			result	= "'"+  rawReference+ "'";
			nullTest="'000000'";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || " + nullTest +")";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			
		}  else if(type.equals("BYTEVARYING")){
			rawReference =makeHexVARCHARC(6, "BYTEVARYING not allowed in fexp migration", precision);
			result	= "'"+  rawReference+ "'";
			nullTest="'000000'";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || " + nullTest +")";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			
		}  else if(type.equals("CHARLARGEOBJECTLATIN") || type.equals("CHARLARGEOBJECTGRAPHIC") || type.equals("CHARLARGEOBJECTUNICODE") || type.equals("CHARLARGEOBJECTKANJI1") || type.equals("CHARLARGEOBJECTKANJISJIS")) {
			// Large character objects write the message as plain text with a six-digit length and
			// no cap, without the hex step.
			rawReference =makeVARCHARC(6, type + " not allowed in fexp migration", -1);
			result	= "'"+  rawReference+ "'";
			nullTest="'000000'";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || " + nullTest +")";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}			
		} else if(type.equals("BIGINTEGER")) {
			// '+9(20)' gives a sign and 20 digits, which is why the null filler is 21 wide.
			// INTEGER (11 → 12), SMALLINT (5 → 6) and BYTEINT (3 → 4) follow the same rule.
			result = "(CAST(\"" + name
			+ "\" AS FORMAT '+9(20)'))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(21))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}	
		} else if(type.equals("REAL")) {
			result = "(CAST(\"" + name
			+ "\" AS FORMAT '+9.9999999999999999E+999'))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				// For a null value, the format mask itself is written as the literal, so the field
				// has the same width as the formatted number.
				String isNull="('Y' || " +  eofd + " || '+9.9999999999999999E+999')";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}	
		}  else if(type.equals("INTEGER")) {
			result = "(CAST(\"" + name
			+ "\" AS FORMAT '+9(11)'))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(12))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}	
		}  else if(type.equals("SMALLINT")) {
			result = "(CAST(\"" + name
			+ "\" AS FORMAT '+9(5)'))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(6))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}	
		}  else if(type.equals("BYTEINT")) {
			result = "(CAST(\"" + name
			+ "\" AS FORMAT '+9(3)'))";
			afterColumn = "";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result +")";
				String isNull="('Y' || " +  eofd + " || (CAST ('' as char(4))))";
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}	
		}  else if(type.equals("CHARFIXEDLATIN")) {
			// Emits three comma-separated select items instead of one concatenation: the indicator
			// (or '' if not nullable), the value (or a blank CHAR(precision) when null), and ''.
			// afterColumn is then added to that last ''.
			placeHolder = "\"" + name + "\"";
			if (isNullable){
				String notNull="('N' || " +  eofd +")";
				String isNull="('Y' || " +  eofd +")";			
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end, case when \"" + name
						+ "\" is null then (CAST ('' as char(" + precision + "))) else (" +  placeHolder +") end, ''";		}	
			 else
 				result ="'', " + placeHolder + ", ''";
		}  else if(type.equals("CHARFIXEDGRAPHIC")) {
			// Graphic text is converted with TRANSLATE ... USING GRAPHIC_TO_UNICODE before export;
			// null values get the same blank CHAR(precision) filler.
			placeHolder = "(TRANSLATE(\"" + name + "\" USING GRAPHIC_TO_UNICODE))";
			if (isNullable){
				String notNull="('N' || " +  eofd +")";
				String isNull="('Y' || " +  eofd +")";			
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end, case when \"" + name
						+ "\" is null then (CAST ('' as char(" + precision + "))" +  ") else (" +  placeHolder +") end, ''";		}	
			 else
 				result ="'', " + placeHolder + ", ''";
		}   else {
			// Any other type is selected by its quoted name with no formatting. A null here writes
			// only 'Y' and the delimiter, with no filler, so the width is not fixed.
			result = "\"" + name + "\"";
			if (isNullable){
				String notNull="('N' || " +  eofd + " || " + result + ")";
				String isNull="('Y' || " +  eofd + ")";			
				result = "case when \"" + name
						+ "\" is null then " + isNull + " else " + notNull + " end";
			}
		}
		
		return result + afterColumn;
	}

	
	@Override
	public Object[] generateExternalTableColumnDefinitions(TeradataMachine machine, MdColumn[] insert, MdColumn[] sqlldrCols) {
		
		
		return sqlldrCols;
	}
	
	/**
	 * Pairs insert[i], which supplies the source type and nullability, with sqlldrCols[i], which
	 * supplies the name, so insert must be at least as long as sqlldrCols. Entries are joined by
	 * ",\n" and the text ends with a newline.
	 */
	public String generateExternalColumnDefinitions(TeradataMachine machine, MdColumn[] insert, MdColumn[] sqlldrCols) {
		StringBuffer sql = new StringBuffer();
		List byteLobColumns = new Vector();
		for (int i = 0; i < sqlldrCols.length; i++) {
			MdColumn col =  sqlldrCols[i];
			MdColumn insertColumn = insert[i];
			// For a nullable DATE column HIRED at order 3, this gives the trunk30 form of NL_HIRED
			// with VARCHAR(2,16), then IG3DATE RAW(2), then HIRED, followed by the CHAR(10) mask
			// and NULLIF text from formatSQLLoaderColumn.
			String quotedOrMinimal = maybeQuoteExternalFieldReference(machine,insertColumn, col);
			sql.append(quotedOrMinimal);
			sql.append(' ');
			sql.append(formatSQLLoaderColumn(machine, insertColumn, col, i + 1 >= sqlldrCols.length));
			
			if (i < sqlldrCols.length - 1)
				sql.append(", " + "\n");

			String sourceType = insertColumn.getColumnType();
			if (sourceType.equals("BYTELARGEOBJECT") || sourceType.equals("CHARLARGEOBJECTLATIN") || sourceType.equals("CHARLARGEOBJECTGRAPHIC") || sourceType.equals("CHARLARGEOBJECTUNICODE") || sourceType.equals("CHARLARGEOBJECTKANJI1")
			|| sourceType.equals("CHARLARGEOBJECTKANJISJIS")) 			
			byteLobColumns.add(col);
		}
		sql.append("\n");
		return sql.toString();
	}
	

	@Override
	public String generateExternalSelectColumnList(TeradataMachine machine, MdColumn[] insert, MdColumn[] external) {
		StringBuffer sql = new StringBuffer();
		
		List byteLobColumns = new Vector();
		String  sep 	= "";

		for (int i = 0; i < external.length; i++) {
			MdColumn col = external[i];
			MdColumn insertColumn = insert[i];
			sql.append(sep);

			sql.append(col.getColumnName());
			
			sep = ",  \n";
		}
		
		return sql.toString();
	}
	

	@Override
	public String maybeQuoteSqlldrFieldReference(TeradataMachine machine, MdColumn insertCol, MdColumn col) {
		

		return null;
	}

	
	@Override
	public String maybeQuoteExternalFieldReference(TeradataMachine machine, MdColumn insertCol, MdColumn col) {
		String sourceType = insertCol.getColumnType();
				
		StringBuffer sql=new StringBuffer();
		
		// The name is passed through machine.trunk30 here and in formatSQLLoaderColumn, so the
		// NULLIF check points at this same field.
		if (insertCol.getNullableFlag()){
			sql.append(machine.trunk30("NL_" + col.getColumnName()));
			sql.append(" VARCHAR(2,16)," + "\n");			
		}
		
		 if (sourceType.equals("DATE")) {
		    	sql.append("IG" + insertCol.getColumnOrder() + "DATE RAW(2)," + "\n");
		    	}
		    else if (sourceType.equals("ANSITIME")) {
		    	sql.append("IG" + insertCol.getColumnOrder() + "ANSITIME RAW(2)," + "\n");
		    	}
		    else if (sourceType.equals("ANSITIMEWITHTIMEZONE")) {
		    	sql.append("IG" + insertCol.getColumnOrder() + "ANSITIMETZ RAW(2)," + "\n");
		    	}
		    else if (sourceType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
		    	sql.append("IG" + insertCol.getColumnOrder() + "TS RAW(2)," + "\n");
		    	}
		    else if (sourceType.equals("TIMESTAMPWITHTIMEZONE")) {
		    	sql.append("IG" + insertCol.getColumnOrder() + "TSTZ RAW(2)," + "\n");
		    }
		
		// The column name is appended without quoting.
		sql.append(col.getColumnName());

		return sql.toString();
	}
	
	/**
	 * Maps the source type to a field spec. Numeric, character, byte and interval types all get
	 * VARCHAR(2,4000). The date and time types get CHAR widths of 10, 15, 21, 26 and 32, which
	 * match the widths getColumnPattern writes for them. The lastColumn argument does not affect
	 * the result.
	 */
	public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn insertCol, MdColumn col, boolean lastColumn) {
		String sql = "";			
		String columnName = col.getColumnName();
		boolean nullable = insertCol.getNullableFlag();
		String sourceType = insertCol.getColumnType();
	
		String isNullable = "";
		if (nullable){
			// Null rows are detected from the 'Y' that getColumnPattern writes into the indicator
			// field.
			isNullable = " NULLIF " + machine.trunk30("NL_" + columnName) + "='Y'";
		}
		
		if(sourceType.equals("BIGINTEGER") || 		     	
		     	sourceType.equals("BYTEFIXED") || 
		     	sourceType.equals("BYTEINT") || 
		     	sourceType.equals("BYTELARGEOBJECT") ||
		     	sourceType.equals("BYTEVARYING") ||
		     	sourceType.equals("CHARFIXEDGRAPHIC") ||
		     	sourceType.equals("CHARFIXEDKANJI1") ||
		     	sourceType.equals("CHARFIXEDKANJISJIS") ||
		     	sourceType.equals("CHARFIXEDLATIN") ||
		     	sourceType.equals("CHARFIXEDUNICODE") ||
		     	sourceType.equals("CHARLARGEOBJECTGRAPHIC") ||
		     	sourceType.equals("CHARLARGEOBJECTKANJI1") ||
		     	sourceType.equals("CHARLARGEOBJECTKANJISJIS") ||
		     	sourceType.equals("CHARLARGEOBJECTLATIN") ||
		     	sourceType.equals("CHARLARGEOBJECTUNICODE") ||
		     	sourceType.equals("CHARVARYINGGRAPHIC") ||
		     	sourceType.equals("CHARVARYINGKANJI1") ||
		     	sourceType.equals("CHARVARYINGKANJISJIS") ||
		     	sourceType.equals("CHARVARYINGLATIN") ||
		     	sourceType.equals("CHARVARYINGUNICODE") ||
		     	sourceType.equals("DAY") ||
		    	sourceType.equals("DAYHOUR") ||
		    	sourceType.equals("DAYMINUTE") ||
		    	sourceType.equals("DAYSECOND") ||
		    	sourceType.equals("DECIMAL") ||
		    	sourceType.equals("INTEGER") ||
		    	sourceType.equals("MINUTE") ||
		    	sourceType.equals("MINUTETOSECOND") ||
		    	sourceType.equals("REAL") ||
		    	sourceType.equals("SECOND") ||
		    	sourceType.equals("SMALLINT") ||
		    	sourceType.equals("HOUR") ||
		    	sourceType.equals("HOURMINUTE") ||
		    	sourceType.equals("HOURSECOND") ||
		    	sourceType.equals("YEAR") ||
		    	sourceType.equals("YEARMONTH") ||
		    	sourceType.equals("MONTH"))
			{
		    		sql += "VARCHAR(2,4000)";
		    }
		 
		    else if (sourceType.equals("DATE")) {
		    	sql += " CHAR(10) DATE_FORMAT DATE MASK \"YYYY-MM-DD\"";
		    }
		    else if (sourceType.equals("ANSITIME")) {
		    	sql += " CHAR(15) DATE_FORMAT TIMESTAMP MASK \"HH24:MI:SS.FF6\"";
		    }
		    else if (sourceType.equals("ANSITIMEWITHTIMEZONE")) {
		    	sql += " CHAR(21) DATE_FORMAT TIMESTAMP WITH TIME ZONE MASK \"HH24:MI:SS.FF6TZH:TZM\"";
		    }
		    else if (sourceType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
		    	sql += " CHAR(26) DATE_FORMAT TIMESTAMP MASK \"YYYY-MM-DD HH24:MI:SS.FF6\"";
		    }
		    else if (sourceType.equals("TIMESTAMPWITHTIMEZONE")) {
		    	sql += " CHAR(32) DATE_FORMAT TIMESTAMP WITH TIME ZONE MASK \"YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM\"";
		    }
		    else {
		       // An unmatched type leaves an XXX(type)XXX marker in the spec and prints it to
		       // standard output.
		       sql += "XXX(" + sourceType + ")XXX";
		       System.out.println("UNHANDLED TYPE " + sql + isNullable);
		    }
		   
		    // The NULLIF clause is added last, whatever the type.
		    sql += isNullable;
		
		return sql;
	}


	/**
	 * Runs the setup only once per instance, while m_templateGroup is null. registerGroupLoader
	 * and registerDefaultLexer are static StringTemplateGroup settings, so they also apply to
	 * groups loaded later elsewhere.
	 */
	protected void loadTemplates() {
				
		if (m_templateGroup == null) {
			
			StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates",getClass().getClassLoader()));
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
			// Loads the "OfflineCapturer" group with the registered loader, which reads from the
			// teradata templates path through this class's class loader.
			m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
		}
		
	}

	@Override
	public String getSQLLoaderCommand(TeradataMachine machine, String table, String file, boolean isWindowsMachine) {
		
		loadTemplates();

		return "";
	}

	


	/**
	 * Hex-encodes each char as its low byte, so each char gives exactly
	 * two hex digits. The result goes through makeVARCHARC with the limit doubled, so a limit
	 * of 10 allows 20 hex digits. Null or empty input skips the hex step. A negative limit stays
	 * negative after doubling and so still means no limit.
	 */
	protected static String makeHexVARCHARC(int clen, CharSequence str, int maxCharacters) {
		if (str == null || str.length() == 0) 
			return makeVARCHARC(clen, str, maxCharacters);
		else {
			StringBuffer hexBuf = new StringBuffer();
						
			for (int i = 0; i < str.length(); i++){
				char anChar = str.charAt(i);
				// Masking with 0xff keeps only the low byte, so 'A' gives "41"; a char above 0xFF
				// loses its high byte.
				String u8Ch = String.format("%02x", anChar & 0xff);				
				hexBuf.append(u8Ch);										
			}
			return makeVARCHARC(clen, hexBuf.toString(), maxCharacters*2);
		}
	}

	/**
	 * Writes the length as a number padded with zeros to clen digits, then at most that many
	 * characters. With clen 6, "abc" gives "000003abc"; with a limit of 2 it gives "000002ab";
	 * null input gives "000000". A length with more than clen digits is written unpadded.
	 */
	protected static String makeVARCHARC(int clen, CharSequence str, int maxCharacters) {
		StringBuffer sb = new StringBuffer();

		int length = 0;
		if (str != null)
			length = str.length();

		// Only a limit of zero or more truncates; a negative limit keeps the full length.
		if (maxCharacters >= 0 && length > maxCharacters)
			length = maxCharacters;

		// add the padded length value
		String v = Integer.toString(length);
		for (int i = 0; i < clen - v.length(); i++) {
			sb.append('0');
		}
		sb.append(v);

		// add the value possibly truncated to the maximum supported size
		for (int i = 0; i < length; i++)
			sb.append(str.charAt(i));

		return sb.toString();
	}



	/**
	 * Create a numeric number edit pattern reflecting the size and scale of a
	 * NUMBER
	 */
	public static String makeNumericFormat(int size, int scale) {
		StringBuffer sb = new StringBuffer();
		sb.append('-');
		for (int i = 0; i < size; i++) {
			// Scale 0 never matches, so (4,0) gives "-9999" with no point. Scale equal to size
			// puts the point first: (3,3) gives "-.999". Size 0 gives "-".
			if (i == size - scale)
				sb.append('.');
			sb.append('9');
		}
		return sb.toString();
	}

	@Override
	public String getPostLoadSQL() {
		return null;
	}
}
