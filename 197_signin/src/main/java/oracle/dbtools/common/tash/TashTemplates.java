package oracle.dbtools.common.tash;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The template service the pages that render templates are handed (they read their templates
 * through {@link TashResources}).
 */
@Provides
public class TashTemplates {
	public TashTemplates() {
	}
}
