package oracle.dbtools.injector;

import java.util.Map;

/**
 * Query view of an injector's bindings. It answers whether a type can be supplied and lists the
 * implementations and constraints registered for a service. It does not create instances.
 */
public interface Dependencies extends oracle.dbtools.common.di.Dependencies {
	/**
	 * Returns true if the injector can provide instance of
	 * <code>type</code>
	 *
	 * @param type       type of the instance
	 * @param constraint the constraint of the instance
	 * @return <code>true</code> if instance provider can be found
	 */
	boolean canProvide(Class<?> type, InjectionConstraint constraint);

	/**
	 *
	 * @param serviceType provided service type
	 * @return Iterable offering implementations for the service or an empty
	 *         Iterable as no implementations exist
	 */
	Iterable<Class<?>> providers(Class<?> serviceType);

	/**
	 * @param  <T>         expected service type and actual service type
	 * @param serviceType the service type
	 * @return the constraints and providers of the implementations for the service or an
	 *         empty Iterable as no implementations exist.
	 */
	 <T>
	Iterable<Map.Entry<InjectionConstraint,T>> providersByConstraint(Class<T> serviceType);
}
