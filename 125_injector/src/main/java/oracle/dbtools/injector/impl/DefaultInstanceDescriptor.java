package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceDescriptor;

/**
 * Instance of this descriptor can provide singleton instances declared with
 * static final field annotated with at least one annotation and provided to the
 * descriptor factory.
 *
 */
public class DefaultInstanceDescriptor implements InstanceDescriptor {
	public DefaultInstanceDescriptor(Set<Class<?>> ignoredServiceTypes, Field field) {
		// Null means the field is not static final or has no non-empty constraint, in which case
		// nothing is provided.
		final InjectionConstraint constraint = isInjectable(field);
		Set<Class<?>> provides = new LinkedHashSet<>();
		Object instance = null;
		if (constraint != null) {
			try {
				field.setAccessible(true);
				// Static field, so there is no receiver. A null value leaves the descriptor
				// providing nothing.
				instance = field.get(null);
				if (instance != null) {
					provides = inferProviders(field, instance);
					// The default inferProviders returns an empty set, so a constrained field
					// falls back to its declared type.
					if (provides.isEmpty() && InjectionConstraint.NO_CONSTRAINTS != constraint) {
						// must provide the type because of constraint were provided by user
						provides.add(field.getType());
					}
					addBoxedTypes(provides);
					provides = DefaultProviderDescriptor.filterIgnoredServices(provides, ignoredServiceTypes);
				}
			} catch (final IllegalArgumentException e) {
				throw DependencyInjectionException.illegalArgument(field, e);
			} catch (IllegalAccessException e) {
				throw DependencyInjectionException.illegalAccess(field, e);
			}
		}
		// A descriptor that provides nothing holds no instance and NO_CONSTRAINTS, whatever the
		// field contained.
		final boolean injectable = !provides.isEmpty();
		this.instance = injectable ? instance : null;
		this.constraint = injectable ? constraint : InjectionConstraint.NO_CONSTRAINTS;
		this.provides = provides;
	}

	@Override
	public InjectionConstraint constraint() {
		return constraint;
	}

	@Override
	public Object instance() {
		return instance;
	}

	@Override
	public Set<Class<?>> provides() {
		return provides;
	}

	/**
	 * Subclasses can override this method to add dynamical provider
	 * resolution.
	 *
	 * @param field
	 * @param instance
	 * @return not-null set of providers. The set should be mutable for this
	 *         class may add boxed types.
	 */
	protected Set<Class<?>> inferProviders(Field field, Object instance) {
		// Returns a fresh mutable set on each call because the constructor adds to it.
		final Set<Class<?>> classes = new LinkedHashSet<>();
		return classes;
	}

	/**
	 * Subclasses can override this method to accept a sub-requirement on the
	 * field to be annotated
	 *
	 * @param field
	 * @return null if the field is not static final or does not have
	 *         any injection constraint.
	 */
	protected InjectionConstraint isInjectable(Field field) {
		final int modifiers = field.getModifiers();
		// Only static final fields qualify, because the value is read once without an owning
		// instance.
		if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {
			final Annotation[] annotations = field.getAnnotations();
			if (annotations.length > 0) {
				final InjectionConstraint constraint = constraint(annotations);
				// Identity comparison: only the shared NO_CONSTRAINTS instance is treated as empty
				// here.
				if (InjectionConstraint.NO_CONSTRAINTS != constraint) {
					return constraint;
				}
			}
		}
		return null;
	}

	private void addBoxedTypes(final Set<Class<?>> provides) {
		for (final Class<?> type : provides) {
			if (type.isPrimitive()) {
				provides.add(__PrimitiveTypes.box(type));
			} else if (__PrimitiveTypes.isBoxedType(type)) {
				provides.add(__PrimitiveTypes.unbox(type));
			}
		}
	}

	private static InjectionConstraint constraint(final Annotation[] annotations) {
		// Starts from an empty builder and offers it every annotation on the field, qualifier or
		// not.
		final InjectionConstraint.Builder b = InjectionConstraint.NO_CONSTRAINTS.modify();
		for (final Annotation annotation : annotations) {
			b.constraint(annotation);
		}
		return b.build();
	}

	private final Object                 instance;
	private final InjectionConstraint           constraint;
	private final Set<Class<?>> provides;
}
