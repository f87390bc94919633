package oracle.dbtools.common.locale;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The locale a request prefers, and the resources in it: a resource {@code name.ext} is read as
 * {@code name_<language>.ext} where there is one.
 */
public final class Localization {
	private Localization(final Locale locale) {
		this.locale = locale;
	}

	public static Localization choose(final HttpServletRequest request) {
		return new Localization(LocalePreferences.INSTANCE.preference(request).firstPreference());
	}

	public Locale locale() {
		return locale;
	}

	/** The text in this locale. */
	public String localize(final Translatable text) {
		return text.toString(List.of(locale));
	}

	public Resources resources(final Resources resources) {
		return path -> {
			final int dot = path.lastIndexOf('.');
			final Resource localized = dot < 0 || locale.getLanguage().isEmpty() ? null
					: resources.get(path.substring(0, dot) + "_" + locale.getLanguage() + path.substring(dot));
			return localized != null ? localized : resources.get(path);
		};
	}

	private final Locale locale;
}
