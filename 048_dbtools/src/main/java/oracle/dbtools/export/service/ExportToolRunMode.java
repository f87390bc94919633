/*
 * Holds the settings of one export run behind the IToolRunMode interface, so shared tool code can
 * read them without knowing the export types. Callers fill it through the setters, and the getters
 * hand the values back unchanged. The exceptions are the tool name, which falls back to a
 * localized default, and the progress updater, which is taken from the current task. newToolLogger
 * builds its logger from the tool name and encoding held at that moment.
 */
package oracle.dbtools.export.service;

import oracle.dbtools.export.ExportResources;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

public class ExportToolRunMode implements IToolRunMode {
	private String         _encoding;
	private boolean        _isShowELog;
	private ExportParms    _parms;
	private RunMode        _runMode;
	private RaptorTask<?>  _task;
	private String         _term;
	private IProcessMonitor _processMonitor;
	private ToolLogger     _toolLogger;
	private String         _toolName;

	private IExportServiceAddendum _addendum;

	@Override
	public Object getParms() {
		return _parms;
	}

	@Override
	public void setParms(Object parms) {
		// A plain cast, so any object that is not an ExportParms fails here with
		// ClassCastException, while null is stored as is.
		_parms = (ExportParms)parms;	
	}

	@Override
	public RunMode getRunMode() {
		return _runMode;
	}

	@Override
	public void setRunMode(RunMode rm) {
		_runMode = rm;
	}

	/**
	 * @return RaptorTask
	 */
	@Override
	public RaptorTask<?> getTask() {
		return _task;
	}
	
	/**
	 * Set task
	 * @param task Raptor Task 
	 */
	@Override
	public void setTask(RaptorTask<?> task) {
		_task = task;
	}

	@Override
    public IRaptorTaskProgressUpdater getTaskProgressUpdater(){
		// Without a task there is nothing to report progress to, so callers must handle a null
		// updater.
		return _task==null ? null : _task.getRaptorTaskProgressUpdater();
	}

	/**
	 * @return encoding
	 */
	@Override
	public String getEncoding() {
		return _encoding;
	}
	
	/**
	 * set encoding
	 * @param encoding new encoding
	 */
	@Override
	public void setEncoding(String encoding) {
		_encoding = encoding;
	}
	
	@Override
	public String getLineTerminator() {
		return _term;
	}
	
	@Override
	public void setLineTerminator(String term) {
		_term = term;
	}
	
	@Override
	public IProcessMonitor getProcessMonitor() {
		return _processMonitor;
	}
	
	public void setProcessMonitor(IProcessMonitor processMonitor) {
		_processMonitor = processMonitor;
	}

	@Override
	public ToolLogger getToolLogger() {
		return _toolLogger;
	}

	@Override
	public ToolLogger newToolLogger() {
		// Reads the tool name and encoding now and replaces any earlier logger, so set the
		// encoding and tool name before calling; later changes do not reach this logger.
		_toolLogger = new ToolLogger(getToolName(), getEncoding());
		return _toolLogger;
	}

	public void setToolLogger(ToolLogger toolLogger) {
		_toolLogger = toolLogger;
	}

	public String getToolName() {
		// A null name falls back to the EXPORT_TOOL text from ExportResources, so the logger
		// always gets a name.
		return _toolName==null ? ExportResources.getString("EXPORT_TOOL"): _toolName;		
	}

	public void setToolName(String toolName) {
		_toolName = toolName;
	}

	public boolean isShowELog() {
		return _isShowELog;
	}

	/**
	 * A setter that shares the getter's name and differs only by its boolean parameter.
	 */
	@Override
	public void isShowELog(boolean show) {
			_isShowELog = show;
	}

	@Override
	public Object getAddendum() {
		return _addendum;
	}

	public void setAddendum(Object value) {
		// Like setParms, this cast rejects anything that is not an IExportServiceAddendum and lets
		// null through.
		_addendum = (IExportServiceAddendum)value;	
	}
}
