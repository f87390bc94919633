/*
 * Mutable builder that collects path tokens on a deque used as a stack, with the newest token at
 * the head. Every add() checks the new token against the last token and the one before it before
 * pushing. It also tracks whether the pattern is literal, glob or parameterised. build() reverses
 * the stack into pattern order and passes it, with that type, to
 * RoutePatternsProvider.routePattern.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import oracle.dbtools.common.util.Iterables;

final class RoutePatternBuilder implements RoutePattern.Builder {

	//
	// Data members
	//

	private final Deque<PathToken> tokens = new ArrayDeque<>();
	/**
	 * Starts as LITERAL and becomes GLOB or PARAMETER once such a token is added. A compound
	 * parameter also counts as PARAMETER, and pop() leaves this field unchanged.
	 */
	private PathToken.Type type = PathToken.Type.LITERAL;

	RoutePatternBuilder() {
	}

	RoutePatternBuilder(Iterable<PathToken> tokens) {
		this();

		add(tokens);
	}

	//
	// Overrides
	//

	@Override
	public RoutePattern build() {
		return RoutePatternsProvider.routePattern(type, tokens());
	}

	@Override
	public RoutePatternBuilder file(String name) {
		return add(PathToken.literal(name.toString()));
	}

	@Override
	public RoutePatternBuilder folder(String name) {
		// A folder is a literal followed by a separator, so the next segment can be added
		// directly.
		file(name);
		return add(PathToken.separator());
	}

	@SuppressWarnings("null")
	@Override
	public RoutePatternBuilder glob() throws IllegalStateException {
		add(PathToken.glob());
		return this;
	}

	@Override
	public RoutePatternBuilder parameter(
			RoutePattern.ParameterModifier modifier,
			Iterable<String> names) throws IllegalArgumentException, IllegalStateException {
		@SuppressWarnings("null")
		int size = Iterables.size(names);

		// One name yields a plain parameter token, and two or more yield a compound token.
		if (size == 0) {
			throw new IllegalArgumentException("Must supply at least one parameter name");
		} else if (size == 1) {
			@SuppressWarnings("null")
			PathToken compoundParameter = PathToken.parameter(Iterables.first(names), modifier);
			add(compoundParameter);
		} else {
			add(PathToken.compoundParameter(names, modifier));
		}

		return this;
	}

	@Override
	public RoutePatternBuilder parameter(
			RoutePattern.ParameterModifier modifier,
			String name) throws IllegalArgumentException {
		add(PathToken.parameter(name, modifier));
		return this;
	}

	@Override
	public RoutePatternBuilder parameter(String name) throws IllegalArgumentException, IllegalStateException {
		return parameter((RoutePattern.ParameterModifier) null, name);
	}

	@Override
	public RoutePatternBuilder pop() {
		// Removes the most recently added token. ArrayDeque.pop throws NoSuchElementException when
		// the builder is empty.
		tokens.pop();
		return this;
	}

	@Override
	public String toString() {
		return Iterables.join(tokens(), "");
	}

	//
	// Private operations
	//

	final RoutePatternBuilder add(Iterable<PathToken> tokens) {
		for (PathToken token : tokens) {
			add(token);
		}
		return this;
	}

	/**
	 * The head is the last token added. A non-separator must follow a separator, so adding literal
	 * "b" straight after literal "a" throws. The first token is accepted without checks.
	 */
	final RoutePatternBuilder add(PathToken token) throws IllegalArgumentException, IllegalStateException {
		// Is the element before acceptable?
		Iterator<PathToken> tokens = this.tokens.iterator();
		if (tokens.hasNext()) {
			PathToken head = tokens.next();
			// A separator is only checked against another separator directly before it.
			if (token.type().equals(PathToken.Type.SEPARATOR)) {
				if (PathToken.Type.SEPARATOR == head.type()) {
					throw new IllegalStateException("Cannot have consecutive path separators");
				}
			} else if (PathToken.Type.SEPARATOR != head.type()) {
				throw new IllegalStateException("Must be preceded by a path separator: " + token.type());
			} else if (tokens.hasNext()) {
				@SuppressWarnings("null")
				PathToken precedingElement = tokens.next();
				validate(precedingElement, token);
			}
		}

		if (token.type() == PathToken.Type.GLOB) {
			type = PathToken.Type.GLOB;
		}

		if (token.type() == PathToken.Type.PARAMETER) {
			type = PathToken.Type.PARAMETER;
		}

		if (token.type() == PathToken.Type.COMPOUND_PARAMETER) {
			type = PathToken.Type.PARAMETER;
		}

		// Pushing at the head keeps the newest token first, which is what the checks above rely
		// on.
		this.tokens.push(token);
		return this;
	}

	private void checkForConflictingTypes(Deque<PathToken> tokens, PathToken.Type type) {
		// Scans every token already added, so a glob and a parameter are rejected together
		// wherever they occur in the pattern.
		if (PathToken.Type.GLOB == type) {
			for (PathToken token : tokens) {
				if (token.type() == PathToken.Type.PARAMETER || token.type() == PathToken.Type.COMPOUND_PARAMETER) { throw new IllegalStateException(
						"Cannot add Glob to a Named Pattern"); }
			}
		} else if (PathToken.Type.PARAMETER == type || PathToken.Type.COMPOUND_PARAMETER == type) {
			for (PathToken token : tokens) {
				if (token.type() == PathToken.Type.GLOB) { throw new IllegalStateException(
						"Cannot add Named Parameter to a Glob Pattern"); }
			}
		}
	}

	@SuppressWarnings("null")
	private Iterable<PathToken> tokens() {
		// The deque holds tokens newest first, so it is reversed to give them in the order they
		// were added.
		return Iterables.reverse(tokens);
	}

	private void validate(
			PathToken previous,
			PathToken token) {
		// A glob or a single parameter with a modifier must end the pattern, so another segment
		// after it is rejected.
		if (PathToken.Type.GLOB == previous.type()) { throw new IllegalStateException(
				"Glob must be final element"); }
		if (PathToken.Type.PARAMETER == previous.type() && previous.modifier() != null) {
			if (previous.modifier() == RoutePattern.ParameterModifier.EAGER) { throw new IllegalStateException(
					"Eager named parameter must be final element"); }
			if (previous.modifier() == RoutePattern.ParameterModifier.OPTIONAL) { throw new IllegalStateException(
					"Optional named parameter must be final element"); }
		}

		checkForConflictingTypes(tokens, token.type());
	}
}
