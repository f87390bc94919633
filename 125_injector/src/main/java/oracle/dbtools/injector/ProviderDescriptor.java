package oracle.dbtools.injector;

import java.util.Set;

/**
 * Describes the service types that an implementation type provides.
 */
public interface ProviderDescriptor {
	/**
	 * @return the service types the described implementation can be injected as
	 */
	Set<Class<?>> provides();
}
