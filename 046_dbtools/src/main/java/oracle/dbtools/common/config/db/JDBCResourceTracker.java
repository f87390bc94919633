/*
 * Finds JDBC resources that a request leaves open, logs them and closes them. When the
 * "debug.trackResources" setting is true, track wraps a PoolDataSource in a tracing proxy. Its
 * JDBCTracer records every returned object of a traced JDBC type in the calling thread's
 * ThreadTracker, together with the stack where the object was obtained. It drops the object again
 * when close or free is called on it. requestStartup installs a fresh ThreadTracker for the
 * request, and requestTeardown reports and closes whatever is still recorded before removing it.
 * startup and shutdown set up and tear down the per-thread holder itself.
 */
package oracle.dbtools.common.config.db;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import oracle.dbtools.common.app.RequestLifecycle;
import oracle.dbtools.common.reflect.MethodInvocation;
import oracle.dbtools.common.reflect.MethodInvocationDecorator;
import oracle.dbtools.common.reflect.MethodInvocationTracer;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PerThread;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Registered as both Lifecycle and RequestLifecycle, so it gets the application-wide callbacks and
 * the per-request callbacks.
 */
@Provides({ JDBCResourceTracker.class, Lifecycle.class, RequestLifecycle.class})
public class JDBCResourceTracker implements Lifecycle, RequestLifecycle {
    private final Configuration conf;
    private final Log           log;
    // One ThreadTracker per request thread; every JDBCTracer made by track shares this holder, so
    // all traced pools record into the tracker of whichever thread makes the call.
    private final PerThread<ThreadTracker> tracker = new PerThread<ThreadTracker>();
    
    @Inject
    public JDBCResourceTracker(Log log, Configuration conf) {
        this.log = log;
        this.conf = conf;
    }
    
    @Override
    public void requestStartup() {
        // Each request gets a new tracker, so leak lists and resource ids start over per request.
        tracker.setupThread(new ThreadTracker());
    }
    
    @Override
    public void requestTeardown() {
        // Report runs before teardownThread, because the tracker can only be reached through the
        // holder until it is removed; requestTeardown expects the tracker set by requestStartup.
        tracker.get().report(log);
        tracker.teardownThread();
    }

    @Override
    public void shutdown() {
        tracker.teardown();
    }

    @Override
    public void startup() {
        tracker.setup();
    }

    // Returns a proxy implementing PoolDataSource whose calls pass through a JDBCTracer, or the
    // same pool unchanged when tracking is off. The setting is read on each call, so a change
    // affects only pools wrapped afterwards.
    PoolDataSource track(PoolDataSource pool) {
        if(enabled()) {
            JDBCTracer tracer = new JDBCTracer(tracker);
            return new MethodInvocationTracer(tracer, TRACED_TYPES).trace(pool, PoolDataSource.class); 
        }
        return pool;
    }
    
    private boolean enabled() {
        // An absent setting defaults to the string "false", which PrimitiveTypes converts to a
        // Boolean.
        return PrimitiveTypes.valueOf(conf.get("debug.trackResources", "false"), Boolean.class); 
    }

    // Decorator run around each traced call: before handles releases and after handles new
    // resources, both against the calling thread's tracker.
    private static class JDBCTracer extends MethodInvocationDecorator implements Closeable {
        private final PerThread<ThreadTracker> state;

        public JDBCTracer(PerThread<ThreadTracker> tracker) {
            this.state = tracker;
        }

        @Override
        public MethodInvocation before(MethodInvocation invocation) throws InvocationTargetException {
            Method method = invocation.method();
            // Release happens before the close or free call runs, so the target leaves the record
            // even if the call then throws. The isSet check lets calls on threads without a
            // request tracker pass through untracked.
            if ((Reflections.matches(CLOSE, method) || Reflections.matches(FREE, method))
                    && state.isSet()) {
                state.get().release(invocation.proxy());
            }
            return invocation;
        }
        
        @Override
        public Object after(Object result, MethodInvocation invocation) {
            // Null results and results of untraced types are ignored. The stack is captured here,
            // at the point the resource is handed back, so the report shows where it was obtained.
            if(isTracked(result) && state.isSet()) {
                state.get().track(result, Thread.currentThread().getStackTrace());
            }
            return result;
        }

        @Override
        public void close() throws IOException {
            // Closes everything recorded for the current thread, which needs a tracker to be set.
            state.get().close();
        }

        /**
         * A linear scan of TRACED_TYPES against the runtime class; for example, a driver's
         * ResultSet implementation matches ResultSet.class.
         */
        private boolean isTracked(Object instance) {
            if(instance != null) {
                Class<? extends Object> type = instance.getClass();
                for (Class<?> trackedType : TRACED_TYPES) {
                    if (trackedType.isAssignableFrom(type)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // Keys resources by identity, so two resources whose equals says they are the same are still
    // tracked separately. Each resource maps to a TrackedResource with a per-thread sequence id.
    private static class ThreadTracker implements Closeable {
        private final AtomicLong count;
        private final IdentityHashMap<Object, TrackedResource> resources = new IdentityHashMap<Object, TrackedResource>();

        public ThreadTracker() {
            // Starts at zero, so the first resource tracked on a request gets id 1.
            count = new AtomicLong(0L);
        }

        @Override
        public void close() throws IOException {
            // iterate a copy, closing a traced resource removes it from the map
            for(Map.Entry<Object, TrackedResource> leaked : ((Map<Object, TrackedResource>) resources.clone()).entrySet()) {
                Closeables.close(leaked.getKey());
            }
            // Clearing afterwards drops any entries whose close did not pass back through the
            // tracer.
            resources.clear();
        }

        /**
         * Builds one severe log message for all leaked resources and logs nothing when the map is
         * empty. Each entry gives a description, the id and the creation stack, and each resource
         * is closed right after it is described.
         */
        public synchronized void report(Log log) {
            if (!resources.isEmpty()) {
                StringBuilder b = new StringBuilder();
                b.append(resources.size() + " resources leaked in thread: " + Thread.currentThread());
                // iterate a copy, closing a traced resource removes it from the map
                Map<Object, TrackedResource> duplicate = (Map<Object, TrackedResource>) resources.clone();
                for (Map.Entry<Object, TrackedResource> resource : duplicate.entrySet()) {
                     Object r = resource.getKey();
                     b.append("Resource:\n\t");
                     try {
                     	// For a proxy, the name of its first interface is printed, such as
                     	// java.sql.Connection, instead of calling toString through the proxy's
                     	// handler.
                     	if (r != null && Proxy.isProxyClass((r).getClass())) {
                     		Class<?>[] interfaces = r.getClass().getInterfaces();
                     		if (interfaces != null && interfaces.length > 0 ) {
                     			b.append(interfaces[0].getName());
                          		b.append("\n");
                     		} else {
                     			b.append(r);
                          		b.append("\n");
                     		}
                     	} else {
     	                    b.append(r);                   		
                     	}
                   	 } catch (Exception e) {
                   		 // fall back to the identity string if rendering the resource fails
                         b.append(r.getClass().getName() + "@" + Integer.toHexString(r.hashCode()));
                   	 }
                     b.append("Id:\n\t");
                     if (resource != null && resource.getValue() != null ) {
                    	 b.append(resource.getValue().id);
                     }
                     b.append("\nCreated at:\n\n");
                     // Appends the stack captured when the resource was tracked.
                     Throwables.stackTrace(b, resource.getValue().inception);
                     // The leaked resource is closed here, so the report also cleans up.
                     Closeables.close(r);
                }
                log.severe(b.toString());
            }
        }

        ThreadTracker release(Object resource) {
            resources.remove(resource);
            return this;
        }

        ThreadTracker track(Object resource, StackTraceElement[] inception) {
            // Ids come from incrementAndGet. If A and then B are tracked, they get ids 1 and 2; if
            // A is tracked again, its entry is replaced with id 3.
            resources.put(resource, new TrackedResource(count.incrementAndGet(), inception));
            return this;
        }
    }

	// Record of one tracked resource: its sequence id and its creation stack, compared by value on
	// both.
	private static class TrackedResource {
		private final long id;
		private final StackTraceElement[] inception;

		private TrackedResource(long id, StackTraceElement[] inception) {
			this.id = id;
			this.inception = inception;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof TrackedResource))
				return false;
			TrackedResource other = (TrackedResource) obj;
			if (id != other.id) 
				return false;
			if (!Arrays.equals(inception, other.inception))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + Arrays.hashCode(inception);
			return result;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("TrackedResource [id=");
			builder.append(id);
			builder.append(", inception=");
			builder.append(Arrays.toString(inception));
			builder.append("]");
			return builder.toString();
		}
	}
    
    // Method handles matched in JDBCTracer.before: close comes from Closeable, and free is looked
    // up on Clob.
    private static Method CLOSE = Reflections.method(Closeable.class, "close");
    private static Method FREE = Reflections.method(Clob.class, "free");

    // Used both as the types the proxy traces and as the test in isTracked. It covers the JDBC
    // interfaces plus the oracle.sql BLOB and CLOB classes.
    private static final Class<?>[] TRACED_TYPES = new Class<?>[] { PoolDataSource.class, Connection.class,
            Statement.class, ResultSet.class, Array.class, Blob.class, Clob.class, NClob.class, Struct.class,
            SQLXML.class, BLOB.class, CLOB.class };
}
