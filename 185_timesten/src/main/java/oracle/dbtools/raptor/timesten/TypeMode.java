package oracle.dbtools.raptor.timesten;

/**
 * The type mode of a TimesTen database (its configuration's TypeMode: 0 Oracle, 1 TimesTen), which
 * decides the data types it offers.
 */
public enum TypeMode {
	ORACLE_TYPE_MODE,
	TIMESTEN_TYPE_MODE,
	UNKNOWN_TYPE_MODE
}
