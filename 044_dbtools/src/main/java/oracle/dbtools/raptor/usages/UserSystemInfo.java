package oracle.dbtools.raptor.usages;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * Represent information about a user and the system they are
 * running SQL Developer on.
 */
class UserSystemInfo extends HashStructureAdapter
{
    private static final String DATA_KEY = "system-info";
    private static final String USER_ID = "guid";
    private static final String SESSION_ID = "session-id";
    private static final String PRODUCT_NAME_KEY = "product-name";
    private static final String PRODUCT_VERSION_KEY = "product-version";
    private static final String JDK_VERSION_KEY = "jdk-version";
    private static final String OS_VERSION_KEY = "operating-system";
    private static final String PRODUCT_EDITION_KEY = "product-edition";
    private static final String USER_ROLE_KEY = "user-role";
    private static final String BUILD_LABEL_KEY = "build-label";
    private static final String DEV_BUILD_KEY = "dev-build";
    private static final String SESSION_START_KEY = "session-start-time";
    private static final String SESSION_END_KEY = "session-end-time";

    private UserSystemInfo(HashStructure hs)
    {
        super(hs);
    }

    static UserSystemInfo getInstance(HashStructure hs){
        // Fields live in a child structure under "system-info", which is created on first access.
        return new UserSystemInfo(hs.getOrCreateHashStructure(DATA_KEY));
    }

    /**
     * Record the currently logged in user.
     * @param userid
     */
    void setUserId(final String userid){
        // The user id is stored under the "guid" key.
        this._hash.putString(USER_ID, userid);
    }

    /**
     * What user Id is logged into the system?
     * @return the recorded user id
     */
    String getUserId(){
        // Returns whatever value was last stored under "guid".
        return this._hash.getString(USER_ID);
    }

    /**
     * Establish a Session Id
     * @param id
     */
    void setSessionId(final String id){
        this._hash.putString(SESSION_ID, id);
    }

    /**
     * Capture product name.
     * @param name
     */
    void setProductName(String name){
        _hash.putString(PRODUCT_NAME_KEY, name);
    }

    /**
     * Capture product version
     * @param version
     */
    void setProductVersion(String version){
        _hash.putString(PRODUCT_VERSION_KEY, version);
    }

    /**
     * Record version of JDK being used.
     * @param version
     */
    void setJdkVersion(String version){
        _hash.putString(JDK_VERSION_KEY, version);
    }

    /**
     * Record Operating System
     * @param os
     */
    void setOS(String os){
        _hash.putString(OS_VERSION_KEY, os);
    }

    /**
     * Product Edition
     * @param edition
     */
    void setProductEdition(String edition){
        _hash.putString(PRODUCT_EDITION_KEY, edition);
    }

    /**
     * Record the role of the user.
     * @param role
     */
    void setRole(String role){
        _hash.putString(USER_ROLE_KEY, role);
    }

    /**
     * What is the build label?
     * @param label
     */
    void setBuildLabel(String label){
        _hash.putString(BUILD_LABEL_KEY, label);
    }

    /**
     * Record whether or not this is a developer build.
     * @param devBuild
     */
    void setDevBuild(String devBuild){
        // The developer-build flag is stored as a string rather than a boolean.
        _hash.putString(DEV_BUILD_KEY, devBuild);
    }

    /**
     * Record when the session started.
     * @param start
     */
    void setSessionStarted(Long start){
        // Times are stored as longs; the unit follows whatever the caller passes.
        _hash.putLong(SESSION_START_KEY, start);
    }

    /**
     * Record when the session ended.
     * @param end
     */
    void setSessionEnded(Long end){
        // The end time is stored alongside the start time, with no check that it comes after the
        // start.
        _hash.putLong(SESSION_END_KEY, end);
    }
}
