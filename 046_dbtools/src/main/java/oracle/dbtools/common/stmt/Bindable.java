package oracle.dbtools.common.stmt;

import java.sql.SQLException;
import java.util.Map;

/**
 * A statement whose parameters take values by name.
 */
public interface Bindable {
	/**
	 * Binds the values of the parameters named; a parameter not named keeps its value (or none).
	 */
	Bindable bind(Map<String, ?> params) throws SQLException;
}
