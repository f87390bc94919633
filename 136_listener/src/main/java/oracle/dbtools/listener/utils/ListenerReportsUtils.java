package oracle.dbtools.listener.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.listener.model.ListenerReportData;
import oracle.dbtools.listener.model.ListenerReportMessage;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.utils.JSONUtils;

/**
 * ListenerReportsUtils class.
 * 
 * Provides web JSON reports utility services.
 * 
 */
public class ListenerReportsUtils {

  public ListenerReportsUtils() {
    super();
  }

  /**
   * Creates a report data from the JSONObject containing the listener server and database report data.
   * 
   * @param jobj - JSONObject containing the report data.
   * @param reportingServer - true for server report data, false for database report data.
   * @return ListenerReportData from the jobj.
   */
  public ListenerReportData getReportData(JSONObject jobj, boolean reportingServer) {

    // A null object yields null instead of an empty report.
    if (jobj == null) {
      return null;
    }

    ListenerReportData reportData = new ListenerReportData();
    try {
      // report_time and uptime are read for both server and database reporting.
      reportData.addValue("report_time", JSONUtils.getValue(jobj, "report_time"));
      reportData.addValue("uptime", JSONUtils.getValue(jobj, "uptime"));

      if (reportingServer) {
        reportData.addValue("pages_served", JSONUtils.getValue(jobj, "pages_served"));
        reportData.addValue("bytes_sent", JSONUtils.getValue(jobj, "bytes_sent"));
        reportData.addValue("total_errors", JSONUtils.getValue(jobj, "total_errors"));
        reportData.addValue("total_files", JSONUtils.getValue(jobj, "total_files"));
        reportData.addValue("security_cache_size", JSONUtils.getValue(jobj, "security_cache_size"));
        reportData
            .addValue("security_cache_max_entries", JSONUtils.getValue(jobj, "security_cache_max_entries"));
        reportData.addValue("active_requests", JSONUtils.getValue(jobj, "active_requests"));
        // Both timing objects are cast without a check; if a value is not a JSON object, the error
        // is caught below and the whole report becomes null.
        reportData.addTimings("total_times", getTimes("total_times", (JSONObject)JSONUtils.getValue(jobj, "total_times")));
        reportData.addTimings("db_times", getTimes("db_times", (JSONObject)JSONUtils.getValue(jobj, "db_times")));
      }
      return reportData;
    } catch (Exception e) {
      // Any failure is logged and null is returned instead of a partial report.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return null;
  }

  /**
   * Extract the min, max, ave, med and total times from the jobj for the headerId.  
   * @param headerId - the id of the timings header.
   * @param jobj - JSON object containing the values for the headerId.
   * @return the map containing the min, max, ave, med and total times from the jobj for the headerId.
   */
  private HashMap<String, Object> getTimes(String headerId, JSONObject jobj) {
    // Each key is always present in the map, and holds whatever JSONUtils.getValue returns for a
    // missing field; headerId itself is not used.
    HashMap<String, Object> timesMap = new HashMap<String, Object>();
    timesMap.put("total", JSONUtils.getValue(jobj, "total"));
    timesMap.put("minimum", JSONUtils.getValue(jobj, "minimum"));
    timesMap.put("average", JSONUtils.getValue(jobj, "average"));
    timesMap.put("median", JSONUtils.getValue(jobj, "median"));
    timesMap.put("maximum", JSONUtils.getValue(jobj, "maximum"));
    return timesMap;
  }

  /**
   * Extract the list of error report messages from the jobj.
   * 
   * @param jobj - The jobj with the error messages.
   * @return the list of error report messages.
   */
  public List<ListenerReportMessage> getErrorReport(JSONObject jobj) {
    List<ListenerReportMessage> errorMsgList = new ArrayList<ListenerReportMessage>();
    // An absent "items" value leads to a NullPointerException on the next line; the caller catches
    // it.
    JSONArray items = (JSONArray)JSONUtils.getValue(jobj, "items");
    Iterator<?> itemIt = items.values().iterator();
    while (itemIt.hasNext()) {
      // Every item must be a JSON object with string time_stamp and message values, or the casts
      // throw.
      JSONObject item = (JSONObject)itemIt.next();
      errorMsgList.add(new ListenerReportMessage((String)JSONUtils.getValue(item, "time_stamp"), (String)JSONUtils.getValue(item,
          "message")));
    }
    return errorMsgList;
  }

  /**
   * Extract the list of log report messages from the jobj.
   * 
   * @param jobj - The jobj with the log messages.
   * @return the list of log report messages.
   */
  public List<ListenerReportMessage> getLogReport(JSONObject jobj) {
    List<ListenerReportMessage> logMsgList = new ArrayList<ListenerReportMessage>();
    JSONArray items = (JSONArray)JSONUtils.getValue(jobj, "items");
    Iterator<?> itemIt = items.values().iterator();
    while (itemIt.hasNext()) {
      JSONObject item = (JSONObject)itemIt.next();
      // Log entries carry only the message, with no timestamp.
      logMsgList.add(new ListenerReportMessage((String)JSONUtils.getValue(item, "message")));
    }
    return logMsgList;
  }
}
