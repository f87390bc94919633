/*
 * One element of a route pattern: a type plus a value whose shape depends on the type. matches()
 * and decode() try the token against a raw path starting at a given offset. They return the offset
 * just past what the token consumed, or -1 when it does not match. A pattern chains its tokens by
 * passing each returned offset to the next token. decode() also adds the captured values, keyed by
 * parameter name, to a multimap builder. Literal and parameter tokens are created per call, while
 * the glob and separator tokens are shared instances.
 */
package oracle.dbtools.http.routes;

import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.URLEncoding;

class PathToken {

	//
	// Token type enum
	//

	static enum Type {
		COMPOUND_PARAMETER,
		GLOB,
		LITERAL,
		PARAMETER,
		SEPARATOR;
	}

	//
	// Data members
	//

	private final PathToken.Type type;
	/**
	 * A String for LITERAL, a Pair of name and modifier for PARAMETER, and a Pair of a names
	 * iterable and modifier for COMPOUND_PARAMETER. It is null for GLOB and SEPARATOR.
	 */
	private final Object value;

	//
	// Constructor
	//

	private PathToken(PathToken.Type type, Object value) {
		this.type = type;
		this.value = value;
	}

	//
	// Overrides
	//

	@Override
	public boolean equals(Object obj) {
		// Equality is by type and value, so two literal tokens with the same text are equal.
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final PathToken other = (PathToken) obj;
		if (type != other.type) return false;
		if (value == null) {
			if (other.value != null) return false;
		} else if (!value.equals(other.value)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (type == null ? 0 : type.hashCode());
		result = prime * result + (value == null ? 0 : value.hashCode());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		// Renders the token in pattern syntax. For example, parameter "id" with OPTIONAL gives
		// ":id?", and compound names a,b with EAGER give ":a,b*".
		switch (type) {
		case GLOB:
			return "*";
		case SEPARATOR:
			return "/";
		case LITERAL:
			return (String) value;
		case PARAMETER: {
			Pair<String, RoutePattern.ParameterModifier> param = (Pair<String, RoutePattern.ParameterModifier>) value;
			String name = param.first();
			RoutePattern.ParameterModifier modifier = param.second();

			StringBuilder builder = new StringBuilder();
			builder.append(':');
			builder.append(name);
			if (modifier != null) {
				builder.append(modifier.symbol());
			}
			return builder.toString();

		}
		case COMPOUND_PARAMETER: {
			Pair<Iterable<String>, RoutePattern.ParameterModifier> compound = (Pair<Iterable<String>, RoutePattern.ParameterModifier>) value;
			Iterable<String> names = compound.first();
			RoutePattern.ParameterModifier op = compound.second();

			StringBuilder builder = new StringBuilder();
			builder.append(':');
			builder.append(Iterables.join(names, ","));
			if (op != null) {
				builder.append(op.symbol());
			}
			return builder.toString();
		}

		default:
			throw new IllegalStateException();
		}
	}

	//
	// Public operations
	//

	int decode(
			boolean decode,
			String text,
			int offset,
			ImmutableMultiMap.Builder<String, String> parameters) {
		int result = -1;

		// A token that is not a glob or an optional parameter fails once the text is used up. This
		// guard also keeps matchesSeparator's charAt(offset) within bounds.
		if (endOfString(text, offset)) return -1;

		switch (type) {
		case GLOB: {
			result = decodeGlob(decode, text, offset, parameters);
			break;
		}
		case SEPARATOR: {
			result = matchesSeparator(text, offset);
			break;
		}
		case LITERAL: {
			result = matchesLiteral(text, offset);
			break;
		}
		case PARAMETER: {
			result = decodeParameter(decode, text, offset, parameters);
			break;
		}
		case COMPOUND_PARAMETER:
			result = decodeCompoundParameter(decode, text, offset, parameters);
		}

		return result;
	}

	int matches(
			String text,
			int offset) {
		int result = -1;

		// Same guard as in decode(). Here no values are captured, so only the end offset matters.
		if (endOfString(text, offset)) return -1;

		switch (type) {
		case GLOB: {
			result = matchesGlob(text, offset);
			break;
		}
		case SEPARATOR: {
			result = matchesSeparator(text, offset);
			break;
		}
		case LITERAL: {
			result = matchesLiteral(text, offset);
			break;
		}
		case PARAMETER: {
			result = matchesParameter(text, offset);
			break;
		}
		case COMPOUND_PARAMETER:
			result = matchesCompoundParameter(text, offset);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	String name() {
		// Valid only for a single PARAMETER token. A compound token throws here and must use
		// names() instead.
		if (PathToken.Type.PARAMETER.equals(type)) {
			Pair<String, RoutePattern.ParameterModifier> pair = (Pair<String, RoutePattern.ParameterModifier>) value;
			return pair.first();
		} else {
			throw new IllegalStateException(type.name());
		}
	}

	@SuppressWarnings("unchecked")
	Iterable<String> names() {
		if (PathToken.Type.COMPOUND_PARAMETER.equals(type)) {
			Pair<Iterable<String>, RoutePattern.ParameterModifier> pair = (Pair<Iterable<String>, RoutePattern.ParameterModifier>) value;
			return pair.first();
		} else {
			throw new IllegalStateException(type.name());
		}
	}

	@SuppressWarnings("unchecked")
	RoutePattern.ParameterModifier modifier() {
		if (PathToken.Type.PARAMETER.equals(type)) {
			Pair<String, RoutePattern.ParameterModifier> pair = (Pair<String, RoutePattern.ParameterModifier>) value;
			return pair.second();

		} else if (PathToken.Type.COMPOUND_PARAMETER.equals(type)) {
			Pair<Iterable<String>, RoutePattern.ParameterModifier> pair = (Pair<Iterable<String>, RoutePattern.ParameterModifier>) value;
			return pair.second();
		} else {
			throw new IllegalStateException(type.name());
		}
	}

	Type type() {
		return type;
	}

	//
	// Private operations: decode
	//

	private int decodeCompoundParameter(
			boolean decode,
			String text,
			int offset,
			ImmutableMultiMap.Builder<String, String> parameters) {

		RoutePattern.ParameterModifier modifier = modifier();
		int end = -1;
		// With no modifier or with OPTIONAL, the value stops at the next '/'. EAGER takes the rest
		// of the path, slashes included.
		if (modifier == null) {
			end = nextSeparator(text, offset);
		} else if (RoutePattern.ParameterModifier.OPTIONAL == modifier) {
			end = nextSeparator(text, offset);
		} else if (RoutePattern.ParameterModifier.EAGER == modifier) {
			end = text.length();
		}

		if (end == -1) return -1;

		String value = text.substring(offset, end);

		// An empty segment is accepted only for an optional parameter.
		if (value.isEmpty() && RoutePattern.ParameterModifier.OPTIONAL != modifier) {
			return -1;
		}

		Map<String, String> components = parseCompoundParameter(value);
		// A null result means the value held more comma-separated parts than the token has names.
		if (components == null) { return -1; }

		for (Map.Entry<String, String> parameter : components.entrySet()) {
			// Names that got no value are added with a null value.
			parameters.add(parameter.getKey(), parameter.getValue());
		}
		return end;
	}

	private int decodeGlob(
			boolean decode,
			String text,
			int offset,
			ImmutableMultiMap.Builder<String, String> parameters) {
		// Put the glob prefix under a different name in the multi-map...
		String prefix = "";
		// With a glob at offset 5 of "/foo/bar/baz", the prefix is "/foo/" and the wildcard value
		// is "bar/baz". Both are URL decoded only when decode is set.
		if (offset > 0) {
			prefix = text.substring(0, offset);
			prefix = decode ? URLEncoding.decode(prefix) : prefix;
		}
		// The prefix is added even at offset 0, where it is the empty string.
		parameters.add(RoutePattern.GLOB_PREFIX, prefix);

		String value = text.substring(offset);
		value = decode ? URLEncoding.decode(value) : value;
		parameters.add(RoutePattern.WILDCARD, value);
		// The glob consumes everything left, so matching always ends at the text length.
		return text.length();
	}

	private int decodeParameter(
			boolean decode,
			String text,
			int offset,
			ImmutableMultiMap.Builder<String, String> parameters) {
		RoutePattern.ParameterModifier modifier = modifier();
		int end = -1;

		if (modifier == null) {
			end = nextSeparator(text, offset);
		} else if (RoutePattern.ParameterModifier.OPTIONAL == modifier) {
			end = nextSeparator(text, offset);
		} else if (RoutePattern.ParameterModifier.EAGER == modifier) {
			end = text.length();
		}

		if (end == -1) { return -1; }

		@SuppressWarnings("unchecked")
		Pair<String, RoutePattern.ParameterModifier> param = (Pair<String, RoutePattern.ParameterModifier>) this.value;

		// For "/users/42/x" at offset 7, nextSeparator gives 9, so the value is "42" and 9 is
		// returned for the following separator token.
		String value = text.substring(offset, end);

		if (value.isEmpty() && RoutePattern.ParameterModifier.OPTIONAL != modifier) {
			return -1;
		}

		// The value is URL decoded when the decode flag is set.
		value = decode ? URLEncoding.decode(value) : value;
		parameters.add(param.first(), value);
		return end;
	}

	//
	// Private operations: endOfString
	//

	private boolean endOfString(
			String text,
			int offset) {
		// modifier() is only reached for parameter types because of the short-circuit, since it
		// throws for the others. Glob and optional tokens may still match at the end of the text,
		// where the remainder is empty.
		boolean isGlob = Type.GLOB == type;
		boolean optional = (Type.COMPOUND_PARAMETER == type
				|| Type.PARAMETER == type) && RoutePattern.ParameterModifier.OPTIONAL == modifier();

		// If not a glob or optional parameter, then pointless continuing...
		return (!isGlob && !optional) && offset >= text.length();
	}

	private int matchesCompoundParameter(String text, int offset) {
		RoutePattern.ParameterModifier modifier = modifier();
		int end = -1;
		if (RoutePattern.ParameterModifier.EAGER == modifier) {
			end = text.length();
		} else {
			end = nextSeparator(text, offset);

			// Could be fail or could be optional,
			// in which case there's nothing to read...
		}

		if (end == -1) return -1;

		String value = text.substring(offset, end);

		// The compound value is parsed here only to check the number of parts; the parsed values
		// are discarded.
		if (value.isEmpty() && RoutePattern.ParameterModifier.OPTIONAL != modifier) {
			return -1;
		}

		Map<String, String> components = parseCompoundParameter(value);
		if (components == null) { return -1; }

		return end;
	}

	//
	// Private operations: matches
	//

	private int matchesGlob(
			String text,
			int offset) {
		// A glob always matches the rest of the path...
		return text.length();
	}

	private int matchesLiteral(
			String text,
			int offset) {
		// A literal covers exactly one segment, and the segment is passed through
		// URLEncoding.decode before it is compared with the stored text.
		int end = nextSeparator(text, offset);
		if (end == -1) { return -1; }

		String actual = text.substring(offset, end);
		actual = URLEncoding.decode(actual);
		String expected = (String) value;

		return expected.equals(actual) ? end : -1;
	}

	private int matchesParameter(
			String text,
			int offset) {
		RoutePattern.ParameterModifier modifier = modifier();

		if (modifier == null) {
			// Must have at least one char...
			// otherwise not matched...
			int nextSeparator = nextSeparator(text, offset);
			// A required parameter needs at least one character. For "/users//" at offset 7, the
			// next '/' is at 7, so it fails.
			if (nextSeparator == offset) { return -1; }

			return nextSeparator;
		} else if (RoutePattern.ParameterModifier.OPTIONAL == modifier) {
			// OK to have no chars...

			int nextSeparator = nextSeparator(text, offset);
			// An optional parameter may be empty, in which case the offset is returned unchanged.
			return nextSeparator;
		}

		// EAGER takes the remainder of the path.
		return text.length();
	}

	private int matchesSeparator(
			String text,
			int offset) {
		@SuppressWarnings("null")
		char actual = text.charAt(offset);
		if ('/' == actual) {
			// skip past separator ...
			return offset + 1;
		}

		return -1;
	}

	private int nextSeparator(
			String text,
			int offset) {
		int pathSeparator = text.indexOf('/', offset);
		// When there is no further '/', the segment runs to the end of the text, so this method
		// never returns -1.
		if (pathSeparator == -1) { return text.length(); }

		return pathSeparator;
	}

	private Map<String, String> parseCompoundParameter(String value) {
		// If there are more values than there are parameter
		// names, then the value does not match.
		ImmutableMap.Builder<String, String> parameters = Immutables.maps().builder();
		int i = 0;
		Iterable<String> names = names();
		// The split drops trailing empty strings. With names x,y,z, the value "a,,c" gives x=a,
		// y=null, z=c, and "a,b,c,d" gives null.
		String[] components = value.split(",");
		for (String name : names) {
			String component = i < components.length ? components[i] : null;

			if (NullOrEmpty.nullOrEmpty(component)) { component = null; }

			parameters.add(name, component);
			i++;
		}

		// Leftover parts mean there were more values than names, so the value is rejected.
		if (components.length > i) { return null; }

		return parameters.build();
	}

	//
	// Static- instantiation operators
	//

	static PathToken compoundParameter(
			Iterable<String> names,
			RoutePattern.ParameterModifier modifier) {
		return new PathToken(PathToken.Type.COMPOUND_PARAMETER, Pair.pair(names, modifier));
	}

	static PathToken glob() {
		return GLOB;
	}

	static PathToken literal(String value) {
		return new PathToken(PathToken.Type.LITERAL, value);
	}

	static PathToken parameter(
			String name,
			RoutePattern.ParameterModifier modifier) {
		return new PathToken(PathToken.Type.PARAMETER, Pair.pair(name, modifier));
	}

	static PathToken separator() {
		return SEPARATOR;
	}

	//
	// Statics
	//

	private static final PathToken GLOB = new PathToken(PathToken.Type.GLOB, null);
	/**
	 * GLOB and SEPARATOR carry no value, so glob() and separator() hand out these two shared
	 * instances.
	 */
	private static final PathToken SEPARATOR = new PathToken(PathToken.Type.SEPARATOR, null);

}
