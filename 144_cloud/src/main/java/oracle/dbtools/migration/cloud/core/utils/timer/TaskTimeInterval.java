/*
 * Measures one wall-clock interval in milliseconds between startTiming and endTiming, under an
 * optional tag that TaskTimeRecorder uses as its key.
 */
package oracle.dbtools.migration.cloud.core.utils.timer;

public class TaskTimeInterval {

	private String intervalTag = null;
	
	long startTime = 0;
	long endTime = 0;
	
	// constructors
	public TaskTimeInterval() {

	}

	public TaskTimeInterval(String intervalTag) {
		this.setIntervalTag(intervalTag);
	}
	
	public void startTiming() {
		startTime = System.currentTimeMillis();
	}
	
	
	public void endTiming() {
		endTime = System.currentTimeMillis();
	}
	
	public long getIntervalTime() { // in ms
		// Until endTiming has run, endTime is still 0, so the result is the negated start time.
		return endTime - startTime;
	}
	
	public String getIntervalTimeToString() {
		return getIntervalTime() + " ms";
	}

	public long getIntervalTimeInSeconds() { 
		// Integer division truncates, so 1999 ms gives 1 second.
		return getIntervalTime()/1000;  // in secs
	}

	public String getIntervalTimeInSecondsToString() {
		return getIntervalTimeInSeconds() + " secs";  // in secs

	}
	
	public String getIntervalTag() {
		return intervalTag;
	}

	public void setIntervalTag(String intervalTag) {
		this.intervalTag = intervalTag;
	}

	

}
