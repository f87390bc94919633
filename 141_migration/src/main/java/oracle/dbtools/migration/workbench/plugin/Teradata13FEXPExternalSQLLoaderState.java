/*
 * Generates SQL*Loader external-table definitions for Teradata 13 FEXP data, changing the Teradata
 * 12 FEXP superclass behaviour for ST_GEOMETRY, the PERIOD types and MBR. getColumnPattern casts
 * those source values to text in Teradata. formatSQLLoaderColumn reads them back as
 * VARCHAR(2,4000), with a NULLIF on the NL_ indicator. maybeQuoteExternalFieldReference declares
 * that indicator and the geometry field. generateExternalTableColumnDefinitions makes the geometry
 * column a CLOB, and generateExternalSelectColumnList wraps that column in SDO_GEOMETRY. Both list
 * methods pair old and new columns by array index.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.util.Vector;

import oracle.dbtools.metadata.persistence.MdColumn;

class Teradata13FEXPExternalSQLLoaderState extends Teradata12FEXPExternalSQLLoaderState{

    public Teradata13FEXPExternalSQLLoaderState(TeradataMachine tdm) {
        super(tdm);
    }

    /**
     * Only ST_GEOMETRY is handled here: an NL_ indicator of VARCHAR(2,16) when the source is
     * nullable, then the target column name typed as plain VARCHAR. Period and MBR types go to the
     * superclass.
     */
    public String maybeQuoteExternalFieldReference(TeradataMachine tdm
                                                   ,
                                                   MdColumn sourceColumn, MdColumn column) {
        String         colType = sourceColumn.getColumnType();
        if (colType.equals("ST_GEOMETRY")) {
            StringBuffer strBuff = new StringBuffer();
            if (sourceColumn.getNullableFlag()) {
                strBuff.append(tdm.trunk30("NL_" + column.getColumnName()));
                strBuff.append(" VARCHAR(2,16),\n");
            }

            strBuff.append(column.getColumnName());
            strBuff.append(" VARCHAR");

            return strBuff.toString();
          }
        return super.maybeQuoteExternalFieldReference
            (tdm, sourceColumn, column);
    }

    /**
     * A null newColumns returns null, and oldColumns must have at least as many entries. Every
     * element copies its new column, and only a source type of ST_GEOMETRY turns it into CLOB with
     * precision, scale and unit cleared.
     */
    public Object[] generateExternalTableColumnDefinitions(TeradataMachine tdm, MdColumn[] oldColumns, MdColumn[] newColumns )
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
  * newColumns must be non-null. For columns A of source type ST_GEOMETRY and B, the result is
  * SDO_GEOMETRY(A) A, a comma, a line break, two spaces, then B; empty arrays give an empty
  * string.
  */
 public  String  generateExternalSelectColumnList (TeradataMachine tdm,
                                                           MdColumn[] oldColumns,
                                                        MdColumn[] newColumns){

                    StringBuffer strBuff = new StringBuffer();
                    String                separator = "" ;
                    Vector<String>              wkeys = new Vector<String>();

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
     * The handled types read as VARCHAR(2,4000); in SQL*Loader field syntax this is a two-byte
     * binary length before up to 4000 bytes. The createIndicatorColumn flag reaches only the
     * superclass.
     */
    public String formatSQLLoaderColumn(TeradataMachine tdm, MdColumn          sourceColumn, MdColumn          column, boolean           createIndicatorColumn) {
        String prefix  = "" ;
        StringBuffer strBuff  = new StringBuffer() ;
        String columnName = column.getColumnName();
        boolean hasIndicator = sourceColumn.getNullableFlag() ;
        String  columnType = sourceColumn.getColumnType();
        String  terminator = "" ;

        Integer precision = column.getPrecision() ;
        int     precisionNumber = 0 ;

        // The NL_ name is built with trunk30 exactly as in maybeQuoteExternalFieldReference, so a
        // 'Y' in that field loads this column as null.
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
            strBuff.append("VARCHAR(2,4000)");
            strBuff.append(terminator);
        } else if (columnType.equals("ST_GEOMETRY")) {
            strBuff.append("VARCHAR(2,4000)");
            strBuff.append(terminator);

        } else {
            return super.formatSQLLoaderColumn(tdm, sourceColumn, column, createIndicatorColumn);
        }
        return strBuff.toString() ;
    }

   /**
    * Every handled type gets a plain cast of the double-quoted column name to text, for example
    * CAST("G" AS VARCHAR(32000)) for an ST_GEOMETRY column G. No indicator or null case is built,
    * so generateDates and indicatorAttached matter only to the superclass.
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
