/*
 * Models one log archive destination: service, encryption, the async and noaffirm flags,
 * db_unique_name, valid_for, priority, net_timeout, max_failure and group. createInstance parses a
 * destination string by running one regular expression per attribute over a trimmed, lower-cased
 * copy. toString writes the attributes back in a fixed order, and equals compares two destinations
 * by that rendered text. Redo log type and database role are held but neither parsed nor rendered.
 */
package oracle.dbtools.extension.rcv.models;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogArchiveDestination {
    /**
     * These defaults serve both the constructor and the numeric parsers when an attribute is
     * missing; a group of -1 means none and is left out of toString.
     */
    private static final int DEFAULT_PRIORITY = 1;
    private static final int DEFAULT_NET_TIMEOUT = 30;
    private static final int DEFAULT_MAX_FAILURE = 0;
    private static final int DEFAULT_GROUP = -1;

    private String service;
    private String encryption;
    private boolean async;
    private boolean noAffirm;
    private String dbUniqueName;
    private String validFor;
    private RedoLogType redoLogType;
    private DatabaseRole databaseRole;
    private int priority;
    private int netTimeout;
    private int maxFailure;
    private int group;

    public enum RedoLogType {
        ONLINE_LOGFILES,
        STANDBY_LOGFILE,
        ALL_LOGFILES
    }

    public enum DatabaseRole {
        PRIMARY_ROLE,
        STANDBY_ROLE,
        ALL_ROLES
    }

    public LogArchiveDestination() {
        priority = DEFAULT_PRIORITY;
        netTimeout = DEFAULT_NET_TIMEOUT;
        maxFailure = DEFAULT_MAX_FAILURE;
        group = DEFAULT_GROUP;
    }

    public String getService() {
        return service;
    }

    public String getEncryption() {
        return encryption;
    }

    public boolean getAsync() {
        return async;
    }

    public boolean getNoAffirm() {
        return noAffirm;
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    public String getValidFor() {
        return validFor;
    }

    public RedoLogType getRedoLogType() {
        return redoLogType;
    }

    public DatabaseRole getDatabaseRole() {
        return databaseRole;
    }

    public int getPriority() {
        return priority;
    }

    public int getNetTimeout() {
        return netTimeout;
    }

    public int getMaxFailure() {
        return maxFailure;
    }

    public int getGroup() {
        return group;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setNoAffirm(boolean noAffirm) {
        this.noAffirm = noAffirm;
    }

    public void setDbUniqueName(String dbUniqueName) {
        this.dbUniqueName = dbUniqueName;
    }

    public void setValidFor(String validFor) {
        this.validFor = validFor;
    }

    public void setRedoLogType(RedoLogType redoLogType) {
        this.redoLogType = redoLogType;
    }

    public void setDatabaseRole(DatabaseRole databaseRole) {
        this.databaseRole = databaseRole;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNetTimeout(int netTimeout) {
        this.netTimeout = netTimeout;
    }

    public void setMaxFailure(int maxFailure) {
        this.maxFailure = maxFailure;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * The key must begin the string or follow whitespace, so "myservice=x" does not match, and the
     * value runs up to the next whitespace; since the input is lower-cased first, "SERVICE=StbyDB"
     * yields "stbydb". A missing key gives "".
     */
    private static String getServiceFromString(String value) {
        Pattern pattern = Pattern.compile("(^service|\\s+service)=([^\\s]+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return matcher.group(2);
        } else {
            return "";
        }
    }

    public static String getEncryptionFromString(String value) {
        // Encryption values come back lower-cased and cut at the first whitespace, the same as the
        // other string parsers here.
        Pattern pattern = Pattern.compile("(^encryption|\\s+encryption)=([^\\s]+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return matcher.group(2);
        } else {
            return "";
        }
    }

    public static boolean getAsyncFromString(String value) {
        // A flag counts only as a whole word followed by whitespace or the end, so "x ASYNC y"
        // matches while "asyncx" or "async=1" does not.
        Pattern pattern = Pattern.compile("(^async|\\s+async)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getNoAffirmFromString(String value) {
        Pattern pattern = Pattern.compile("(^noaffirm|\\s+noaffirm)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDbUniqueNameFromString(String value) {
        Pattern pattern = Pattern.compile("(^db_unique_name|\\s+db_unique_name)=([^\\s]+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return matcher.group(2);
        } else {
            return "";
        }
    }

    public static String getValidForFromString(String value) {
        // "VALID_FOR=(ONLINE_LOGFILES,ALL_ROLES)" is kept whole as lower-case text, but a space
        // inside the parentheses ends the value there.
        Pattern pattern = Pattern.compile("(^valid_for|\\s+valid_for)=([^\\s]+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return matcher.group(2);
        } else {
            return "";
        }
    }

    public static int getPriorityFromstring(String value) {
        // The value must be all digits up to whitespace or the end, so "priority=abc" or
        // "priority=-1" falls back to the default 1; a digit run too large for an int makes
        // parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("(^priority|\\s+priority)=(\\d+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(2));
        } else {
            return DEFAULT_PRIORITY;
        }
    }

    public static int getNetTimeOutFromString(String value) {
        Pattern pattern = Pattern.compile("(^net_timeout|\\s+net_timeout)=(\\d+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(2));
        } else {
            return DEFAULT_NET_TIMEOUT;
        }
    }

    public static int getMaxFailureFromString(String value) {
        Pattern pattern = Pattern.compile("(^max_failure|\\s+max_failure)=(\\d+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(2));
        } else {
            return DEFAULT_MAX_FAILURE;
        }
    }

    public static int getGroupFromString(String value) {
        // Written as group=0, a group parses to 0, which toString then omits just like the default
        // -1.
        Pattern pattern = Pattern.compile("(^group|\\s+group)=(\\d+)(\\s+|$)");
        Matcher matcher = pattern.matcher(value.trim().toLowerCase());

        if (matcher.find()) {
            return Integer.parseInt(matcher.group(2));
        } else {
            return DEFAULT_GROUP;
        }
    }

    public static LogArchiveDestination createInstance(String value) {
        // Each attribute is parsed independently from the whole string, so attribute order in the
        // input does not matter, and a repeated key takes its first occurrence.
        LogArchiveDestination destination = new LogArchiveDestination();
        destination.setService(getServiceFromString(value));
        destination.setEncryption(getEncryptionFromString(value));
        destination.setAsync(getAsyncFromString(value));
        destination.setNoAffirm(getNoAffirmFromString(value));
        destination.setDbUniqueName(getDbUniqueNameFromString(value));
        destination.setValidFor(getValidForFromString(value));
        destination.setPriority(getPriorityFromstring(value));
        destination.setNetTimeout(getNetTimeOutFromString(value));
        destination.setMaxFailure(getMaxFailureFromString(value));
        destination.setGroup(getGroupFromString(value));
        return destination;
    }

    @Override
    public String toString() {
        // Text attributes appear only when non-empty and flags in upper case, while priority,
        // net_timeout and max_failure always appear; createInstance("SERVICE=stby ASYNC") renders
        // "service=stby ASYNC priority=1 net_timeout=30 max_failure=0".
        List<String> values = new ArrayList<String>();
        if (service != null && service.length()> 0) {
            values.add("service=" + service);
        }

        if (encryption != null && encryption.length()> 0) {
            values.add("encryption=" + encryption);
        }

        if (dbUniqueName != null && dbUniqueName.length()> 0) {
            values.add("db_unique_name=" + dbUniqueName);
        }

        if (validFor != null && validFor.length()> 0) {
            values.add("valid_for=" + validFor);
        }

        if (group > 0) {
            values.add("group=" + group);
        }

        if (async) {
            values.add("ASYNC");
        }

        if (noAffirm) {
            values.add("NOAFFIRM");
        }
        values.add("priority=" + priority);

        values.add("net_timeout=" + netTimeout);

        values.add("max_failure=" + maxFailure);

        return String.join(" ", values);
    }

    /**
     * Override method of equals()
     * 
     * @return true if they are equal, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // The instanceof check rejects null and other types before toString is called on the other
        // object.
        if (!(other instanceof LogArchiveDestination))
            return false;
        // Equality depends only on the rendered text, compared ignoring case, so destinations that
        // differ only in redo log type or database role, or only in attribute order or case in
        // their source strings, compare equal.
        return this.toString().equalsIgnoreCase(other.toString());
    }
}
