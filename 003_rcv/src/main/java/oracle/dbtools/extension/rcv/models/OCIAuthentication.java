package oracle.dbtools.extension.rcv.models;

/*
 * Configuration properties used to authenticate against OCI.
 *
 */
public class OCIAuthentication {

    private Method method;
    private String configFile;
    private String profileName;

    /**
     * Default profile name used with API key authentication.
     */
    private static final String DEFAULT_PROFILE = "DEFAULT";

    /**
     * Authentication can be done using RESOURCE_PRINCIPAL or API_KEY. When using API key, a configuration file
     * and a profile within it are used.
     */
    public enum Method { RESOURCE_PRINCIPAL, API_KEY }

    /**
     * Authenticates using API key with the default config file and profile.
     */
    public OCIAuthentication() {
        this(Method.API_KEY);
    }

    /**
     * Authenticates using the given method. For API key, the default config file and profile are used.
     * @param method Defines if the authentication method to use is resource principal or API key.
     */
    public OCIAuthentication(Method method) {
        // For RESOURCE_PRINCIPAL both configFile and profileName stay null.
        this.method = method;
        
        if (method.equals(Method.API_KEY)) {
            profileName = DEFAULT_PROFILE;
            configFile = "~/.oci/config";
        }
    }

    /**
     * Authenticates using resource principal or API key.
     * @param method  Defines if using resource principal or API key.
     * @param configFile The configuration file to use.
     * In the case of resource principal, configFile must be null, otherwise an
     * IllegalArgumentException is thrown.
     */
    public OCIAuthentication(Method method, String configFile) {

        // Checked before setMethod because setConfigFile would also reject it, but only after the
        // method field is set.
        if (method.equals(Method.RESOURCE_PRINCIPAL) && configFile != null) {
            throw new IllegalArgumentException("configFile cannot be used with RESOURCE_PRINCIPAL");
        }

        // setMethod must run first: the setters below read this.method, and a null method would
        // make them throw NullPointerException.
        setMethod(method);
        setConfigFile(configFile);
    }

    /**
     * Authenticates using resource or API Key.
     * @param method Defines if using resource principal or API key.
     * @param configFile  The configuration file to use.
     * @param profileName The profile name to use. With resource principal, configFile and profileName
     * must be null, otherwise IllegalArgumentException is thrown.
     */
    public OCIAuthentication(Method method, String configFile, String profileName) {

        // Both values are checked up front so that no field is assigned when the arguments are
        // invalid.
        if (method.equals(Method.RESOURCE_PRINCIPAL) && (configFile != null || profileName != null)) {
            throw new IllegalArgumentException("configFile and profileName cannot be used with RESOURCE_PRINCIPAL");
        }

        setMethod(method);
        setConfigFile(configFile);
        setProfileName(profileName);
    }

    /**
     * @return the authentication mode.
     */
    public Method getMethod() {
        return this.method;
    }

    /**
     * @return the configuration file location.
     */
    public String getConfigFile() {
        return this.configFile;
    }

    /**
     * @return the profile name.
     */
    public String getProfileName() {
        return this.profileName;
    }

    /**
     * Set's the authentication mode.
     * @param method Defines if using resource principal or API Key. Resource principal clears profileName and configFile;
     *               API key fills in defaults for any that are unset.
     */
    public void setMethod(Method method) {
        this.method = method;

        // Switching to RESOURCE_PRINCIPAL discards any file and profile, so switching back to
        // API_KEY yields the defaults rather than the earlier values.
        if (method.equals(Method.RESOURCE_PRINCIPAL)) {
            this.configFile = null;
            this.profileName = null;
        } else {
            if (this.configFile == null) {
                this.configFile = "~/.oci/config";
            }
            if (this.profileName == null) {
                this.profileName = DEFAULT_PROFILE;
            }
        }

    }

    /**
     * Set's the profile name to use.
     * @param profileName Profile name to use. If value is null and authentication mode is API Key, the default profile name is used,
     *                    otherwise if resource principal is used and profileName != null, an IllegalArgumentException will be thrown
     */
    public void setProfileName(String profileName) {
        if (this.method.equals(Method.RESOURCE_PRINCIPAL) && profileName != null) {
            throw new IllegalArgumentException("profileName cannot be used with RESOURCE_PRINCIPAL");
        }

        // For API_KEY, null means default, so profileName is never null in that mode.
        if (this.method.equals(Method.API_KEY) && profileName == null) {
            this.profileName = DEFAULT_PROFILE;
        } else {
            this.profileName = profileName;
        }
    }

    /**
     * Set's the configuration file to use.
     * @param configFile configuration file to use. If value is null and authentication mode is API Key, the default configuration file is used,
     *                   otherwise if resource principal is used and configFile != null, an IllegalArgumentException will be thrown
     */
    public void setConfigFile(String configFile) {
        if (this.method.equals(Method.RESOURCE_PRINCIPAL) && configFile != null) {
            throw new IllegalArgumentException("configFile cannot be used with RESOURCE_PRINCIPAL");
        }

        // The default path keeps its leading "~" unexpanded; whatever reads it must resolve the
        // home directory itself.
        if (this.method.equals(Method.API_KEY) && configFile == null) {
            this.configFile = "~/.oci/config";
        } else {
            this.configFile = configFile;
        }
    }
}
