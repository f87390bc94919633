/*
 * Runs the command-line generate step. It makes sure a migration repository is open, picks the
 * converted model, and loads that model's connection and project. It then runs a GenerateWorker
 * with the 10g template, which writes one script into a gen folder under the output option. On
 * success the script path is printed and stored in the migration details. If no connection matches
 * the model id, or the worker reports failure, a CMDLineError is raised.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.io.PrintStream;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

public class GenerateCmd extends MigrationCmd {
	public static final String CMDNAME = "generate"; //$NON-NLS-1$

	public GenerateCmd(MigrationDetails md, CMDOut cmdout, boolean isHelp) {
		super(CMDNAME, md, cmdout, isHelp);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		verifyRepository();


		PersistenceManager pm = MigrationAddin.getPersistenceManager();
		MdConnection conv = null;
		String convertedModelId = null;
		//generate defaults to template 10g
		String templateName = DEFAULT_TEMPLATE_NAME;

		boolean success = false;
		String encoding = Ide.getEnvironOptions().getEncoding();
		File outputFile = null;
		PrintStream ps = null;

		try {
			// With no open persistence manager, the default repository is opened by name and the
			// manager is fetched again.
			if(pm == null) {
				String repositoryName = MigrationAddin.getDefaultMigrationRepository();
				Connections.getInstance().getConnection(repositoryName);
				MigrationAddin.openRepository(repositoryName);
				pm = MigrationAddin.getPersistenceManager();

			}

			//If there is no current converted model thats set, ask to get the user chosen approach
			if(getMigrationDetails().getCurrentConvertedModel() == null) {
				int ind = -1;
				Long value = null;
				ListConvertedModelsCmd lcm = (ListConvertedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lsconverted", getMigrationDetails(), getCmdout(), true); //$NON-NLS-1$
				lcm.execute();
				String modelName = getMigrationDetails().get("model"); //$NON-NLS-1$
				// A single converted model, or a model option of latest in any case with spaces
				// trimmed, selects the newest model id.
				if(lcm.hasSingleConvertedModel() || (modelName != null && "latest".equalsIgnoreCase(modelName.trim()))) { //$NON-NLS-1$
				  //Set it to the converted model id, since the current convertd model is null

					value = lcm.getLatestConvertedModel();
				} else if (modelName != null){
					// Any other model option is read as a list index. A non-numeric value throws
					// NumberFormatException, which the outer catch rewraps as
					// IllegalStateException.
					ind = Integer.parseInt(modelName);
					value = lcm.getModelIdForIndex(ind);
				} else if (lcm.hasSingleConvertedModel() || modelName != null) {
					throw new IllegalStateException("There are no valid converted models in the repository"); //$NON-NLS-1$
				} else {
					// With no model option, the list is printed and the user is prompted for an
					// index.
					lcm.printModelList();
			        ind = getCmdout().promptForModelSelection();
			        value = lcm.getModelIdForIndex(ind);
				}
				// The id is stored as the current converted model and read back just below.
				if (value != null) {
					getMigrationDetails().setCurrentConvertedModel(Long.toString(value.longValue()));
				}
				else {
					throw new IllegalStateException("Unable to locate converted model corresponding to id: " + ind); //$NON-NLS-1$
				}
			}
		    convertedModelId = getMigrationDetails().getCurrentConvertedModel();

			conv = MdConnection.retrieveExistingInstance(pm, new DBObjectId(Long.parseLong(convertedModelId)));


			if (conv != null)
			{
				String pluginName = MigrationUtils.getPluginIdForConnection(conv);

				DBObjectId projId = conv.getProjectId();
				if(projId == null){
					throw new IllegalStateException("converted connection project id not found"); //$NON-NLS-1$
				}
				MigrationAddin.findPlugin(pluginName);


				String outputDirPath = getMigrationDetails().get("output");
				GenerateWorker worker;
				SimpleGenerationOutputStream gos;
				if (outputDirPath == null || outputDirPath.trim().length() <= 0){
					throw new IllegalArgumentException("output directory is invalid or not found");
				}
				File outputDir = new File(outputDirPath);
				// Example: output /work/mig gives the folder /work/mig/gen, created with any
				// missing parents; a false result from mkdirs aborts the command.
				File tmpDir = new File(outputDir.getCanonicalPath() + File.separator + "gen");
				boolean tmpDirStatus = true;
				if(!tmpDir.exists()){
					tmpDirStatus = tmpDir.mkdirs();
				}
				if(!tmpDirStatus){
					throw new java.lang.IllegalStateException("Unable to create necessary output directory");
				}
				// The script name has the prefix generated-, the suffix .sql and a unique middle
				// part chosen by createTempFile.
				outputFile = File.createTempFile("generated-", ".sql", tmpDir);
				if(encoding == null) {
					ps = new PrintStream(outputFile);
					gos = new SimpleGenerationOutputStream(ps);
				}
				else {
					ps = new PrintStream(outputFile, encoding);
					gos = new SimpleGenerationOutputStream(ps);
				}

				//Create the generation worker
				worker = new GenerateWorker(pm, new DBObjectId(Long.parseLong(convertedModelId)), gos, templateName, MigrationFilterUtil.getFullFilter(), false);
				//project name
				MdProject proj = MdProject.retrieveExistingInstance(pm, projId);
				worker.setProjectName(proj.getProjectName());

				worker.setOutputDir(tmpDir.getCanonicalPath());
				success = worker.runGenerate(false);
			}
		}catch (Exception e) {
			if (ps != null) {
				ps.close();
			}
			throw new IllegalStateException(e);
		}

		// success stays false when no connection matches the model id, so that case also ends in
		// CMDLineError.
		if(success) {
			getCmdout().printResult("Script created:" + outputFile.getAbsolutePath()); //$NON-NLS-1$
			getMigrationDetails().setGenerationScript(outputFile.getAbsolutePath());
		}
		else {
			throw new CMDLineError(CMDNAME, "Script generation failed", null); //$NON-NLS-1$
		}
	}

	private static final String DEFAULT_TEMPLATE_NAME = "10g";
}
