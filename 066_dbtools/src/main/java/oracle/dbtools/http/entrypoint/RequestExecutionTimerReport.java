package oracle.dbtools.http.entrypoint;

import oracle.dbtools.common.timing.ExecutionTimerReport;
import oracle.dbtools.common.timing.TimingPoint;

/**
 * The timings of one request: each is handed to the request's report (its log) and kept, so the
 * request's total time spent in each point can be read.
 */
class RequestExecutionTimerReport implements ExecutionTimerReport {
	private final ExecutionTimerReport delegate;
	private final java.util.Map<String, Long> totals = new java.util.LinkedHashMap<>();

	RequestExecutionTimerReport(ExecutionTimerReport delegate) {
		this.delegate = delegate;
	}

	@Override
	public synchronized void report(TimingPoint point, long elapsedMillis) {
		totals.merge(point.name(), elapsedMillis, Long::sum);
		delegate.report(point, elapsedMillis);
	}

	@Override
	public synchronized String toString() {
		return totals.toString();
	}
}
