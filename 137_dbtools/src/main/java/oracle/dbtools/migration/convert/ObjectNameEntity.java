/*
 * Identifies a database object by its schema, its main object's name and type, and its own name
 * and type, plus a converted flag. equals and hashCode use only the five strings and ignore the
 * flag. Because setMainObjectName changes one of those strings, an entity's hash changes if it is
 * renamed while stored in a hash set or map.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.translation.api.IObjectNameEntity;

public class ObjectNameEntity implements IObjectNameEntity {
	private String _schemaName;
	private String _mainObjName;
	private String _mainObjType;
	private String _objName;
	private String _objType;
	private boolean _isConverted;

	public String getSchemaName() {	return _schemaName; }
	public String getMainObjectName() { return _mainObjName; }
	public String getMainObjType() { return _mainObjType; }
	public String getObjName() { return _objName; }
	public String getObjType() { return _objType; }
	public boolean isConvertedEntity() { return _isConverted; }

	@Override
	public void setMainObjectName(final String name) {
		_mainObjName = name;
	}

	@Override
	public boolean equals(final Object entity){
		boolean eq = false;
		ObjectNameEntity compEntity = null;
		if(entity != null && entity instanceof ObjectNameEntity){
			compEntity =(ObjectNameEntity)entity;
			// Each of the other entity's five fields must be non-null and equal, so an entity with
			// any null field is not equal even to itself.
			if(compEntity._schemaName != null &&
					compEntity._schemaName.equals(_schemaName) &&
					compEntity._mainObjType != null &&
					compEntity._mainObjType.equals(_mainObjType) &&
					compEntity._mainObjName != null &&
					compEntity._mainObjName.equals(_mainObjName) &&
					compEntity._objType != null &&
					compEntity._objType.equals(_objType) &&
					compEntity._objName != null &&
					compEntity._objName.equals(_objName)){
				eq = true;
			}
		}
		return eq;
	}

	@Override
	public int hashCode(){
		// The hash sums the five strings' hashes, so every field must be non-null or this throws
		// NullPointerException.
		return _schemaName.hashCode() + _mainObjType.hashCode() + _mainObjName.hashCode() + _objType.hashCode() + _objName.hashCode();
	}

	@Override
	public String toString(){
		return _schemaName + "." + _mainObjName + "@" + _mainObjType + "." + _objName + "@" + _objType;
	}

	ObjectNameEntity(
			final String schemaName,
			final String mainObjName,
			final String mainObjType,
			final String objName,
			final String objType,
			final boolean isConverted){
		this._schemaName = schemaName;
		this._mainObjName = mainObjName;
		this._mainObjType = mainObjType;
		this._objName = objName;
		// The isConverted argument is what isConvertedEntity returns.
		this._objType = objType;
		this._isConverted = isConverted;
	}
}
