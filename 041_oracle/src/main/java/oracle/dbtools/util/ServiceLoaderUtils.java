package oracle.dbtools.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Walks the providers of a service loader, leaving out (and logging for the caller) each provider
 * that cannot be loaded or created, so that one broken provider does not hide the others.
 */
public final class ServiceLoaderUtils {

    private ServiceLoaderUtils() {
    }

    public static <T> Iterator<T> safeIterator(ServiceLoader<T> loader, Class<T> service, Class<?> caller) {
        final Iterator<ServiceLoader.Provider<T>> providers = loader.stream().iterator();
        return new Iterator<T>() {
            private T next;

            @Override
            public boolean hasNext() {
                while (next == null && providers.hasNext()) {
                    try {
                        next = service.cast(providers.next().get());
                    } catch (ServiceConfigurationError | RuntimeException e) {
                        Logger.warn(caller, e);
                    }
                }
                return next != null;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T result = next;
                next = null;
                return result;
            }
        };
    }
}
