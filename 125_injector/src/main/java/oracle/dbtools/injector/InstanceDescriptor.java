/*
 * Provider descriptor that also carries a ready instance and the constraint it is bound under.
 */
package oracle.dbtools.injector;

public interface InstanceDescriptor extends ProviderDescriptor {
	InjectionConstraint constraint();

	Object instance();
}
