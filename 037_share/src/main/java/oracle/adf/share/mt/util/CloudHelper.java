package oracle.adf.share.mt.util;

/**
 * Tells whether values are to be kept per tenant, and which tenant the current thread serves. A
 * multi-tenant server runs each tenant's application under its own class loader, so the tenant key
 * is the thread's context class loader. Multitenancy is on when the JVM runs with
 * -Doracle.adf.share.mt.supportable=true.
 */
final class CloudHelper
{
    static final String SUPPORTABLE_PROPERTY = "oracle.adf.share.mt.supportable";

    private CloudHelper()
    {
    }

    static boolean isMultitenancySupportable()
    {
        return Boolean.getBoolean(SUPPORTABLE_PROPERTY);
    }

    /**
     * @return the key of the tenant the current thread serves
     * @throws IllegalStateException when the thread serves no tenant
     */
    static Object getTenantKeyOrThrow()
    {
        Object key = Thread.currentThread().getContextClassLoader();
        if (key == null)
            throw new IllegalStateException("The current thread serves no tenant");
        return key;
    }
}
