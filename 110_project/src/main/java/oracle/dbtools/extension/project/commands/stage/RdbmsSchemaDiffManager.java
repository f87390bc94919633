package oracle.dbtools.extension.project.commands.stage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.extension.project.commands.stage.services.StageEntryDescriptor;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;

/**
 * Only static helpers. The private constructor blocks instantiation.
 */
public class RdbmsSchemaDiffManager {

    private RdbmsSchemaDiffManager() {
    }

    public static final String UPGRADE = "upgrade";
    public static final String DOWNGRADE = "downgrade";

    // Sort entries by order of version number from 0 to main
    static Comparator<String> naturalOrderURIs = (String o1, String o2) -> {
        // Only the first path segment is compared. "main" counts as Integer.MAX_VALUE, so it sorts
        // after every number, and any other non-numeric segment throws NumberFormatException.
        // Equal versions compare as equal, and List.sort keeps their insertion order.
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = uri1[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = uri2[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        return Integer.compare(version1, version2);
    };

    // Sort entries by order of version number from main to 0
    static Comparator<String> reverseOrderURIs = (String o1, String o2) -> {
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = uri1[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = uri2[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        // Arguments are swapped to give descending order.
        return Integer.compare(version2, version1);
    };

    /**
     * Will tell us if the current project is an rdbms schema difference project.
     * 
     * @return boolean
     */
    public static boolean isRdbmsDiffProject() {
        // Compared with Boolean true, so a missing setting or the string "true" both count as
        // false.
        return Objects.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.isRdbmsSchemaDiff"), true);
    }

    /**
     * Load uris of objects that should be used when doing an upgrade or a
     * downgrade. Uris must have the following structure :
     * <source_version>/<folder>/<object_type>/<object_name>.<extension>
     * @param sourceVersion, this is the current version
     * @param targetVersion, this is the version we want to update to
     * @return Map<String,List<String>> list of Uris per object
     */
    public static Map<String, List<String>> loadURIs(Integer sourceVersion, Integer targetVersion) {
        if (!isRdbmsDiffProject() || sourceVersion == null || targetVersion == null) {
            return Collections.emptyMap();
        }

        // Equal versions count as a downgrade, and the filter below then drops every URI, giving
        // an empty map.
        String upgradeOrDowngrade = targetVersion > sourceVersion ? UPGRADE : DOWNGRADE;
        List<String> objectsURIs = ProjectSettings.getSettingAsList("rdbmsSchemaDiff." + upgradeOrDowngrade + "Scripts.URIs");
        Map<String, List<String>> finalObjectsURIs = new HashMap<>();
        for (String URI : objectsURIs) {
            String[] elements = URI.split("/");
            int URIVersion = elements[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(elements[0]);
            // An upgrade keeps versions in [source, target): source 2, target 5 keeps 2, 3 and 4.
            // A downgrade keeps (target, source]: source 5, target 2 keeps 5, 4 and 3.
            if ((upgradeOrDowngrade.equalsIgnoreCase(UPGRADE) && (URIVersion < sourceVersion || URIVersion >= targetVersion)) ||
                    (upgradeOrDowngrade.equalsIgnoreCase(DOWNGRADE) && (URIVersion > sourceVersion || URIVersion <= targetVersion)))
                continue;

            // A URI with fewer than four segments throws ArrayIndexOutOfBoundsException.
            String objectNameExt = elements[3];
            int lastDotIndex = objectNameExt.lastIndexOf('.');
            String objectName = (lastDotIndex == -1) ? objectNameExt : objectNameExt.substring(0, lastDotIndex);
            // The extension is dropped and the key is lower-cased, so 3/src/tables/EMP.sql gives
            // src:tables:emp.
            String key = elements[1].toLowerCase() + ":" + elements[2].toLowerCase() + ":" + objectName.toLowerCase();

            List<String> tmp;
            if (finalObjectsURIs.containsKey(key)) {
                tmp = finalObjectsURIs.get(key);
                tmp.add(URI);
                // The list is re-sorted on every insert so it always runs in application order:
                // ascending for an upgrade, descending for a downgrade.
                if (upgradeOrDowngrade.equalsIgnoreCase(UPGRADE)) {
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
    }

    /**
     * Returns the source version (if any exists)
     *
     * @return Integer
     */
    public static Integer getSourceVersion() {
        if (!isRdbmsDiffProject())
            return null;
        if (Objects.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion"), "main")) {
            return Integer.MAX_VALUE;
        } else {
            // requireNonNull throws when the setting is absent. A value that is not "main" must be
            // a numeric String.
            return Integer.parseInt(Objects.requireNonNull((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion")));
        }
    }

    /**
     * Returns the target version (if any exists)
     *
     * @return Integer
     */
    public static Integer getTargetVersion() {
        if (!isRdbmsDiffProject())
            return null;
        if (Objects.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion"), "main")) {
            return Integer.MAX_VALUE;
        } else {
            return Integer.parseInt(Objects.requireNonNull((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion")));
        }
    }

    /**
     * Generates a script output for diff exports.
     *
     * @param entry  obtained from the catalog
     * @return The generated script output
     */
    public static String generateScriptOutput(StageEntryDescriptor entry, List<String> URIs, String rawOutput)
            throws StageProcessException {
        if (!isRdbmsDiffProject() || getSourceVersion() == null || getTargetVersion() == null) {
            return rawOutput;
        }
        // Names the folder under issuesPath. Equal versions select downgrades.
        String upgradeOrDowngrade = getTargetVersion() > getSourceVersion() ? "upgrades" : "downgrades";
        String output = rawOutput;
        for (String URI : URIs) {
            // Only URIs whose third segment equals the plural of the entry's type are appended, in
            // list order.
            if (URI.split("/")[2].equalsIgnoreCase(ObjectTypes.plural(entry.objectType()))) {
                String issuesPath = (String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.issuesPath");
                Path projectPath = ProjectConfig.getCurrentWorkingProjectRoot();
                Path fullPath = projectPath.resolve(Objects.requireNonNull(issuesPath));

                Path scriptsPath = fullPath.resolve(upgradeOrDowngrade).resolve(URI);
                try {
                    output = appendScript(Files.readString(scriptsPath), output);
                } catch (IOException e) {
                    throw new StageProcessException(StageMessages.format("RDBMS_MANAGED_OBJECTS_EXCEPTION", entry.objectName(), scriptsPath.toString()));
                }
            }
        }
        return output;
    }

    /**
     * Appends the script to the rawOutput.
     *
     * @param script to be appended
     * @param rawOutput output the script is appended to
     * @return Script appended to output
     */
    private static String appendScript(String script, String rawOutput) {
        // With null output the script is returned alone, with no leading newline.
        if (rawOutput == null) {
            return script;
        }
        return rawOutput + "\n" + script;
    }
}
