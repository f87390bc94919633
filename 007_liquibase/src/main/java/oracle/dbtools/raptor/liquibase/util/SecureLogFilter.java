/*
 * Accepts every log record.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class SecureLogFilter implements Filter {

	@Override
	public boolean isLoggable(LogRecord record) {
		return true;
	}
}
