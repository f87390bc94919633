package oracle.dbtools.http.resources;

import java.util.regex.Pattern;

/**
 * A line of a {@code .rules} file: a path pattern ({@code *} stands for any text) and what applies to
 * the paths it matches: {@code ignore} (not served) or {@code privilege=<name>} (served to those
 * holding the privilege).
 */
final class ContentRule {
	ContentRule(final String pattern, final boolean ignore, final String privilege) {
		this.pattern = pattern;
		this.regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
		this.ignore = ignore;
		this.privilege = privilege;
	}

	boolean matches(final String path) {
		return regex.matcher(path).matches();
	}

	boolean ignore() {
		return ignore;
	}

	String privilege() {
		return privilege;
	}

	@Override
	public String toString() {
		return pattern + (ignore ? " ignore" : "") + (privilege == null ? "" : " privilege=" + privilege);
	}

	private final boolean ignore;
	private final String pattern;
	private final String privilege;
	private final Pattern regex;
}
