/*
 * Models a log archive configuration made of send and receive flags plus a DG_CONFIG list of
 * names. It parses these from a whitespace-separated string and renders them back with toString.
 * Both flags start true and the list starts empty, and the string form lists only what differs
 * from those defaults.
 */
package oracle.dbtools.extension.rcv.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogArchiveConfig {
    private static final String SEND = "SEND";
    private static final String NOSEND = "NOSEND";
    private static final String RECEIVE = "RECEIVE";
    private static final String NORECEIVE = "NORECEIVE";
    private static final String DG_CONFIG = "DG_CONFIG";
    private static final String NO_DGCONFIG = "NO_DGCONFIG";

    private boolean send;
    private boolean receive;
    private List<String> dgConfig;

    public LogArchiveConfig() {
        send = true;
        receive = true;
        dgConfig = new ArrayList<String>();
    }

    public LogArchiveConfig(List<String> dgConfig) {
        send = true;
        receive = true;
        // The given list is kept as is, not copied, so later changes made by the caller show
        // through getDgConfig.
        this.dgConfig = dgConfig;
    }

    public LogArchiveConfig(String config) {
        send = true;
        receive = true;
        dgConfig = new ArrayList<String>();

        // Tokens are separated by whitespace outside parentheses and read left to right, so the
        // last SEND or NOSEND wins.
        // Unknown tokens are ignored.
        String[] properties = config.trim().split("\\s+(?![^(]*\\))");
        // An empty or blank input still splits into one empty token, which matches nothing, so
        // every default stays.
        if (properties.length > 0) {
            for (String p : properties) {
                if (p.equalsIgnoreCase(SEND)) {
                    send = true;
                } else if (p.equalsIgnoreCase(NOSEND)) {
                    send = false;
                } else if (p.equalsIgnoreCase(RECEIVE)) {
                    receive = true;
                } else if (p.equalsIgnoreCase(NORECEIVE)) {
                    receive = false;
                } else if (p.equalsIgnoreCase(NO_DGCONFIG)) {
                    dgConfig = new ArrayList<String>();
                } else if (p.toUpperCase().startsWith(DG_CONFIG)) {
                    setDgConfig(p);
                }
            }
        }
    }

    public boolean getSend() {
        return send;
    }

    public String getSendAsString() {
        return send ? SEND : NOSEND;
    }

    public boolean getReceive() {
        return receive;
    }

    public String getReceiveAsString() {
        return receive ? RECEIVE : NORECEIVE;
    }

    public List<String> getDgConfig() {
        return dgConfig;
    }

    public String getDgConfigAsString() {
        if (dgConfig == null || dgConfig.size() == 0) {
            return NO_DGCONFIG;
            
        } else {
            String format = "%s=(%s)";
            return String.format(format, DG_CONFIG, String.join(",", dgConfig));
        }
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void sendReceive(boolean receive) {
        this.receive = receive;
    }

    public void setDgConfig(List<String> dgConfig) {
        this.dgConfig = dgConfig;
    }

    public void setDgConfig(String value) {
        if (value.equalsIgnoreCase(NO_DGCONFIG)) {
            dgConfig = new ArrayList<String>();
            return;
        }

        // Matching runs on the upper-cased value, so names come back in upper case:
        // "dg_config=(prim, stby)" gives [PRIM, STBY], split on commas with optional following
        // spaces, and the result is a fixed-size list from Arrays.asList.
        if (value.toUpperCase().startsWith(DG_CONFIG)) {
            Pattern pattern = Pattern.compile("DG_CONFIG=\\(([^)]+)\\)");
            Matcher matcher = pattern.matcher(value.toUpperCase());
    
            if (matcher.find()) {
                String config = matcher.group(1);
                dgConfig = Arrays.asList(config.split(",\\s*"));
                return;
            }
        }

        // A DG_CONFIG token without a parenthesised list, such as "DG_CONFIG=", falls through to
        // an empty list.
        dgConfig = new ArrayList<String>();
    }

    @Override
    public String toString() {
        // "NOSEND DG_CONFIG=(A,B)" parses and renders back unchanged, while a configuration at all
        // defaults renders as an empty string.
        List<String> values = new ArrayList<String>();
        if (!send) {
            values.add(getSendAsString());
        }

        if (!receive) {
            values.add(getReceiveAsString());
        }

        if (dgConfig.size() > 0) {
            values.add(getDgConfigAsString());
        }

        return String.join(" ", values);
    }
}
