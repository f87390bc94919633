/*
 * Turns one EXEC trace line into numeric fields and exposes them through the elapsed and resource
 * event interfaces. The constructor first strips any plh= entry with trimPLH, because PATTERN
 * expects og= to be followed directly by tim=. It then copies the eleven capture groups into
 * fields in order; EventFetch and EventParse reuse trimPLH the same way. A line that does not
 * match is logged and leaves every field at zero. toString writes the fields back in trace format,
 * so a parsed line can be compared with its source.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***********************
 * EXEC #cursor:c=cpu,e=elapsed,p=phrsics,cr=cons_reads,cu=cur_reads,mis=miss_count,r=rowCount,
 * dep=depth,og=op_goal,plh=PLAN_HASH,tim=timestamp
 * 
 */
public class EventExecute implements IElapsedEvent, IResourceEvent {
	private static final Logger LOGGER = Logger.getLogger(EventExecute.class
			.getName());
	private double _num;

	private double _cpuTime;
	private double _elapsed;
	private double _phyReads;
	private double _consReads;
	private double _logicalReads;
	private int _miss;
	private double _rows;
	private double _dep;
	private double _og;
	private double _time;
	/**
	 * Matched with find, so the leading EXEC word is ignored. Every value must be plain digits, so
	 * a negative or decimal value makes the whole line fail to match.
	 */
	private static final Pattern PATTERN = Pattern.compile(
			"#([0-9]++):c=([0-9]++),e=([0-9]++),p=([0-9]++),cr=([0-9]++),cu=([0-9]++),mis=([0-9]++),r=([0-9]++),dep=([0-9]++),og=([0-9]++),tim=([0-9]++)");

	public EventExecute(String line) {
		// Remove any plh entry
		line = trimPLH(line);
		Matcher matcher = PATTERN.matcher(line);
		if (matcher.find()) {
			_num = Double.parseDouble(matcher.group(1));
			_cpuTime = Double.parseDouble(matcher.group(2));
			_elapsed = Double.parseDouble(matcher.group(3));
			_phyReads = Double.parseDouble(matcher.group(4));
			_consReads = Double.parseDouble(matcher.group(5));
			_logicalReads = Double.parseDouble(matcher.group(6));
			// The miss count alone is parsed as an int, so a value beyond the int range throws
			// NumberFormatException instead of being stored.
			_miss = Integer.parseInt(matcher.group(7));
			_rows = Double.parseDouble(matcher.group(8));
			_dep = Double.parseDouble(matcher.group(9));
			_og = Double.parseDouble(matcher.group(10));
			_time = Double.parseDouble(matcher.group(11));

		} else {
			LOGGER.severe("no match for line:" + line);
		}
	}

	/**
	 * Removes the plh= entry together with the comma that follows it.
	 */
	public static String trimPLH(String line) {
		String plh = "plh=";
		// Commas are returned as tokens so the line can be rebuilt. For og=1,plh=0,tim=6 the
		// tokens og=1 , plh=0 , tim=6 give og=1,tim=6, because both the plh token and the comma
		// after it are dropped.
		StringTokenizer tk = new StringTokenizer(line, ",", true);
		StringBuilder sb = new StringBuilder();
		boolean skipNext = false;
		while (tk.hasMoreTokens()) {
			String next = tk.nextToken();
			if (skipNext) {
				skipNext = false;
				continue;
			}
			if (next.startsWith(plh)) {
				skipNext = true;
			} else {
				sb.append(next);
			}

		}
		line = sb.toString();
		return line;
	}

	@Override
	public String toString() {
		return String
				.format("EXEC #%d:c=%d,e=%d,p=%d,cr=%d,cu=%d,mis=%d,r=%d,dep=%d,og=%d,tim=%d",
						(long) _num, (long) _cpuTime, (long) _elapsed, (long) _phyReads, (long) _consReads,
						(long) _logicalReads, _miss, (long) _rows, (long) _dep, (long) _og, (long) _time);
	}

	public static void main(String[] args) {
		String err = "EXEC #4:c=0,e=795,p=0,cr=0,cu=0,mis=0,r=0,dep=0,og=4,tim=308638731695";
		String test = "EXEC #5:c=0,e=0,p=0,cr=2,cu=0,mis=0,r=1,dep=0,og=1,plh=0,tim=67318275176203";
		EventExecute e = new EventExecute(test);

		System.out.println("TEST:" + test);
		System.out.println("REST:" + e.toString());
	}

	@Override
	public double getConsistantIO() {
		return _consReads;
	}

	public double getCpuTime() {
		return _cpuTime;
	}

	public double getDep() {
		return _dep;
	}

	@Override
	public double getElapsed() {
		return _elapsed;
	}

	@Override
	public double getLogicalIO() {
		return this._logicalReads;
	}

	@Override
	public double getCacheMisses() {
		return _miss;
	}

	public double getNum() {
		return _num;
	}

	public double getOptimizerGoal() {
		return _og;
	}

	@Override
	public double getPhysicalIO() {
		return _phyReads;
	}

	@Override
	public double getRows() {
		return _rows;
	}

	@Override
	public double getTime() {
		return _time;
	}

}
