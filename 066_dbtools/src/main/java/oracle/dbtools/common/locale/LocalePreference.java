package oracle.dbtools.common.locale;

import java.util.Locale;

/**
 * The locale preference of the program: the default locale of the JVM.
 */
public final class LocalePreference implements oracle.dbtools.plugin.api.i18n.LocalePreference {
	public static final LocalePreference DEFAULT = new LocalePreference();

	private LocalePreference() {
	}

	@Override
	public Locale firstPreference() {
		return Locale.getDefault();
	}
}
