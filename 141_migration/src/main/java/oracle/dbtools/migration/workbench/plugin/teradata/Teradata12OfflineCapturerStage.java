package oracle.dbtools.migration.workbench.plugin.teradata;

/**
 * The Teradata 12 plug-in's offline capturer: the BTEQ export files of the version 12 extraction
 * scripts (resources12), read by Teradata12OfflineCapturer.
 */
public class Teradata12OfflineCapturerStage extends Teradata12OfflineCapturer {
}
