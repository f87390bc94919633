/*
 * Gives the inherited column panel fixed lists of format masks for date, timestamp and
 * timestamp-with-time-zone columns by overriding its three mask getters.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.raptor.data.ui.ColumnPanel;

public class HadoopIColumnPanel extends ColumnPanel {
    private static final long serialVersionUID = 1L;

	/**
	 * The getters return these arrays themselves, not copies, so a caller that changes an element
	 * changes it for every instance.
	 */
	private static final String [] DATE_MASKS = new String[] {
		"YYYY-MM-DD HH24:MI:SS.FF",
		"YYYY-MM-DD HH24:MI:SS",
		"YYYY-MM-DD HH24:MI:SS.F",
		"DD-MON-RR",
		"RRRR-MM-DD",
		"RR-MM-DD",
		"RRRR-MON-DD",
		"RR-MON-DD",
		"YYYY-MM-DD",
		"YY-MM-DD",
		"YYYY-MON-DD",
		"YY-MON-DD"
    };


	private static final String [] TIMESTAMP_MASKS = new String[] {
		"YYYY-MM-DD HH24:MI:SS.FF",
		"YYYY-MM-DD HH24:MI:SS"
	};

	private static final String [] TIMESTAMPTZ_MASKS = new String[] {
		"YYYY-MM-DD HH24:MI:SS.FF TZH:TZM",
		"YYYY-MM-DD HH24:MI:SS.FF TZR"
	};

    protected String[] getDateMasks() {
        return DATE_MASKS;
    }

    protected String [] getTimestampMasks() {
	    return TIMESTAMP_MASKS;
    }

	protected String [] getTimestamptzMasks() {
		return TIMESTAMPTZ_MASKS;
	}


}
