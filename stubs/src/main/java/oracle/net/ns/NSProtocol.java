/*
 * Stand-in for the maker's network library type NSProtocol (not served by any registry): a
 * session to a database listener. This one opens a TCP connection to the listener's address
 * ("host:port:sid", "host:port/service", or a connect descriptor or thin URL naming HOST and
 * PORT) within the connect timeout given ("oracle.net.CONNECT_TIMEOUT", milliseconds); it
 * speaks no protocol over it.
 */
package oracle.net.ns;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSProtocol {
  private static final Pattern DESCRIPTOR = Pattern.compile("(?i)\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\).*?\\(\\s*PORT\\s*=\\s*(\\d+)\\s*\\)");
  private static final Pattern ADDRESS = Pattern.compile("([^:/@]+):(\\d+)(?:[:/].*)?");
  private Socket socket;

  public void connect(String address, Properties props) throws IOException {
    Matcher m = DESCRIPTOR.matcher(String.valueOf(address));
    if (!m.find()) {
      m = ADDRESS.matcher(String.valueOf(address));
      if (!m.matches()) {
        throw new IOException("Invalid address: " + address);
      }
    }
    int timeout = Integer.parseInt(props.getProperty("oracle.net.CONNECT_TIMEOUT", "0"));
    Socket s = new Socket();
    s.connect(new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2))), timeout);
    socket = s;
  }

  public void disconnect() throws IOException {
    if (socket != null) {
      socket.close();
      socket = null;
    }
  }
}
