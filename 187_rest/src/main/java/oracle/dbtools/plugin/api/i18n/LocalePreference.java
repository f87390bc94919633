package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * The locale the user prefers for messages.
 */
public interface LocalePreference {
	Locale firstPreference();
}
