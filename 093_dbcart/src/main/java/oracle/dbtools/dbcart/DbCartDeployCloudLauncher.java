/*
 * Launches the export that deploys a cart to a cloud target. start builds a GUI tool run mode
 * carrying the parameters, line terminator, the environment's encoding and a process monitor. The
 * monitor is keyed to a URL built from the destination connection, schema and export name. start
 * then hands off to the inherited start(parms, trm), and afterwards sets the run mode's tool name
 * and logger and initialises the service's logger. Any exception becomes EXIT_SEVERE with the
 * exception text added to its message.
 */
package oracle.dbtools.dbcart;

import java.net.URL;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.dbcart.resources.DbCartResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.raptor.export.service.ExportLauncherSD;
import oracle.dbtools.raptor.export.service.ExportToolRunModeSD;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerRunner;
import oracle.dbtools.raptor.utils.IToolRunMode;

public class DbCartDeployCloudLauncher extends ExportLauncherSD {
    
  public static final int METHOD_AUTO = 0;
  public static final int METHOD_CLOUD_LOAD = 1;
  public static final int METHOD_INSERT = 2;
  public static final int INSERT_LIMIT = 10000;
  private ExportParms _eParms;
  /**
   * Holds the base message read once at class load, so each failure's message is this text plus
   * the current exception, not text piled onto earlier failures.
   */
  private static final String SEVERE_MESSAGE = ExitCode.EXIT_SEVERE.getMessage();
  
  /**
   * deploy cloud is pdb cloud
   * @return true
   */
  protected boolean isDeployPdbCloud() {
    // Hook that reports a PDB cloud target; this class always answers true.
    return true;
  }

  /**
   * get ExportLogger name
   * 
   * @return name
   */
  protected String getELoggerName() {
    return DbCartResources.getString("DEPLOY_CLOUD_TOOL");
  }
  
  /**
   * start the deploy export
   * 
   * @param parms ExportParms
   */
  public ExitCode start(ExportParms parms)
  {
    try {
      _eParms = parms;
      IToolRunMode trm = new ExportToolRunModeSD();
      trm.setRunMode(IToolRunMode.RunMode.GUI);
      trm.setParms(parms);
      trm.setLineTerminator(getLineTerminator());
      // The export log is shown unless the target format is a deploy-cloud format, and also when
      // no target format is set.
      trm.isShowELog(_eParms.getTargetFormat()==null || !_eParms.getTargetFormat().isDeployCloud());
      trm.setEncoding(IEnvironmentConfig.Storage.getInstance().getString("ENV_ENCODING"));
      URL exportURL = DBURLFormatHelper.getURL("sqldev.nav", parms.getDestConnName(), null, parms.getDestSchema(), "sd_deploy");
      exportURL = DBURLFormatHelper.getURL(exportURL, parms.getName());
      trm.setProcessMonitor(new AsynchronousViewerRunner(exportURL,true));   
      _eParms.setToolRunMode(trm);
      ExitCode rv = start(parms,trm);
      ExportService serv = getService();
      getRunMode().setToolName(serv.getToolName());
      TargetFormat tf = parms.getTargetFormat();
      // With the export log shown, the logger is bound to the extract message view; otherwise it
      // is named after the tool and uses the target format's encoding.
      getRunMode().setToolLogger(getRunMode().isShowELog() ? new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID) : new ExtractLogger(serv.getToolName(),tf.getEncoding()));
      serv.initELogger();
      return rv;
    } catch (Exception e) {
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      // ExitCode.EXIT_SEVERE is a shared constant, so this message stays on it until another
      // failure replaces it.
      exitCode.setMessage(SEVERE_MESSAGE+" "+e.toString());
      return ExitCode.EXIT_SEVERE;
    }
  }
}
