/*
 * Generates the Teradata-side export pieces and the Oracle-side load definitions used to move
 * table data from Teradata into Oracle. The two export methods each turn every column into a
 * select expression through getColumnPattern, then fill the "Convert" or "Unload" template from a
 * group that loadTemplates loads once per instance. On the load side,
 * generateExternalColumnDefinitions pairs each source column with its target column and joins the
 * output of maybeQuoteExternalFieldReference and formatSQLLoaderColumn. It also queues BLOB fix-up
 * assignments in postSQLBuf, which getPostLoadSQL returns and empties, so that call belongs after
 * a table's definitions have been generated. The fixed widths and six-digit length prefixes
 * written by the export expressions match the CHAR(n) and VARCHARC(6,…) field types declared for
 * loading.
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

class Teradata12BTEQExternalSQLLoaderState
  extends TeradataState
{
  Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
  /**
   * Collects assignment fragments for BLOB columns across calls to
   * generateExternalColumnDefinitions and keeps them until getPostLoadSQL reads and clears it.
   */
  StringBuffer postSQLBuf = new StringBuffer();
  
  public Teradata12BTEQExternalSQLLoaderState(TeradataMachine paramTeradataMachine)
  {
    super(paramTeradataMachine);
  }
  




  protected TeradataMachine machine = null;
  

  /**
   * Null until the first loadTemplates call, which loads the group; every template lookup in this
   * class goes through it.
   */
  protected StringTemplateGroup m_templateGroup = null;
  

  /**
   * Builds the "Convert" template text, which refers to the .exp, .dat and .csv files for one
   * table. The column list is the getColumnPattern expressions in column order, and the
   * end-of-field and end-of-row delimiters come from the migration preferences. Any exception is
   * logged as a warning and the method returns null.
   */
  @Override
  public String getDataExportCommmand(TeradataMachine paramTeradataMachine, String tableName, MdColumn[] paramArrayOfMdColumn, String fileName, boolean isWindows)
  {
    MigrationConfig localMigrationConfig = MigrationAddin.getMigrationConfig();
    

    Object localObject = null;
    String str = null;
    try {
      loadTemplates();
      
      String exportFile;
      String datFile;
      String csvFile;
      // The suffix test ignores case, so "orders.dat" or "ORDERS.DAT" loses its last four
      // characters: "orders.dat" gives data/orders.exp, data/orders.dat and data/orders.csv.
      // "orders" only gains the suffixes.
      if (fileName.toLowerCase().endsWith(".dat")) {
        exportFile = "data/" + fileName.substring(0, fileName.length() - 4) + ".exp";
        datFile = "data/" + fileName.substring(0, fileName.length() - 4) + ".dat";
        csvFile = "data/" + fileName.substring(0, fileName.length() - 4) + ".csv";
      } else {
        exportFile = "data/" + fileName + ".exp";
        datFile = "data/" + fileName + ".dat";
        csvFile = "data/" + fileName + ".csv";
      }
      
      // The delimiters are wrapped in single quotes so they can be concatenated as SQL string
      // literals inside the generated select expressions.
      String str1 = "'" + localMigrationConfig.getEndColumnDelimiter() + "'";
      String str2 = "'" + localMigrationConfig.getEndRowDelimiter() + "'";
      
      // The result is discarded, but a table name with no '.' makes indexOf return -1. The
      // substring call then throws, so the method logs the error and returns null.
      tableName.substring(0, tableName.indexOf("."));
      



      String[] arrayOfString = new String[paramArrayOfMdColumn.length];
      
      for (int j = 0; j < paramArrayOfMdColumn.length; j++) {
        MdColumn localMdColumn = paramArrayOfMdColumn[j];
        String str4 = localMdColumn.getColumnType();
        String str5 = localMdColumn.getColumnName();
        Integer localInteger1 = localMdColumn.getPrecision();
        Integer localInteger2 = localMdColumn.getScale();
        
        // A missing precision or scale becomes 0. For DECIMAL that yields the format "-" from
        // makeNumericFormat(0, 0).
        if (localInteger1 == null) localInteger1 = Integer.valueOf(0);
        if (localInteger2 == null) { localInteger2 = Integer.valueOf(0);
        }
        
        // The last-column flag only matters for types whose branch in getColumnPattern keeps the
        // trailing " || delimiter" separator.
        arrayOfString[j] = getColumnPattern(str5, str4, localInteger1.intValue(), localInteger2.intValue(), str1, localMdColumn.getNullableFlag(), j == paramArrayOfMdColumn.length - 1);
      }
      



      // The definition object is shared across calls, so reset clears the attributes left by the
      // previous table before new ones are set.
      StringTemplate localStringTemplate = m_templateGroup.getTemplateDefinition("Convert");
      localStringTemplate.reset();
      

      localStringTemplate.setAttribute("expfile", exportFile);
      localStringTemplate.setAttribute("datfile", datFile);
      localStringTemplate.setAttribute("csvfile", csvFile);
      localStringTemplate.setAttribute("collist", arrayOfString);
      localStringTemplate.setAttribute("table", paramTeradataMachine.quote(tableName));
      localStringTemplate.setAttribute("eofd", str1);
      localStringTemplate.setAttribute("eord", str2);
      localStringTemplate.setAttribute("platformWindows", Boolean.valueOf(isWindows));
      
      // If anything above throws, str keeps its initial null and that is what gets returned.
      str = localStringTemplate.toString();

    }
    catch (Exception localException)
    {
      LOGGER.log(Level.WARNING, localException.getLocalizedMessage());
    }
    
    return str;
  }
  







  /**
   * Renders the "GenerateControlCSV" template with one ColumnDetails entry per column and the
   * unquoted table name. Failures print a stack trace and leave the result as the empty string.
   */
  @Override
  public String generateCSV(TeradataMachine paramTeradataMachine, String tableName, MdColumn[] paramArrayOfMdColumn)
  {
    String str = "";
    try
    {
      loadTemplates();
      


      StringTemplate localStringTemplate = m_templateGroup.getTemplateDefinition("GenerateControlCSV");
      // Reset, attribute setting and rendering all happen under the template's lock, so two
      // callers cannot mix their columns into the same shared definition.
      synchronized (localStringTemplate) {
        localStringTemplate.reset();
        
        for (MdColumn localMdColumn : paramArrayOfMdColumn) {
          // Setting the same attribute name repeatedly makes StringTemplate collect the values
          // into a list, so columndetails ends up holding every column in array order.
          localStringTemplate.setAttribute("columndetails", new TeradataState.ColumnDetails(localMdColumn));
        }
        
        localStringTemplate.setAttribute("table", tableName);
        
        str = localStringTemplate.toString();
      }

    }
    catch (Exception localException)
    {


      localException.printStackTrace();
    }
    
    return str;
  }
  










  /**
   * Builds the "Unload" template for one table. It uses the same per-column expressions and
   * delimiters as getDataExportCommmand but writes only the .exp file, for example data/orders.exp
   * for "orders.dat".
   */
  @Override
  public String getDataExportScript(TeradataMachine paramTeradataMachine, String tableName, MdColumn[] paramArrayOfMdColumn, String fileName)
  {
    MigrationConfig localMigrationConfig = MigrationAddin.getMigrationConfig();
    StringTemplate localStringTemplate = null;
    try {
      loadTemplates();
      
      String exportFile;
      if (fileName.toLowerCase().endsWith(".dat")) {
        exportFile = "data/" + fileName.substring(0, fileName.length() - 4) + ".exp";
      } else {
        exportFile = "data/" + fileName + ".exp";
      }
      
      String str1 = "'" + localMigrationConfig.getEndColumnDelimiter() + "'";
      String str2 = "'" + localMigrationConfig.getEndRowDelimiter() + "'";
      
      String[] arrayOfString = new String[paramArrayOfMdColumn.length];
      
      for (int j = 0; j < paramArrayOfMdColumn.length; j++) {
        MdColumn localMdColumn = paramArrayOfMdColumn[j];
        String str3 = localMdColumn.getColumnType();
        String str4 = localMdColumn.getColumnName();
        Integer localInteger1 = localMdColumn.getPrecision();
        Integer localInteger2 = localMdColumn.getScale();
        
        if (localInteger1 == null) localInteger1 = Integer.valueOf(0);
        if (localInteger2 == null) { localInteger2 = Integer.valueOf(0);
        }
        
        arrayOfString[j] = getColumnPattern(str4, str3, localInteger1.intValue(), localInteger2.intValue(), str1, localMdColumn.getNullableFlag(), j == paramArrayOfMdColumn.length - 1);
      }
      
      localStringTemplate = m_templateGroup.getTemplateDefinition("Unload");
      localStringTemplate.reset();
      
      localStringTemplate.setAttribute("outfile", exportFile);
      localStringTemplate.setAttribute("collist", arrayOfString);
      localStringTemplate.setAttribute("table", paramTeradataMachine.quote(tableName));
      localStringTemplate.setAttribute("eofd", str1);
      localStringTemplate.setAttribute("eord", str2);

    }
    catch (Exception localException)
    {
      // If the failure happens before the template is fetched, localStringTemplate is still null
      // and the method returns null.
      LOGGER.log(Level.WARNING, localException.getLocalizedMessage());
    }
    
    // Rendering happens outside the try block, so an exception thrown while rendering reaches the
    // caller instead of being logged.
    return localStringTemplate == null ? null : localStringTemplate.toString();
  }
  












  /**
   * This overload, which takes no machine argument, always returns null.
   */
  public String getDataExportCommmand(String tableName, MdColumn[] paramArrayOfMdColumn, String fileName, boolean isWindows)
  {
    return null;
  }
  

  // Builds the select expression for one column; nullable columns get a 'Y'/'N' null indicator before the value.
  @Override
  public String getColumnPattern(String columnName, String columnType, int precision, int scale, String delim, boolean nullFlag, boolean lastColumnFlag)
  {
    String str1 = "";
    
    // Holds the literal written in place of a null value for the length-prefixed types. Every
    // branch that reads it assigns it first.
    String str2 = "''";
    
    // The separator is kept only by the CHARFIXEDLATIN/CHARFIXEDGRAPHIC branch and the final
    // catch-all branch. Every other branch clears it, because its delimiter comes from the
    // template's column-list handling.
    String str3 = lastColumnFlag ? "" : " || " + delim;
    String str4;
    if (columnType.equals("DECIMAL"))
    {
      String numericField = makeNumericFormat(precision, scale);
      
      // Example: precision 5 and scale 2 give the format "-999.99", so the value is cast to
      // CHAR(7). The null branch pads with CAST('' AS CHAR(7)), so both cases have the same width.
      str4 = "CAST(CAST(\"" + columnName + "\" AS FORMAT '" + numericField + "') AS CHAR(" + numericField.length() + "))";
      if (nullFlag) {
        // Every nullable branch follows the same shape: 'Y', delimiter, then a blank of the
        // value's width when null; 'N', delimiter, then the formatted value otherwise. The loader
        // reads the flag through its NL_ field.
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + numericField.length() + "))))" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("DATE"))
    {
      // The value is formatted into exactly ten characters. The null placeholder is ten spaces,
      // and formatSQLLoaderColumn declares CHAR(10) with the mask YYYY-MM-DD for this type.
      String columnString = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DD') (CHAR(10)))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || '          ' )" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("ANSITIME"))
    {
      // The widths 15, 21, 26 and 32 used here and in the next three branches are the CHAR lengths
      // that formatSQLLoaderColumn declares for the same types.
      String columnString = "(\"" + columnName + "\"(FORMAT 'HH:MI:SS.S(6)') (CHAR(15)))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(15))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("ANSITIMEWITHTIMEZONE"))
    {
      String columnString = "(\"" + columnName + "\"(FORMAT 'HH:MI:SS.S(6)Z') (CHAR(21)))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(21))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("TIMESTAMPWITHOUTTIMEZONE"))
    {
      String columnString = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DDbHH:MI:SS.S(6)') (CHAR(26)))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(26))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("TIMESTAMPWITHTIMEZONE"))
    {
      String columnString = "(\"" + columnName + "\"(FORMAT 'Y4-MM-DD HH:MI:SS.S(6)Z') (CHAR(32)))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(32))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    }
    else if ((columnType.equals("DAY")) || (columnType.equals("DAYHOUR")) || (columnType.equals("DAYMINUTE")) || (columnType.equals("DAYSECOND")))
    {
      // Example: precision 2 and scale 6 give 2 + 10 + (6 + 1) = 19, that is INTERVAL DAY(2) TO
      // SECOND(6) cast to CHAR(19). With scale 0 the fraction part is dropped and the width is 12.
      int charLength = precision + 10 + (scale > 0 ? scale + 1 : 0);
      String columnString = "CAST(CAST(\"" + columnName + "\" AS INTERVAL DAY(" + precision + ") TO SECOND(" + scale + ")) AS CHAR(" + charLength + "))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + charLength + "))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      str3 = "";
    }
    else if ((columnType.equals("HOUR")) || (columnType.equals("HOURMINUTE")) || (columnType.equals("HOURSECOND")))
    {
      int dayPrecision;
      // Hour precision 3 maps to day precision 2, 4 maps to 3, and any other value maps to 1. So
      // precision 4 with scale 0 gives DAY(3) TO SECOND(0) in CHAR(13).
      switch (precision) {
        case 3:
          dayPrecision = 2;
          break;
        case 4:
          dayPrecision = 3;
          break;
        default:
          dayPrecision = 1;
          break;
      }
      int charLength = dayPrecision + 10 + (scale > 0 ? scale + 1 : 0);
      String columnString = "CAST(CAST(\"" + columnName + "\" AS INTERVAL DAY(" + dayPrecision + ") TO SECOND(" + scale + ")) AS CHAR(" + charLength + "))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + charLength + "))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      str3 = "";
    }
    else if ((columnType.equals("MINUTE")) || (columnType.equals("MINUTETOSECOND")) || (columnType.equals("SECOND")))
    {
      // These types always use day precision 1, so the width is 11 plus the fraction part. For
      // example, scale 3 gives CHAR(15).
      int charLength = 11 + (scale > 0 ? scale + 1 : 0);
      String columnString = "CAST(CAST(\"" + columnName + "\" AS INTERVAL DAY(1) TO SECOND(" + scale + ")) AS CHAR(" + charLength + "))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + charLength + "))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      str3 = "";
    }
    else if ((columnType.equals("YEAR")) || (columnType.equals("YEARMONTH")))
    {
      // Example: precision 4 gives INTERVAL YEAR(4) TO MONTH cast to CHAR(8).
      int charLength = precision + 4;
      String columnString = "CAST(CAST(\"" + columnName + "\" AS INTERVAL YEAR(" + precision + ") TO MONTH) AS CHAR(" + charLength + "))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + charLength + "))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      str3 = "";
    }
    else if (columnType.equals("MONTH"))
    {
      int yearPrecision;
      // Uses the same mapping as the HOUR branch: 3 becomes 2, 4 becomes 3, anything else becomes
      // 1. The width is the mapped precision plus 4.
      switch (precision) {
        case 3:
          yearPrecision = 2;
          break;
        case 4:
          yearPrecision = 3;
          break;
        default:
          yearPrecision = 1;
          break;
      }
      int charLength = yearPrecision + 4;
      String columnString = "CAST(CAST(\"" + columnName + "\" AS INTERVAL YEAR(" + yearPrecision + ") TO MONTH) AS CHAR(" + charLength + "))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(" + charLength + "))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      str3 = "";
    }
    else if ((columnType.equals("CHARVARYINGLATIN")) || (columnType.equals("CHARVARYINGGRAPHIC")) || (columnType.equals("CHARVARYINGUNICODE")) || (columnType.equals("CHARVARYINGKANJI1")) || (columnType.equals("CHARVARYINGKANJISJIS")))
    {



      // Columns declared longer than 4000 are not exported. Each row carries the literal
      // "000009Too Large", a six-digit length followed by the text.
      if (precision > 4000)
      {



        str4 = "'" + makeVARCHARC(6, "Too Large", -1) + "'";
        str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      } else {
        // Shorter values are written as their character length, formatted into a six-character
        // prefix, followed by the text. The null placeholder "000000" is a zero-length entry in
        // the same shape.
        str4 = "((CAST(CAST(CHARACTER_LENGTH(\"" + columnName + "\") AS FORMAT'-9(6)') AS CHAR(6))) || " + "\"" + columnName + "\")";
        
        str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      }
      
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || " + str2 + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      





      str3 = "";
    } else if (columnType.equals("BYTEFIXED"))
    {
      // No byte data is exported; a hex-encoded message is written instead. It is cut to precision
      // * 2 hex digits, so precision 4 gives "000008" followed by eight hex digits, and precision
      // 0 gives only "000000".
      str4 = "'" + makeHexVARCHARC(6, "BYTEFIXED not allowed in fexp migration", precision) + "'";
      str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || " + str2 + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("BYTELARGEOBJECT"))
    {
      // A limit of -1 means the hex message is written in full, whatever the column size.
      str4 = "'" + makeHexVARCHARC(6, "BYTELARGEOBJECT not allowed in fexp migration", -1) + "'";
      
      str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || " + str2 + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("BYTEVARYING"))
    {
      str4 = "'" + makeHexVARCHARC(6, "BYTEVARYING not allowed in fexp migration", precision) + "'";
      str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || " + str2 + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      






      str3 = "";
    } else if ((columnType.equals("CHARLARGEOBJECTLATIN")) || (columnType.equals("CHARLARGEOBJECTGRAPHIC")) || (columnType.equals("CHARLARGEOBJECTUNICODE")) || (columnType.equals("CHARLARGEOBJECTKANJI1")) || (columnType.equals("CHARLARGEOBJECTKANJISJIS")))
    {


      // The message includes the column's type name. It is not hex-encoded, unlike the three
      // byte-type branches.
      str4 = "'" + makeVARCHARC(6, columnType + " not allowed in fexp migration", -1) + "'";
      str2 = "'" + makeVARCHARC(6, "", -1) + "'";
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || " + str2 + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("REAL"))
    {
      // For null rows the mask text itself is written. It has the same width as a formatted value,
      // so the field layout stays fixed.
      String columnString = "(CAST(\"" + columnName + "\" AS FORMAT '+9.9999999999999999E+999'))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || '+9.9999999999999999E+999')" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("BIGINTEGER"))
    {
      // A sign plus 20 digits takes 21 characters, which matches the null placeholder. INTEGER,
      // SMALLINT and BYTEINT below follow the same rule with widths 12, 6 and 4.
      String columnString = "(CAST(\"" + columnName + "\" AS FORMAT '+9(20)'))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(21))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("INTEGER"))
    {
      String columnString = "(CAST(\"" + columnName + "\" AS FORMAT '+9(11)'))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(12))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("SMALLINT"))
    {
      String columnString = "(CAST(\"" + columnName + "\" AS FORMAT '+9(5)'))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(6))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if (columnType.equals("BYTEINT"))
    {
      String columnString = "(CAST(\"" + columnName + "\" AS FORMAT '+9(3)'))";
      str4 = columnString;
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + " || (CAST ('' as char(4))))" + " else " + "('N' || " + delim + " || " + columnString + ")" + " end";
      }
      






      str3 = "";
    } else if ((columnType.equals("CHARFIXEDLATIN")) || (columnType.equals("CHARFIXEDGRAPHIC")))
    {
      // This branch produces three comma-separated select items instead of one concatenated
      // expression: the null indicator (or '' when the column is not nullable), the value, and ''.
      // GRAPHIC text is translated to Unicode first, and null values are padded to the declared
      // precision.
      String columnString;
      if (columnType.equals("CHARFIXEDLATIN")) {
        columnString = "\"" + columnName + "\"";
      } else {
        columnString = "(TRANSLATE(\"" + columnName + "\" USING GRAPHIC_TO_UNICODE))";
      }
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + ")" + " else " + "('N' || " + delim + ")" + " end" + ", case when \"" + columnName + "\" is null then (CAST ('' as char(" + precision + "))) else " + "(" + columnString + ") end" + ", ''";
      } else {
        str4 = "'', " + columnString + ", ''";
      }
    } else
    {
      // Any other type is selected as is. In the nullable case, a null row gets only 'Y' and the
      // delimiter, with no placeholder value.
      str4 = "\"" + columnName + "\"";
      if (nullFlag) {
        str4 = "case when \"" + columnName + "\" is null then ('Y' || " + delim + ")" + " else " + "('N' || " + delim + " || " + str4 + ")" + " end";
      }
      










    }
    




    // The separator is still set only for the two branches that did not clear it.
    str4 = str4 + str3;
    return str4;
  }
  













  /**
   * The target columns are returned as the definitions, and the source columns are not read.
   */
  @Override
  public Object[] generateExternalTableColumnDefinitions(TeradataMachine paramTeradataMachine, MdColumn[] paramArrayOfMdColumn1, MdColumn[] paramArrayOfMdColumn2)
  {
    return paramArrayOfMdColumn2;
  }
  













  /**
   * The first array supplies the type and nullability and the second supplies the output names,
   * matched by index. The loop runs over the second array, so the first must be at least as long.
   * Entries are joined with ", \n", and each BYTELARGEOBJECT column also queues a post-load
   * assignment.
   */
  @Override
  public String generateExternalColumnDefinitions(TeradataMachine paramTeradataMachine, MdColumn[] paramArrayOfMdColumn1, MdColumn[] paramArrayOfMdColumn2)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    
    List<MdColumn> localList = new Vector<MdColumn>();
    for (int i = 0; i < paramArrayOfMdColumn2.length; i++) {
      MdColumn localMdColumn1 = paramArrayOfMdColumn2[i];
      MdColumn localMdColumn2 = paramArrayOfMdColumn1[i];
      
      localStringBuffer.append(maybeQuoteExternalFieldReference(paramTeradataMachine, localMdColumn2, localMdColumn1));
      localStringBuffer.append(' ');
      


      localStringBuffer.append(formatSQLLoaderColumn(paramTeradataMachine, localMdColumn2, localMdColumn1, i + 1 >= paramArrayOfMdColumn2.length));
      if (i < paramArrayOfMdColumn2.length - 1) localStringBuffer.append(", \n");
      if (localMdColumn2.getColumnType().equals("BYTELARGEOBJECT")) { localList.add(localMdColumn1);
      }
    }
    localStringBuffer.append("\n");
    
    if (localList.size() > 0) {
      // Within one call the first fragment is indented and later ones are preceded by a comma and
      // newline. The separator resets on each call.
      String str = "    ";
      
      // Post-load SQL strips the 8-byte prefix from loaded BLOB values
      for (MdColumn localMdColumn1 : localList) {
        postSQLBuf.append(str);
        // Example: a 100-byte loaded value becomes DBMS_LOB.SUBSTR(col, 92, 9), which keeps bytes
        // 9 through 100.
        postSQLBuf.append("\"" + localMdColumn1.getColumnName() + "\"" + "=" + "DBMS_LOB.SUBSTR(\"" + localMdColumn1.getColumnName() + "\",DBMS_LOB.GETLENGTH(\"" + localMdColumn1.getColumnName() + "\")-8,9)");
        











        str = ",\n    ";
      }
    }
    
    return localStringBuffer.toString();
  }
  
  /**
   * Joins the target column names unquoted with ",\n  ", so columns A and B give "A,\n  B".
   */
  @Override
  public String generateExternalSelectColumnList(TeradataMachine paramTeradataMachine, MdColumn[] paramArrayOfMdColumn1, MdColumn[] paramArrayOfMdColumn2)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    
    List localList = new Vector();
    String str = "";
    for (int i = 0; i < paramArrayOfMdColumn2.length; i++) {
      MdColumn localMdColumn1 = paramArrayOfMdColumn2[i];
      MdColumn localMdColumn2 = paramArrayOfMdColumn1[i];
      
      localStringBuffer.append(str);
      localStringBuffer.append(localMdColumn1.getColumnName());
      























      str = ",\n  ";
    }
    
    return localStringBuffer.toString();
  }
  
  @Override
  public String maybeQuoteSqlldrFieldReference(TeradataMachine paramTeradataMachine, MdColumn paramMdColumn1, MdColumn paramMdColumn2) {
    return null;
  }
  

  /**
   * Builds the field list for one column: an optional NL_ indicator field, then an IG filler field
   * named after the column order, then the target column name. For example, a nullable INTEGER
   * with order 3 named QTY gives "NL_QTY VARCHAR(2,16),\nIG3 RAW(2),\nQTY". A type none of the
   * branches lists gets no filler field.
   */
  @Override
  public String maybeQuoteExternalFieldReference(TeradataMachine paramTeradataMachine, MdColumn paramMdColumn1, MdColumn paramMdColumn2)
  {
    String str = paramMdColumn1.getColumnType();
    StringBuffer localStringBuffer = new StringBuffer();
    if (paramMdColumn1.getNullableFlag()) {
      localStringBuffer.append(paramTeradataMachine.trunk30("NL_" + paramMdColumn2.getColumnName()));
      localStringBuffer.append(" VARCHAR(2,16),\n");
    }
    if ((str.equals("BIGINTEGER")) || (str.equals("BYTEFIXED")) || (str.equals("BYTEINT")) || (str.equals("BYTELARGEOBJECT")) || (str.equals("CHARFIXEDGRAPHIC")) || (str.equals("CHARFIXEDKANJI1")) || (str.equals("CHARFIXEDKANJISJIS")) || (str.equals("CHARFIXEDLATIN")) || (str.equals("CHARFIXEDUNICODE")) || (str.equals("CHARVARYINGGRAPHIC")) || (str.equals("CHARVARYINGKANJI1")) || (str.equals("CHARVARYINGKANJISJIS")) || (str.equals("CHARVARYINGLATIN")) || (str.equals("CHARVARYINGUNICODE")) || (str.equals("DAY")) || (str.equals("DAYHOUR")) || (str.equals("DAYMINUTE")) || (str.equals("DAYSECOND")) || (str.equals("DECIMAL")) || (str.equals("INTEGER")) || (str.equals("MINUTE")) || (str.equals("MINUTETOSECOND")) || (str.equals("REAL")) || (str.equals("SECOND")) || (str.equals("SMALLINT")) || (str.equals("HOUR")) || (str.equals("HOURMINUTE")) || (str.equals("HOURSECOND")) || (str.equals("YEAR")) || (str.equals("YEARMONTH")) || (str.equals("MONTH")))
    {


      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + " RAW(2),\n");
    } else if (str.equals("BYTEVARYING")) {
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + " RAW(8),\n");
    } else if ((str.equals("CHARLARGEOBJECTGRAPHIC")) || (str.equals("CHARLARGEOBJECTKANJI1")) || (str.equals("CHARLARGEOBJECTKANJISJIS")) || (str.equals("CHARLARGEOBJECTLATIN")) || (str.equals("CHARLARGEOBJECTUNICODE")))
    {


      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + " RAW(8),\n");
    } else if (str.equals("DATE")) {
      // The date and time fillers append a type tag to the name, for example IG3DATE, instead of
      // using the bare order number.
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + "DATE RAW(8),\n");
    } else if (str.equals("ANSITIME")) {
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + "ANSITIME RAW(8),\n");
    } else if (str.equals("ANSITIMEWITHTIMEZONE")) {
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + "ANSITIMETZ RAW(8),\n");
    } else if (str.equals("TIMESTAMPWITHOUTTIMEZONE")) {
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + "TS RAW(8),\n");
    } else if (str.equals("TIMESTAMPWITHTIMEZONE")) {
      localStringBuffer.append("IG" + paramMdColumn1.getColumnOrder() + "TSTZ RAW(8),\n");
    }
    






    localStringBuffer.append(paramMdColumn2.getColumnName());
    return localStringBuffer.toString();
  }
  














  /**
   * Returns the load type for one field, followed by a NULLIF clause on the NL_ indicator when the
   * source column is nullable. For example, a nullable DATE named HIRED gives ' CHAR(10)
   * DATE_FORMAT DATE MASK "YYYY-MM-DD" NULLIF NL_HIRED='Y''.
   */
  @Override
  public String formatSQLLoaderColumn(TeradataMachine paramTeradataMachine, MdColumn paramMdColumn1, MdColumn paramMdColumn2, boolean paramBoolean)
  {
    String str1 = "";
    String str2 = paramMdColumn2.getColumnName();
    boolean bool = paramMdColumn1.getNullableFlag();
    String str3 = paramMdColumn1.getColumnType();
    
    String str4 = "";
    if (bool) {
      str4 = " NULLIF " + paramTeradataMachine.trunk30(new StringBuilder().append("NL_").append(str2).toString()) + "='Y'";
    }
    




    if ((str3.equals("BIGINTEGER")) || (str3.equals("BYTEINT")) || (str3.equals("CHARFIXEDGRAPHIC")) || (str3.equals("CHARFIXEDKANJI1")) || (str3.equals("CHARFIXEDKANJISJIS")) || (str3.equals("CHARFIXEDLATIN")) || (str3.equals("CHARFIXEDUNICODE")) || (str3.equals("CHARLARGEOBJECTGRAPHIC")) || (str3.equals("CHARLARGEOBJECTKANJI1")) || (str3.equals("CHARLARGEOBJECTKANJISJIS")) || (str3.equals("CHARLARGEOBJECTLATIN")) || (str3.equals("CHARLARGEOBJECTUNICODE")) || (str3.equals("CHARVARYINGGRAPHIC")) || (str3.equals("CHARVARYINGKANJI1")) || (str3.equals("CHARVARYINGKANJISJIS")) || (str3.equals("CHARVARYINGLATIN")) || (str3.equals("CHARVARYINGUNICODE")) || (str3.equals("DAY")) || (str3.equals("DAYHOUR")) || (str3.equals("DAYMINUTE")) || (str3.equals("DAYSECOND")) || (str3.equals("DECIMAL")) || (str3.equals("INTEGER")) || (str3.equals("MINUTE")) || (str3.equals("MINUTETOSECOND")) || (str3.equals("REAL")) || (str3.equals("SECOND")) || (str3.equals("SMALLINT")) || (str3.equals("HOUR")) || (str3.equals("HOURMINUTE")) || (str3.equals("HOURSECOND")) || (str3.equals("YEAR")) || (str3.equals("YEARMONTH")) || (str3.equals("MONTH")))
    {


      // The six-character length prefix here matches the six-digit prefixes that getColumnPattern
      // and makeVARCHARC write on export.
      str1 = "VARCHARC(6,4000)";



    }
    else if (str3.equals("BYTEFIXED")) {
      str1 = "VARRAWC(6,100000)";


    }
    else if (str3.equals("BYTEVARYING")) {
      str1 = "VARRAWC(6,100000)";


    }
    else if (str3.equals("BYTELARGEOBJECT")) {
      str1 = "VARRAWC(6,100000)";


    }
    else if (str3.equals("DATE")) {
      str1 = " CHAR(10) DATE_FORMAT DATE MASK \"YYYY-MM-DD\"";

    }
    else if (str3.equals("ANSITIME")) {
      str1 = " CHAR(15) DATE_FORMAT TIMESTAMP MASK \"HH24:MI:SS.FF6\"";

    }
    else if (str3.equals("ANSITIMEWITHTIMEZONE")) {
      str1 = " CHAR(21) DATE_FORMAT TIMESTAMP WITH TIME ZONE MASK \"HH24:MI:SS.FF6TZH:TZM\"";

    }
    else if (str3.equals("TIMESTAMPWITHOUTTIMEZONE")) {
      str1 = " CHAR(26) DATE_FORMAT TIMESTAMP MASK \"YYYY-MM-DD HH24:MI:SS.FF6\"";

    }
    else if (str3.equals("TIMESTAMPWITHTIMEZONE")) {
      str1 = " CHAR(32) DATE_FORMAT TIMESTAMP WITH TIME ZONE MASK \"YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM\"";


    }
    else
    {


      // An unlisted type produces the marker XXX(type)XXX in the output and prints a line to
      // standard output.
      str1 = "XXX(" + str3 + ")XXX";
      System.out.println("UNHANDLED TYPE " + str1 + str4);
    }
    

    str1 = str1 + str4;
    return str1;
  }
  



  /**
   * Registers a group loader rooted at the teradata templates package with this class's loader,
   * makes angle-bracket syntax the default, and loads "OfflineCapturer". Both registrations are
   * static on StringTemplateGroup, so they apply to every group loaded later. Only the first call
   * on an instance does any of this.
   */
  protected void loadTemplates()
  {
    if (m_templateGroup == null) {
      StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates", getClass().getClassLoader()));
      
      StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
      m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
    }
  }
  
  /**
   * Loads the templates and always returns the empty string.
   */
  @Override
  public String getSQLLoaderCommand(TeradataMachine paramTeradataMachine, String tableName, String fileName, boolean isWindows)
  {
    loadTemplates();
    








    return "";
  }
  







  /**
   * Null or empty input skips the hex step and yields only a zero-length prefix. Otherwise each
   * character becomes the two hex digits of its character code masked to one byte, and the result is
   * wrapped as a VARCHARC field.
   */
  protected static String makeHexVARCHARC(int paramInt1, CharSequence paramCharSequence, int paramInt2)
  {
    if ((paramCharSequence == null) || (paramCharSequence.length() == 0)) {
      return makeVARCHARC(paramInt1, paramCharSequence, paramInt2);
    }
    StringBuffer localStringBuffer = new StringBuffer();
    
    for (int i = 0; i < paramCharSequence.length(); i++) {
      // Each character is reduced to its low byte and written as two lowercase hex digits, so "AB"
      // becomes "4142".
      localStringBuffer.append(String.format("%02x", paramCharSequence.charAt(i) & 0xFF));
    }
    



    // The limit is doubled because each character now takes two digits. A limit of -1 becomes -2,
    // which still means no truncation.
    return makeVARCHARC(paramInt1, localStringBuffer.toString(), paramInt2 * 2);
  }
  








  // Zero-padded length prefix followed by the (possibly truncated) text
  protected static String makeVARCHARC(int paramInt1, CharSequence paramCharSequence, int paramInt2)
  {
    // Example: width 6, text "hello" and limit 3 give "000003hel". A negative limit keeps the
    // whole text, and null text gives six zeros.
    int i = paramCharSequence == null ? 0 : paramCharSequence.length();
    if ((paramInt2 >= 0) && (i > paramInt2)) i = paramInt2;
    String str = Integer.toString(i);
    StringBuffer localStringBuffer = new StringBuffer();
    // The prefix is padded only up to the width. A length with more digits than the width is
    // written unpadded and in full.
    for (int j = 0; j < paramInt1 - str.length(); j++) localStringBuffer.append('0');
    localStringBuffer.append(str);
    for (int j = 0; j < i; j++) localStringBuffer.append(paramCharSequence.charAt(j));
    return localStringBuffer.toString();
  }
  









  /**
   * Builds a numeric format mask of a sign followed by precision nines, with a point before the
   * last scale digits. Example: (5, 2) gives "-999.99" and (3, 0) gives "-999". When scale exceeds
   * precision no point is added.
   */
  public static String makeNumericFormat(int paramInt1, int paramInt2)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    
    localStringBuffer.append('-');
    for (int i = 0; i < paramInt1; i++) {
      if (i == paramInt1 - paramInt2) localStringBuffer.append('.');
      localStringBuffer.append('9');
    }
    
    return localStringBuffer.toString();
  }
  




  /**
   * Returns the BLOB assignments queued since the last call and empties the buffer, so an
   * immediate second call returns "".
   */
  @Override
  public String getPostLoadSQL()
  {
    String str = postSQLBuf.toString();
    postSQLBuf.setLength(0);
    return str;
  }
}
