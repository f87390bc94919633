package oracle.dbtools.raptor.metrics.sysjob;

import java.util.Arrays;
import java.util.List;

/**
 * Resource paths of the standard FMDE metrics files
 */
public class StandardMetricsResources
{
    /**
     * Classpath resource paths, opened in this order when the standard metrics are loaded.
     */
    private static final String[] resourcePaths = { "/oracle/dbtools/raptor/metrics/sysjob/OsStat.metrics.fxml",
                                                    "/oracle/dbtools/raptor/metrics/sysjob/SgaInfo.metrics.fxml",
                                                    "/oracle/dbtools/raptor/metrics/sysjob/SysMetric.metrics.fxml",
                                                    "/oracle/dbtools/raptor/metrics/sysjob/SysStat.metrics.fxml",
                                                    "/oracle/dbtools/raptor/metrics/sysjob/SysTimeModel.metrics.fxml" };

    /**
     * Get list of names of FMDE metrics files to open
     * @return list of fmde metrics file resource names
     */
    public static List<String> get()
    {
        // The returned list is backed by the array: it cannot grow or shrink, and set calls would
        // write into the shared array.
        return Arrays.asList(resourcePaths);
    }
}
