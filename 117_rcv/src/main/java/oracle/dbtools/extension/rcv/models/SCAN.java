/*
 * Finds the cluster's SCAN name and network number by running srvctl config scan from an Oracle
 * home and parsing its output; returns empty when the command fails or no line matches.
 */
package oracle.dbtools.extension.rcv.models;

import java.io.File;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.raptor.utils.TNSHelper;

public class SCAN {

    /**
     * Must match a whole line: "SCAN name: scan1, Network: 1" yields name scan1 and network 1.
     * Lines are not trimmed, so leading spaces prevent a match.
     */
    private static final Pattern scanNamePattern = Pattern.compile("SCAN name:\\s*(.*),\\s*Network:\\s*(\\d+)");

    private String name;
    private int networkNum;

    private SCAN(String name, int networkNum) {
        this.name = name;
        this.networkNum = networkNum;
    }

    public String getName() {
        return name;
    }

    public int getNetworkNum() {
        return networkNum;
    }

    public static Optional<SCAN> getInstance() {
        return getInstance(TNSHelper.getOracleHome());
    }

    public static Optional<SCAN> getInstance(String oracleHome) {
        String srvctl = String.join(File.separator, oracleHome, "bin", "srvctl");
        SystemCommand.ExecutionResult result = new SystemCommand().run(srvctl, "config", "scan");
        if (result.getReturnCode() == 0) {
            String[] output = result.getOutput().trim().split("\n");
            for (String line : output) {
                Matcher matcher = scanNamePattern.matcher(line);
                // Only the first matching line is used.
                if (matcher.matches()) {
                    return Optional.of(new SCAN(matcher.group(1), Integer.parseInt(matcher.group(2))));
                }
            }
        } else {
            String output = result.getOutput();
            // A failing command is logged at FINE and treated the same as having no SCAN.
            String error = output == null ? "Failed to run srvctl config scan." : output;
            RCVCommandBase.getLogger().log(Level.FINE, error);
        }

        return Optional.empty();
    }
}
