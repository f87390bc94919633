package oracle.dbtools.extension.project.core.verify.services.stage.apex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

/**
 * Base of the checks of the staged APEX applications: stage writes each application under
 * {@code dist/releases/apex/<app>/<app>.xml} and includes it in {@code apex/apex.changelog.xml},
 * which the main changelog includes.
 */
abstract class CommonApexProcessing implements VerifyServiceInterface {
    private static final Pattern INCLUDE = Pattern.compile("<include\\s+file=\"([^\"/]+)/");

    /** Whether the main changelog includes no APEX changelog (or is not there). */
    boolean noApexAppStaged(Path mainChangelog) {
        try {
            return !Files.readString(mainChangelog, StandardCharsets.UTF_8).contains("apex/apex.changelog");
        } catch (IOException e) {
            return true;
        }
    }

    /** The applications the APEX changelog includes (their folders), in order; none if it can't be read. */
    List<String> parseApexChangelog(Path apexChangelog) {
        List<String> apps = new ArrayList<>();
        try {
            Matcher m = INCLUDE.matcher(Files.readString(apexChangelog, StandardCharsets.UTF_8));
            while (m.find()) {
                apps.add(m.group(1));
            }
        } catch (IOException e) {
            addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
        }
        return apps;
    }
}
