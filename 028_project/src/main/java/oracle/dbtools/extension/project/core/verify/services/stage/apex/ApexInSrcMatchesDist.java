/*
 * Compares each staged APEX export under dist/releases/apex with its copy under src/database.
 * doTest first reads every staged <id>/<id>.sql export and takes the owner from its
 * p_default_owner argument. It uses that owner to locate the source file, then runs a line diff
 * between the two copies. Applications with no source file and those whose contents differ go into
 * separate lists. Both lists can be reported in one run, and the check passes only when both are
 * empty.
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface.MessageLevel;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

public class ApexInSrcMatchesDist extends CommonApexProcessing {

	@Override
	public String getName() {
		return "apexinsrcmatchesdist";
	}

	@Override
	public String getGroup() {
		return "stageApex";
	}

	@Override
	public boolean doTest(HashMap<String, Object> params) {

		List<String> appsWithDifferentContents = new ArrayList<>();
		List<String> appsExistInDistNotSrc = new ArrayList<>();
		// Keyed by directory name; a directory without an .sql export, or without an owner match,
		// never gets an entry and so is left out of the comparison.
		Map<String, String> apexAppOwnerMap = new HashMap<>();

		Path initialApexPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/apex/");
		Path srcPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "src/database/");
		// The dot does not cross line ends and the group is greedy, so a line ending
		// ",p_default_owner=>'HR'" yields HR, running to the last quote on that line.
		Pattern pattern = Pattern.compile(",p_default_owner=>'(.*)'");

		if (noApexAppStaged(Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/main.changelog.xml"))) {
			this.addMessage(MessageLevel.INFO, VerifyMessages.format("NOAPEXAPPLICATIONSTAGE"));
			return true;
		}

		// No existence check on the apex directory comes first; if it is absent, opening the
		// stream throws and the check fails with an exception message.
		try (DirectoryStream<Path> apexApps = Files.newDirectoryStream(initialApexPath)) {
			for (Path apexApp : apexApps) {
				if (Files.isDirectory(apexApp)) {

					// Traverse all the app ID directories in dist/releases/apex
					String apexAppName = apexApp.getFileName().toString();
					Path sqlFilePath = apexApp.resolve(apexAppName + ".sql");

					// Check if app ID.sql exists
					if (Files.exists(sqlFilePath)) {
						// In the apex export file this contains the application owner
						// This owner needs to be mapped to the directory strcuture in src/database
						String content = Files.readString(sqlFilePath);
						Matcher matcher = pattern.matcher(content);

						if (matcher.find()) {
							String appOwner = matcher.group(1);
							apexAppOwnerMap.put(apexAppName, appOwner);
						}
					}
				}
			}
		} catch (IOException e) {
			this.addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
			return false;
		}

		// Iteration follows HashMap order, so names in the reported lists have no fixed order.
		for (String apexAppName : apexAppOwnerMap.keySet()) {
			// Owner and application name are lowercased for the source path only: app F100 owned
			// by HR maps to src/database/hr/apex_apps/f100/f100.sql, while the dist side keeps
			// F100.
			Path apexSrcApp = srcPath.resolve(Paths.get(apexAppOwnerMap.get(apexAppName).toLowerCase(), "apex_apps",
					apexAppName.toLowerCase(), apexAppName.toLowerCase() + ".sql"));
			Path apexDirApp = initialApexPath.resolve(apexAppName).resolve(apexAppName + ".sql");

			if (Files.exists(apexSrcApp)) {
				try {
					String sourceContent = Files.readString(apexSrcApp);
					String distContent = Files.readString(apexDirApp);
					RawText src = new RawText(sourceContent.getBytes());
					RawText dist = new RawText(distContent.getBytes());
					EditList differ = new EditList();
					// With the default comparator, lines match only when their text is identical,
					// so even a whitespace change counts; any edit at all marks the application as
					// mismatched.
					differ.addAll(new HistogramDiff().diff(RawTextComparator.DEFAULT, src, dist));

					if (!differ.isEmpty()) {
						appsWithDifferentContents.add(apexAppName);
					}
				} catch (IOException e) {
					// A read failure on either copy ends the whole check at once, dropping results
					// already gathered for other applications.
					this.addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
					return false;
				}
			} else {
				appsExistInDistNotSrc.add(apexAppName);
			}
		}

		
		
		
		if(appsExistInDistNotSrc.isEmpty() && appsWithDifferentContents.isEmpty()) {
			// All staged app ID directories exist in src/database and they have
			// identical contents
			this.addMessage(MessageLevel.INFO, VerifyMessages.format("APEXDISTSRCMATCH"));
			return true;
		}
		
		// Both errors can be emitted in the same call before the single false return.
		if(!appsExistInDistNotSrc.isEmpty()) {
			// There are apps present in dist but not src
			this.addMessage(MessageLevel.ERROR, VerifyMessages.format("APEXDISTSRCMISSING", appsExistInDistNotSrc.toString()));
		}
		
		if(!appsWithDifferentContents.isEmpty()) {
			// There are differences between the src and dist version of Apex apps
			this.addMessage(MessageLevel.ERROR, VerifyMessages.format("APEXDISTSRCMISMATCH", appsWithDifferentContents.toString()));
		}
		
		return false;
	}
}
