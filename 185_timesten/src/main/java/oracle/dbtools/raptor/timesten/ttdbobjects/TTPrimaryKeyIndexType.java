package oracle.dbtools.raptor.timesten.ttdbobjects;

import oracle.javatools.db.AbstractDBObject;

/**
 * The index of a table's primary key, held in the table's TTPrimaryKeyIndexType property: a range
 * index (the default) or a hash index with its number of pages.
 */
public class TTPrimaryKeyIndexType extends AbstractDBObject {
	public static final String TYPE = "TTPrimaryKeyIndexType";

	/** The kinds of primary key index. */
	public enum TTPrimaryKeyType {
		RANGE, HASH
	}

	private TTPrimaryKeyType indexType = TTPrimaryKeyType.RANGE;
	private int pagesSize;

	public TTPrimaryKeyIndexType() {
		super(TYPE);
	}

	public String getType() {
		return TYPE;
	}

	public TTPrimaryKeyType getIndexType() {
		return indexType;
	}

	public void setIndexType(TTPrimaryKeyType type) {
		indexType = type;
	}

	/** The number of pages of a hash index. */
	public int getPagesSize() {
		return pagesSize;
	}

	public void setPagesSize(int pages) {
		pagesSize = pages;
	}
}
