package oracle.dbtools.common.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads the locales a client prefers from the {@code Accept-Language} header of its request.
 */
@Provides
public class LocalePreferences {
	public static final LocalePreferences INSTANCE = new LocalePreferences();

	public LocalePreferences() {
	}

	/**
	 * @return the locales of the request's Accept-Language header by weight, or
	 *         {@link LocalePreference#DEFAULT} when there is none or it cannot be read
	 */
	public LocalePreference preference(final HttpServletRequest request) {
		final String header = request.getHeader("Accept-Language");
		if (header == null || header.trim().isEmpty()) {
			return LocalePreference.DEFAULT;
		}
		try {
			final List<Locale> locales = new ArrayList<>();
			for (final Locale.LanguageRange range : Locale.LanguageRange.parse(header)) {
				if (range.getWeight() > 0 && !range.getRange().startsWith("*")) {
					locales.add(Locale.forLanguageTag(range.getRange()));
				}
			}
			return new LocalePreference(locales);
		} catch (final IllegalArgumentException e) {
			return LocalePreference.DEFAULT;
		}
	}
}
