package oracle.adf.share.platform;

/**
 * Facts about the server platform the application runs on.
 */
public final class AdfServerPlatformUtil
{
    private static final String MICRO_SERVICE_SERVER = "io.helidon.microprofile.server.Server";

    private AdfServerPlatformUtil()
    {
    }

    /**
     * @return whether the application runs in the micro-service server, whose server class is then
     *         on the class path
     */
    public static boolean isMicroServicePlatform()
    {
        try {
            Class.forName(MICRO_SERVICE_SERVER, false, AdfServerPlatformUtil.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
