/*
 * Loads the stage and code changelogs into the inherited fields and reports success without
 * calling processFiles, so it fails only when building StageUtils or reading a changelog throws.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.util.HashMap;

import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;

public class StageChangelogFilesValid extends CommonStageProcess{

	
	@Override
	public String getName() {
		return "StageChangelogFilesValid";
	}

	@Override
	public String getGroup() {
		return "Stage";
	}

	@Override
	public boolean doTest(HashMap<String, Object> params) {
		try {
			StageUtils tu = new StageUtils(ProjectConfig.getCurrentWorkingProjectRoot(),  ProjectConfig.getCurrentContext());
			stageCl = tu.getStageCLog();
			codeCl = tu.getCodeCLog();
			return true;
		} catch (Exception e) {
			// The exception's message becomes an error entry and the check fails.
			addMessage(MessageLevel.ERROR,e.getMessage(),"exception", e);
			return false;
		}
	}

}
