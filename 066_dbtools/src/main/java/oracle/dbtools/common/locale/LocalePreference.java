package oracle.dbtools.common.locale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The locales a reader prefers, most preferred first, followed by the default locale of the JVM.
 */
public final class LocalePreference implements oracle.dbtools.plugin.api.i18n.LocalePreference, Iterable<Locale> {
	/**
	 * The preference of the program: the default locale of the JVM.
	 */
	public static final LocalePreference DEFAULT = new LocalePreference(Collections.<Locale>emptyList());

	private final List<Locale> locales;

	LocalePreference(final List<Locale> locales) {
		this.locales = locales;
	}

	@Override
	public Locale firstPreference() {
		return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
	}

	@Override
	public Iterator<Locale> iterator() {
		final List<Locale> all = new ArrayList<>(locales);
		all.add(Locale.getDefault());
		return all.iterator();
	}

	@Override
	public String toString() {
		return locales.toString();
	}
}
