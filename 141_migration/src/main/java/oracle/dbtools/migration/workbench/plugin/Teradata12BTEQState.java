/*
 * Builds Teradata BTEQ export scripts and the matching Oracle SQL*Loader field definitions for one
 * table's data. On the export side, getDataExportCommmand and getDataExportScript turn each column
 * into a SELECT-list expression with getColumnPattern and fill the "Convert" or "Unload" template
 * from the "OfflineCapturer" group, which loadTemplates loads once on first use. On the load side,
 * maybeQuoteSqlldrFieldReference and maybeQuoteExternalFieldReference emit filler fields ahead of
 * each column, and formatSQLLoaderColumn emits its field type and conversion, recording
 * BYTELARGEOBJECT columns in lobCols. getPostLoadSQL must run after those column definitions are
 * built: it turns the recorded columns into DBMS_LOB.SUBSTR assignments and then empties both
 * lobCols and postSQLBuf.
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

/**
 * Keeps state across calls on one instance: the template group once loaded, and the BLOB columns
 * and post-load SQL gathered between getPostLoadSQL calls.
 */
class Teradata12BTEQState extends TeradataState {

	 /**
	  * Warnings go to the logger named after MigrationUtils, not after this class.
	  */
	 Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());

	/**
	 * Post-load SQL text; generateBLOBUpdateSQL appends to it and getPostLoadSQL reads it and
	 * resets it to empty.
	 */
	StringBuffer postSQLBuf = new StringBuffer();
	/**
	 * BYTELARGEOBJECT source columns recorded by formatSQLLoaderColumn, waiting for
	 * generateBLOBUpdateSQL to turn them into assignments and clear the list.
	 */
	List<MdColumn> lobCols = new Vector<MdColumn> ();

	/**
	 * The constructor passes its machine only to the superclass; each method here uses its own
	 * machine argument.
	 */
	protected TeradataMachine machine = null;
	/**
	 * Null until loadTemplates first runs; after that every template lookup uses this group.
	 */
	protected StringTemplateGroup m_templateGroup = null;
	
	public Teradata12BTEQState(TeradataMachine machine) {
		super(machine);
	}

	
    /**
     * Derives the .exp, .dat and .csv names from one base name, builds a column expression per
     * column and renders the "Convert" template; logs any exception and returns null.
     */
    @Override
    public String getDataExportCommmand(TeradataMachine machine, String tableName, MdColumn[] columns, String targetFileName, boolean windows)
    {
        MigrationConfig mc = MigrationAddin.getMigrationConfig();
        
    
        StringTemplate template = null;
        
        
        
        try
        {
            // Template lookups below need the group, so it must be loaded before anything else.
            loadTemplates();
            String exportScript = null;
            String fileName          = null;
            String exportFileName    = null;
            String csvFileName    = null;
            
            // The extension test ignores case and removes four characters, so "EMP.DAT" gives
            // "EMP.exp", "EMP.dat" and "EMP.csv"; "EMP" with no extension gives the same three
            // names.
            if (targetFileName.toLowerCase().endsWith(".dat"))
            {
                exportFileName     = targetFileName.substring(0, targetFileName.length() - 4)+".exp";
                fileName           = targetFileName.substring(0, targetFileName.length() - 4)+".dat";
                csvFileName        = targetFileName.substring(0, targetFileName.length() - 4)+".csv";
            }
            else
            {
                exportFileName     = targetFileName+".exp";
                fileName           = targetFileName+".dat";
                csvFileName        = targetFileName+".csv";
            }
            


            // Column and row delimiters come from the migration preferences and go to the template
            // wrapped in single quotes, e.g. a delimiter of | is passed as '|'.
            String eofd = mc.getEndColumnDelimiter();
            String q_eofd = "'"+eofd+"'";
            String eord = mc.getEndRowDelimiter();
            String q_eord = "'"+eord+"'";
            
            String[] collist = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                MdColumn column = columns[i];
                String columnType = column.getColumnType();
                String columnName = column.getColumnName();
                Integer precision = column.getPrecision();
                Integer scale = column.getScale();
                // Missing precision or scale is treated as 0 so the int parameters of
                // getColumnPattern never receive null.
                if (precision == null) precision = 0;
                if (scale == null) scale = 0;
                // Only the final column gets lastCol true, e.g. with three columns only index 2.
                collist[i] = getColumnPattern(columnName, columnType, precision, scale, eofd, column.getNullableFlag(), i == columns.length-1);
            }
            
            template = m_templateGroup.getTemplateDefinition("Convert");
            // The group hands back the same template object on every call, and setAttribute adds
            // to an attribute that is already set, so reset clears whatever the previous table
            // left behind.
            template.reset();
            template.setAttribute("expfile",  exportFileName);
            template.setAttribute("datfile",  fileName);
            template.setAttribute("csvfile",  csvFileName);
            template.setAttribute("collist",  collist); 
            // Only the table name is quoted through machine; column names are quoted inside
            // getColumnPattern.
            template.setAttribute("table",    machine.quote(tableName));
            template.setAttribute("eofd",     q_eofd);
            template.setAttribute("eord",     q_eord);
            // The template gets the platform flag as a boolean to choose between Windows and other
            // script forms.
            template.setAttribute("platformWindows", windows);
            exportScript = template.toString();
            return exportScript;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, e.getLocalizedMessage());
        }
        // Reached only after an exception has been logged.
        return null;
    }    
    
    /**
     * Renders the "GenerateControlCSV" template with one ColumnDetails entry per column and the
     * unquoted table name; returns an empty string if anything fails.
     */
    @Override
    public String generateCSV(TeradataMachine machine, String tableName, MdColumn[] columns)
    {
        StringTemplate template = null;
        String csv = "";
        try
        {
            loadTemplates();
            template = m_templateGroup.getTemplateDefinition("GenerateControlCSV");
            // Reset, attribute setting and rendering happen under the template's lock, so two
            // callers sharing the group's template cannot mix their columns.
            synchronized (template)
            {
                template.reset();
                // Each setAttribute call with the same name adds one more value, building the
                // multi-valued "columndetails" list in column order.
                for (MdColumn column:columns) {
                    template.setAttribute("columndetails", new ColumnDetails(column));                
                }
                template.setAttribute("table",    tableName);
                csv = template.toString(); 
            } // synchronized       
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }       
        
        return csv;
    }
        
	/**
	 * Same column expressions as getDataExportCommmand, but renders the "Unload" template with a
	 * single output file placed under data/.
	 */
	@Override
	public String getDataExportScript(TeradataMachine machine, String tableName, MdColumn[] columns, String targetFileName)
	{
        MigrationConfig mc = MigrationAddin.getMigrationConfig();
        

        StringTemplate template = null;
        
        try
        {    
            loadTemplates();

            String fileName = null;

            // "EMP.dat" and "EMP" both give "data/EMP.dat"; the extension test ignores case but
            // the written extension is always lower case.
            if (targetFileName.toLowerCase().endsWith(".dat"))
            {
                fileName  = "data/"+targetFileName.substring(0, targetFileName.length() - 4)+".dat";
            }
            else
            {
                fileName  = "data/"+targetFileName+".dat";
            }
            String eofd = mc.getEndColumnDelimiter();
            String q_eofd = "'"+eofd+"'";
            String eord = mc.getEndRowDelimiter();
            String q_eord = "'"+eord+"'";

            String[] collist = new String[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                MdColumn column = columns[i];
                String columnType = column.getColumnType();
                String columnName = column.getColumnName();
                Integer precision = column.getPrecision();
                Integer scale = column.getScale();
                if (precision == null) precision = 0;
                if (scale == null) scale = 0;
                collist[i] = getColumnPattern(columnName, columnType, precision, scale, eofd, column.getNullableFlag(), i == columns.length-1);
            }
            
            template = m_templateGroup.getTemplateDefinition("Unload");
            template.reset();
            template.setAttribute("outfile",  fileName);
            template.setAttribute("collist",  collist);
            template.setAttribute("table",    machine.quote(tableName));
            template.setAttribute("eofd",     q_eofd);
            template.setAttribute("eord",     q_eord);
        }
        catch (Exception e)
        {
        	LOGGER.log(Level.WARNING, e.getLocalizedMessage());
        }
        // Returns null only when the failure happened before the template was looked up; a later
        // failure still renders the template with whatever attributes were set.
        return template == null ? null : template.toString();
	}

	
    /**
     * Maps one column to SQL text that BTEQ selects: an optional null indicator, then the value,
     * usually prefixed by its six-character length. Most types become a fixed-width string whose
     * NULL placeholder is a run of # of the same width, so the length prefix is still correct;
     * variable-length types instead compute their length per row with CHARACTER_LENGTH or BYTES.
     */
    @Override
    public String getColumnPattern(String name, String type, int precision, int scale, String eofd, boolean nullflag, boolean lastCol)
    {
        // ldef is the length prefix (null for none), txt the column value expression
        String ldef = "";
        String txt = null;
        String qry_nl = "";
        boolean doTrunc = true;
        
        // The 'Y'/'N' indicator becomes its own select item, read on the load side by the NL_
        // filler field and the NULLIF test in formatSQLLoaderColumn.
        if (nullflag)
            qry_nl = "case when \""+name+"\" is null then 'Y' else 'N' end,\n";
        if (type.equals("DECIMAL"))
        {
            // The mask's length sets both the VARCHAR width and the length prefix, and a NULL
            // becomes the same number of # characters.
            String format_mask = makeNumericFormat(precision, scale, '+');
            ldef = makeLengthString(format_mask.length(), 6);
            txt = "CAST(\""+name+"\" AS FORMAT '"+format_mask+"')";
            txt = "CAST(("+txt+") AS VARCHAR("+format_mask.length()+"))";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', format_mask.length())+"' else "+txt+" end";
        }
        else if (type.equals("DATE"))
        {
            // FORMAT 'Y4-MM-DD' gives ten characters, matching the fixed prefix '000010' and the
            // load side's TO_DATE mask 'YYYY-MM-DD'.
            txt = "(\""+name+"\"(FORMAT 'Y4-MM-DD') (VARCHAR(10)))";
            ldef = "'000010'";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '####-##-##' else "+txt+" end";
        }
        else if (type.equals("ANSITIME"))
        {
            txt = "(\""+name+"\"(FORMAT 'HH:MI:SS.S(6)') (VARCHAR(15)))";
            ldef = "'000015'";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '##:##:##.######' else "+txt+" end";
        }
        else if (type.equals("ANSITIMEWITHTIMEZONE"))
        {
            txt = "(\""+name+"\"(FORMAT 'HH:MI:SS.S(6)Z') (VARCHAR(21)))";
            ldef = "'000021'";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '##:##:##.######+##:##' else "+txt+" end";
        }
        else if (type.equals("TIMESTAMPWITHOUTTIMEZONE"))
        {
            // B in the mask is a blank, so the 26 characters line up with the load side's
            // 'YYYY-MM-DD HH24:MI:SS.FF6'.
            txt = "(\""+name+"\"(FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)') (VARCHAR(26)))";
            ldef = "'000026'";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '####-##-## ##:##:##.######' else "+txt+" end";
        }
        else if (type.equals("TIMESTAMPWITHTIMEZONE"))
        {
            txt = "(\""+name+"\"(FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)Z') (VARCHAR(32)))";
            ldef = "'000032'";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '####-##-## ##:##:##.######+##:##' else "+txt+" end";
        }
        else if (type.equals("DAY") || type.equals("DAYHOUR") || type.equals("DAYMINUTE") || type.equals("DAYSECOND"))
        {
            // Width is the day precision plus 10 for the sign, separators and hour, minute and
            // second fields, plus scale and a point when scale is positive; precision 2 with scale
            // 6 gives 2 + 10 + 7 = 19.
            int prec = precision + 10 + (scale > 0 ? (scale+1) : 0);
            String fd = "CAST(\""+name+"\" AS INTERVAL DAY("+precision+") TO SECOND("+scale+"))"; 
            fd = "CAST("+fd+" AS VARCHAR("+prec+"))"; 
            if (nullflag)
                fd = "case when \""+name+"\" is null then '' else "+fd+" end";
            ldef = makeLengthString(name, nullflag, prec, 6);
            txt = fd;
        }
        else if (type.equals("HOUR") || type.equals("HOURMINUTE") || type.equals("HOURSECOND"))
        {
            int dim = 1;
            // Precision 2, 3 and 4 map to day precision 1, 2 and 3; any other precision keeps 1.
            switch (precision)
            {
            case 2:
                dim = 1;
                break;
            case 3:
                dim = 2;
                break;
            case 4:
                dim = 3;
                break;
            }
            // Precision 3 with scale 0 gives dim 2 and width 2 + 10 + 0 = 12.
            int prec = dim + 10 + (scale > 0 ? (scale+1) : 0);
            String fd = "CAST(\""+name+"\" AS INTERVAL DAY("+dim+") TO SECOND("+scale+"))"; 
            fd = "CAST("+fd+" AS VARCHAR("+prec+"))"; 
            if (nullflag)
                fd = "case when \""+name+"\" is null then '' else "+fd+" end";
            ldef = makeLengthString(name, nullflag, prec, 6);
            txt = fd;
        }
        else if (type.equals("MINUTE") || type.equals("MINUTETOSECOND") || type.equals("SECOND"))
        {
            // The day precision is fixed at 1, so scale 6 gives width 11 + 7 = 18.
            int prec = 11 + (scale > 0 ? (scale+1) : 0);
            String fd = "CAST(\""+name+"\" AS INTERVAL DAY(1) TO SECOND("+scale+"))"; 
            fd = "CAST("+fd+" AS VARCHAR("+prec+"))"; 
            if (nullflag)
                fd = "case when \""+name+"\" is null then '' else "+fd+" end";
            ldef = makeLengthString(name, nullflag, prec, 6);
            txt = fd;
        }
        else if (type.equals("YEAR") || type.equals("YEARMONTH"))
        {
            // Four extra characters cover sign, separator and two month digits, so precision 2
            // gives width 6.
            int prec = 4 + precision;
            String ym = "CAST(\""+name+"\" AS INTERVAL YEAR("+precision+") TO MONTH)"; 
            ym = "CAST("+ym+" AS VARCHAR("+prec+"))"; 
            if (nullflag)
                ym = "case when \""+name+"\" is null then '' else "+ym+" end";
            ldef = makeLengthString(name, nullflag, prec, 6);
            txt = ym;
        }
        else if (type.equals("MONTH"))
        {
            int dim = 1;
            switch (precision)
            {
            case 2:
                dim = 1;
                break;
            case 3:
                dim = 2;
                break;
            case 4:
                dim = 3;
                break;
            }
            // Precision 3 maps to dim 2 and width 4 + 2 = 6; a precision outside 2 to 4 keeps dim
            // 1.
            int prec = 4 + dim;
            String fd = "CAST(\""+name+"\" AS INTERVAL YEAR("+dim+") TO MONTH)"; 
            fd = "CAST("+fd+" AS VARCHAR("+prec+"))"; 
            if (nullflag)
                fd = "case when \""+name+"\" is null then '' else "+fd+" end";
            ldef = makeLengthString(name, nullflag, prec, 6);
            txt = fd;                            
        }
        else if (type.equals("CHARVARYINGLATIN") || type.equals("CHARVARYINGGRAPHIC") || type.equals("CHARVARYINGUNICODE") || type.equals("CHARVARYINGKANJI1") || type.equals("CHARVARYINGKANJISJIS"))
        {
            // A column declared longer than 4000 characters exports the literal 'Too Large'
            // instead of its value.
            if (precision > 4000)
            {
                txt = "'Too Large'";
            }
            else 
            {
                txt = "(\""+name+"\")";
            }
            // The prefix is measured per row and formatted as six digits, with 0 for NULL, so a
            // ten-character value gets 000010.
            String len    = "CAST((CASE WHEN "+txt+" IS NULL THEN 0 ELSE CHARACTER_LENGTH("+txt+") END) AS FORMAT '999999')";
            ldef         = "CAST(("+len+") AS VARCHAR(6))";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '' else "+txt+" end";
        }
        else if (type.equals("CHARFIXEDLATIN"))
        {
            // Fixed-width character types other than Unicode are translated to Unicode, then cast
            // to a VARCHAR of the declared length, so the prefix can use that fixed length.
            txt = "(TRANSLATE(\""+name+"\" USING LATIN_TO_UNICODE))";
            txt = "CAST(("+txt+") AS VARCHAR("+precision+"))";
            ldef = makeLengthString(precision, 6);
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', precision)+"' else "+txt+" end";
        }
        else if (type.equals("CHARFIXEDUNICODE"))
        {
            txt = "\""+name+"\"";
            txt = "CAST(("+txt+") AS VARCHAR("+precision+"))";
            ldef = makeLengthString(precision, 6);
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', precision)+"' else "+txt+" end";
        }
        else if (type.equals("CHARFIXEDGRAPHIC"))
        {
            txt = "(TRANSLATE(\""+name+"\" USING GRAPHIC_TO_UNICODE))";
            txt = "CAST(("+txt+") AS VARCHAR("+precision+"))";
            ldef = makeLengthString(precision, 6);
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', precision)+"' else "+txt+" end";
        }
        else if (type.equals("CHARFIXEDKANJISJIS"))
        {
            txt = "(TRANSLATE(\""+name+"\" USING KANJISJIS_TO_UNICODE))";
            txt = "CAST(("+txt+") AS VARCHAR("+precision+"))";
            ldef = makeLengthString(precision, 6);
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', precision)+"' else "+txt+" end";
        }
        else if (type.equals("CHARFIXEDKANJI1"))
        {
            txt = "(TRANSLATE(\""+name+"\" USING KANJI1_KANJISJIS_TO_UNICODE))";
            txt = "CAST(("+txt+") AS VARCHAR("+precision+"))";
            ldef = makeLengthString(precision, 6);
            if (nullflag)
                txt = "case when \""+name+"\" is null then '"+makeFiller('#', precision)+"' else "+txt+" end";
        }
        else if (type.equals("CHARLARGEOBJECTLATIN") || type.equals("CHARLARGEOBJECTGRAPHIC") || type.equals("CHARLARGEOBJECTUNICODE") || type.equals("CHARLARGEOBJECTKANJI1") || type.equals("CHARLARGEOBJECTKANJISJIS"))
        {
            txt = "\""+name+"\"";
            String len    = "CAST((CASE WHEN "+txt+" IS NULL THEN 0 ELSE CHARACTER_LENGTH("+txt+") END) AS FORMAT '999999')";
            ldef         = "CAST(("+len+") AS VARCHAR(6))";
            if (nullflag)
                txt = "case when \""+name+"\" is null then '' else "+txt+" end";
        }
        
        else if (type.equals("REAL"))
        {
            // Scientific format with sign, 16 fraction digits and a three-digit exponent, always
            // 24 characters wide.
            txt = "(CAST(\""+name+"\" AS FORMAT '+9.9999999999999999E+999'))";
            txt = "CAST(("+txt+") AS VARCHAR(24))";
            ldef = "'000024'";                
            if (nullflag)
                txt = "case when \""+name+"\" is null then '####################E###' else "+txt+" end";
        }

        else if (type.equals("BIGINTEGER"))
        {
            // A sign plus 20 digits gives 21 characters; the integer types below follow the same
            // rule with 11, 5 and 3 digits.
            txt = "(CAST(\""+name+"\" AS FORMAT '+9(20)'))";
            txt = "CAST(("+txt+") AS VARCHAR(21))";
            ldef = "'000021'";                
            if (nullflag)
                txt = "case when \""+name+"\" is null then '#####################' else "+txt+" end";
        }

        else if (type.equals("INTEGER"))
        {
            txt = "(CAST(\""+name+"\" AS FORMAT '+9(11)'))";
            txt = "CAST(("+txt+") AS VARCHAR(12))";
            ldef = "'000012'";                
            if (nullflag)
                txt = "case when \""+name+"\" is null then '############' else "+txt+" end";
        }

        else if (type.equals("SMALLINT"))
        {
            txt = "(CAST(\""+name+"\" AS FORMAT '+9(5)'))";
            txt = "CAST(("+txt+") AS VARCHAR(6))";
            ldef = "'000006'";                
            if (nullflag)
                txt = "case when \""+name+"\" is null then '######' else "+txt+" end";
        }
        
        else if (type.equals("BYTEINT"))
        {
            txt = "(CAST(\""+name+"\" AS FORMAT '+9(3)'))";
            txt = "CAST(("+txt+") AS VARCHAR(4))";
            ldef = "'000004'";                
            if (nullflag)
                txt = "case when \""+name+"\" is null then '####' else "+txt+" end";
        }
        else if (type.equals("BYTEFIXED"))
        {
            // Byte types are not concatenated: the length becomes a separate select item followed
            // by the raw column, so ldef is null and the result is not wrapped in parentheses.
            txt = "\""+name+"\"";
            txt = "CAST(("+makeLengthString(precision, 6)+") AS VARCHAR(6)), "+txt;
            ldef = null;
            doTrunc = false;
        }
        else if (type.equals("BYTEVARYING"))
        {
            txt = "\""+name+"\"";
            // The per-row length adds 2 to the byte count, and a NULL reports 2.
            String len = "CAST((CASE WHEN "+txt+" IS NULL THEN 2 ELSE (BYTES("+txt+")+2) END) AS FORMAT '999999')";
            txt          = "CAST(("+len+") AS VARCHAR(6)), "+txt;
            ldef = null;
            doTrunc = false;
        }
        else if (type.equals("BYTELARGEOBJECT"))
        {
            txt = "\""+name+"\"";
            // The per-row length adds 8 to the byte count, and a NULL reports 8; the post-load SQL
            // later keeps only the bytes from position 9 on.
            String len = "CAST((CASE WHEN "+txt+" IS NULL THEN 8 ELSE (BYTES("+txt+")+8) END) AS FORMAT '999999')";
            txt = "CAST(("+len+") AS VARCHAR(6)), "+txt;
            ldef = null;
            doTrunc = false;
        }
        else
        {
            // Any other type is selected as it stands, with no length prefix and no NULL
            // placeholder.
            txt = "\""+name+"\"";
            ldef = null;
        }
        
        // For a nullable INTEGER column ID this gives the indicator expression, a newline, then
        // ('000012' || case when "ID" is null then '############' else the cast value end); byte
        // types are the indicator followed by their two items, unwrapped.
        ldef = qry_nl + (doTrunc ? "(" : "")+ (ldef == null ? "" : ldef + " || ") + txt + (doTrunc ? ")" : "");
        return ldef;
    }
    /**
     * Target columns are returned unchanged; fromColumns is not consulted.
     */
    @Override
    public Object[] generateExternalTableColumnDefinitions(TeradataMachine machine, MdColumn[] fromColumns, MdColumn[] columns)
    {
        return columns;
    }
    /**
     * Pairs source and target columns by index, so fromColumns must have at least as many entries
     * as columns.
     */
    @Override
    public String generateExternalColumnDefinitions(TeradataMachine machine, MdColumn[] fromColumns, MdColumn[] columns)
    {
        StringBuffer buffer = new StringBuffer();
        Vector filters = new Vector();
        // Each entry is the optional NL_ filler, the target name, a space and the field type;
        // entries are separated by a comma and newline and the whole list ends with a newline.
        for (int i = 0; i < columns.length; i++)
        {
            MdColumn column = columns[i];
            MdColumn fromColumn = fromColumns[i];
            buffer.append(maybeQuoteExternalFieldReference(machine, fromColumn, column));
            buffer.append(' ');
            // formatSQLLoaderColumn also records BYTELARGEOBJECT columns in lobCols, so building
            // these definitions feeds the next getPostLoadSQL call.
            buffer.append(formatSQLLoaderColumn(machine, fromColumn, column, i+1 >= columns.length));
            if (i < columns.length - 1)
            {
                buffer.append(", \n");
            }
        }
        buffer.append("\n");
        return buffer.toString();
    }
    /**
     * Always returns null.
     */
    @Override
    public String generateExternalSelectColumnList(TeradataMachine machine, MdColumn[] fromColumns, MdColumn[] columns)
    {
        return null;
    }
    
    /**
     * For each collected BYTELARGEOBJECT column, this appends an assignment that trims the LOB
     * with DBMS_LOB.SUBSTR, using length minus 8 and offset 9. Entries are joined by a comma and
     * newline.
     */
    public void generateBLOBUpdateSQL()
    {
        // The first entry is preceded only by four spaces; each later one by a comma, newline and
        // four spaces.
        if (lobCols.size() > 0)
        {
            String delimiter = "    ";
            for (MdColumn column: lobCols)
            {
                postSQLBuf.append(delimiter);
                String name = ""+
                    "\""+column.getColumnName()+"\"=DBMS_LOB.SUBSTR("+
                    "\""+column.getColumnName()+"\","+
                    "DBMS_LOB.GETLENGTH(\""+column.getColumnName()+"\")-8,9)";
                postSQLBuf.append(name);
                delimiter = ",\n    ";
            }
            // Clearing the list means a second call appends nothing until formatSQLLoaderColumn
            // records more columns; postSQLBuf itself is emptied only by getPostLoadSQL.
            lobCols.clear();
        }
    }

    /**
     * Emits the filler fields that precede a column in a SQL*Loader field list, then the target
     * column name, e.g. "NL_ID FILLER VARCHAR,\nIG3 FILLER RAW(2),\nID" for a nullable INTEGER
     * source column at order 3.
     */
    @Override
    public String maybeQuoteSqlldrFieldReference(TeradataMachine machine, MdColumn fromColumn, MdColumn column)
    {
        String fromType = fromColumn.getColumnType();
        StringBuffer buffer = new StringBuffer();
        // The NL_ name is built from the target column name and passed through machine.trunk30,
        // the same name NULLIF refers to in formatSQLLoaderColumn.
        if (fromColumn.getNullableFlag())
        {
            buffer.append(machine.trunk30("NL_"+column.getColumnName()));
            buffer.append(" FILLER VARCHAR,\n");
        }      
        // Types in this list get a two-byte filler named IG plus the source column order; types in
        // none of the lists get no IG filler.
        if (fromType.equals("BIGINTEGER") 
                || fromType.equals("BYTEFIXED") 
                || fromType.equals("BYTEINT") 
                || fromType.equals("BYTELARGEOBJECT") 
                || fromType.equals("CHARFIXEDGRAPHIC") 
                || fromType.equals("CHARFIXEDKANJI1") 
                || fromType.equals("CHARFIXEDKANJISJIS") 
                || fromType.equals("CHARFIXEDLATIN") 
                || fromType.equals("CHARFIXEDUNICODE") 
                || fromType.equals("CHARVARYINGGRAPHIC") 
                || fromType.equals("CHARVARYINGKANJI1") 
                || fromType.equals("CHARVARYINGKANJISJIS") 
                || fromType.equals("CHARVARYINGLATIN") 
                || fromType.equals("CHARVARYINGUNICODE") 
                || fromType.equals("DAY") 
                || fromType.equals("DAYHOUR") 
                || fromType.equals("DAYMINUTE") 
                || fromType.equals("DAYSECOND") 
                || fromType.equals("DECIMAL") 
                || fromType.equals("INTEGER") 
                || fromType.equals("MINUTE") 
                || fromType.equals("MINUTETOSECOND") 
                || fromType.equals("REAL") 
                || fromType.equals("SECOND") 
                || fromType.equals("SMALLINT") 
                || fromType.equals("DATE") 
                 || fromType.equals("ANSITIME") 
                 || fromType.equals("ANSITIMEWITHTIMEZONE") 
                 || fromType.equals("TIMESTAMPWITHOUTTIMEZONE") 
                 || fromType.equals("TIMESTAMPWITHTIMEZONE") 
                 
                || fromType.equals("HOUR") 
                || fromType.equals("HOURMINUTE") 
                || fromType.equals("HOURSECOND") 
                || fromType.equals("YEAR") 
                || fromType.equals("YEARMONTH") 
                || fromType.equals("MONTH") 
            )
        {
            buffer.append("IG"+fromColumn.getColumnOrder()+" FILLER RAW(2),\n");
        }         
        else if (fromType.equals("CHARLARGEOBJECTLATIN") 
                || fromType.equals("CHARLARGEOBJECTGRAPHIC") 
                || fromType.equals("CHARLARGEOBJECTUNICODE") 
                || fromType.equals("CHARLARGEOBJECTKANJI1") 
                || fromType.equals("CHARLARGEOBJECTKANJISJIS") 
            )
        {
            // Character large objects and BYTEVARYING get an eight-byte filler instead.
            buffer.append("IG"+fromColumn.getColumnOrder()+" FILLER RAW(8),\n");
        }         
        else if (fromType.equals("BYTEVARYING"))
        {
            buffer.append("IG"+fromColumn.getColumnOrder()+" FILLER RAW(8),\n");
        }
        buffer.append(column.getColumnName());
        return buffer.toString();
    }
		    
    /**
     * Variant used for external table definitions: only the nullable indicator filler, as
     * VARCHAR(16), then the target name.
     */
    @Override
    public String maybeQuoteExternalFieldReference(TeradataMachine machine, MdColumn fromColumn, MdColumn column)
    {
        StringBuffer buffer = new StringBuffer();
        if (fromColumn.getNullableFlag())
        {
            buffer.append(machine.trunk30("NL_"+column.getColumnName()));
            buffer.append(" FILLER VARCHAR(16),\n");
        }       
        buffer.append(column.getColumnName());
        return buffer.toString();
    }
    /**
     * Returns the SQL*Loader field type for one column, followed by its NULLIF test and, for
     * dates, times and intervals, a SQL expression that converts the loaded text. Type and
     * nullability come from the source column, the name from the target column.
     */
    @Override
    public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn fromColumn, MdColumn column, boolean last)
    {
        String result = "";
        String qry_name = column.getColumnName();
        boolean qry_nullflag = fromColumn.getNullableFlag();
        String qry_type = fromColumn.getColumnType();
        String separator = "";
        String qry_date_mode = "";
        Integer qry_precision = (fromColumn.getPrecision() == null ? 0 : fromColumn.getPrecision());
        
        String nl_txt = "";
        String coldef = "";
        int qry_length = 0;
        
        Integer precision = column.getPrecision();
        qry_length = precision == null ? 0 : precision.intValue();

        
        // Matches the 'Y' that getColumnPattern writes for a NULL value, so such rows load as NULL
        // rather than as the # placeholder.
        if (qry_nullflag)
            nl_txt = " NULLIF "+machine.trunk30("NL_"+qry_name)+"='Y'";
        
        if (qry_type.equals("BIGINTEGER") 
                || qry_type.equals("BYTEINT") 
                || qry_type.equals("CHARFIXEDGRAPHIC") 
                || qry_type.equals("CHARFIXEDKANJI1") 
                || qry_type.equals("CHARFIXEDKANJISJIS") 
                || qry_type.equals("CHARFIXEDLATIN") 
                || qry_type.equals("CHARFIXEDUNICODE") 
                || qry_type.equals("CHARLARGEOBJECTGRAPHIC") 
                || qry_type.equals("CHARLARGEOBJECTKANJI1") 
                || qry_type.equals("CHARLARGEOBJECTKANJISJIS") 
                || qry_type.equals("CHARLARGEOBJECTLATIN") 
                || qry_type.equals("CHARLARGEOBJECTUNICODE") 
                || qry_type.equals("CHARVARYINGGRAPHIC") 
                || qry_type.equals("CHARVARYINGKANJI1") 
                || qry_type.equals("CHARVARYINGKANJISJIS") 
                || qry_type.equals("CHARVARYINGLATIN") 
                || qry_type.equals("CHARVARYINGUNICODE") 
                || qry_type.equals("DECIMAL") 
                || qry_type.equals("INTEGER") 
                || qry_type.equals("REAL") 
                || qry_type.equals("SMALLINT") 
            )
        {
            // VARCHARC(6,4000) reads a six-character length followed by at most 4000 characters,
            // which is the prefix-plus-value layout getColumnPattern produces.
            coldef = "VARCHARC(6,4000)";
        }
        else if (qry_type.equals("BYTEFIXED") )
        {
            coldef = "VARRAWC(6,4000)";
        }
        else if (qry_type.equals("BYTEVARYING") )
        {
            coldef = "VARRAW(4000)";
        }
        else if (qry_type.equals("DAY") 
                || qry_type.equals("DAYHOUR") 
                || qry_type.equals("DAYMINUTE") 
                || qry_type.equals("DAYSECOND") 
                || qry_type.equals("HOUR") 
                || qry_type.equals("HOURMINUTE") 
                || qry_type.equals("HOURSECOND") 
                || qry_type.equals("MINUTE") 
                || qry_type.equals("MINUTETOSECOND") 
                || qry_type.equals("SECOND") 
                 )
        {
            coldef = "VARCHARC(6,4000)";
            // Interval text is converted with TO_DSINTERVAL using the field bound by name, e.g.
            // :DURATION.
            qry_date_mode = " \"TO_DSINTERVAL(:"+qry_name+")\"";
        }
        else if (qry_type.equals("YEAR") 
                || qry_type.equals("YEARMONTH") 
                || qry_type.equals("MONTH") 
                 )
        {
            coldef = "VARCHARC(6,4000)";
            qry_date_mode = " \"TO_YMINTERVAL(:"+qry_name+")\"";
        }
        else if (qry_type.equals("BYTELARGEOBJECT") )
        {
            coldef = "VARRAWC(6,99999)";
            // Recorded here so getPostLoadSQL can trim the loaded BLOB afterwards.
            lobCols.add(fromColumn);
        }
        else if (qry_type.equals("DATE") )
        {
            coldef = "VARCHARC(6,4000)";
            // For a nullable DATE column HIRED the result is VARCHARC(6,4000) NULLIF NL_HIRED='Y'
            // "TO_DATE(:HIRED,  'YYYY-MM-DD')", the mask matching the BTEQ FORMAT 'Y4-MM-DD'.
            qry_date_mode = " \"TO_DATE(:"+qry_name+",  'YYYY-MM-DD')\"";
        }
        else if (qry_type.equals("ANSITIME") )
        {
            coldef = "VARCHARC(6,4000)";
            qry_date_mode = " \"TO_TIMESTAMP(:"+qry_name+",  'HH24:MI:SS.FF6')\"";
        }
        else if (qry_type.equals("ANSITIMEWITHTIMEZONE") )
        {
            coldef = "VARCHARC(6,4000)";
            qry_date_mode = " \"TO_TIMESTAMP_TZ(:"+qry_name+",  'HH24:MI:SS.FF6TZH:TZM')\"";
        }
        else if (qry_type.equals("TIMESTAMPWITHOUTTIMEZONE") )
        {
            coldef = "VARCHARC(6,4000)";
            qry_date_mode = " \"TO_TIMESTAMP(:"+qry_name+",  'YYYY-MM-DD HH24:MI:SS.FF6')\"";
        }
        else if (qry_type.equals("TIMESTAMPWITHTIMEZONE") )
        {
            coldef = "VARCHARC(6,4000)";
            qry_date_mode = " \"TO_TIMESTAMP_TZ(:"+qry_name+",  'YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM')\"";
        }
        
        
        
        
        
        else
        {
            // This won't work
            coldef = "XXX("+qry_type+")XXX";
            System.out.println("UNHANDLED TYPE "+coldef+(last ? "" : separator)+nl_txt+qry_date_mode);
        }
        // The separator is empty, so the result is just the type, NULLIF text and conversion
        // expression joined.
        result = coldef+(last ? "" : separator)+nl_txt+qry_date_mode;
        return result;
    }
	
	
    /**
     * Loads the template group once; the group loader and the angle-bracket lexer are registered
     * on StringTemplateGroup as a whole, so they apply to every group loaded in the process
     * afterwards.
     */
    protected void loadTemplates()
    {
        if (m_templateGroup == null)
        {
            StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates", getClass().getClassLoader()));
            StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
            m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
        }
    }

    /**
     * Loads the templates but returns an empty string.
     */
    @Override
    public String getSQLLoaderCommand(TeradataMachine machine, String tableName, String fileName, boolean windows)
    {
        String command = "";
        loadTemplates();

    	return command;
    }

    /**
     * Repeats the character the given number of times, e.g. ('#', 4) gives "####"; a length of 0
     * or less gives an empty string.
     */
    public static String makeFiller(char filler, int length)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            buffer.append(filler);
        }
        return buffer.toString();
    }
    
    /**
     * Call after the column definitions for a table are built: returns the BLOB trim assignments
     * for columns recorded since the last call, or an empty string if there are none.
     */
    @Override
    public String getPostLoadSQL()
    {
        generateBLOBUpdateSQL();
        
        String postSQL = postSQLBuf.toString();
        // Resetting the buffer keeps SQL from one table out of the next call's result.
        postSQLBuf.setLength(0);
        
        return postSQL;
    }
}
