/* Stand-in for the IDE platform's reader of connection descriptor files: here a descriptor file is
   a properties file of one connection (ConnectionName, ConnectionType, HOSTNAME, JDBC_PORT, SID,
   user, ... as CMHelper maps them). */
package oracle.jdeveloper.db.migration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CMConnectionsReader {
  private final String path;

  public CMConnectionsReader(String path, boolean descriptor) {
    this.path = path;
  }

  /** The connections the file describes; none when it is no descriptor file. */
  public List<Properties> read() {
    List<Properties> list = new ArrayList<>();
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(path)) {
      p.load(in);
    } catch (IOException | IllegalArgumentException e) {
      return list;
    }
    if (p.getProperty("ConnectionName") != null) {
      list.add(p);
    }
    return list;
  }
}
