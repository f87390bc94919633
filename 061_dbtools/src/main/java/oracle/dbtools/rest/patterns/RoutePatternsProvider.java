/*
 * Picks a parser from the pattern text and feeds each token it yields into the matching builder,
 * which checks the token order as tokens arrive. Each parse method reports malformed input as
 * IllegalArgumentException.
 */
package oracle.dbtools.rest.patterns;

import java.io.StringReader;

public class RoutePatternsProvider implements RoutePatterns {
	@Override
	public GlobPattern.Builder globPattern() {
		return new GlobPatternImpl.Builder();
	}
	
	@Override
	public NamedPattern.Builder namedPattern() {
		return new NamedPatternImpl.Builder();
	}
	
	@Override
	public RoutePattern routePattern(CharSequence pattern) {
		if (pattern == null) {
			throw new NullPointerException();
		}
		
		String p = pattern.toString();
		
		if (p.indexOf(':') != -1) {
			return parseNamedPattern(p);
		} else if (p.indexOf("*") != -1) {
			return parseGlobPattern(p);
		}

		return parseLiteralPattern(p);
	}

	@Override
	public GlobPattern parseGlobPattern(String pattern) {
		try {
			String p = pattern;
			
			// One leading slash is dropped before tokenizing, so "/a" and "a" yield the same
			// tokens.
			if (p.startsWith("/")) {
				p = p.substring(1);
			}
			
			GlobPatternImpl.Builder builder = new GlobPatternImpl.Builder();
			StringReader reader = new StringReader(p);
			ParserBase parser = new GlobParser(reader);
			PathToken token = parser.next();
			
			// next returns null after the last token; add throws IllegalStateException for a token
			// that may not follow the previous one.
			while (token != null) {
				builder.add(token);
				
				token = parser.next();
			}
	
			return builder.build();
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException("Error parsing pattern, reason: " + e.getMessage(), e);
		}
	}

	@Override
	public RoutePattern parseLiteralPattern(String pattern) {
		try {
			String p = pattern;
			
			if (p.startsWith("/")) {
				p = p.substring(1);
			}
			
			LiteralPatternImpl.Builder builder = new LiteralPatternImpl.Builder();
			StringReader reader = new StringReader(p);
			ParserBase parser = new LiteralParser(reader);
			PathToken token = parser.next();
			
			while (token != null) {
				builder.add(token);
				
				token = parser.next();
			}
	
			return builder.build();
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException("Error parsing pattern, reason: " + e.getMessage(), e);
		}
	}
	
	@Override
	public NamedPattern parseNamedPattern(String pattern) {
		try {
			String p = pattern;
			
			if (p.startsWith("/")) {
				p = p.substring(1);
			}
			
			NamedPatternImpl.Builder builder = new NamedPatternImpl.Builder();
			StringReader reader = new StringReader(p);
			ParserBase parser = new NamedPatternParser(reader);
			PathToken token = parser.next();
			
			while (token != null) {
				builder.add(token);
				
				token = parser.next();
			}
	
			return builder.build();
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException("Error parsing pattern, reason: " + e.getMessage(), e);
		}
	}
}
