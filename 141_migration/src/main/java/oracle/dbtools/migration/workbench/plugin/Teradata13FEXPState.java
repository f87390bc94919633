/*
 * Builds SQL*Loader control-file field definitions for Teradata 13 FEXP data in period, MBR and
 * ST_GEOMETRY columns, passing other types to the Teradata 12 FEXP superclass. getColumnPattern
 * casts the values to VARCHAR, with an optional Y/N indicator in front.
 * maybeQuoteSqlldrFieldReference declares the NL_ and GEO_ filler fields for geometry.
 * formatSQLLoaderColumn reads period and MBR values as VARCHAR with a NULLIF on NL_, and builds
 * geometry through an EXPRESSION over the GEO_ bound filler. Names on both sides come from
 * tdm.trunk30 and must stay in step.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

class Teradata13FEXPState extends Teradata12FEXPState{

    public Teradata13FEXPState(TeradataMachine tdm) {
        super(tdm);
    }

    /**
     * Period and MBR columns get a bare VARCHAR plus the NULLIF when the source is nullable.
     * ST_GEOMETRY is computed as SDO_GEOMETRY(:GEO_name) from the bound filler and has no NULLIF.
     * The createIndicatorColumn flag is used only by the superclass.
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
            strBuff.append("VARCHAR");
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
    public String  generateExternalSelectColumnList (TeradataMachine tdm,
                                                     MdColumn[] oldColumns,
                                                     MdColumn[] newColumns){

            return null;
    }

   /**
    * Unlike the BTEQ state, no length string or null filler is placed around the cast, and
    * ST_GEOMETRY yields an empty string.
    */
   public  String getColumnPattern(String columnName, String columnType,
                                  int    columnLength,
                                  int    scale, String format,
                                  boolean generateDates,
                                  boolean indicatorAttached) {
        String pattern = "" ;
        String indicator = "" ;

        if (columnType.equals("PERIODDATE")) {
            pattern = "CAST(\"" + columnName + "\" AS VARCHAR(28))";
        } else if (columnType.equals("PERIODTIMESTAMPWITHTIMEZONE")) {
            pattern =  "CAST(\"" + columnName + "\" AS VARCHAR(72))";
        } else if (columnType.equals("PERIODTIMESTAMP")) {
            pattern =  "CAST(\"" + columnName + "\" AS VARCHAR(60))";
        } else if (columnType.equals("PERIODTIME")) {
            pattern =  "CAST(\"" + columnName + "\" AS VARCHAR(38))";
        } else if (columnType.equals("PERIODTIMEWITHTIMEZONE")) {
            pattern =  "CAST(\"" + columnName + "\" AS VARCHAR(50))";
         } else if (columnType.equals("MBR")) {
            pattern = "CAST(\"" + columnName + "\" AS VARCHAR(256))";
        } else if (columnType.equals("ST_GEOMETRY")) {
            pattern = "''";

        } else {
            return super.getColumnPattern(columnName,  columnType,  columnLength ,  scale,  format,   generateDates, indicatorAttached);
        }

        // Only when generateDates is set does the value get a 'Y' or 'N' indicator in front, for
        // every handled type; that 'Y' is what the NULLIF from formatSQLLoaderColumn tests.
        if (generateDates ) {
            indicator = "case when \"" +  columnName + "\" is null then 'Y' else 'N' end,\n" ;
        }

        return indicator + pattern ;
        }

    /**
     * Only ST_GEOMETRY is handled here, with no IG filler. Period and MBR fields come from the
     * superclass.
     */
    public String
        maybeQuoteSqlldrFieldReference(TeradataMachine tdm, MdColumn sourceColumn, MdColumn column)
    {
        String colType=sourceColumn.getColumnType();

        if (colType.equals("ST_GEOMETRY")) {
            StringBuffer buf = new StringBuffer();
            if(sourceColumn.getNullableFlag()) {
                buf.append(tdm.trunk30("NL_"
                                       + column.getColumnName()));
                // The indicator is a one-character filler ended by the delimiter that
                // tdm.getDataMoveColumnDelimiter returns, rather than the VARCHAR filler of the
                // BTEQ state.
                buf.append(" FILLER CHAR(1) TERMINATED BY '"+tdm.getDataMoveColumnDelimiter()+"',\n");
            }
            // This BOUNDFILLER name must match the :GEO_ reference in formatSQLLoaderColumn, and
            // the bare column name that follows carries no type of its own.
            buf.append(tdm.trunk30("GEO_" + column.getColumnName()) + " BOUNDFILLER VARCHARC(6),\n");
            buf.append(column.getColumnName());
            return buf.toString();

        }
        return super.maybeQuoteSqlldrFieldReference(tdm, sourceColumn, column);
    }
}
