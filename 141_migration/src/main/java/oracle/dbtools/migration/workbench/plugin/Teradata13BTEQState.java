/*
 * Builds SQL*Loader control-file field definitions for Teradata 13 BTEQ data in period, MBR and
 * ST_GEOMETRY columns, passing every other type to the Teradata 12 BTEQ superclass.
 * getColumnPattern builds the Teradata expression that emits an optional Y/N indicator and a text
 * value preceded by a length string. maybeQuoteSqlldrFieldReference declares the matching NL_, IG
 * and GEO_ filler fields. formatSQLLoaderColumn adds a NULLIF on NL_ or, for geometry, an
 * EXPRESSION over the GEO_ bound filler. These pieces are tied together only by names built with
 * tdm.trunk30, so a name changed in one method must change in the others.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

class Teradata13BTEQState extends Teradata12BTEQState{

    public Teradata13BTEQState(TeradataMachine tdm) {
        super(tdm);
    }

    /**
     * Period and MBR columns read as VARCHARC(6,4000) with a NULLIF when the source is nullable.
     * ST_GEOMETRY instead takes its value from the SQL expression SDO_GEOMETRY(:GEO_name), which
     * reads the GEO_ bound filler declared by maybeQuoteSqlldrFieldReference. That branch adds no
     * NULLIF clause. The createIndicatorColumn flag is used only by the superclass.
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
        Integer sourcePrec = sourceColumn.getPrecision() ;
        Integer sourceScale = sourceColumn.getScale() ;
        String  terminator = "" ;

        Integer precision = column.getPrecision() ;
        int     precisionNumber = 0 ;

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
            // the geometry is built from the bound filler field
            strBuff.append("EXPRESSION \"SDO_GEOMETRY(:").append(tdm.trunk30("GEO_" + column.getColumnName())).append(")\"");

        } else {
            return super.formatSQLLoaderColumn(tdm, sourceColumn, column, createIndicatorColumn);
        }
        return strBuff.toString() ;
    }

    /**
     * Returns null for every input and does not call the superclass.
     */
    @Override
    public String  generateExternalSelectColumnList (TeradataMachine tdm,
                                                     MdColumn[] oldColumns,
                                                     MdColumn[] newColumns){

            return null;
    }

   /**
    * For each period type and MBR, the value is a cast to text of a fixed width, and that same
    * width is passed to makeLengthString and makeFiller. The result is the optional indicator,
    * then the length string and the value joined with || inside parentheses.
    */
   public  String getColumnPattern(String columnName, String columnType,
                                  int    columnLength,
                                  int    scale, String format,
                                  boolean generateDates,
                                  boolean indicatorAttached) {
        String pattern = "" ;
        String len = "" ;
        String indicator = "" ;

        // With generateDates set, a PERIODDATE column D gives the Y/N case expression, a comma and
        // line break, then an opening parenthesis, the makeLengthString(28, 6) text, ||, then case
        // when D is null then the makeFiller('#', 28) text else the cast end, and a closing
        // parenthesis.
        if (columnType.equals("PERIODDATE")) {
            pattern = "CAST(CAST(\"" + columnName + "\" AS PERIOD(DATE) FORMAT 'Y4/MM/DD') AS VARCHAR(28))";
            len = makeLengthString(28, 6);
            // A null source value then yields the filler text in place of the cast, which on a
            // null input would itself be null.
            if (generateDates ) {
                pattern = "case when \"" + columnName + "\" is null then '" +
                    makeFiller('#',  28) + "' else "
                    + pattern + " end";
            }
        } else if (columnType.equals("PERIODTIMESTAMPWITHTIMEZONE")) {
            pattern = "CAST(CAST(\"" + columnName + "\" AS PERIOD(TIMESTAMP WITH TIME ZONE) FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)Z') AS VARCHAR(72))";
            len = makeLengthString(72, 6);
            if (generateDates ) {
                pattern = "case when \"" + columnName + "\" is null then '" +
                    makeFiller('#',  72) + "' else "
                    + pattern + " end";
            }
        } else if (columnType.equals("PERIODTIMESTAMP")) {
            pattern = "CAST(CAST(\"" + columnName + "\" AS PERIOD(TIMESTAMP) FORMAT 'Y4-MM-DDBHH:MI:SS.S(6)') AS VARCHAR(60))";
            len = makeLengthString(60, 6);
            if (generateDates ) {
                pattern = "case when \"" + columnName + "\" is null then '" +
                    makeFiller('#',  60) + "' else "
                    + pattern + " end";
            }
        } else if (columnType.equals("PERIODTIME")) {
            pattern = "CAST(CAST(\"" + columnName + "\" AS PERIOD(TIME) FORMAT 'HH:MI:SS.S(6)') AS VARCHAR(38))";
            len = makeLengthString(38, 6);
            if (generateDates ) {
                pattern = "case when \"" + columnName + "\" is null then '" +
                    makeFiller('#',  38) + "' else "
                    + pattern + " end";
            }
        } else if (columnType.equals("PERIODTIMEWITHTIMEZONE")) {
            pattern = "CAST(CAST(\"" + columnName + "\" AS PERIOD(TIME WITH TIME ZONE) FORMAT 'HH:MI:SS.S(6)Z') AS VARCHAR(50))";
            len = makeLengthString(50, 6);
            if (generateDates ) {
                pattern = "case when \"" + columnName + "\" is null then '" +
                    makeFiller('#',  50) + "' else "
                    + pattern + " end";
            }
        } else if (columnType.equals("MBR")) {
          pattern = "CAST(CAST(\"" + columnName + "\"AS VARCHAR(256)) AS CHAR(256))";
          len = makeLengthString(256, 6);
          if (generateDates ) {
              pattern = "case when \"" + columnName + "\" is null then '" +
                  makeFiller('#',  256) + "' else "
                              + pattern + " end";
          }
      } else if (columnType.equals("ST_GEOMETRY")) {
            // ST_GEOMETRY gets an empty string after the literal '000000' rather than a cast of
            // the column.
            pattern = "''";
            len = "'000000'";

        } else {
            return super.getColumnPattern(columnName,  columnType,  columnLength ,  scale,  format,   generateDates, indicatorAttached);
        }

        // The indicator is added only when generateDates is set, for every handled type including
        // ST_GEOMETRY; its 'Y' is what the NULLIF from formatSQLLoaderColumn tests for period and
        // MBR fields.
        if (generateDates ) {
            indicator = "case when \"" +  columnName + "\" is null then 'Y' else 'N' end,\n" ;
        }

        return indicator + "(" + len + " || " + pattern + ")";
        }

    /**
     * The column name comes from column, while the type, nullable flag and order come from
     * sourceColumn. The returned text always ends with the bare column name. Types other than
     * ST_GEOMETRY, the periods and MBR go to the superclass.
     */
    @Override
    public String
        maybeQuoteSqlldrFieldReference(TeradataMachine tdm, MdColumn sourceColumn, MdColumn column)
    {
        String colType= sourceColumn.getColumnType();
        if (colType.equals("ST_GEOMETRY")) {
            StringBuffer strBuff = new StringBuffer();
            // FILLER fields are read from the data but not loaded into a column; the NL_ name
            // matches the one used by the NULLIF in formatSQLLoaderColumn.
            if (sourceColumn.getNullableFlag()) {
                strBuff.append(tdm.trunk30("NL_" + column.getColumnName()));
                strBuff.append(" FILLER VARCHAR,\n");
            }
            // The IG filler is named from the source column order, so order 4 gives IG4 FILLER
            // RAW(2).
            strBuff.append("IG" + sourceColumn.getColumnOrder() + " FILLER RAW(2),\n");
            // A BOUNDFILLER is not loaded but can be referenced in an expression, and this name
            // must match the :GEO_ reference in formatSQLLoaderColumn.
            strBuff.append(tdm.trunk30("GEO_" + column.getColumnName()) + " BOUNDFILLER VARCHARC(6),\n");
            strBuff.append(column.getColumnName());
            return strBuff.toString();
        }else if (colType.equals("PERIODDATE") || colType.equals("PERIODTIMESTAMPWITHTIMEZONE") || 
                 colType.equals("PERIODTIMESTAMP") || colType.equals("PERIODTIME") || colType.equals("PERIODTIMEWITHTIMEZONE") ||
                 colType.equals("MBR") ) {
            StringBuffer strBuff = new StringBuffer();
            if (sourceColumn.getNullableFlag()) {
                strBuff.append(tdm.trunk30("NL_" + column.getColumnName()));
                strBuff.append(" FILLER VARCHAR,\n");
            }
            strBuff.append("IG" + sourceColumn.getColumnOrder() + " FILLER RAW(2),\n");
            strBuff.append(column.getColumnName());
            return strBuff.toString();
        }
        return super.maybeQuoteSqlldrFieldReference(tdm, sourceColumn, column);
    }
    
    
    
}
