/*
 * Serves projects whose config marks them as RDBMS schema-diff projects. It reads source and
 * target versions from the settings, keeps the upgrade or downgrade script URIs whose version lies
 * between them, groups those URIs by object name in apply order, and appends each script file's
 * text to a DbDiffObject's rawOutput. loadURIs, the version getters and both write methods check
 * isRdbmsDiffProject first and return null or do nothing when it is false. writeScript resolves
 * each URI under the configured issues path.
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
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;

public class RdbmsSchemaDiffManager {

    /**
     * Orders URIs by their first path segment read as an integer, with main counted as
     * Integer.MAX_VALUE so it sorts last: 19/... before 23/... before main/.... Any other
     * non-numeric first segment throws NumberFormatException.
     */
    static Comparator<String> naturalOrderURIs = (o1, o2) -> {
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = uri1[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = uri2[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        return Integer.compare(version1, version2);
    };

    /**
     * Same key as naturalOrderURIs with the operands swapped, giving descending order with main
     * first.
     */
    static Comparator<String> reverseOrderURIs = (o1, o2) -> {
        String[] uri1 = o1.split("/");
        String[] uri2 = o2.split("/");
        int version1 = uri1[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri1[0]);
        int version2 = uri2[0].equals("main") ? Integer.MAX_VALUE : Integer.parseInt(uri2[0]);
        return Integer.compare(version2, version1);
    };

    /**
     * Objects.equals needs the stored value to equal Boolean TRUE, so a String "true" does not
     * count.
     */
    public static boolean isRdbmsDiffProject() {
        return Objects.equals(ProjectSettings.getConfigValue("rdbmsSchemaDiff.isRdbmsSchemaDiff"), true);
    }

    /**
     * Direction is upgrade only when trg > src; equal versions count as downgrade. Returns null
     * when this is not a schema-diff project or either version is null.
     */
    public static Map<String, List<String>> loadURIs(Integer src, Integer trg) {
        if (isRdbmsDiffProject() && src != null && trg != null) {
            String upgradeOrDowngrade = trg > src ? "upgrade" : "downgrade";
            List<String> objectsURIs = ProjectSettings.getSettingAsList("rdbmsSchemaDiff."+upgradeOrDowngrade+"Scripts.URIs");
            Map<String, List<String>> finalObjectsURIs = new HashMap<>();
            for (String URI : objectsURIs) {
                String[] elements = URI.split("/");
                // Upgrade keeps URIs with src <= version < trg, downgrade keeps trg <= version <
                // src; with src 19 and trg 23, versions 19 to 22 are kept. Here the first segment
                // must be numeric, since main is not mapped in this method.
                if (upgradeOrDowngrade.equalsIgnoreCase("upgrade")
                        && (Integer.parseInt(elements[0]) < src || Integer.parseInt(elements[0]) >= trg)
                        || (upgradeOrDowngrade.equalsIgnoreCase("downgrade")
                        && (Integer.parseInt(elements[0]) >= src || Integer.parseInt(elements[0]) < trg))) {
                    continue;
                }
                // The fourth segment is the object's file; only its last extension is dropped, so
                // emp.sql keys as emp and a name without a dot is used whole.
                String objectNameExt = elements[3];
                int lastDotIndex = objectNameExt.lastIndexOf('.');
                String objectName = (lastDotIndex == -1) ? objectNameExt : objectNameExt.substring(0, lastDotIndex);
                List<String> tmp;
                // Lookup and the put below use the same name, so every URI for an object is
                // collected in one list.
                if (finalObjectsURIs.containsKey(objectName)) {
                    tmp = finalObjectsURIs.get(objectName);
                    tmp.add(URI);

                    // Re-sorted after each addition so every list stays ascending for upgrades and
                    // descending for downgrades.
                    if (upgradeOrDowngrade.equalsIgnoreCase("upgrade")) {
                        tmp.sort(naturalOrderURIs);
                    } else {
                        tmp.sort(reverseOrderURIs);
                    }

                } else {
                    tmp = new ArrayList<>();
                    tmp.add(URI);
                }
                finalObjectsURIs.put(objectName, tmp);
            }
            return finalObjectsURIs;
        }
        return null;
    }

    /**
     * The setting must be present, since equals is called on it; main maps to Integer.MAX_VALUE
     * and any other value must be a numeric String.
     */
    public static Integer getSourceVersion() {
        if (!isRdbmsDiffProject()) {
            return null;
        }
        if (ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion").equals("main")) {
            return Integer.MAX_VALUE;
        }
        return Integer.parseInt((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion"));
    }

    /**
     * Same rules as getSourceVersion, applied to the target version setting.
     */
    public static Integer getTargetVersion() {
        if (!isRdbmsDiffProject()) {
            return null;
        }
        if (ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion").equals("main")) {
            return Integer.MAX_VALUE;
        }
        return Integer.parseInt((String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion"));
    }

    /**
     * Scripts are read from projectRoot/issuesPath/upgrades or /downgrades, then the URI, and
     * appended to the entry in list order. The first unreadable file raises StageProcessException
     * naming the object and path, and the URIs after it are not read.
     */
    public static void writeScript(DbDiffObject entry, String objectName, List<String> URIs) throws StageProcessException {
        if (!isRdbmsDiffProject() || getSourceVersion() == null || getTargetVersion() == null) {
            return;
        }
        String upgradeOrDowngrade = getTargetVersion() > getSourceVersion() ? "upgrades" : "downgrades";
        for (String URI : URIs) {
            String issuesPath = (String) ProjectSettings.getConfigValue("rdbmsSchemaDiff.issuesPath");
            Path projectPath = ProjectConfig.getCurrentWorkingProjectRoot();
            Path fullPath = projectPath.resolve(issuesPath);
            Path scriptsPath = fullPath.resolve(upgradeOrDowngrade).resolve(URI);
            try {
                writeInStageGeneratedFile(Files.readString(scriptsPath), entry);
            } catch (IOException e) {
                throw new StageProcessException(StageMessages.format("RDBMS_MANAGED_OBJECTS_EXCEPTION", entry.getObjectName(), scriptsPath.toString()));
            }
        }
    }

    /**
     * Appends with a newline separator, so rawOutput A plus script B becomes A, a newline, then B;
     * a null rawOutput is simply replaced by the script.
     */
    private static void writeInStageGeneratedFile(String script, DbDiffObject entry) {
        if (!isRdbmsDiffProject()) {
            return;
        }
        if (entry.getRawOutput() == null) {
            entry.setRawOutput(script);
        } else {
            entry.setRawOutput(entry.getRawOutput() + "\n" + script);
        }
    }

}
