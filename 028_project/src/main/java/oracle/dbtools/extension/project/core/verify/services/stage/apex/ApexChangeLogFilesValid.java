/*
 * Checks that every application listed in the staged APEX changelog has its export pair under
 * dist/releases/apex. doTest returns early when the main changelog shows no staged application,
 * and fails when the apex directory is absent. Otherwise it probes each changelog entry's
 * directory for a matching .xml and .sql file. It collects the missing names and reports them in
 * one INFO or ERROR message.
 */
package oracle.dbtools.extension.project.core.verify.services.stage.apex;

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

/*
 * apexchangelogfilesvalid
 * 
 * For each entry in apex.changelog.xml check that the directory exists Each
 * directory should have the files <appnumber.sql> <appnumber.xml>
 */
public class ApexChangeLogFilesValid extends CommonApexProcessing {

	/**
	 * Rebuilt at the start of each doTest call, so it holds only the names missing from the latest
	 * run.
	 */
	List<String> missingApexFiles;

	@Override
	public String getName() {
		return "apexchangelogfilesvalid";
	}

	@Override
	public String getGroup() {
		return "stageApex";
	}

	@Override
	public boolean doTest(HashMap<String, Object> params) {

		missingApexFiles = new ArrayList<>();

		Path initialApexPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()),
				"dist/releases/apex/");
		Path mainChangelog = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()),
				"dist/releases/main.changelog.xml");
		
		// This test runs before the directory test, so a project with no staged application passes
		// even without dist/releases/apex.
		if (noApexAppStaged(mainChangelog)) {
			this.addMessage(MessageLevel.INFO, VerifyMessages.format("NOAPEXAPPLICATIONSTAGE"));
			return true;
		}
		
		if (!Files.exists(initialApexPath)) {
			// dist/releases/apex/ is missing
			addMessage(MessageLevel.ERROR, VerifyMessages.format("APEXINMAINNOTINAPEXDIR"));
			return false;
		}

		try {
			Path apexChangelogPath = Paths.get(initialApexPath.toString(), "apex.changelog.xml");

			// Get the file list from the apex.changelog.xml
			List<String> fileList = parseApexChangelog(apexChangelogPath);

			for (String fileName : fileList) {
				// An entry such as f100 resolves to f100/f100.xml and f100/f100.sql under the apex
				// directory; each absent file adds its own name, so one entry can add two names.
				Path xmlFilePath = Paths.get(initialApexPath.toString(), fileName + "/" + fileName + ".xml");
				Path sqlFilePath = Paths.get(initialApexPath.toString(), fileName + "/" + fileName + ".sql");

				if (!Files.exists(xmlFilePath)) {
					missingApexFiles.add(fileName + ".xml");
				}
				if (!Files.exists(sqlFilePath)) {
					missingApexFiles.add(fileName + ".sql");
				}
			}

			if (missingApexFiles.isEmpty()) {
				this.addMessage(MessageLevel.INFO, VerifyMessages.format("APEXAPPLICATIONSOK"));
				return true;
			}

			// The message key follows the count: one name uses the singular key, while two or more
			// are passed as the list's text, for example [f100.xml, f100.sql].
			if (missingApexFiles.size() == 1) {
				// singular error
				this.addMessage(MessageLevel.ERROR, VerifyMessages.format("MISSINGAPEXFILE", missingApexFiles.get(0)));
				return false;
			}

			// Plural error
			this.addMessage(MessageLevel.ERROR,
					VerifyMessages.format("MISSINGAPEXFILES", missingApexFiles.toString()));
			return false;

		} catch (Exception e) {
			this.addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
			return false;
		}

	}
}
