package oracle.dbtools.raptor.export.service;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Starts an export service from the IDE: the parameters' entries are exported in the background
 * (the standard service writes them with the export API); a service this program does not hold
 * (the deploy to a cloud database) is reported as not available.
 */
public class ExportLauncherSD {
	private IToolRunMode _runMode;
	private ExportService _service;

	protected boolean isDeployPdbCloud() {
		return false;
	}

	protected String getELoggerName() {
		return ExportResources.getString("EXPORT_TOOL");
	}

	protected String getLineTerminator() {
		return System.lineSeparator();
	}

	public IToolRunMode getRunMode() {
		return _runMode;
	}

	public ExportService getService() {
		return _service;
	}

	/** Runs the export in the background; a failure is shown when it ends (without the IDE: here, on the error stream). */
	public void run(final ExportParms parms) {
		if (Ide.getMainWindow() == null) {
			ExitCode exit = start(parms);
			if (exit != ExitCode.EXIT_SUCCESS) {
				System.err.println(exit.getMessage());
			}
			return;
		}
		RaptorTaskManager.getInstance().addTask(new RaptorTask<ExitCode>(getELoggerName(), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
			@Override
			protected ExitCode doWork() {
				ExitCode exit = start(parms);
				if (exit != ExitCode.EXIT_SUCCESS) {
					SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), exit.getMessage(), getELoggerName(), null));
				}
				return exit;
			}
		});
	}

	public ExitCode start(ExportParms parms) {
		IToolRunMode trm = new ExportToolRunModeSD();
		trm.setRunMode(IToolRunMode.RunMode.GUI);
		trm.setParms(parms);
		trm.setLineTerminator(getLineTerminator());
		parms.setToolRunMode(trm);
		return start(parms, trm);
	}

	/** Exports the parameters' entries to their target; the exit, its message saying what failed. */
	public ExitCode start(ExportParms parms, IToolRunMode trm) {
		_runMode = trm;
		_service = new ExportService(parms);
		if (parms.getServiceType() != ExportServiceType.STANDARD) {
			ExitCode exit = ExitCode.EXIT_ERROR;
			exit.setMessage(ExportResources.format("EXPORT_SERVICE_NOT_AVAIL", parms.getServiceType()));
			return exit;
		}
		DbCartDeployOptions options = new DbCartDeployOptions();
		options.setSourceExtractObjectList(new java.util.ArrayList<ExtractObject>(parms.getSourceExtractObjectList()));
		options.setTargetFormat(parms.getTargetFormat());
		options.setDDLFormat(parms.getDDLFormat());
		options.setDataFormat(parms.getDataFormat());
		ExportAPI api = new ExportAPI();
		api.setDeploy(options);
		ExitCode exit = api.export(trm.getToolLogger() != null ? trm.getToolLogger() : new ToolLogger(System.out));
		exit.setMessage(api.getLog());
		return exit;
	}
}
