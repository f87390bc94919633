package oracle.dbtools.plugin.api.servlet;

/**
 * An HTTP entity tag ({@code ETag}): an opaque value and its strength. As text it is the quoted
 * value, prefixed with {@code W/} when weak; two tags are equal when strength and value are.
 */
public interface EntityTag extends CharSequence {
	/**
	 * Strong tags change with every byte of a representation, weak ones with its meaning.
	 */
	enum Strength {
		STRONG, WEAK
	}

	/**
	 * Builds a tag.
	 */
	interface Builder {
		/**
		 * Adds text to the value.
		 */
		Builder append(CharSequence text);

		/**
		 * @param digest true (the default) to make the value a digest of what was appended, false to
		 *        take what was appended as the value
		 */
		Builder digest(boolean digest);

		Builder strength(Strength strength);

		EntityTag build();
	}
}
