/*
 * Exports a converted model's data offline: it makes sure the migration repository is open,
 * settles which converted model to use, and hands that model's connection to an
 * OfflineDataMoveWorker that writes under a datamove folder in the chosen output directory. When
 * the migration details name no converted model, the lsconverted command runs first. The model is
 * then the latest one, a numbered entry from the model parameter, or one the user picks from a
 * printed list. The chosen id is stored back into the migration details before it is read again
 * for the repository lookup. Any exception along the way reaches the caller as an
 * IllegalStateException.
 */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDataMoveStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;

/**
 * OfflineDataMoveCmd - a command for data moving previously offloaded data 
 */
public class OfflineDataMoveCmd extends MigrationCmd
{
    public static final String CMDNAME = "datamove";
    
    public OfflineDataMoveCmd(MigrationDetails details, CMDOut cmdout, boolean interactive)
    {
        super(CMDNAME,details, cmdout, interactive);
    }

    @Override
    protected void executeImpl() throws CMDLineError
    {
        verifyRepository();
        PersistenceManager pers = null;
        ListConvertedModelsCmd listConvertedModelsCmd = null;
        Long modelId = null;
        int modelNum = -1;
        MdConnection mcon = null;
        String connid = "";
        MigrationPlugin plugin = null;
        String pluginid = null;
        String dst = null;
        String destination = null;
        String convertedExt = null;
        String outputDir = null;

        pers = MigrationAddin.getPersistenceManager();
        try
        {
            // A null manager means no repository is open yet, so the default migration repository
            // is opened and the manager is fetched again; later lookups need that manager.
            if (pers == null)
            {
                //repos not open -- open it
                String reposCnId = MigrationAddin.getDefaultMigrationRepository();
                Connections.getInstance().getConnection(reposCnId);
                MigrationAddin.openRepository(reposCnId);
                pers = MigrationAddin.getPersistenceManager();
            }

            if (getMigrationDetails().getCurrentConvertedModel() == null){
                //user has not specified any converted model so let's ask them
                listConvertedModelsCmd = (ListConvertedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lsconverted", getMigrationDetails(), 
                        getCmdout(), true);
                listConvertedModelsCmd.execute();
                String modelParam = getMigrationDetails().get("model");
                // The value is trimmed and matched case-insensitively, so " Latest " also selects
                // the newest model.
                boolean modelParamSetToLatest = (modelParam != null && "latest".equalsIgnoreCase(modelParam.trim())) ;

                // With only one converted model, or with latest asked for, the newest model is
                // taken without asking the user.
                if (listConvertedModelsCmd.hasSingleConvertedModel() ||
                        modelParamSetToLatest){

                    modelId = listConvertedModelsCmd.getLatestConvertedModel();

                }
                else if (modelParam != null){
                	
                	// The parameter is read as a list index; a value that is not a whole number,
                	// such as abc, throws NumberFormatException, which the outer catch wraps.
                	modelNum = Integer.parseInt(modelParam);
                    modelId = listConvertedModelsCmd.getModelIdForIndex(modelNum);
                    
                }else if (!listConvertedModelsCmd.hasSingleConvertedModel() && modelParam == null){

                    listConvertedModelsCmd.printModelList();
                    // With several models and no parameter, the list is printed and the user's
                    // numbered choice is resolved to an id.
                    modelNum = getCmdout().promptForModelSelection();
                    modelId = listConvertedModelsCmd.getModelIdForIndex(modelNum);

                }else{

                    throw new IllegalStateException("There are no valid converted models in the repository");
                }

                // modelNum is still -1 when the latest-model path found nothing, so the message
                // then reads id: -1.
                if (modelId == null){
                    throw new IllegalStateException("Unable to locate converted model corresponding to id: "+modelNum);
                }

                // The id is stored as text so the step below reads a single id whether the model
                // was given up front or just chosen.
                getMigrationDetails().setCurrentConvertedModel(modelId.toString());
            }


            String convertedModelId = getMigrationDetails().getCurrentConvertedModel();
            
            // The text id is parsed back to a long; a value that is not numeric throws and is
            // wrapped below.
            mcon = MdConnection.retrieveExistingInstance(pers, new DBObjectId(Long.parseLong(convertedModelId)));
            
            // If no connection exists for that id, nothing is written and the method returns
            // without error.
            if (mcon != null){
                pluginid = MigrationUtils.getPluginIdForConnection(mcon);
                mcon.getProjectId();

                plugin = MigrationAddin.findPlugin(pluginid);

                outputDir = getMigrationDetails().get("output");


                // Null, empty and whitespace-only output paths are rejected before any folder is
                // made.
                if (outputDir == null || outputDir.trim().length() <= 0) {
                    throw new IllegalArgumentException("output directory is invalid or not found");
                }
                File outputFile = new File(outputDir);
                // The canonical form resolves relative parts against the working folder, so with
                // the working folder /home/u an output of out/../x gives /home/u/x.
                String canonicalOutput = outputFile.getCanonicalPath();
                dst = canonicalOutput + File.separator + "datamove";

                // CMDNAME is datamove, so outputDir names the same folder as dst; for /tmp/out
                // both are /tmp/out/datamove, which is the folder created below and handed to the
                // worker.
                outputDir = canonicalOutput + File.separator + OfflineDataMoveCmd.CMDNAME;
                File dir = new File(dst);
                boolean dirCreated = true;
                // An existing folder counts as success; otherwise mkdirs must create it along with
                // any missing parents, or the command fails.
                if (!dir.exists()) {
                    dirCreated = false;
                    dirCreated = dir.mkdirs();
                }
                if (dirCreated == false) {
                    throw new IllegalStateException("Unable to create necessary output directory");
                }

                String platform = plugin.getPlatformName();
                // Only the exact lowercase name sql server is changed, to Sybase; every other name
                // stays as it is.
                if (platform.equals("sql server"))
                    platform = "Sybase";
                String timeStamp = OfflineDataMoveStream.getTimeStamp();
                // Replaces the first colon with h and the next with m, then appends s, so 10:20:30
                // becomes 10h20m30s.
                timeStamp = timeStamp.replaceFirst(":", "h").replaceFirst(":", "m") + "s";

                // The three-argument constructor passes false for the stream's file-system flag.
                OfflineDataMoveWorker worker = new OfflineDataMoveWorker(pers, mcon, outputDir);

                // The whole export runs on the calling thread before executeImpl returns.
                worker.doWork();

            }



        }
        catch (Exception e)
        {
            // Checked and unchecked failures alike, including those thrown above, leave as an
            // IllegalStateException with the original as its cause.
            throw new IllegalStateException (e);
        }
    }
}
