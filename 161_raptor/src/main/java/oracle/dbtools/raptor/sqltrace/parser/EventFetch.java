/*
 * Parses one FETCH trace line into the same eleven counters as an EXEC line and serves them
 * through the elapsed and resource event interfaces. The constructor runs EventExecute.trimPLH
 * first, then reads the capture groups in order. A line that does not match is logged and leaves
 * all counters at zero. Unlike EventExecute, the miss count is parsed as a double.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****************************************** 
 * FETCH #2:c=131,e=142,p=0,cr=6,cu=0,mis=0,r=1,dep=1,og=1,tim=589049402853 
 * 
 */
public class EventFetch implements IElapsedEvent, IResourceEvent {

	private static final Logger LOGGER = Logger.getLogger(EventFetch.class
			.getName());

	/**
	 * The constructor relies on this group order: the cursor number, then c, e, p, cr, cu, mis, r,
	 * dep, og and tim.
	 */
	private static final Pattern PATTERN = Pattern
			.compile("#([0-9]++):c=([0-9]++),e=([0-9]++),p=([0-9]++),cr=([0-9]++),cu=([0-9]++),mis=([0-9]++),r=([0-9]++),dep=([0-9]++),og=([0-9]++),tim=([0-9]++)");
	private double _curNum;
	private double _time;
	private double _optimizer;
	private double _misses;
	private double _rows;
	private double _depLevel;
	private double _logicalIO;
	private double _phyIO;
	private double _consisIO;
	private double _elapsed;
	private double _cpu;

	public EventFetch(String line) {
		// Without this step, a line carrying plh= between og= and tim= would not match PATTERN.
		line=EventExecute.trimPLH(line);
		Matcher m = PATTERN.matcher(line);
		if (m.find()) {
			_curNum = Double.parseDouble(m.group(1));
			_cpu = Double.parseDouble(m.group(2));
			_elapsed = Double.parseDouble(m.group(3));
			_phyIO = Double.parseDouble(m.group(4));
			_consisIO = Double.parseDouble(m.group(5));
			_logicalIO = Double.parseDouble(m.group(6));
			_misses = Double.parseDouble(m.group(7));
			_rows = Double.parseDouble(m.group(8));
			_depLevel = Double.parseDouble(m.group(9));
			_optimizer = Double.parseDouble(m.group(10));
			_time = Double.parseDouble(m.group(11));
		} else {
			LOGGER.severe("no match for line:" + line);
		}

	}

	@Override
	public String toString() {
		return String
				.format("FETCH #%d:c=%d,e=%d,p=%d,cr=%d,cu=%d,mis=%d,r=%d,dep=%d,og=%d,tim=%d",
						(long) _curNum, (long) _cpu, (long) _elapsed, (long) _phyIO, (long) _consisIO,
						(long) _logicalIO, (long) _misses, (long) _rows, (long) _depLevel, (long) _optimizer,
						(long) _time);
	}

	/**
	 * Prints a sample line and its round trip through toString so the two can be compared by eye.
	 * The sample has no plh= entry, so trimPLH returns it unchanged.
	 */
	public static void main(String[] args) {
		String a = "FETCH #52:c=0,e=104,p=0,cr=4,cu=0,mis=0,r=1,dep=0,og=4,tim=308930794513";
		EventFetch e = new EventFetch(a);
		System.out.println("TEST:" + a);
		System.out.println("REST:" + e.toString());
	}

	@Override
	public double getConsistantIO() {
		return _consisIO;
	}

	public double getCPU() {
		return _cpu;
	}

	public double getCursorNum() {
		return _curNum;
	}

	public double getDepLevel() {
		return _depLevel;
	}

	@Override
	public double getElapsed() {
		return _elapsed;
	}

	@Override
	public double getLogicalIO() {
		return _logicalIO;
	}

	@Override
	public double getCacheMisses() {
		return _misses;
	}

	public double getOptimizer() {
		return _optimizer;
	}

	@Override
	public double getPhysicalIO() {
		return _phyIO;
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
