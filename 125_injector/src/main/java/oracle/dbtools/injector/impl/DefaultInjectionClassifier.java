/*
 * Classifier that ignores the annotations and marks every injection site REQUIRED, so with it no
 * parameter is optional. The private constructor leaves INSTANCE as the only object.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;

import oracle.dbtools.injector.InjectionClassifier;

final class DefaultInjectionClassifier implements InjectionClassifier {
	private DefaultInjectionClassifier() {
	}

	@Override
	public InjectionKind classify(final Annotation... injectionQualifiers) {
		return InjectionKind.REQUIRED;
	}

	static final InjectionClassifier INSTANCE = new DefaultInjectionClassifier();
}
