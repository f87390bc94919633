/*
 * Checks that sql, pks, pkb and pls files under the stage root are named in the stage or code
 * changelog text, skipping files in apex readable folders.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.nio.file.Path;
import java.util.HashMap;

import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;

import org.apache.commons.io.FileUtils;

public class StageChangeLogComplete extends CommonStageProcess {
	
	@Override
	public String getName() {
		return "StageChangeLogComplete";
	}

	@Override
	public String getGroup() {
		return "Stage";
	}

	@Override
	public boolean doTest(HashMap<String, Object> params) {
		try {
			// get the root folder of the project
			StageUtils tu = new StageUtils(ProjectConfig.getCurrentWorkingProjectRoot(),  ProjectConfig.getCurrentContext());
			Path root = tu.getStageRoot();
			// Both changelog fields must be set before processFiles runs, because it reads them.
			stageCl = tu.getStageCLog();
			codeCl = tu.getCodeCLog();
			// processFiles returns true on error, so the result is negated and true means the
			// check passed.
			return !processFiles(FileUtils.listFiles(root.toFile(),fileTypes,true));
			
		} catch (Exception e) {
			addMessage(MessageLevel.ERROR,e.getMessage(),"exception", e);
			return false;
		} 
	}


}
