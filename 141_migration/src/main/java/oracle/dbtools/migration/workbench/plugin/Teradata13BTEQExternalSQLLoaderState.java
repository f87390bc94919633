/*
 * Generates SQL*Loader external-table definitions for Teradata 13 BTEQ data, adding its own
 * handling for ST_GEOMETRY, the PERIOD types and MBR. getColumnPattern casts each such source
 * value to text in Teradata. maybeQuoteExternalFieldReference and formatSQLLoaderColumn then
 * describe how the external table reads that text back. The two column-list methods define the
 * Oracle columns and the select over them. The methods share no state. They agree only through NL_
 * names built by tdm.trunk30 and through type tests on the source column, while output names come
 * from the target column.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.Vector;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * Three overrides test the source type and return the superclass result for any type they do not
 * handle; the two column-list methods build their whole result here.
 */
class Teradata13BTEQExternalSQLLoaderState extends Teradata12BTEQExternalSQLLoaderState{

    public Teradata13BTEQExternalSQLLoaderState(TeradataMachine tdm) {
        super(tdm);
    }

    /**
     * For a nullable period column P with source order 4, if trunk30 leaves NL_P unchanged, the
     * result is NL_P VARCHAR(2,16), a line break, IG4 RAW(2), a line break, then P with no type of
     * its own.
     */
    public String maybeQuoteExternalFieldReference(TeradataMachine tdm
                                                   ,
                                                   MdColumn sourceColumn, MdColumn column) {
        StringBuffer strBuff = new StringBuffer();
        String         colType = sourceColumn.getColumnType();
        // The indicator depends on the source column's nullable flag, like the NULLIF of
        // formatSQLLoaderColumn; the type tests use the source column too.
        if (sourceColumn.getNullableFlag() )  {
            strBuff.append(tdm.trunk30("NL_" + column.getColumnName()));
            strBuff.append(" VARCHAR(2,16),\n");
        }
        if (colType.equals("ST_GEOMETRY")) {
            strBuff.append(column.getColumnName());
            strBuff.append(" VARCHAR(2, 4000)");
        } else if (colType.equals("PERIODDATE") || colType.equals("PERIODTIMESTAMPWITHTIMEZONE") || 
                 colType.equals("PERIODTIMESTAMP") || colType.equals("PERIODTIME") || colType.equals("PERIODTIMEWITHTIMEZONE") ||
                 colType.equals("MBR") ) {
            strBuff.append("IG" + sourceColumn.getColumnOrder() + " RAW(2),\n");
            strBuff.append(column.getColumnName());
        } else {
            // Strings already appended to strBuff are dropped here, so for a nullable column of
            // any other type the NL_ entry built above is not part of the returned value.
            return super.maybeQuoteExternalFieldReference
                (tdm, sourceColumn, column);
        }

        return strBuff.toString();
    }

    /**
     * Pairs oldColumns with newColumns by index, so oldColumns needs at least as many entries; a
     * null newColumns returns null. Each element is a TeradataColumn copied from the new column,
     * and only a source type of ST_GEOMETRY changes it, to CLOB with precision, scale and unit
     * cleared.
     */
    public Object[] generateExternalTableColumnDefinitions
        (TeradataMachine tdm, MdColumn[] oldColumns, MdColumn[] newColumns)
    {
        if (newColumns == null) return null;

        TeradataColumn[] colDefs = new  TeradataColumn[newColumns.length];
        for (int i = 0 ; i < newColumns.length ; i++) {
            MdColumn newColumn = newColumns[i] ;
            MdColumn oldColumn = oldColumns[i] ;
            colDefs[i] = new  TeradataColumn( newColumn);
            String         colType = oldColumn.getColumnType();
            if (colType.equals("ST_GEOMETRY")) {
              colDefs[i].setColumnType("CLOB");
              colDefs[i].setPrecision(null);
              colDefs[i].setScale(null);
              colDefs[i].setUnit(null);
            }
        }
        return colDefs ;
      }


 /**
  * Unlike generateExternalTableColumnDefinitions there is no null check, so newColumns must be
  * non-null, and oldColumns is read at the same index.
  */
 public  String  generateExternalSelectColumnList (TeradataMachine tdm,
                                                   MdColumn[] oldColumns,
                                                   MdColumn[] newColumns){

                StringBuffer strBuff = new StringBuffer();
                String                separator = "" ;
                Vector<String>              wkeys = new Vector<String>();

                // For columns A of source type ST_GEOMETRY and B, the result is SDO_GEOMETRY(A) A,
                // a comma, a line break, two spaces, then B; empty arrays give an empty string.
                for (int i = 0 ; i < newColumns.length ; i++) {
                  MdColumn         newColumn = newColumns[i] ;
                  MdColumn         oldColumn = oldColumns[i] ;
                  String         colType = oldColumn.getColumnType();

                  strBuff.append(separator);

                  if (colType.equals("ST_GEOMETRY")) {
                    // need to create col_name = SDO_GEOMETRY(col_name)
                    strBuff.append("SDO_GEOMETRY(");
                    strBuff.append(newColumn.getColumnName());
                    strBuff.append(") ");
                    strBuff.append(newColumn.getColumnName());

                  } else {
                    strBuff.append(newColumn.getColumnName());
                  }

                  separator = ",\n  ";

                }
                return strBuff.toString();

          }

    /**
     * The createIndicatorColumn flag only reaches the superclass; in the handled branches the
     * NULLIF clause follows the source column's nullable flag. The SQL*Loader type
     * VARCHARC(6,4000) reads a six-character length field before up to 4000 characters.
     */
    public String formatSQLLoaderColumn(TeradataMachine tdm,
                                        MdColumn          sourceColumn,
                                        MdColumn          column,
                                        boolean           createIndicatorColumn) {
        String prefix  = "" ;
        StringBuffer strBuff  = new StringBuffer() ;
        String columnName = column.getColumnName();
        boolean hasIndicator = sourceColumn.getNullableFlag() ;
        String  columnType = sourceColumn.getColumnType();
        String  terminator = "" ;

        Integer precision = column.getPrecision() ;
        int     precisionNumber = 0 ;

        // The NULLIF names the same trunk30 form of NL_ plus the column name as the indicator
        // field from maybeQuoteExternalFieldReference, so both must keep building it the same way;
        // a 'Y' there loads this column as null.
        if (hasIndicator) {
            terminator = " NULLIF " + tdm.trunk30("NL_" + columnName) + "='Y'";
        }

        if (precision == null) {
            precisionNumber = 0;
        } else {
            precisionNumber = precision.intValue() ;
        }

        if (columnType.equals("PERIODDATE") || columnType.equals("PERIODTIMESTAMPWITHTIMEZONE") ||
            columnType.equals("PERIODTIMESTAMP") || columnType.equals("PERIODTIME") ||
            columnType.equals("PERIODTIMEWITHTIMEZONE") ||
            columnType.equals("MBR") ) {
            strBuff.append("VARCHARC(6,4000)");
            strBuff.append(terminator);
        } else if (columnType.equals("ST_GEOMETRY")) {
            strBuff.append("VARCHARC(6,4000)");
            strBuff.append(terminator);

        } else {
            return super.formatSQLLoaderColumn(tdm, sourceColumn, column, createIndicatorColumn);
        }
        return strBuff.toString() ;
    }

   /**
    * Each handled type gets a cast to text with the column name in double quotes, for example
    * CAST("D" AS CHAR(28)) for a PERIODDATE column D. No indicator or null case is added, so
    * generateDates and indicatorAttached matter only to the superclass.
    */
   public  String getColumnPattern(String columnName, String columnType,
                                  int    columnLength,
                                  int    scale, String format,
                                  boolean generateDates,
                                  boolean indicatorAttached) {
        String pattern = "" ;

        if (columnType.equals("PERIODDATE")) {
            pattern = "CAST(\"" + columnName + "\" AS CHAR(28))";
        } else if (columnType.equals("PERIODTIMESTAMPWITHTIMEZONE")) {
            pattern = "CAST(\"" + columnName + "\" AS CHAR(72))";
        } else if (columnType.equals("PERIODTIMESTAMP")) {
            pattern = "CAST(\"" + columnName + "\" AS CHAR(60))";
        } else if (columnType.equals("PERIODTIME")) {
            pattern = "CAST(\"" + columnName + "\" AS CHAR(38))";
        } else if (columnType.equals("PERIODTIMEWITHTIMEZONE")) {
            pattern = "CAST(\"" + columnName + "\" AS CHAR(50))";
        } else if (columnType.equals("ST_GEOMETRY")) {
            pattern = "CAST(\"" + columnName + "\" AS VARCHAR(32000))";
        } else if (columnType.equals("MBR")) {
          pattern = "CAST(\"" + columnName + "\" AS VARCHAR(256))";
      } else {
            return super.getColumnPattern(columnName,  columnType,  columnLength ,  scale,  format,   generateDates, indicatorAttached);
        }

        return pattern;
        }

}
