package oracle.dbtools.rest.script.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The statements of one piece of input, run in order.
 */
public class SQLProcess implements Iterable<SQLRequest> {
	public SQLProcess(final List<SQLRequest> requests) {
		this.requests = Collections.unmodifiableList(requests);
	}

	@Override
	public Iterator<SQLRequest> iterator() {
		return requests.iterator();
	}

	private final List<SQLRequest> requests;
}
