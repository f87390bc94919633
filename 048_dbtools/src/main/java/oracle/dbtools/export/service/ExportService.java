package oracle.dbtools.export.service;

import java.awt.Component;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * An export service: the run of one export's parameters (its tool's name and log), and the checks
 * of an export's options before it runs.
 */
public class ExportService {
	private final ExportParms _parms;
	private ToolLogger _eLogger;

	public ExportService(ExportParms parms) {
		_parms = parms;
	}

	public ExportParms getParms() {
		return _parms;
	}

	/** The name the run's log shows: Export, or Deploy for a deploy to the cloud. */
	public String getToolName() {
		return ExportResources.getString(_parms.getServiceType() == ExportServiceType.STANDARD ? "EXPORT_TOOL" : "DEPLOY_TOOL");
	}

	/** Opens the run's log: the run mode's logger, and the tool's start in it. */
	public void initELogger() {
		IToolRunMode mode = _parms.getToolRunMode();
		_eLogger = mode != null && mode.getToolLogger() != null ? mode.getToolLogger() : new ToolLogger(getToolName(), null);
		_eLogger.logToolStart(getToolName());
	}

	public ToolLogger getELogger() {
		return _eLogger;
	}

	/**
	 * Null when the options can be exported with: the target can be written and, when data is
	 * exported, its format is known; else the message saying what is wrong.
	 */
	public static String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat, TargetFormat targetFormat,
			Object listModel, Component parent, IExportServiceAddendum addendum) {
		if (dataFormat != null && dataFormat.isExportEnabled() && dataFormat.getFormat() != null
				&& FormatRegistry.getFormatter(dataFormat.getFormat()) == null) {
			return ExportResources.format("NO_FORMAT", dataFormat.getFormat());
		}
		if (targetFormat.validateSaveAs(parent) != 0) {
			return targetFormat.getValidationMessage();
		}
		return null;
	}
}
