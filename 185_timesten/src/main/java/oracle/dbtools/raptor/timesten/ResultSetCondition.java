package oracle.dbtools.raptor.timesten;

/**
 * What advancing the grid's result set found: another row, the end, or a result set the database
 * reset (its rows are to be read again).
 */
enum ResultSetCondition {
	MORE_ROWS, NO_MORE_ROWS, RESET
}
