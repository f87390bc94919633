/*
 * Carries a message for the user to the next page in a cookie. add writes the type name, bundle
 * name, key and arguments as newline-separated UTF-8 text, encoded as URL-safe Base64 without
 * padding. parse reverses that encoding and gives null for malformed text.
 * toString(LocalePreference) then looks the key up in the named bundle for the first preferred
 * locale.
 */
package oracle.dbtools.http.cookies.messages;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.i18n.LocalePreference;

/**
 * A message for the user carried to the next page in a cookie: its type and the key (with
 * arguments) of its text in a message bundle.
 */
public class StatusMessage {
	public enum StatusType {
		ERROR, WARNING, INFO, SUCCESS
	}

	StatusMessage(final StatusType type, final String bundle, final String key, final String[] arguments) {
		this.type = type;
		this.bundle = bundle;
		this.key = key;
		this.arguments = arguments;
	}

	public StatusType type() {
		return type;
	}

	public String toString(final LocalePreference locale) {
		try {
			final ResourceBundle messages = ResourceBundle.getBundle(bundle, locale.firstPreference(),
					StatusMessage.class.getClassLoader());
			// The arguments fill the bundle text's MessageFormat placeholders, such as {0}.
			return MessageFormat.format(messages.getString(key), (Object[]) arguments);
		} catch (final MissingResourceException e) {
			// A missing bundle or missing key falls back to the raw key, so a message is always
			// produced.
			return key;
		}
	}

	public void add(final HttpServletResponse response, final String cookieName) {
		final StringBuilder text = new StringBuilder(type.name()).append('\n').append(bundle).append('\n').append(key);
		for (final String argument : arguments) {
			text.append('\n').append(argument);
		}
		new HttpCookies().cookie(cookieName).value(
				Base64.getUrlEncoder().withoutPadding().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)))
				.build().add(response);
	}

	static StatusMessage parse(final String value) {
		// Bad Base64 and an unknown type name both throw IllegalArgumentException, which the catch
		// turns into null.
		try {
			// The -1 limit keeps trailing empty parts, so an empty last argument survives. For
			// example, "INFO\nb\nk\n" gives three fields and one empty argument.
			final String[] parts = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8).split("\n", -1);
			if (parts.length < 3) {
				return null;
			}
			final String[] arguments = new String[parts.length - 3];
			System.arraycopy(parts, 3, arguments, 0, arguments.length);
			return new StatusMessage(StatusType.valueOf(parts[0]), parts[1], parts[2], arguments);
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}

	private final String[] arguments;
	private final String bundle;
	private final String key;
	private final StatusType type;
}
