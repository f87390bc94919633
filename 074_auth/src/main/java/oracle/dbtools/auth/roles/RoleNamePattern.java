package oracle.dbtools.auth.roles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link RoleMappingRule} from a role name pattern to target roles. The pattern is a role name in
 * which each <code>{name}</code> stands for any text; a target role may repeat <code>{name}</code>
 * to take the text it matched. A pattern without braces matches that role name only.
 */
public class RoleNamePattern implements RoleMappingRule {

	public RoleNamePattern(String from, String... to) {
		final StringBuilder regex = new StringBuilder();
		final Matcher m = PLACEHOLDER.matcher(from);
		int last = 0;
		while (m.find()) {
			regex.append(Pattern.quote(from.substring(last, m.start()))).append("(.*?)");
			names.add(m.group(1));
			last = m.end();
		}
		regex.append(Pattern.quote(from.substring(last)));
		this.pattern = Pattern.compile(regex.toString());
		this.to = to;
	}

	@Override
	public Iterable<String> map(String role) {
		final Matcher m = pattern.matcher(role);
		if (!m.matches()) {
			return Collections.emptyList();
		}
		final List<String> roles = new ArrayList<>();
		for (String target : to) {
			for (int i = 0; i < names.size(); ++i) {
				target = target.replace("{" + names.get(i) + "}", m.group(i + 1));
			}
			roles.add(target);
		}
		return roles;
	}

	@Override
	public String toString() {
		return pattern + " -> " + String.join(",", to);
	}

	private final List<String> names = new ArrayList<>();
	private final Pattern pattern;
	private final String[] to;

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");
}
