/*
 * Writes a usage log as one UTF-8 XML document to the given URL: a usages root element, property
 * elements for user id, session, build, Java, OS, edition, product and start time, then the XML of
 * each event in list order. The writer is closed in the finally block, so the stream is released
 * even when a write fails.
 */
package oracle.dbtools.raptor.usages;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import oracle.dbtools.raptor.usage.UsageData;
import oracle.ide.Ide;
import oracle.ide.Version;
import oracle.ide.config.Preferences;
import oracle.ide.net.URLFileSystem;
import oracle.ide.webupdate.UniqueUserId;

/**
 * Knows how to turn a collection of {@link UsageData} into an XML report.
 * 
 */
public class FeatureUsageReport
{
  /**
   * Collects all the usage data and writes the actual Report. This is in XML format.
   * @param startTime
   * @param usagesData
   * @param usagesLog 
   * @throws IOException
   * @throws URISyntaxException
   */
  public static void writeReport(String startTime, List<UsageData> usagesData, URL usagesLog) throws IOException, URISyntaxException
  {
    OutputStream stream = URLFileSystem.openOutputStream(usagesLog);
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
    try
    {
    StringBuilder xmlReport = new StringBuilder(
                       "<?xml version = '1.0' encoding = 'UTF-8'?>\n" + //
                       "<usages xmlns=\"http://xmlns.oracle.com/sqldeveloper/400//usages-tracking-data\">"); 
    writer.write(xmlReport.toString());
    write(writer, "uid", UniqueUserId.getOrCreateId(Preferences.getPreferences()));
    // The session id is the current time in milliseconds when the report is written, not the
    // startTime passed in.
    write(writer, "sessionid", "" + System.currentTimeMillis());
    write(writer, "build", Version.BUILD_LABEL);
    // An unset system property gives null, which the concatenation in write turns into the text
    // "null".
    write(writer, "devbuild", System.getProperty("ide.devbuild"));
    write(writer, "java-version", System.getProperty("java.version"));
    write(writer, "os-name", System.getProperty("os.name"));
    write(writer, "edition", System.getProperty("ide.editions"));
    write(writer, "product-name", Ide.getProgramName());
    write(writer, "product-version", Version.VER_FULL);
    write(writer, "start-time", startTime);
    for (UsageData data : usagesData)
    {
      writer.write(data.toXML());
    }
    writer.write("</usages>");
    writer.flush();
    }
    finally
    {
      writer.close();
    }
  }

  private static void write(BufferedWriter writer, String property, String value) throws IOException
  {
    writer.write("<property name='" + property + "' value='" + value + "'/>\n");
  }
}
