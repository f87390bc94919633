/*
 * A verify check in the Stage group. It passes whenever StageUtils can be built for the current
 * project and can return a stage changelog, which is stored in the inherited stageCl field. A
 * thrown exception becomes an ERROR message and a failed check.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.util.HashMap;

import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

public class StageChangelogFilesValid extends CommonStageProcess {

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
            var tu = new StageUtils(ProjectConfig.getCurrentWorkingProjectRoot(), ProjectConfig.getCurrentContext());
            // No files are opened or examined, so the result depends only on construction and this
            // lookup not throwing.
            stageCl =  tu.getStageCLog();
            return true;
        } catch (Exception e) {
            // The exception object is attached as well as its message.
            addMessage(VerifyServiceInterface.MessageLevel.ERROR, e.getMessage(), "exception", e);
            return false;
        }
    }
}
