/*
 * Declares the operations a Teradata data-move state supplies: the export command and script,
 * external-table column definitions and select lists, SQL*Loader column formatting and load
 * command, CSV generation, column patterns, the data file extension and post-load SQL. Ten of the
 * methods take the TeradataMachine as their first argument, and several take a column together
 * with a matching default column. TeradataState is an abstract base that implements this interface
 * and stores the machine it is given.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * This interface can be used as a holder for the different forms
 * of SQLLoader commands that may be needed.
 */
public interface TeradataStateInterface {
        public String getDataExportCommmand(TeradataMachine engine, String dataFile, MdColumn[] cols, String connectString, boolean usePasswordFile);
        
        public String getDataExportScript(TeradataMachine engine, String tableName, MdColumn[] tableCols, String connectString);
        
        public Object[] generateExternalTableColumnDefinitions(TeradataMachine engine, MdColumn[] tableCols, MdColumn[] defaultTableCols);

        public String generateExternalColumnDefinitions(TeradataMachine engine, MdColumn[] tableCols, MdColumn[] defaultTableCols);

        public String generateExternalSelectColumnList(TeradataMachine engine, MdColumn[] tableCols, MdColumn[] defaultTableCols);

        public String maybeQuoteSqlldrFieldReference(TeradataMachine engine, MdColumn col, MdColumn defaultColumn);

        public String maybeQuoteExternalFieldReference(TeradataMachine engine, MdColumn col, MdColumn defaultColumn);

        public String formatSQLLoaderColumn(TeradataMachine engine, MdColumn col, MdColumn defaultColumn, boolean comma);

        public String getSQLLoaderCommand(TeradataMachine engine, String tableName, String dataFile, boolean usePasswordFile);

        public String generateCSV(TeradataMachine engine, String tableName, MdColumn[] tableCols);

        public String getColumnPattern(String colType, String qualifier, int precision, int scale, String lenCode, boolean forOracle, boolean foundLenEncode);

        /**
         * TeradataState answers "dat" here, so states that extend it use that extension unless
         * they override it.
         */
        public String getDatafileExtension();

        public String getPostLoadSQL();
}
