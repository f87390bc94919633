package oracle.dbtools.extract.models;

import oracle.dbtools.common.utils.BasicDBObject;

/** An object of an extract's list, and whether its data is extracted. */
public class ExtractObject {
	private final BasicDBObject _dbObject;
	private boolean _isExtractData;

	public ExtractObject(BasicDBObject dbObject) {
		_dbObject = dbObject;
	}

	public BasicDBObject getDBObject() {
		return _dbObject;
	}

	public boolean isExtractData() {
		return _isExtractData;
	}

	public void isExtractData(boolean isExtractData) {
		_isExtractData = isExtractData;
	}
}
