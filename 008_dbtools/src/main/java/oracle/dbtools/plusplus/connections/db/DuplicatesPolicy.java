/*
 * Declares three duplicate-handling choices, with IGNORE as the package default, and renders them
 * as lowercase option text.
 */
package oracle.dbtools.plusplus.connections.db;

public enum DuplicatesPolicy {
 IGNORE
,
RENAME
,
REPLACE;

static final DuplicatesPolicy DEFAULT_DUPLICATE_OPTION = IGNORE;
	
 public String valueName() {
	return name().toLowerCase(java.util.Locale.ROOT);
}

 public static String asOptionsList() {
	StringBuilder list = new StringBuilder();
	DuplicatesPolicy[] values = values();
	if( values.length > 0 ) {
		list.append(values[0].valueName());
		// Gives "ignore,rename,replace"; writing the first name before the loop keeps a comma from
		// leading.
		for( int i = 1; i < values.length; i++) {
			list.append(',').append(values[i].valueName());
		}
	}
	return list.toString();
}

}
