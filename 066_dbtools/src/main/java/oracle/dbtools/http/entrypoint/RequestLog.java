/*
 * A Log for one request. Each record passing through filter is kept in a deque and gets the
 * request's ECID appended to its parameters; LogPipe then handles it and sends it to the sinks.
 * logs() returns the kept records oldest first, and logs(Level) keeps only those at or above a
 * level.
 */
package oracle.dbtools.http.entrypoint;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.LogPipe;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Stores all log events associated with the provided request.
 */
public class RequestLog extends LogPipe implements Log {
	
	private final ECID ecid;
	
	private final Deque<LogRecord> logs;
	
	RequestLog(HttpServletRequest request, ECID ecid, Iterable<LogSink> sinks) {
		super(sinks);
		this.ecid = ecid;
		// Starts with room for 64 records and grows as needed; nothing here removes records.
		this.logs = new ArrayDeque<>(64);
	}
	
	public ECID ecid() {
		return ecid;
	}
	
	@Override
	public LogRecord filter(LogRecord lr) {
		// push puts the newest record at the head, which is why logs() reverses the deque. The
		// stored object is the same one that gets the ECID next, so stored records carry it too.
		logs.push(lr);
		lr = addParameters(lr, ecid);
		return super.filter(lr);
	}
	
	/**
	 * Appends to any existing parameters. For example, [a, b] plus the ECID gives [a, b, ecid];
	 * with no parameters the array is just [ecid].
	 */
	private LogRecord addParameters(LogRecord lr, Object... parameters) {
		Object[] existing = lr.getParameters();
		if (existing == null) {
			lr.setParameters(parameters);
		} else {
			Object[] modified = new Object[existing.length + parameters.length];
			System.arraycopy(existing, 0, modified, 0, existing.length);
			System.arraycopy(parameters, 0, modified, existing.length, parameters.length);
			lr.setParameters(modified);
		}
		return lr;
	}
	
	public Iterable<LogRecord> logs() {
		return Iterables.reverse(logs);
	}
	
	public Iterable<LogRecord> logs(final Level level) {
		return Iterables.select(logs(), new Selector<LogRecord>() {
			@Override
			public Boolean apply(LogRecord lr) {
				// The comparison is inclusive, so WARNING selects both WARNING and SEVERE records.
				return lr.getLevel().intValue() >= level.intValue();
			}
		});
	}
}
