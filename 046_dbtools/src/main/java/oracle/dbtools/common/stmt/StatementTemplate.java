package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.stmt.LiteralTextFilter.TextToken;
import oracle.dbtools.common.stmt.LiteralTextFilter.TokenType;
import oracle.dbtools.common.util.Template;

/**
 * The text of a statement whose parameters are written {@code :name} (names ignore case; inside
 * quotes and comments, and in {@code ::} or {@code :=}, a colon is no parameter).
 */
public class StatementTemplate extends Template {
	private static final Pattern BIND = Pattern.compile("(?<![:\\w$#]):(\\p{Alpha}[\\w$#]*)");

	public StatementTemplate(final String text) {
		super(text);
	}

	@Override
	protected List<String> getParameters(final String template) {
		final Set<String> names = new LinkedHashSet<>();
		final LiteralTextFilter tokens = new LiteralTextFilter(template, true);
		while (tokens.hasNext()) {
			final TextToken token = tokens.next();
			if (TokenType.TEXT == token.type()) {
				final Matcher m = BIND.matcher(token.text());
				while (m.find()) {
					names.add(m.group(1));
				}
			}
		}
		return Collections.unmodifiableList(new ArrayList<>(names));
	}

	/**
	 * Replaces each {@code :parameter} of the text (ignoring case) by the value.
	 */
	@Override
	protected String substituteValue(final String text, final String parameter, final String value) {
		if (value == null) {
			return text;
		}
		final StringBuilder b = new StringBuilder(text.length());
		final LiteralTextFilter tokens = new LiteralTextFilter(text, true);
		while (tokens.hasNext()) {
			final TextToken token = tokens.next();
			if (TokenType.TEXT != token.type()) {
				b.append(token.text());
				continue;
			}
			final Matcher m = BIND.matcher(token.text());
			int last = 0;
			while (m.find()) {
				if (m.group(1).equalsIgnoreCase(parameter)) {
					b.append(token.text(), last, m.start()).append(value);
					last = m.end();
				}
			}
			b.append(token.text(), last, token.text().length());
		}
		return b.toString();
	}
}
