/*
 * Supplies per-object script files for projects flagged as schema-diff projects, and chooses
 * upgrade or downgrade by comparing the configured source and target versions. loadURIs takes the
 * configured script paths that fall inside the version range and groups them by their second
 * segment, third segment and file name, ordered by the version in the first segment. writeScript
 * then reads each listed path that matches an entry's object type from the upgrades or downgrades
 * folder under the issues path, and appends its text to the entry's raw output. Apart from the
 * flag check itself, each method does nothing or returns null when the flag is off.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;

/**
 * Handling RDBMS/Schema-Diff projects
 */
public class RdbmsSchemaDiffManager {
    
    /**
     * Orders paths by their leading version segment, lowest first; main counts as
     * Integer.MAX_VALUE so it sorts last, e.g. 2/.., 10/.., main/... Any other non-numeric segment
     * throws NumberFormatException.
     */
    static Comparator<String> naturalOrderURIs = (o1, o2) -> {
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = (uri1[0].equals("main")) ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = (uri2[0].equals("main")) ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        return Integer.compare(version1, version2);
    };
    
    /**
     * Reads the version the same way but reverses the comparison, so main comes first, as
     * downgrades need.
     */
    static Comparator<String> reverseOrderURIs = (o1, o2) -> {
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = (uri1[0].equals("main")) ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = (uri2[0].equals("main")) ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        return Integer.compare(version2, version1);
    };

    public static boolean isRdbmsDiffProject() {
        // Only a Boolean true stored under the flag turns the mode on; a missing value or any
        // other value gives false.
        return Objects.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.isRdbmsSchemaDiff"), true);
    }

    public static Map<String, List<String>> loadURIs(Integer src, Integer trg) {
        if (isRdbmsDiffProject() && src != null && trg != null) {
            // Equal versions count as a downgrade, and the downgrade filter then rejects every
            // path, which gives an empty map.
            String upgradeOrDowngrade = (trg > src) ? "upgrade" : "downgrade";
            List<String> objectsURIs = ProjectSettings.getSettingAsList("rdbmsSchemaDiff." + upgradeOrDowngrade + "Scripts.URIs");
            Map<String, List<String>> finalObjectsURIs = new HashMap<>();
            for (String URI: objectsURIs) {
                String[] elements = URI.split("/");
                int URIVersion = (elements[0].equals("main")) ? Integer.MAX_VALUE : Integer.parseInt(elements[0]);
                // Upgrades keep versions from src inclusive up to trg exclusive; downgrades keep
                // versions above trg up to src inclusive. With src 2 and trg 5, an upgrade keeps
                // 2, 3 and 4.
                if ((upgradeOrDowngrade.equalsIgnoreCase("upgrade") && (URIVersion < src || URIVersion >= trg))
                        || (upgradeOrDowngrade.equalsIgnoreCase("downgrade") && (URIVersion > src || URIVersion <= trg))) {
                    continue;
                }
                String objectNameExt = elements[3];
                int lastDotIndex = objectNameExt.lastIndexOf('.');
                String objectName = (lastDotIndex == -1) ? objectNameExt : objectNameExt.substring(0, lastDotIndex);
                // For 3/HR/Tables/emp.sql the key is hr:tables:emp; only the last dot is cut, so
                // a.b.sql gives a.b. A path with fewer than four segments throws.
                String key = elements[1].toLowerCase() + ":" + elements[2].toLowerCase() + ":" + objectName.toLowerCase();
                List<String> tmp;
                if (finalObjectsURIs.containsKey(key)) {
                    tmp = finalObjectsURIs.get(key);
                    tmp.add(URI);
                    // The list is re-sorted on each addition, so the scripts for one object stay
                    // in version order: ascending for upgrades and descending for downgrades.
                    if (upgradeOrDowngrade.equalsIgnoreCase("upgrade")) {
                        tmp.sort(naturalOrderURIs);
                    } else {
                        tmp.sort(reverseOrderURIs);
                    }
                } else {
                    tmp = new ArrayList<>();
                    tmp.add(URI);
                }
                finalObjectsURIs.put(key, tmp);
            }
            return finalObjectsURIs;
        } else {
            // Callers must handle null when the mode is off or either version is unknown.
            return null;
        }
    }

    public static Integer getSourceVersion() {
        if (!isRdbmsDiffProject()) {
            return null;
        }
        // main maps to Integer.MAX_VALUE to match the comparators; any other value must be a
        // numeric string.
        if (
            ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion")
            .equals("main")
        ) {
            return Integer.MAX_VALUE;
        } else {
            return Integer.parseInt((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion"));
        }
    }

    public static Integer getTargetVersion() {
        if (!isRdbmsDiffProject()) {
            return null;
        }
        if (
            ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion")
            .equals("main")
        ) {
            return Integer.MAX_VALUE;
        } else {
            return Integer.parseInt((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion"));
        }
    }

    public static void writeScript(DbDiffObject entry, String objectName, List<String> URIs)
                                   throws StageProcessException {
        if (isRdbmsDiffProject() && getSourceVersion() != null && getTargetVersion() != null) {
            // The folder names here are plural (upgrades, downgrades), unlike the upgradeScripts
            // and downgradeScripts setting keys that loadURIs reads.
            String upgradeOrDowngrade = (getTargetVersion() > getSourceVersion()) ? "upgrades" : "downgrades";
            for (String URI: URIs) {
                String[] elements = URI.split("/");
                // Skips any path whose third segment is not the plural of the entry's type; for
                // example, a PACKAGE_BODY entry only takes paths under package_bodies.
                if (!elements[2].equalsIgnoreCase(ObjectTypes.plural(entry.getObjectType()))) {
                    continue;
                }
                String issuesPath = (String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.issuesPath");
                Path projectPath = ProjectConfig.getCurrentWorkingProjectRoot();
                Path fullPath = projectPath.resolve(issuesPath);
                // Resolves to the project root, then issuesPath, then upgrades or downgrades, then
                // the path as listed.
                Path scriptsPath = fullPath.resolve(upgradeOrDowngrade).resolve(URI);
                try {
                    String content = Files.readString(scriptsPath);
                    // Matching scripts are appended in the order of URIs, so the list order from
                    // loadURIs decides their order in the raw output.
                    writeInStageGeneratedFile(content, entry);
                } catch (IOException e) {
                    // A read failure stops the loop, and the scripts already appended stay in the
                    // entry's raw output.
                    throw new StageProcessException(StageMessages.format("RDBMS_MANAGED_OBJECTS_EXCEPTION",
                                                    entry.getObjectName(), scriptsPath.toString()));
                }
            }
        }
    }

    private static void writeInStageGeneratedFile(String script, DbDiffObject entry) {
        if (!isRdbmsDiffProject()) {
            return;
        }
        if (entry.getRawOutput() == null) {
            entry.setRawOutput(script);
        } else {
            // Scripts are joined with a single newline; when the raw output is null, the first
            // script simply replaces it.
            entry.setRawOutput(entry.getRawOutput() + "\n" + script);
        }
    }
}
