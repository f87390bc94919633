/*
 * A verify check in the Stage group. It resolves the stage area for the current project root and
 * context, stores the changelog path as a string in the inherited stageCl field, then hands every
 * file under the stage root whose extension is in fileTypes to processFiles. Any exception becomes
 * an ERROR message and a failed check.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.util.HashMap;

import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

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
            var tu = new StageUtils(ProjectConfig.getCurrentWorkingProjectRoot(),ProjectConfig.getCurrentContext());
            var root = tu.getStageRoot();            
            // The inherited stageCl field is set here, before the file scan starts.
            stageCl = tu.getStageCLog().toString();

            // Walks the stage root recursively, keeping only files whose extensions are in
            // fileTypes. processFiles returns whether an error was found, so a clean stage passes.
            return !processFiles(FileUtils.listFiles(root.toFile(), fileTypes, true));
        } catch (Exception e) {
            // The exception object goes along with its message, so the caller can report the
            // underlying cause.
            addMessage(VerifyServiceInterface.MessageLevel.ERROR, e.getMessage(), "exception",e);
            return false;
        }
    }       
}
