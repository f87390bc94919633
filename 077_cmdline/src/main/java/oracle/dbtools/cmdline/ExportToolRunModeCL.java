package oracle.dbtools.cmdline;

import oracle.dbtools.export.service.ExportToolRunMode;

/** The export's run mode on the command line: no GUI, the log written to the console. */
public class ExportToolRunModeCL extends ExportToolRunMode {
	public ExportToolRunModeCL() {
		setRunMode(RunMode.NO_GUI);
	}
}
