package oracle.dbtools.migration.capture.offline;

import java.util.List;
import java.util.Properties;

import oracle.dbtools.migration.capture.Capturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Captures a source from the files that scripts run against it wrote (an offline capture): the
 * scripts it ships or generates, and then the output they left in a folder, described by the
 * properties of the capture's .ocp file.
 */
public interface OfflineCapturer extends Capturer {
    /** Reads the capture's properties for the output in this folder; returns the capture's name. */
    String captureInitialize(String outputDirectory, Properties properties, MigrationStorer storer) throws OfflineCaptureException;

    String captureInitialize(String outputDirectory, Properties properties, MigrationStorer storer, String encoding) throws OfflineCaptureException;

    /** The scripts shipped with the capturer for this kind of script, or null when it generates them. */
    String[] getScriptFiles(int scriptType) throws OfflineCaptureException;

    /** Writes the capture scripts into a folder; returns their file names. */
    String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException;

    /** The databases of the output to capture. */
    void setSelectedDatabaseList(List<String> databases);

    /** The file listing the databases of an output of several. */
    String getEnterpriseCaptureFileName();
}
