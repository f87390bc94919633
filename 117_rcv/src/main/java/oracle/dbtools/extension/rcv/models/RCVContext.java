/*
 * Process-wide cache, held in static fields, of the local host's names and of SSH connections to
 * remote hosts. getSshConnection returns the cached connection for a host when there is one.
 * Otherwise it connects as the current OS user on port 22 and asks for a password after a failure.
 * The first successful connection is stored so that later callers reuse it.
 */
package oracle.dbtools.extension.rcv.models;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.Utils;

public class RCVContext {

    private static String localHostName;
    private static String localHostFqdn;
    private static ConcurrentHashMap<String, SshHelper> hostToSshConnection = new ConcurrentHashMap<String, SshHelper>();

    public static String getLocalHost() {
        return getLocalHost(false);
    }

    /**
     * The short and the fully qualified names are cached separately, and each is computed on its
     * first request.
     */
    public static String getLocalHost(boolean fullName) {
        if (fullName) {
            if (localHostFqdn == null) {
                localHostFqdn = Utils.getFullHostName();
            }

            return localHostFqdn;
        } else {
            if (localHostName == null) {
                localHostName = Utils.getShortHostName();
            }

            return localHostName;
        }
    }

    public static SshHelper getSshConnection(String hostName, Logger logger) {
        // A cached helper is returned without checking whether its session is still open.
        if (hostToSshConnection.containsKey(hostName)) {
            return hostToSshConnection.get(hostName);
        } else {
            String username = System.getProperty("user.name");
            SshHelper sshHelper = new SshHelper(username, hostName, 22);
            int maxAttempts = 3;

            // Each failure but the last prompts for a password and retries with a fresh helper; after three
            // failures the call throws.
            while (maxAttempts > 0) {
                try {
                    sshHelper.connect();
                    break;
                } catch (IOException e) {
                    // The failed helper is disconnected before a new one is built, so it is not
                    // left holding its connection.
                    sshHelper.disconnect();
                    String error = String.format("\nFailed to establish ssh connection to remote host %s as %s: %s",
                            hostName, username, e.getMessage());
                    // With no logger, the failure message goes to standard output.
                    if (logger == null) {
                        System.out.println(error);
                    } else {
                        logger.log(Level.INFO, error);
                    }

                    // On the third failure the counter drops to zero and the loop exits without
                    // prompting; the check after the loop reads zero as failure, and a success
                    // always leaves the counter at one or more.
                    if (maxAttempts == 1) {
                        maxAttempts--;
                        break;
                    }

                    String prompt = String.format(
                            "Please enter the password for %s to authenticate to remote host %s: ", username, hostName);
                    char[] sshPasswordArray = Utils.promptForPassword(prompt);
                    String sshPassword = new String(sshPasswordArray);

                    sshHelper = new SshHelper(username, hostName, 22);
                    sshHelper.setPassword(sshPassword);
                    maxAttempts--;
                }
            }

            if (maxAttempts == 0) {
                throw new RuntimeException("Failed to establish ssh connection to remote host " + hostName);
            }

            // If another thread cached a connection first, that one is kept and returned, and this
            // caller's helper is disconnected.
            SshHelper existing = hostToSshConnection.putIfAbsent(hostName, sshHelper);
            if (existing != null) {
                sshHelper.disconnect();
                return existing;
            }
            return sshHelper;
        }
    }
}
