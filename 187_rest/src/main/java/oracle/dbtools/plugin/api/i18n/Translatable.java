package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * Text that can be shown in the reader's language.
 */
public interface Translatable {

	/**
	 * @param localePreference the reader's locales, most preferred first
	 * @return the text in the first of the locales the text is translated to
	 */
	String toString(Iterable<Locale> localePreference);
}
