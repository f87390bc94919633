package oracle.dbtools.raptor.timesten.dialogs.cache;

/**
 * A column of a table's unique key, at its position in the key.
 */
public class CGCIndexCol {
	private final String _column;
	private final int _position;

	public CGCIndexCol(String column, int position) {
		_column = column;
		_position = position;
	}

	public String getColumn() {
		return _column;
	}

	public int getPosition() {
		return _position;
	}
}
