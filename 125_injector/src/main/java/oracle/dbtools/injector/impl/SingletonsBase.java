/*
 * Shared lookup logic for a chain of singleton caches. get first asks existing, then either builds
 * with newInstance and stores via cache, or forwards to the parent. A type counts as a singleton
 * when one of its declared annotations is in singletonAnnotations. It goes to the parent when one
 * of those annotations is in delegateToParentScope and a parent exists.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.util.Set;

abstract class SingletonsBase {

	/**
	 * Shares the parent's annotation sets; parent must be non-null.
	 */
	SingletonsBase(SingletonsBase parent) {
		this(parent, parent.singletonAnnotations, parent.delegateToParentScope);
	}

	SingletonsBase(SingletonsBase parent, Set<Class<? extends Annotation>> singletonAnnotations, Set<Class<? extends Annotation>> delegateToParentScope) {
		this.parent = parent;
		this.singletonAnnotations = singletonAnnotations;
		this.delegateToParentScope = delegateToParentScope;
	}

	protected abstract Object cache(Class<?> type, Object instance);

	protected abstract Object existing(Class<?> type);

	protected abstract Object newInstance(Class<?> type);

	/**
	 * Example: a root and a child scope, with a type annotated only by a delegated annotation.
	 * child.get finds nothing in its own cache and calls root.get, which builds the instance and
	 * caches it in root.
	 */
	final Object get(Class<?> type) {

		if (!isSingleton(type)) {
			throw new IllegalArgumentException(); // TODO message
		}

		Object instance = existing(type);

		if (instance == null) {
			boolean useThisScope = createInThisScope(type);
			if (useThisScope) {
				instance = newInstance(type);
				if (instance == null) {
					throw new IllegalStateException(type.toString());
				}
				// If another thread stored an instance first, that instance wins and the one just
				// built is dropped.
				Object existing = cache(type, instance);
				if (existing != null) {
					instance = existing;  // could have been changed by another thread, use canonical instance
				}
			} else {
				instance = parent.get(type);
			}
		}
		return instance;
	}

	/**
	 * Only annotations declared directly on the type count; inherited ones are ignored.
	 */
	final boolean isSingleton(Class<?> type) {
		Annotation[] annotations = type.getDeclaredAnnotations();
		for (Annotation annotation : annotations) {
			if (singletonAnnotations.contains(annotation.annotationType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A scope with no parent always builds locally, even for delegated annotations.
	 */
	private final boolean createInThisScope(Class<?> type) {
		return (parent == null || mustCreateInParentScope(type) == false);
	}


	private final boolean isDelegateToParentSingletonAnnotation(Class<? extends Annotation> annotation) {
		return delegateToParentScope.contains(annotation);
	}

	private final boolean mustCreateInParentScope(Class<?> type) {
		Annotation[] annotations = type.getDeclaredAnnotations();
		for (Annotation annotation : annotations) {
			if (isDelegateToParentSingletonAnnotation(annotation.annotationType())) {
				return true;
			}
		}
		return false;
	}

	final Set<Class<? extends Annotation>> delegateToParentScope;
	final Set<Class<? extends Annotation>> singletonAnnotations;
	private final SingletonsBase parent;
}
