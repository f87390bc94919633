/*
 * Declares the directory accessors (base, offline base, catalog, schema), plus extension,
 * generation type and file name.
 */
package oracle.dbtools.migration.datamove.offline.streams;

public interface OfflineDBStructure {
	String getBaseDir();
	String getOfflineBaseDir();
	void setBaseDir(String string);
	String getCatalogDir();
	void setCatalogDir(String string);
	String getSchemaDir();
	void setSchemaDir(String string);
	String getExtension();
	String getGenType();
	String getFileName();
}
