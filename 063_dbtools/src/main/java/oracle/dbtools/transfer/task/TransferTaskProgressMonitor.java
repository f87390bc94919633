/*
 * Tracks the progress of a transfer as a chain of monitors. Each monitor adds counts and maxima to
 * itself and forwards them to its parent, so the root holds the totals, and every monitor passes
 * each event on to its own listeners. Only the root logs throughput, either every
 * reportByteInterval bytes during count or once at end. Callers are expected to call init before
 * counting so that start and the reporting baseline are set, then count repeatedly, then end.
 * Cancellation is latched from task events and reported back through count's return value.
 */
package oracle.dbtools.transfer.task;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.util.Logger;

/**
 * Monitor a transfer by listening to task progress and writing logging information.
 * A monitor can have a parent monitor for the next level of task (e.g. copy higher structure than files).
 * A monitor can have listeners attached. The listeners are called when monitor action is taken.
 */
public class TransferTaskProgressMonitor implements TransferTaskProgressListener {
	private TransferTaskProgressMonitor parent;

	public TransferTaskProgressMonitor(
			TransferTaskProgressMonitor parentProgressMonitor) {
		parent = parentProgressMonitor;
	}

	public TransferTaskProgressMonitor getParent() {
		return parent;
	}

	private List<TransferTaskProgressListener> listeners = new ArrayList<TransferTaskProgressListener>();

	private long progressOffset;
	
	public void addListener(TransferTaskProgressListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TransferTaskProgressListener listener) {
		listeners.remove(listener);
	}

	private int op; // 0 put 1 get
	private String source;
	private String destination;
	private long max;
	private volatile long count;
	private volatile long prevReportedCount;
	private boolean maxIsSet;
	private boolean taskCancelled;
	
	public int getOp() {
		return op;
	}

	public String getOpAsString() {
		// Any non-zero op maps to get, not only 1.
		return op == 0 ? "put" : "get";
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public long getMax() {
		return max;
	}

	/**
	 * This adds to the maximum rather than replacing it, so several calls accumulate. The same
	 * delta is forwarded upward, which makes the root's max the sum of its descendants'. Setting
	 * the flag stops init from adding its own maximum later.
	 */
	public void setMax(long max) {
		this.max += max;
		maxIsSet = true;
		if (parent != null) {
			parent.setMax(max);
		}
	}

	public long getCount() {
		// Reported progress includes the offset given to setProgressOffset, but the count field
		// and the logged rates exclude it.
		return progressOffset+count;
	}

	public boolean isTaskCancelled() {
		return taskCancelled;
	}

	public void setTaskCancelled(boolean taskCancelled) {
		this.taskCancelled = taskCancelled;
	}

	@SuppressWarnings("incomplete-switch")
	public void stateChanged(RaptorTaskEvent event) {
		// A cancelled task is recognised whether it ended as FINISHED or FAILED. Any status not
		// listed throws before the listeners are told.
		switch (event.getTaskDescriptor().getStatus()) {
		case FINISHED:
			if (event.getTaskDescriptor().isCancelled()) {
				taskCancelled(event);
			}
			break;
		case FAILED:
			if (event.getTaskDescriptor().isCancelled()) {
				taskCancelled(event);
			}
			break;
		case PAUSED:
		case RUNNABLE:
		case NEW:
			// do nothing
			break;
		default:
			throw new IllegalStateException("" + event.getTaskDescriptor().getStatus());
		}

		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.stateChanged(event);
		}

	}

	private void taskCancelled(RaptorTaskEvent event) {
		setTaskCancelled(true);	
	}

	public void progressChanged(RaptorTaskEvent event) {
		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.progressChanged(event);
		}
	}

	public void messageChanged(RaptorTaskEvent event) {
		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.messageChanged(event);
		}
	}

	public void init(int theop, String theSource, String theDestination,
			long theMax) {
		if (parent != null) {
			// if we are not a utopia parent, set the parent
			parent.init(theop, theSource, theDestination, theMax);
			Logger.finer(getClass(), getOpAsString() + ", " + theSource + ", " + theDestination + ", " + theMax);
		} else {
		    Logger.fine(getClass(), getOpAsString() + ", " + theSource + ", " + theDestination + ", " + theMax);
		}
		
        // This is skipped once setMax has been called, so the maximum is not counted twice.
        if (!maxIsSet){
            max += theMax;
        }

		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.init(theop, theSource, theDestination, theMax);
		}
		
		// start is zero only before the first init, so later calls keep the first op, source,
		// destination and start time. The reporting window begins at the current count.
		if (start==0){
			// this is for the top of the tree.. all children get our numbers
			op = theop;
			source = theSource;
			destination = theDestination;

			start = System.nanoTime();
			prevReportedTime = start;
			prevReportedCount = count;
		} 
		
	}

	public synchronized boolean count(long c) {
		boolean ok = true;
		count += c;
		if (parent != null) {
			// if we are not a utopia parent, set the parent
			ok = parent.count(c, "TransferTaskTotal");
		}
		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.count(c);
		}
		// Only the root logs. Example: with interval 1000 and a last reported count of 0, a count
		// reaching 1001 logs, and logStatus moves the baseline to 1001.
		if (null == parent && reportByteInterval > 0 && count > prevReportedCount + reportByteInterval) {
			Logger.info(getClass(), logStatus());
		}
		
		// False tells the caller to stop, because an ancestor or this monitor has been cancelled.
		return ok && !isTaskCancelled();
	}

	private boolean count(long c, String newDestination) {
		// The parent is counted under the label TransferTaskTotal, and its own destination is
		// restored afterwards so its later messages keep it.
		String oldDestination = this.destination;
		this.destination = newDestination;
		boolean ok = this.count(c);
		this.destination = oldDestination;
		return ok;
	}

	public synchronized void end() {
		if (null == parent) {
			if (0 == reportByteInterval) {
				Logger.info(getClass(), logStatus());
			} else {
				// With a reporting interval, the final status is logged only if the tail since the
				// last report would not have triggered a report on its own. Example: max 10,
				// offset 0, last report at 8, interval 5: the next report would fall at 13, which
				// exceeds 10, so the remainder is logged here.
				long maxTransferCount = max - progressOffset * 2; // subtract offset form both this monitor and its parent
				long nextReportCount = prevReportedCount + reportByteInterval;
				if( maxTransferCount < nextReportCount ) {
					Logger.info(getClass(), logStatus());
				}
			}
			Logger.fine(getClass(), getOpAsString() + ", " + source + ", " + destination + ", " + max);
		} else { 
			Logger.finer(getClass(), getOpAsString() + ", " + source + ", " + destination + ", " + max);
			parent.end("TransferTaskTotal");
		}
		
		// inform the listeners
		for (TransferTaskProgressListener listener : listeners) {
			listener.end();
		}
	}

	private void end(String newDestination) {
		String oldDestination = this.destination;
		this.destination = newDestination;
		this.end();
		this.destination = oldDestination;
	}

	public long start;
	public volatile long prevReportedTime;
	public long reportByteInterval;

	/**
	 * At least two integer digits and four decimals, so 3.5 is written as 03.5000.
	 */
	protected DecimalFormat df = new DecimalFormat("#00.0000");

	private synchronized String logStatus() {
		long now = System.nanoTime();
		// Rates are computed twice: over the window since the last report and over the whole run
		// since init. Example: 2 MiB sent in 0.5 s gives 4 MiB/s. An empty window returns an empty
		// string and leaves the baseline and time unchanged.
		double elapsed = (now - prevReportedTime)/1000000000.0;
		long sent = count - prevReportedCount; // window size
		if (0 == sent) {
			return "";
		}
		double size = sent/(1024.0*1024.0);
		double rate = size/elapsed;
		double elapsedT = (now - start)/1000000000.0;
		double sizeT = count/(1024.0*1024.0);
		double rateT = sizeT/elapsedT;
		String format = "%s %s %s + %sMiB / %ss = %s MiB/s Total: %sMiB / %ss = %s MiB/s";
		String msg = String.format(format, 
				Integer.toHexString(hashCode()), 
				parent == null ? "0":Integer.toHexString(parent.hashCode()), 
                destination, df.format(size),
				df.format(elapsed), df.format(rate), 
				df.format(sizeT), df.format(elapsedT), df.format(rateT));
		prevReportedTime = now;
		prevReportedCount = count;
		return msg;
	}

	/**
	 * The offset replaces the previous one rather than adding to it, and it is passed upward so
	 * every ancestor's getCount includes it.
	 */
	public void setProgressOffset(long theProgressOffset) {
		this.progressOffset = theProgressOffset;
		if (parent != null) {
			// if we are not a utopia parent, set the parent
			parent.setProgressOffset(theProgressOffset);
		}
	}

}
