package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * How a data tool (export, unload) runs: with or without the GUI, its parameters, the task it
 * runs in, the encoding and line terminator of what it writes, and the log it reports to.
 */
public interface IToolRunMode {
	enum RunMode {
		GUI, NO_GUI
	}

	Object getParms();

	void setParms(Object parms);

	RunMode getRunMode();

	void setRunMode(RunMode rm);

	RaptorTask<?> getTask();

	void setTask(RaptorTask<?> task);

	IRaptorTaskProgressUpdater getTaskProgressUpdater();

	String getEncoding();

	void setEncoding(String encoding);

	String getLineTerminator();

	void setLineTerminator(String term);

	IProcessMonitor getProcessMonitor();

	ToolLogger getToolLogger();

	void setToolLogger(ToolLogger toolLogger);

	ToolLogger newToolLogger();

	void isShowELog(boolean show);

	boolean isShowELog();

	void setProcessMonitor(IProcessMonitor processMonitor);

	void setToolName(String toolName);

	Object getAddendum();
}
