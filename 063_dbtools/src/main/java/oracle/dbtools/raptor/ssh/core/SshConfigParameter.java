/*
 * Lists the SSH client configuration keywords the tool can set. Each keyword has a value type,
 * optional allowed values, numeric bounds and a uniqueness flag. convertToConfigString turns
 * chosen keyword/value pairs into OpenSSH config text, which Client parses with OpenSSHConfig.
 */
package oracle.dbtools.raptor.ssh.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.util.Pair;

public enum SshConfigParameter {

    /**
     * Each constant's name() is written out as the config keyword, so renaming a constant changes
     * the text that is parsed.
     */
    PreferredAuthentications(Type.STRING_LIST, "gssapi-with-mic", "publickey", "keyboard-interactive", "password"), 
    IdentityFile(Type.STRING, false), 
    /**
     * A constant with no extra arguments uses the varargs constructor with an empty array. It gets
     * an empty allowed-value list, bounds 0 to Integer.MAX_VALUE, and is unique.
     */
    NumberOfPasswordPrompts(Type.NUMBER), 
    ConnectTimeout(Type.NUMBER), 
    KexAlgorithms(Type.STRING_LIST, "diffie-hellman-group-exchange-sha1", 
            "diffie-hellman-group1-sha1", "diffie-hellman-group14-sha1", 
            "diffie-hellman-group-exchange-sha256", "ecdh-sha2-nistp256", 
            "ecdh-sha2-nistp384", "ecdh-sha2-nistp521"), 
    HostKeyAlgorithms(Type.STRING_LIST, "ssh-dss", "ssh-rsa", "ecdsa-sha2-nistp256", 
            "ecdsa-sha2-nistp384", "ecdsa-sha2-nistp521"), 
    Ciphers(Type.STRING_LIST, "blowfish-cbc", "3des-cbc", "aes128-cbc", "aes192-cbc", 
            "aes256-cbc", "aes128-ctr", "aes192-ctr", "aes256-ctr", "3des-ctr", "arcfour", 
            "arcfour128", "arcfour256"), 
    Macs(Type.STRING_LIST, "hmac-md5", "hmac-sha1", "hmac-md5-96", "hmac-sha1-96"), 
    Compression(Type.STRING, "yes", "no"), 
    ForwardAgent(Type.STRING, "yes", "no"), 
    RequestTTY(Type.STRING, "yes", "no", "auto", "force"), 
    ServerAliveInterval(Type.NUMBER);

    public static enum Type {
        STRING, STRING_LIST, NUMBER
    }

    /**
     * These strings match the allowed values given to Compression, ForwardAgent and RequestTTY.
     */
    public interface ParameterValues {
        String YES = "yes";
        String NO = "no";
        String FORCE = "force";
        String AUTO = "auto";
    }

    /**
     * Values are appended unchecked against type, bounds or allowed values, one "Name=value" line
     * each. For example, (Compression, "yes") becomes "Compression=yes\n". An empty list gives "".
     */
    public static String convertToConfigString(
            List<Pair<SshConfigParameter, String>> values) {
        StringBuilder b = new StringBuilder();
        for (Pair<SshConfigParameter, String> pair : values) {
            SshConfigParameter param = pair.first();
            b.append(param.name()).append('=').append(pair.second()).append("\n");
        }
        return b.toString();
    }

    private final Type type;
    private final int lowerBound;
    private final int upperBound;
    private final Collection<String> allowedValues;
    private boolean unique;

    /**
     * Used by IdentityFile, the only constant built with unique set to false.
     */
    private SshConfigParameter(Type type, boolean unique) {
        this.type = type;
        this.unique = unique;
        this.lowerBound = 0;
        this.upperBound = Integer.MAX_VALUE;
        this.allowedValues = Collections.emptySet();
    }

    private SshConfigParameter(Type type, int lowerBound, int upperBound) {
        this.type = type;
        this.unique = true;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.allowedValues = Collections.emptySet();
    }

    /**
     * The list is an unmodifiable view over the varargs array, so callers of getAllowedValues
     * can't change it.
     */
    private SshConfigParameter(Type type, String... allowedValues) {
        this.type = type;
        this.unique = true;
        this.lowerBound = 0;
        this.upperBound = Integer.MAX_VALUE;
        if (allowedValues != null) {
            this.allowedValues = Collections.unmodifiableCollection(Arrays
                    .asList(allowedValues));
        } else {
            this.allowedValues = Collections.emptySet();
        }
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public Type getType() {
        return type;
    }

    public Collection<String> getAllowedValues() {
        return allowedValues;
    }

    public boolean isUnique() {
        return unique;
    }

}
