/*
 * Parses one diagnostic log line into time of day, severity, short program name, process id and
 * message with a single regular expression, run once from the constructor. The line carries no
 * date, so the caller must supply one afterwards through setDate or setDateString. Only once a
 * date is set does getTimeStamp combine it with the parsed time into a Date; until then it returns
 * null. setTimeStamp, and so parseLine, resets the date to null.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTLogEntry {
	/**
	 * Pattern puts the date before the time, which is why getTimeStamp builds "date hour"; each
	 * entry owns its own formatter instance.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Example: "12:03:45.123 Warn: SUB: 4321: disk full" gives groups "12:03:45.123", "Warn", "
	 * SUB", "4321" and "disk full"; the ^ anchor makes find() match only at line start.
	 */
	private final static Pattern  TT_MSG_PATTERN = Pattern.compile("^(\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d) ([A-Z ][a-z ]*):([ A-Z]+):\\s*(\\d+):\\s*(.*)");
	private final static int HOUR_COL = 1;
	private final static int SEV_COL  = 2;
	private final static int SPN_COL  = 3;
	private final static int PID_COL = 4;
	private final static int MSG_COL = 5;
	private final Logger logger = Logger.getLogger(TTLogEntry.class.getName());
	private String hour;
	private int lineNo;
	private String date;
	private TTDiagLogEntryLevel level;
	private String message;
	private String shortProgramName;
	private int PID;

	public TTLogEntry(int lineNo, String line) {
		this.lineNo = lineNo;
		parseLine(line);
	}

	public enum TTDiagLogEntryLevel {
		ERROR("Err"), WARN("Warn"), INFO("Info");
		String strVal;

		TTDiagLogEntryLevel(String toString) {
			this.strVal = toString;
		}

		public String toString() {
			return strVal;
		}

	};

	public Date getTimeStamp() {
		if (date != null) {
			try {
			return sdf.parse(date + " " + hour);
			}
			catch (ParseException pe) {
				// On a parse failure the error is logged and the method falls through to return
				// null.
				logger.severe("Could not parse date:" + date + hour);
			}
		}
		return null;
	}
	
	public String getStringTimeStamp() {
		return hour + " " + date;
	}

	public void setDateString(String date) {
		this.date = date;
	}
	
	public void setDate(List<InstanceLogWrapper.DateLineMsg> dates) {
		if (dates.isEmpty()) return;
		if (dates.get(0).getLineNo() >= getLineNo()) {
			setDateString(dates.get(0).getDate());
			return;
		}
		if (dates.get(dates.size() - 1).getLineNo() <= getLineNo()) {
			setDateString(dates.get(dates.size() - 1).getDate());
			return;
		}
		for (int i = 0; i < dates.size() - 1; i++) {
			if (getLineNo() >= dates.get(i).getLineNo() && getLineNo() <= dates.get(i+1).getLineNo() ) {
				setDateString(dates.get(i).getDate());
				return;
			}
		}
	}

	public boolean isDateStringNull() {
		// An empty string counts as unset, just like null.
		if (this.date == null || this.date.isEmpty()) {
			return true;
		}
		return false;
	}

	public void setTimeStamp(String hour, String date) {
		this.hour = hour;
		this.date = date;
	}

	public TTDiagLogEntryLevel getLevel() {
		return level;
	}

	public void setLevel(TTDiagLogEntryLevel level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getShortProgramName() {
		return shortProgramName;
	}
	
	public int getLineNo() {
		return lineNo;
	}

	public void setShortProgramName(String shortProgramName) {
		this.shortProgramName = shortProgramName;
	}

	public int getPID() {
		return PID;
	}

	public String getStrPID() {
		return String.valueOf(PID);
	}

	public void setPID(int pID) {
		PID = pID;
	}

	public String toString() {
		return String.format("%1$tH:%<tM:%<tS.%<tL %2$-4s:%3$4s: %4$d: %5$s", getTimeStamp(), getLevel(), getShortProgramName(), getPID(), getMessage()).toString();
	}

	public void parseLine(String line) {
		Matcher matcher = TT_MSG_PATTERN.matcher(line);
		// A line that does not match leaves every field at its default: null level and message,
		// PID 0.
		if (matcher.find()) {
			int i = 1;
			while (i <= matcher.groupCount()) {
				String grp = matcher.group(i);
				// Group index i is compared first and then incremented, so each case handles
				// exactly its own column.
				switch (i++) {
				case HOUR_COL: 
					setTimeStamp(grp, null);
					break;
				case SEV_COL:
					// Any other severity text leaves the level unchanged.
					switch (grp.trim()) {
					case "Info":
						setLevel(TTDiagLogEntryLevel.INFO);
						break;
					case "Warn":
						setLevel(TTDiagLogEntryLevel.WARN);
						break;
					case "Err":
						setLevel(TTDiagLogEntryLevel.ERROR);
						break;
					}
					break;
				case SPN_COL:
					setShortProgramName(grp.trim());
					break;
				case PID_COL:
					// A digit run too large for an int makes parseInt throw NumberFormatException
					// out of the constructor.
					setPID(Integer.parseInt(grp));
					break;
				case MSG_COL:
					setMessage(grp);
					break;
				}
			}
		}
	}

}
