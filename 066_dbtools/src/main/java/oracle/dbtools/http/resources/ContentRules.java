package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * The rules of the {@code .rules} file among the resources: one pattern per line, followed by comma
 * separated parameters ({@code ignore}, {@code privilege=<name>}); lines starting with '#' are
 * comments. Without the file no rule applies.
 */
final class ContentRules {
	ContentRules(final Resources resources) {
		final Resource file = resources.get(RULES_FILE);
		if (file != null) {
			try (InputStream in = file.inputStream()) {
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
					line = line.trim();
					final String[] patternAndParams = line.split("\\s+", 2);
					if (line.startsWith("#") || patternAndParams.length < 2) {
						continue;
					}
					boolean ignore = false;
					String privilege = null;
					for (final String param : patternAndParams[1].split(",\\s*")) {
						if (param.equals("ignore")) {
							ignore = true;
						} else if (param.startsWith(PRIVILEGE)) {
							privilege = param.substring(PRIVILEGE.length());
						}
					}
					rules.add(new ContentRule(patternAndParams[0], ignore, privilege));
				}
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** @return the first rule matching the path, or null */
	ContentRule match(final String path) {
		for (final ContentRule rule : rules) {
			if (rule.matches(path)) {
				return rule;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return rules.toString();
	}

	private final List<ContentRule> rules = new ArrayList<>();

	private static final String PRIVILEGE = "privilege=";
	private static final String RULES_FILE = ".rules";
}
