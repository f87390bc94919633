package oracle.dbtools.migration.translation.api;

/**
 * A named item inside a main object of a schema (a column of a table, a parameter of a
 * procedure), as the translation resolves it; after conversion it carries the converted names.
 */
public interface IObjectNameEntity {
	String getSchemaName();

	String getMainObjectName();

	void setMainObjectName(String name);

	String getMainObjType();

	String getObjName();

	String getObjType();

	boolean isConvertedEntity();
}
