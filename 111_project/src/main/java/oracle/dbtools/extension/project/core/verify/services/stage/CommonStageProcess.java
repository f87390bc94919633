package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.File;
import java.util.Collection;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

import org.apache.commons.io.FileUtils;

/**
 * Base for stage checks. Subclasses must set stageCl and codeCl, the changelog texts, before
 * processFiles runs.
 */
abstract class CommonStageProcess implements VerifyServiceInterface {

	Pattern apex_yaml_pattern = Pattern.compile(".*\\/apex_apps\\/.*\\/readable");
	String[] fileTypes = {"sql","pks","pkb","pls"};
	String codeCl, stageCl;

	/**
	 * Returns whether an error was found. A directory is expanded to its SQL and PL/SQL files,
	 * recursively; readable APEX export files are skipped.
	 */
	boolean processFiles(Collection<File> files) {
		boolean error = false;
		for (File file:files) {
			if (file.isDirectory()) {
				error=processFiles(FileUtils.listFiles(file, fileTypes, true));
			} else {
				if (apex_yaml_pattern.matcher(file.getParent()).find()) {
					addMessage(MessageLevel.HIDDEN,"SKIPPING_FILE","file",file);
				} else {
					// The test is a plain substring search on the file name within the changelog
					// text, not a path match.
					// the newer stage (028) has no code changelog and sets no codeCl
					if (!(stageCl.contains(file.getName())||codeCl != null && codeCl.contains(file.getName()))) {
						addMessage(MessageLevel.ERROR,"File not found in any changelog","file",file);
						error = true;
					}
				}
			}
		}
		if (!error) {
			addMessage(MessageLevel.INFO,"Stage Changelog validation found no issues.");
		}
		return error;		
	}
	
}
