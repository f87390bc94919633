/*
 * Base for service clients: a self-typed builder collects a profile, region and connection
 * timeout, and the constructor turns the timeout into one ClientConfiguration that configureClient
 * applies, with the region, to an SDK client builder. executeRequest runs a service call and
 * converts BmcException failures into IOExceptions or RequestException, so subclasses handle a
 * narrow set of exception types.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.responses.BmcResponse;

import java.io.IOException;

public abstract class OCIClient {
    /**
     * T is the concrete builder type, so region and sessionTimeout return it and chaining keeps
     * subclass setters available.
     */
    public static abstract class Builder<T extends Builder, C> {
        private OCIProfile profile;
        private String region;
        /**
         * Defaults to 30000 ms, thirty seconds.
         */
        private int connectionTimeMillis=30_000;

        protected Builder( OCIProfile profile) {
            this.profile = profile;
        }

        @SuppressWarnings("unchecked")
        public T region( String region) {
            this.region = region;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T sessionTimeout( int timeout) {
            this.connectionTimeMillis = timeout;
            return (T) this;
        }
        public abstract C build();
    }

    protected interface Request<T extends BmcResponse> {
        T executeRequest();
    }

    private final OCIProfile profile;
    private final String region;
    private final ClientConfiguration clientConfiguration;

    protected OCIClient( Builder builder) {
        this.profile = builder.profile;
        this.region = builder.region;
        this.clientConfiguration = ClientConfiguration.builder().connectionTimeoutMillis(builder.connectionTimeMillis).build();
    }

    /**
     * Region is applied only when set, leaving the SDK builder's own default otherwise; the shared
     * configuration is always applied.
     */
    protected <T extends RegionalClientBuilder> T configureClient( T builderBase) {
        if ( this.region != null) {
            builderBase = (T) builderBase.region(region);
        }
        return (T) builderBase.configuration(this.clientConfiguration);
    }

    public OCIProfile getProfile() {
        return this.profile;
    }

    protected String getRegion() {
        return this.region;
    }

    /**
     * A BmcException with a cause is rethrown as that cause's IOException; the return after
     * rethrow is never reached because rethrow always throws.
     */
    protected static <T extends BmcResponse> T executeRequest( Request<T> request) throws IOException {
        try {
            return request.executeRequest();
        } catch (BmcException be) {
            Throwable cause = be.getCause();
            if ( cause != null) {
                rethrow(cause);
                return null;
            }
            throw new RequestException(be);
        }
    }

    /**
     * Errors propagate unchanged; otherwise the nearest IOException in the cause chain is thrown,
     * and failing that the cause is wrapped in a new IOException.
     */
    protected static void rethrow( Throwable cause) throws IOException {
        if ( cause instanceof Error) {
            throw (Error) cause;
        }
        IOException io = unwrap(cause, IOException.class);
        if ( io != null) {
            throw io;
        }
        throw new IOException(cause);
    }

    /**
     * Walks the cause chain recursively and returns the first throwable assignable to
     * exceptionClass, or null; for example a RuntimeException caused by a SocketTimeoutException
     * yields the SocketTimeoutException.
     */
    private static <T extends Exception> T unwrap( Throwable t,  Class<T> exceptionClass) {
        T result=null;
        if ( exceptionClass.isAssignableFrom(t.getClass()) ) {
            result = (T) t;
        } else {
            Throwable cause = t.getCause();
            if ( cause != null) {
                result = unwrap(cause, exceptionClass);
            }
        }
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T extends Builder, C> C createFrom(T builder) {
        builder.region(this.region);
        return (C) builder.build();
    }
}
