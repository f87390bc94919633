/*
 * Lists the cluster's SCAN listeners by running srvctl config scan_listener from an Oracle home
 * and parsing the output into entries of network number, protocol and port. The result is kept in
 * a static list, and getListenerWithNetworkNum searches that list for a given network.
 */
package oracle.dbtools.extension.rcv.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.raptor.utils.TNSHelper;

public class SCANListener {

    private static final Pattern networkNumPattern = Pattern.compile("SCAN Listeners for network\\s*(\\d+):");
    private static final Pattern endpointsPattern = Pattern.compile("Endpoints:\\s*(.+):(\\d+)");

    private int networkNum;
    private String protocol;
    private int port;

    /**
     * Static cache shared by all callers. Once it holds entries, later calls return it whatever
     * Oracle home they pass; an empty result is rebuilt on each call, so a failed srvctl run is
     * tried again next time.
     */
    private static List<SCANListener> listeners;

    private SCANListener(int networkNum, String protocol, int port) {
        this.networkNum = networkNum;
        this.protocol = protocol;
        this.port = port;
    }

    public int getNetworkNum() {
        return networkNum;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public static List<SCANListener> getListeners() {
        return getListeners(TNSHelper.getOracleHome());
    }

    public static List<SCANListener> getListeners(String oracleHome) {
        if (listeners != null && !listeners.isEmpty()) {
            return listeners;
        }

        listeners = new ArrayList<SCANListener>();

        String srvctl = String.join(File.separator, oracleHome, "bin", "srvctl");
        SystemCommand.ExecutionResult result = new SystemCommand().run(srvctl, "config", "scan_listener");
        if (result.getReturnCode() == 0) {
            String[] output = result.getOutput().trim().split("\n");
            Integer networkNum = null;
            String protocol = null;
            Integer port = null;
            for (String line : output) {
                // Lines are trimmed, so indented srvctl output still matches the whole-line
                // patterns.
                line = line.trim();
                Matcher matcher = networkNumPattern.matcher(line);
                // A header such as "SCAN Listeners for network 1:" starts a new network and clears
                // the endpoint taken from the previous one.
                if (matcher.matches()) {
                    networkNum = Integer.parseInt(matcher.group(1));
                    protocol = null;
                    port = null;
                } else {
                    matcher = endpointsPattern.matcher(line);
                    // An endpoint line such as "Endpoints: TCP:1521" yields protocol TCP and port
                    // 1521. Each endpoint line under a header adds one listener, and endpoints
                    // that appear before any header are dropped.
                    if (matcher.matches()) {
                        protocol = matcher.group(1);
                        port = Integer.parseInt(matcher.group(2));
                        if (networkNum != null) {
                            listeners.add(new SCANListener(networkNum, protocol, port));
                        }
                    }
                }
            }
        }

        return listeners;
    }

    public static Optional<SCANListener> getListenerWithNetworkNum(String oracleHome, int networkNum) {
        // Returns the first listener on the network, or empty when none matches or srvctl failed.
        listeners = getListeners(oracleHome);

        for (SCANListener listener : listeners) {
            if (listener.networkNum == networkNum) {
                return Optional.of(listener);
            }
        }
        return Optional.empty();
    }
}
