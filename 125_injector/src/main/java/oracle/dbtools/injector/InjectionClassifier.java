package oracle.dbtools.injector;

import java.lang.annotation.Annotation;

public interface InjectionClassifier {
	enum InjectionKind {
		// injectees that must exist at injection time
		REQUIRED,
		// injectees that need not exist at injection time
		OPTIONAL
	}

	/**
	 * Decides from the qualifier annotations on a site whether its dependency must exist.
	 */
	InjectionKind classify(Annotation... injectionQualifiers);
}
