package oracle.dbtools.raptor.data.core;

import java.util.EventObject;

import oracle.dbtools.data.model.Column;

/** A column of an import's target was changed on the column page: which column, and what of it. */
public class ColumnChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/** What of the column changed. */
	public enum Type {
		NAME, DATATYPE, PRECISION, SCALE, NULLABLE, DEFAULT, COMMENT, FORMAT
	}

	private final transient Column _column;
	private final Type _type;

	public ColumnChangeEvent(Object source, Column column, Type type) {
		super(source);
		_column = column;
		_type = type;
	}

	public Column getColumn() {
		return _column;
	}

	public Type getType() {
		return _type;
	}
}
