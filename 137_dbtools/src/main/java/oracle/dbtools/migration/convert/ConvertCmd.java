/*
 * Command-line step that converts a captured source model into a converted model and then
 * translates it. executeImpl checks the repository and passes the ConvertDetails built in the
 * constructor to runConvert. runConvert opens the default repository if none is open and picks a
 * captured model from the argument, the latest model or a prompt. It then makes sure the project
 * has a datatype map, runs the conversion, records the newest converted model in MigrationDetails
 * and translates only after a successful conversion. Exceptions in these steps are rethrown as
 * IllegalStateException, and an unsuccessful result prints the "ConvertFailed" message.
 */
package oracle.dbtools.migration.convert;

import java.util.HashMap;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Command to convert the current source model. It takes the following command line arguments:
 * convert -repo <repository> -model <modelno> -log <logfile>
 *          or
 *  convert -model <modelno>
 *          or
 *  convert
 *
 */

public class ConvertCmd extends MigrationCmd {
    
    public static final String CMDNAME = "convert"; //$NON-NLS-1$
    private ConvertDetails m_convertDetails = null;

    public ConvertCmd(MigrationDetails details, CMDOut out, boolean cmdlinemode){
        super(CMDNAME, details, out, cmdlinemode);
        m_convertDetails = new ConvertDetails(details);
    }

    @Override
    protected void executeImpl() throws CMDLineError{
        // Verify if a repository needs to be set up explicitly
        verifyRepository();
        // Get any capture related details from input operation
        ConvertDetails captureDetails = getCaptureDetails();
        runConvert(captureDetails);
    }

    /**
     * Returns the same ConvertDetails instance the constructor wrapped around the
     * MigrationDetails, so it reflects any later changes to those details.
     */
    private ConvertDetails getCaptureDetails(){
        return this.m_convertDetails;
    }

    private void runConvert(ConvertDetails captureDetails){
        
        String connname = null;
        PersistenceManager pm = MigrationAddin.getPersistenceManager();
        MdConnection conn = null;
        String msg = "";
        MigrationPlugin plugin = null; //NOPMD
        SupportedDataTypesMap supTypeMap = null;
        String pluginid = null;
        DBObjectId projectId = null;
        boolean bSucc = false;
        
        try {
            // A null persistence manager means no repository is open yet. The default repository's
            // connection is looked up and opened, and then pm is fetched again from
            // MigrationAddin.
            if (pm == null) {
                // Get connection for current repo
            	connname = MigrationAddin.getDefaultMigrationRepository();
                Connections.getInstance().getConnection(connname);
                // Open this plugin repo
                MigrationAddin.openRepository(connname);
                pm = MigrationAddin.getPersistenceManager();
            }
            
            String model = null;
            // Model selection runs only when no captured model is already current; otherwise the
            // stored id is used as is.
            if (this.getMigrationDetails().getCurrentCapturedModel() == null) {
                // Get the model list
                int modelNo = -1;
                Long modelID = null;
                // List the models
                final ListCapturedModelsCmd listCaptured = (ListCapturedModelsCmd) MigrationCmdRegistry
                        .getMigrationCmd("lscaptured", this.getMigrationDetails(),
                                this.getCmdout(), true);
                listCaptured.execute();
                model = this.getMigrationDetails().get("model");
                // The latest captured model is used when exactly one captured model exists or the
                // argument is "latest" (case and surrounding spaces ignored). Otherwise a numeric
                // argument selects by list index, and with no argument the user picks from the
                // printed list.
                if (!listCaptured.hasSingleCapturedModel() && ((model == null) || !"latest".equalsIgnoreCase(model.trim()))) {
                    if (model != null) {
                        // If CLI was running, then get the model detail
                        modelNo = Integer.parseInt(model); // User specified value
                        // Get the actual id of the model
                        modelID = listCaptured.getModelIdForIndex(modelNo);
                    } else if (listCaptured.hasSingleCapturedModel() || (model != null)) {
                        throw new IllegalStateException("There are no valid captured models in the repository"); //$NON-NLS-1$
                    } else {
                        listCaptured.printModelList();
                        modelNo = this.getCmdout().promptForModelSelection();
                        modelID = listCaptured.getModelIdForIndex(modelNo);
                    }
                } else {
                    // Get the latest captured source model
                    modelID = listCaptured.getLatestCapturedModel();
                }

                // modelNo stays -1 when the latest model was requested, so in that case the
                // message reports -1 and not the index the user saw.
                if (modelID == null) {
                    throw new IllegalStateException("Unable to locate captured model corresponding to id: " + modelNo); //$NON-NLS-1$
                }
                // Now we will have a valid object id for the captured model
                this.getMigrationDetails().setCurrentCaptureModel(Long.toString(modelID));
            }
            
            // The current captured model id is kept as a decimal string and parsed back into a
            // long to build the DBObjectId.
            String modelidx = this.getMigrationDetails().getCurrentCapturedModel();
            conn = MdConnection.retrieveExistingInstance(pm,
                    new DBObjectId(Long.parseLong(modelidx)));

            long modelID = 0;
            // With no connection for the model id the whole conversion is skipped, bSucc stays
            // false and only the failure message is printed.
            if (conn != null) {
                pluginid = MigrationUtils.getPluginIdForConnection(conn);
                projectId = conn.getProjectId();
                // The plugin must already be registered
                plugin = MigrationAddin.findPlugin(pluginid);
                supTypeMap = plugin.getSupportedDataTypesMap();
                MigrDatatypeTransformMap typemap = null;
                DBObjectId targetTypemapId = null;
                // The project's existing datatype map is reused by its key. Otherwise a map built
                // from the plugin's supported types is persisted under the name
                // "SQLServerDataMap", and its new key is used.
                typemap = ConvertUtils.getMapForProjectId(pm, projectId);
                if (typemap == null){
                    targetTypemapId = ConvertUtils.persistMap(pm, projectId,
                            "SQLServerDataMap", ConvertUtils.getDefaultMapFromSupportedMap(supTypeMap));
                }else{
                    targetTypemapId = typemap.getKey();
                }
                
                // Apply the default datatype map for target project
                ConverterWorker worker = new ConverterWorker(pm, conn.getKey(), plugin.getConverter(), 
                                                    targetTypemapId, MigrationFilterUtil.getFullFilter());
                
                // This result gates the translation block below.
                bSucc = worker.runConvert();
                
                // Get the converted model once converted successfully
                final ListConvertedModelsCmd listConverted = new ListConvertedModelsCmd(this.getMigrationDetails(), this.getCmdout(), true);
                // The converted-model listing runs even when conversion failed, so the current
                // converted model is set to whatever getLatestConvertedModel returns either way.
                listConverted.execute();
                long convModelID = listConverted.getLatestConvertedModel();
                this.getMigrationDetails().setCurrentConvertedModel(new Long(convModelID).toString() );
            }
            
            // Translation runs only after a successful conversion in this run.
            if (bSucc && this.getMigrationDetails().getCurrentConvertedModel() != null){
                // If we are past capture, then we better have the context of the current model
                
                MigrationObjectFilterList filter = MigrationFilterUtil.getFullFilter();
                
                // The converted model id set above is parsed back into a DBObjectId to retrieve
                // its connection.
                String convmodelidx = this.getMigrationDetails().getCurrentConvertedModel();
                MdConnection convConn = MdConnection.retrieveExistingInstance(pm,
                        new DBObjectId(Long.parseLong(convmodelidx)));

                // Translation reuses the captured model's key and converter but also passes the
                // converted model's connection, with a null datatype map id.
                ConverterWorker worker = new ConverterWorker(pm, conn.getKey(), plugin.getConverter(), 
                                                null, filter, convConn);
                // Overwrites the successful conversion result with the translation result.
                bSucc = worker.runTranslate(new String[]{"ALL_OBJECTS"});
            }

        } catch (final Exception e) {
            // Every exception here, including parse errors and missing plugins, is rethrown
            // unchecked, so the "ConvertFailed" message below is printed only for a normal false
            // result.
            throw new IllegalStateException(e);
        }
        if (!bSucc) {
            msg = Messages.getString("ConvertFailed");
            this.getCmdout().printMessage(msg);
        }
        
    }
    
    /**
     * Reads the command's optional -model, -repo and -log arguments from MigrationDetails. The
     * repo value may be "name/password", split at the first slash.
     */
    class ConvertDetails{
        MigrationDetails m_details = null;
        HashMap<Integer, Long> m_modelList = new HashMap<Integer, Long>();
        
        ConvertDetails(MigrationDetails details){
            this.m_details = details;
	}
	
        public String getModel(){
            return m_details.get("model");  
	}
	
        public boolean isRepositorySpecified(){
            return m_details.contains("repo");
        }
        
        public String getRepositorySpecified(){
            return getNameAndPassword(m_details.get("repo"))[0];
        }
        
        public boolean isRepositoryPasswordSpecified(){
            return isPasswordSpecified(m_details.get("repo"));
        }
        
        private boolean isPasswordSpecified(String repo){
            return (repo.indexOf("/") != -1);
        }
        
        private String[] getNameAndPassword(String repo){
            int iSlash = repo.indexOf("/");
            if(iSlash == -1){
                return new String[]{repo, null};
            }else{
                // Only the first slash splits, so "rep/pw/x" gives name "rep" and password "pw/x",
                // and "rep" alone gives a null password.
                return new String[]{repo.substring(0, iSlash), repo.substring(iSlash+1)};
            }
	}
	
        public String getRepositoryPassword(){
            return getNameAndPassword(m_details.get("repo"))[1];
	}
	
        public boolean isLogSpecified(){
                return m_details.contains("log");
        }
        
        public String getLog(){
            return m_details.get("log");
        }
        
        /**
         * Fails only when an argument key is present but its value is null. Absent keys count as
         * valid.
         */
        public boolean isValid(){
            if(isRepositorySpecified()){
                if(m_details.get("repo") == null){
                    return false;
                }
            }
            
            if(isLogSpecified()){
                if(getLog() == null){
                    return false;
                }
	    }
	    return true;
	}
    }
}
