package oracle.dbtools.common;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Makes {@link Translatable}s.
 */
public final class Translatables {
	private Translatables() {
	}

	/**
	 * @return text that reads the same in every locale (e.g. a title a user wrote)
	 */
	public static Translatable notTranslatable(final String text) {
		return new Translatable() {
			@Override
			public String toString(final Iterable<Locale> localePreference) {
				return text;
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}
}
