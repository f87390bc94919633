package oracle.dbtools.migration.workbench.plugin.teradata;

/**
 * The Teradata 14.10 plug-in's offline capturer: the version 13 capture with the 14.10
 * extraction scripts.
 */
public class Teradata1410OfflineCapturer extends Teradata13OfflineCapturer {

    @Override
    protected String getFilesToWritePath() {
        return "/oracle/dbtools/migration/teradata/offline/resources1410/"; //$NON-NLS-1$
    }
}
