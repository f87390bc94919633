package oracle.dbtools.raptor.extract;

import oracle.dbtools.raptor.utils.ToolLogger;

/** The log of a data tool's run: the IDE's log page of the view, or the tool's own log. */
public class ExtractLogger extends ToolLogger {
	/** Logs to the log page of the view. */
	public ExtractLogger(String viewId) {
		super(viewId, null);
	}

	public ExtractLogger(String toolName, String encoding) {
		super(toolName, encoding);
	}
}
