/*
 * Gives the injector its log, taken from FallbackLog on each call, and one shared failure sink.
 * The sink writes each skipped provider to that log at fine level instead of throwing, so a failed
 * optional or multi-valued dependency leaves only a log entry.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.injector.InjectionFailures;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The log of the injector, and the failure sink that records skipped injections in it.
 */
final class InjectorLog {
	private InjectorLog() {
	}

	static InjectionFailures failures() {
		return FAILURES;
	}

	static Log log() {
		return FallbackLog.log();
	}

	private static final InjectionFailures FAILURES = new InjectionFailures() {
		@Override
		public void multipleInjectionFailed(final Class<?> service, final Class<?> provider, final RuntimeException cause) {
			// A cause without a message shows as "reason: null".
			log().fine("Skipping provider: " + provider.getName() + " of: " + service.getName() + " reason: " + cause.getMessage());
		}

		@Override
		public void optionalInjectionFailed(final Class<?> service, final Class<?> provider, final RuntimeException cause) {
			log().fine("Skipping optional provider: " + provider.getName() + " of: " + service.getName() + " reason: " + cause.getMessage());
		}
	};
}
