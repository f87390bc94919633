/*
 * Checks that the release changelog text mentions the stage changelog's file name and, unless
 * change isolation is on, the next code changelog's file name, recording each miss as an error and
 * returning false.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.nio.file.Path;
import java.util.HashMap;

import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

public class StageInRelease implements VerifyServiceInterface {
	
	Path codeClog;
	Path stageClog;
	String releaseCl;

	@Override
	public String getName() {
		return "StageInRelease";
	}

	@Override
	public String getGroup() {
		return "Stage";
	}

	@Override
	public boolean doTest(HashMap<String, Object> parms) {
		
		try {
			StageUtils tu = new StageUtils(ProjectConfig.getCurrentWorkingProjectRoot(), ProjectConfig.getCurrentContext());
			boolean ret = true;
			
			stageClog = tu.getStageChangeLog();
			// codeClog is only set here and only read below when change isolation is off.
			if (!tu.isChangeIsolation()) {
				codeClog = tu.getNextCodeChangeLog();
			}
			releaseCl = tu.getRelCLog();
			
			// A plain substring test: the file name may appear anywhere in the release changelog
			// text.
			if (releaseCl.contains(stageClog.getFileName().toString())) {
				if (!tu.isChangeIsolation() && !releaseCl.contains(codeClog.getFileName().toString())) {
					addMessage(MessageLevel.ERROR, "The softObject changelog was not found in the release changelog.");
					ret = false;
				}
			} else {
				addMessage(MessageLevel.ERROR, "The stage changelog was not found in the release changelog.");
				ret = false;
			}

			return ret;
		} catch (Exception e) {
			// Any exception while resolving the changelogs is recorded and then the test returns
			// false.
			addMessage(MessageLevel.ERROR, e.getMessage(), "exception", e);
		}

		return false;
	}
}
