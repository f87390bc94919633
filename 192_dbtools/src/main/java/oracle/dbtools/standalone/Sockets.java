/*
 * Probes local ports by opening a ServerSocket and closing it at once.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.net.ServerSocket;

public class Sockets {
    public static int findFreePort() {
        // Port 0 makes the system choose a free port. The port is released on close, so another
        // process may take it first.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public static boolean isPortInUse(int port) {
        boolean portInUse = false;
        try (ServerSocket socket = new ServerSocket(port)){
        } catch (IOException e) {
            portInUse = true;
        }
        return portInUse;
    }
}
