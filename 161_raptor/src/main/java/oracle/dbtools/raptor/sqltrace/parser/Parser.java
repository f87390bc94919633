/*
 * Builds a TraceFile from a trace file by calling shred on it. The main method prints timing
 * statistics for each cursor on its own tab-separated line: execute count, min, max, total, mean,
 * median and standard deviation.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.io.File;
import java.io.PrintStream;

import oracle.dbtools.logging.RaptorSimpleFormatter;

public class Parser {
	public static void main(String[] args) {
		RaptorSimpleFormatter.initBasicLogger();
		String file="/Users/traceuser/trc/sample_ora_28907_waits.trc";
		TraceFile tf= parseFile(new File("/Users/traceuser/trc/oltp10m_ora_16275.trc"));
	
		String threadId = null;
		PrintStream os = System.out;
		String FM = "14.3f";
		String pattern = "#%-3d\ttimes:%5d\tmin:%"+FM+"\tmax:%"+FM+"\ttotal:%"+FM+"\tmean:%"+FM+"\tmedian:%"+FM+"\tstddev:%"+FM+"\n\t%s";
		for (SqlCursor c : tf.getCursors()) {
			// div is 1, so times are printed unscaled; changing it rescales every time column at
			// once.
			float div = 1F;
			os.println(String.format(pattern, (long) c.getCursorNumber(), (long) c
					.getExecuteCount(), c.getMinTime() / div, c.getMaxTime()
					/ div, c.getTotalTime() / div, c.getMean() / div, c
					.getMedian()/div, c.getStdDev()/div, c.getTimes()));
		}
	}

        public static TraceFile parseFile(File file) {
            TraceFile tf=new TraceFile(file);
            tf.shred();
            return tf;
        }

}
