package oracle.dbtools.rest.script.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What a request to the REST-enabled SQL service asks to run: its statements, the rows of each
 * query's result to give (from {@code offset}, at most {@code limit}), and the response's format.
 */
public class Script implements Iterable<SQLProcess> {
	public Script(final List<SQLProcess> processes, final long offset, final long limit, final ResponseFormat format) {
		this.processes = Collections.unmodifiableList(processes);
		this.offset = offset;
		this.limit = limit;
		this.format = format;
	}

	/**
	 * @return the most rows of a query's result to give, or -1 for the service's maximum
	 */
	public long getLimit() {
		return limit;
	}

	/**
	 * @return the rows of a query's result to pass over
	 */
	public long getOffset() {
		return offset;
	}

	public ResponseFormat getResponseFormat() {
		return format;
	}

	@Override
	public Iterator<SQLProcess> iterator() {
		return processes.iterator();
	}

	private final ResponseFormat format;
	private final long limit;
	private final long offset;
	private final List<SQLProcess> processes;
}
