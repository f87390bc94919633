package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * Text that can be given in the language of a reader.
 */
public interface Translatable {
	/**
	 * @param localePreference the reader's locales, most preferred first
	 * @return the text in the first of those locales it is available in
	 */
	String toString(Iterable<Locale> localePreference);
}
