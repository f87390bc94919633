package oracle.dbtools.migration.workbench.plugin.teradata;

/**
 * The Teradata 13 plug-in's offline capturer: the version 12 capture, with the PERIOD column
 * types that Teradata 13 added (their type codes in the column export: PD, PT, PZ, PS, PM), which
 * the capture stores with the widths of Teradata13Plugin, and the version 13 extraction scripts.
 */
public class Teradata13OfflineCapturer extends Teradata12OfflineCapturer {

    public Teradata13OfflineCapturer() {
        typeMap.put("PD", "PERIODDATE"); //$NON-NLS-1$ //$NON-NLS-2$
        typeMap.put("PT", "PERIODTIME"); //$NON-NLS-1$ //$NON-NLS-2$
        typeMap.put("PZ", "PERIODTIMEWITHTIMEZONE"); //$NON-NLS-1$ //$NON-NLS-2$
        typeMap.put("PS", "PERIODTIMESTAMP"); //$NON-NLS-1$ //$NON-NLS-2$
        typeMap.put("PM", "PERIODTIMESTAMPWITHTIMEZONE"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String getFilesToWritePath() {
        return "/oracle/dbtools/migration/teradata/offline/resources13/"; //$NON-NLS-1$
    }
}
