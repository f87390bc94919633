/*
 * Pairs a message text with an optional timestamp string; the one-argument constructor leaves the
 * timestamp null.
 */
package oracle.dbtools.listener.model;

public class ListenerReportMessage {
	public ListenerReportMessage(String message) {
		_msg = message;
	}
	
	public ListenerReportMessage(String timeStamp, String message) {
		_timeStamp = timeStamp;
		_msg = message;
	}
	
	public String getTimeStamp() {
		return _timeStamp;
	}
	
	public void setTimeStamp(String value) {
		_timeStamp = value;
	}
	
	public String getMessage() {
		return _msg;
	}
	
	public void setMessage(String value) {
		_msg = value;
	}
	
	private String _timeStamp;
	private String _msg;
}
