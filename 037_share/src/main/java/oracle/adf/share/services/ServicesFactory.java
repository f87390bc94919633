package oracle.adf.share.services;

/**
 * Where the services an application offers are declared.
 */
public final class ServicesFactory
{
    private static final String SERVICES_DIR = "META-INF/services/";

    private ServicesFactory()
    {
    }

    /**
     * @return the class-path resource that lists the providers of the service
     */
    public static String getServiceFileName(String serviceName)
    {
        return SERVICES_DIR + serviceName;
    }
}
