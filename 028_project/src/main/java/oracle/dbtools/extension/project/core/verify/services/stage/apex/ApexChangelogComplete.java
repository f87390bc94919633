/*
 * Checks the reverse of the changelog test: every application directory staged under
 * dist/releases/apex must be named in apex.changelog.xml. It uses the same early exits for no
 * staged application and a missing apex directory. It then lists the immediate subdirectories and
 * reports those not found among the changelog entries.
 */
package oracle.dbtools.extension.project.core.verify.services.stage.apex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface.MessageLevel;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ApexChangelogComplete extends CommonApexProcessing {

	@Override
	public String getName() {
		return "apexchangelogcomplete";
	}
	
	@Override
	public String getGroup() {
		return "stageApex";
	}

	@Override
	public boolean doTest(HashMap<String, Object> params) {
		
		List<String> unexpectedDirs = new ArrayList<>();
		
		Path initialApexPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/apex/");
		Path apexChangelogPath = Paths.get(initialApexPath.toString(), "apex.changelog.xml");
		Path mainChangelog = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/main.changelog.xml");

		if (noApexAppStaged(mainChangelog)) {
			this.addMessage(MessageLevel.INFO, VerifyMessages.format("NOAPEXAPPLICATIONSTAGE"));
			return true;
		}
		
		if (!Files.exists(initialApexPath)) {
			// dist/releases/apex/ is missing
			addMessage(MessageLevel.ERROR, VerifyMessages.format("APEXINMAINNOTINAPEXDIR"));
			return false;
		}
		
		// Entries are parsed before the directory is listed; matching below uses List.contains, so
		// names must be equal exactly, case included.
		List<String> apexAppsChangelog = parseApexChangelog(apexChangelogPath);
		List<String> actualApexApps = new ArrayList<>();
		
		try (DirectoryStream<Path> dirs = Files.newDirectoryStream(initialApexPath)) {
            for (Path dir : dirs) {
                // Only directories count, so apex.changelog.xml and other plain files in the
                // folder are never flagged.
                if (Files.isDirectory(dir)) {
                	actualApexApps.add(dir.getFileName().toString());
                }
            }
        }catch(IOException e) {
			// A listing failure is reported but not returned; processing continues with the names
			// collected so far, so a success message can follow the error.
			this.addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
		}
		
		for(String dir : actualApexApps) {
			if(!apexAppsChangelog.contains(dir)) {
				unexpectedDirs.add(dir);
			}
		}
		
		if(unexpectedDirs.isEmpty()) {
			// All application changelogs are correct
			this.addMessage(MessageLevel.INFO, VerifyMessages.format("APEXAPPLICATIONSCLOGOK"));
			return true;
		}
		
		// For example, extra directories f200 and f300 take the plural key with the text [f200,
		// f300].
		if(unexpectedDirs.size() == 1) {
			// singular
			this.addMessage(MessageLevel.ERROR, VerifyMessages.format("UNEXPECTEDAPEXAPPSTAGED", unexpectedDirs.get(0)));
			return false;
		}
		
		// plural
		this.addMessage(MessageLevel.ERROR, VerifyMessages.format("UNEXPECTEDAPEXAPPSSTAGED", unexpectedDirs.toString()));
		return false;

	}
}
