package oracle.dbtools.raptor.runner;

import java.util.List;

/**
 * The value of an output parameter of a run PL/SQL unit, as a grid: its column headers and its
 * rows (one Object[] each).
 */
class GridData {
	String[] header;
	List data;
}
