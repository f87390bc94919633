package oracle.dbtools.url.mapping;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.dbtools.common.timing.Lifetime;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * How long {@link URLMappingCache} keeps a mapping, and how often it purges expired ones: a mapping
 * is loaded again (its pool's files read again) once its lifetime is exceeded.
 */
@Provides
public class URLMappingLifetimes {
	@Inject
	URLMappingLifetimes(final TimingClock clock) {
		this.clock = clock;
	}

	/**
	 * @return a lifetime starting now
	 */
	public Lifetime lifetime() {
		return new Lifetime(clock, LIFETIME);
	}

	private final TimingClock clock;

	private static final TimeDuration LIFETIME = new TimeDuration(1, TimeUnit.MINUTES);
}
