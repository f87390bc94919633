/*
 * Hands out process-wide platform support factories and the support instances they produce. The
 * server platform factories live in a nested holder class, so the JVM creates both of them, and
 * the resolver itself, the first time any accessor touches the holder. The static helpers go
 * through getInstance to reach a factory and call getSupportInstance on it. The deprecated metrics
 * and logging factories are instead created on first request and cached in static fields.
 */
package oracle.adf.share.common.util;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.platform.AdfLoggingSupport;
import oracle.adf.share.platform.AdfLoggingSupportFactory;
import oracle.adf.share.platform.AdfMetricsSupport;
import oracle.adf.share.platform.AdfMetricsSupportFactory;
import oracle.adf.share.platform.AdfPlatformSupportFactory;
import oracle.adf.share.platform.AdfServerPlatformSupport;
import oracle.adf.share.platform.AdfServerPlatformSupportFactory;
import oracle.adf.share.platform.AdfServerPlatformSupportFactoryMinimal;
import oracle.adf.share.platform.AdfServerPlatformSupportMinimal;

public class AdfPlatformFactoryResolver {

    private AdfPlatformFactoryResolver() {
    }

    /**
     * Initialization of this holder class is what makes its fields lazy, and the JVM runs it once
     * when the holder is first used.
     */
    private static class SingletonHolder {
        private static final AdfServerPlatformSupportFactoryMinimal spFactory2 = new AdfServerPlatformSupportFactoryMinimal();
        private static final AdfServerPlatformSupportFactory spFactory = new AdfServerPlatformSupportFactory();
        private static final  AdfPlatformFactoryResolver resolver = new AdfPlatformFactoryResolver();
    }

    protected static AdfPlatformFactoryResolver getInstance() {
      return SingletonHolder.resolver;
    }

    public AdfPlatformSupportFactory getAdfServerPlatformSupportFactory() {
        return SingletonHolder.spFactory;
    }

    /**
     * Unlike the method above, this returns the minimal factory; the two method names differ only
     * in letter case.
     */
    public AdfServerPlatformSupportFactoryMinimal getADFServerPlatformSupportFactory() {
        return SingletonHolder.spFactory2;
    }

    /**
     * Static shortcut that calls getInstance and then getSupportInstance on the minimal factory.
     */
    public static AdfServerPlatformSupportMinimal getADFServerPlatformSupport() {
        return getInstance().getADFServerPlatformSupportFactory().getSupportInstance();
    }

    /**
     * The support instance from the full factory is cast to AdfServerPlatformSupport before it is
     * returned.
     */
    public static AdfServerPlatformSupport getAdfServerPlatformSupport() throws Exception {
        return (AdfServerPlatformSupport)getInstance().getAdfServerPlatformSupportFactory().getSupportInstance();
    }

    /* Lazily created metrics support factory */
    @CodeSharingSafe("MutableStaticField")
    private static AdfMetricsSupportFactory msFactory = null;

    /* Lazily created logging support factory */
    @CodeSharingSafe("MutableStaticField")
    private static AdfLoggingSupportFactory lsFactory = null;

    @Deprecated
    public static AdfMetricsSupport getAdfMetricsSupport() throws Exception {
        final AdfPlatformFactoryResolver resolver = getInstance();
        return (AdfMetricsSupport)resolver.getAdfMetricsSupportFactory().getSupportInstance();
    }

    @Deprecated
    public static AdfLoggingSupport getAdfLoggingSupport() throws Exception {
        final AdfPlatformFactoryResolver resolver = getInstance();
        return (AdfLoggingSupport)resolver.getAdfLoggingSupportFactory().getSupportInstance();
    }

    @Deprecated
    public AdfPlatformSupportFactory getAdfMetricsSupportFactory() {
        // Created on the first call and reused afterwards; the logging factory below follows the
        // same pattern with lsFactory.
        if (msFactory == null) msFactory = new AdfMetricsSupportFactory();

        return msFactory;
    }

    @Deprecated
    public AdfPlatformSupportFactory getAdfLoggingSupportFactory() {
        if (lsFactory == null) lsFactory = new AdfLoggingSupportFactory();

        return lsFactory;
    }
}
