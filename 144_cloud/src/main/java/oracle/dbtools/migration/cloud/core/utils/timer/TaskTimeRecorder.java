/*
 * Single shared registry of TaskTimeInterval objects keyed by tag, with currentStatus printing
 * each tag and its milliseconds to standard output.
 */
package oracle.dbtools.migration.cloud.core.utils.timer;

import java.util.LinkedHashMap;

public class TaskTimeRecorder {

	private static TaskTimeRecorder timeRecorder = null; // singleton pattern

	/**
	 * LinkedHashMap keeps first-insertion order, so currentStatus prints tags in the order they
	 * were first added; re-adding a tag replaces the interval but keeps its position.
	 */
	LinkedHashMap<String, TaskTimeInterval> timeRecorderHashMap = null;
	
	// Singleton
	private TaskTimeRecorder() {
    	timeRecorderHashMap = new LinkedHashMap<String, TaskTimeInterval>();
	}
	
	// Factory Method
	public static TaskTimeRecorder getInstance() {
	 
		if (timeRecorder == null) {
			timeRecorder = new TaskTimeRecorder();
		}
		
		return timeRecorder;
	}

	public void add(TaskTimeInterval timeInterval) {
		// An interval with a null tag is not stored and only a console message is printed.
		if (timeInterval.getIntervalTag() != null) {
		    timeRecorderHashMap.put(timeInterval.getIntervalTag(), timeInterval);
		}
		else {
			System.out.println("TaskTimeInterval has no tag. Missed recording the timings.");
		}
	
	}

	/**
	 * Stores under the given key whatever tag the interval itself carries.
	 */
	public void add(String intervalTag, TaskTimeInterval timeInterval) {
	    timeRecorderHashMap.put(intervalTag, timeInterval);
	}

	public TaskTimeInterval get(String intervalTag) {
		return timeRecorderHashMap.get(intervalTag);
	}

	public void currentStatus () {
		System.out.println("=================");
		for (String key : timeRecorderHashMap.keySet()) {
			TaskTimeInterval x = timeRecorderHashMap.get(key);
			System.out.println(key + ":" + x.getIntervalTime() + " ms");
		}
		System.out.println("=================");
		
	}
	
	
}
