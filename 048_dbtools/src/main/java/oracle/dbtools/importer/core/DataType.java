package oracle.dbtools.importer.core;

/**
 * The types an import's column may take in its target table, by the names a column's type is
 * kept under ({@code Column.getType()}); the import's column page offers them.
 */
public enum DataType {
	VARCHAR2, NVARCHAR2, CHAR, NCHAR, NUMBER, INTEGER, FLOAT, DOUBLE, DATE, TIMESTAMP, TIMESTAMPTZ, TIMESTAMPLTZ, CLOB;
}
