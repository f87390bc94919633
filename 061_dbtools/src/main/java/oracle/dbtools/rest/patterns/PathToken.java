/*
 * Represents one piece of a route pattern: a literal segment, a slash, a trailing glob, a named
 * parameter, or a comma-separated compound parameter, where each parameter carries an optional
 * operator. Both matches and decode take the request path and a start offset. They return the
 * offset just past what the token consumed, or -1 on no match, so a caller walks a token sequence
 * by feeding each result into the next token. decode also records captured values in the multimap
 * builder, parameters under their names and the glob under RoutePattern.WILDCARD. Glob and
 * separator tokens are shared instances built once.
 */
package oracle.dbtools.rest.patterns;

import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.rest.patterns.NamedPattern.Operator;
import oracle.dbtools.rest.utils.RestUtils;

class PathToken {
	static enum Type { COMPOUND_PARAMETER, GLOB, LITERAL, PARAMETER, SEPARATOR }

	private final Type type;
	/**
	 * Holds the literal String for LITERAL, a Pair of name and operator for PARAMETER, a Pair of
	 * name list and operator for COMPOUND_PARAMETER, and null for GLOB and SEPARATOR; the
	 * accessors and toString cast it according to the type.
	 */
	private final Object value;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathToken other = (PathToken) obj;
		if (type != other.type)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Renders the token back into pattern syntax; for example, a compound parameter over names
		// a and b renders ":a,b", followed by the operator's symbol when one is set.
		switch (type) {
			case COMPOUND_PARAMETER:
				@SuppressWarnings("unchecked")
				Pair<Iterable<String>, NamedPattern.Operator> pair = (Pair<Iterable<String>, NamedPattern.Operator>) value;
				Iterable<String> names = pair.first();
				NamedPattern.Operator op = pair.second();
						
				StringBuilder sb = new StringBuilder();

				sb.append(':').append(Iterables.join(names, ","));
				
				if (op != null) {
					sb.append(op.symbol());
				}
				
				return sb.toString();
			case GLOB:
				return "*";
			case SEPARATOR:
				return "/";
			case LITERAL:
				return (String)value;
			case PARAMETER:
				// value is a pair
				@SuppressWarnings("unchecked")
				Pair<String, NamedPattern.Operator> p = (Pair<String, NamedPattern.Operator>)value;
			
				String name = p.first();
				NamedPattern.Operator o = p.second();
				
				StringBuilder psb = new StringBuilder();
				
				psb.append(':').append(name);
				
				if (o != null) {
					psb.append(o.symbol());
				}
				
				return psb.toString();
		}
		
		throw new IllegalStateException();
	}
	
	/**
	 * Yields the same offsets as matches but also adds captured values to the builder; literal and
	 * separator tokens capture nothing and reuse the matches logic.
	 */
	int decode(boolean urlDecode, String text, int offset, ImmutableMultiMap.Builder<String,String> builder) {
		if (endOfString(text, offset)) {
			return -1;
		}
		
		int ret = -1;
		
		switch(type) {
			case COMPOUND_PARAMETER: {
				ret = decodeCompoundParameter(urlDecode, text, offset, builder);
				break;
			}
			case GLOB: {
				ret = decodeGlob(urlDecode, text, offset, builder);
				break;
			}
			case LITERAL: {
				ret = matchesLiteral(text, offset);
				break;
			}
			case PARAMETER: {
				ret = decodeParameter(urlDecode, text, offset, builder);
				break;
			}
			case SEPARATOR: {
				ret = matchesSeparator(text, offset);
				break;
			}
		}
		
		return ret;
	}
	
	int matches(String text, int offset) {
		// Returns -1 at once when offset has reached the end of text, except for the tokens that
		// endOfString lets match an empty remainder.
		if (endOfString(text, offset)) {
			return -1;
		}
		
		int ret = -1;

		switch(type) {
			case COMPOUND_PARAMETER: {
				ret = matchesCompoundParameter(text, offset);
				break;
			}
			case GLOB: {
				ret = matchesGlob(text, offset);
				break;
			}
			case LITERAL: {
				ret = matchesLiteral(text, offset);
				break;
			}
			case PARAMETER: {
				ret = matchesParameter(text, offset);
				break;
			}
			case SEPARATOR: {
				ret = matchesSeparator(text, offset);
				break;
			}
		}
		
		return ret;		
	}
	
	String name() {
		if (Type.PARAMETER.equals(type)) {
			@SuppressWarnings("unchecked")
			Pair<String, ?> pair = (Pair<String,?>)value;
			
			return pair.first();
		}

		throw new IllegalStateException(type.name());
	}
	
	Iterable<String> names() {
		if (Type.COMPOUND_PARAMETER.equals(type)) {
			@SuppressWarnings("unchecked")
			Pair<Iterable<String>, ?> pair = (Pair<Iterable<String>,?>)value;
			
			return pair.first();
		}

		throw new IllegalStateException(type.name());
	}
	
	/**
	 * A null operator means a plain parameter, which must consume at least one character within
	 * the current segment.
	 */
	Operator operator() {
		if (Type.PARAMETER.equals(type)) {
			@SuppressWarnings("unchecked")
			Pair<?,NamedPattern.Operator> pair = (Pair<?,NamedPattern.Operator>)value;
			
			return pair.second();
		} else if (Type.COMPOUND_PARAMETER.equals(type)) {
			@SuppressWarnings("unchecked")
			Pair<?,NamedPattern.Operator> pair = (Pair<?,NamedPattern.Operator>)value;
			
			return pair.second();
		}
		
		throw new IllegalStateException(type.name());
	}
	
	Type type() {
		return type;
	}
	
	private int decodeCompoundParameter(
			boolean urlDecode,
			String text, 
			int offset,
			ImmutableMultiMap.Builder<String,String> matcher) {
		// With no operator or OPTIONAL, the value stops at the next slash; EAGER takes everything
		// to the end of the text, slashes included.
		Operator op = operator();
		int location = -1;
		
		if (op == null) {
			location = nextSeparator(text, offset);
		} else if (Operator.OPTIONAL == op) {
			location = nextSeparator(text, offset);
		} else if (Operator.EAGER == op) {
			location = text.length();
		}

		if (location == -1) {
			return -1;
		}
		
		String val = text.substring(offset, location);
		
		// An empty value fails unless the operator is OPTIONAL; for example, a plain compound
		// parameter at text "a//b" with offset 2 returns -1.
		if (val.isEmpty() && Operator.OPTIONAL != op) {
			return -1;
		}
		
		Map<String,String> vals = parseCompoundParameter(val);
		
		if (null == vals) {
			return -1;
		}
		
		// Names that received no value are still added, with a null value.
		for (Map.Entry<String,String> entry : vals.entrySet()) {
			matcher.add(entry.getKey(), entry.getValue());
		}
	
		return location;
	}

	private int decodeGlob(
			boolean urlDecode,
			String text, 
			int offset, 
			ImmutableMultiMap.Builder<String,String> matcher) {
		// The glob always consumes the rest of the text, possibly empty, and returns its length so
		// that no later token can match.
		if (!urlDecode) {
			matcher.add(RoutePattern.WILDCARD, text.substring(offset));
		} else {
			matcher.add(RoutePattern.WILDCARD, URLEncoding.decode(text.substring(offset)));
		}
		
		return text.length();
	}

	private int decodeParameter(
			boolean urlDecode,
			String text, 
			int offset, 
			ImmutableMultiMap.Builder<String,String> matcher) {
		Operator op = operator();
		int location = -1;
		
		if (op == null) {
			location = nextSeparator(text, offset);
		} else if (Operator.OPTIONAL == op) {
			location = nextSeparator(text, offset);
		} else if (Operator.EAGER == op) {
			location = text.length();
		}

		if (location == -1) {
			return -1;
		}
		
		// value is a pair
		@SuppressWarnings("unchecked")
		Pair<String, NamedPattern.Operator> p = (Pair<String, NamedPattern.Operator>)value;
	
		String name = p.first();
		// Like the glob, the parameter value is URL-decoded only when urlDecode is set.
		String val = text.substring(offset, location);
		
		if (urlDecode) {
			val = URLEncoding.decode(val);
		}
		
		if (val.isEmpty() && Operator.OPTIONAL != op) {
			return -1;
		}
		matcher.add(name, val);
		
		return location;
	}

	/**
	 * True means the token fails because offset is at or past the end. For an exempt token at text
	 * "a/" with offset 2, nextSeparator returns 2 and the empty value is accepted.
	 */
	private boolean endOfString(String text, int offset) {
		// globs and optional parameters may match at the end of the string
		boolean exempt = (Type.GLOB == type);
		
		exempt = exempt ||
			 (((Type.COMPOUND_PARAMETER == type) || (Type.PARAMETER == type)) && 
			NamedPattern.Operator.OPTIONAL == operator());
		
		return !exempt && offset >= text.length();
	}

	private int matchesCompoundParameter(String text, int offset) {
		Operator op = operator();
		int location = -1;
		
		if (NamedPattern.Operator.EAGER == op) {
			location = text.length();
		} else {
			location = nextSeparator(text, offset);
		}

		if (location == -1) {
			return -1;
		}
		
		String val = text.substring(offset, location);
		
		if (val.isEmpty() && NamedPattern.Operator.OPTIONAL != op) {
			return -1;
		}
		
		if (parseCompoundParameter(val) != null) {
			return location;
		}
		
		return -1;
	}

	private int matchesGlob(String text, int offset) {
		return text.length();
	}

	/**
	 * Compares the whole segment up to the next slash, after URL-decoding it, with the literal, so
	 * text "ab" never matches the literal "a".
	 */
	private int matchesLiteral(String text, int offset) {
		int nextSep = nextSeparator(text, offset);
		
		if (nextSep == -1) {
			return -1;
		}
		
		String decoded = URLEncoding.decode(text.substring(offset, nextSep));
		
		return ((String)value).equals(decoded) ? nextSep : -1;
	}
	
	/**
	 * Without an operator the token needs a non-empty segment; OPTIONAL may return offset itself
	 * for an empty segment; any other operator consumes the rest of the text.
	 */
	private int matchesParameter(String text, int offset) {
		Operator op = operator();
		
		if (op == null) {
			// need at least one character
			int ret = nextSeparator(text, offset);
			
			// For "a//b" at offset 2, the next slash is at 2, so the empty segment is rejected.
			if (ret == offset) {
				return -1;
			}
			
			return ret;
		} else if (NamedPattern.Operator.OPTIONAL == op) {
			return nextSeparator(text, offset);
		}
		
		return text.length();
	}
	
	private int matchesSeparator(String text, int offset) {
		// The endOfString guard in the callers keeps offset inside text here.
		if ('/' == text.charAt(offset)) {
			return offset + 1;
		}
		
		return -1;
	}

	/**
	 * Never returns -1: when there is no slash at or after offset, it returns the text length.
	 */
	private int nextSeparator(String text, int offset) {
		int next = text.indexOf('/', offset);
					
		if (next == -1) {
			return text.length();
		}
		
		return next;
	}

	/**
	 * Pairs the comma-separated values with the names by position. Names (x,y) with "1" give x=1,
	 * y=null, and with "1,2,3" give null because a value is left over. Empty pieces also become
	 * null, and String.split drops trailing empty pieces, so "1," behaves like "1".
	 */
	private Map<String,String> parseCompoundParameter(String val) {
		ImmutableMap.Builder<String,String> vals = Immutables.maps().builder();
		Iterable<String> names = names();
		String[] bits = val.split(",");

		int i = 0;
		
		for (String name : names) {
			String bit = (i < bits.length) ? bits[i] : null;
			
			if (RestUtils.nullOrEmpty(bit)) {
				bit = null;
			}
			
			vals.add(name, bit);
			
			i += 1;
		}
		
		if (bits.length > i) {
			return null;
		}
		
		return vals.build();
	}
	
	static PathToken compoundParameter(Iterable<String> name, NamedPattern.Operator op) {
		return new PathToken(Type.COMPOUND_PARAMETER, Pair.pair(name, op));
	}
	
	static PathToken glob() {
		return GLOB;
	}
	
	static PathToken literal(String literal) {
		return new PathToken(Type.LITERAL, literal);
	}

	static PathToken parameter(String name, NamedPattern.Operator op) {
		return new PathToken(Type.PARAMETER, Pair.pair(name, op));
	}
	
	static PathToken separator() {
		return SEPARATOR;
	}

	private PathToken(Type type, Object value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Glob and separator tokens carry no value, so glob() and separator() hand out these single
	 * shared instances.
	 */
	private static final PathToken GLOB = new PathToken(Type.GLOB, null);
	private static final PathToken SEPARATOR = new PathToken(Type.SEPARATOR, null);
	
}
