package oracle.dbtools.raptor.service.report;

import java.util.Map;

/**
 * Opens a report by its id on a connection, and finds a report's id from its path.
 */
public interface ReportViewer {
    void show(String connectionName, String reportId, Map<String, Object> params);

    String getId(String path);
}
