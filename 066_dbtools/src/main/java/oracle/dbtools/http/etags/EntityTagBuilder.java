package oracle.dbtools.http.etags;

import java.io.IOException;

import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Digests;
import oracle.dbtools.plugin.api.servlet.EntityTag;

/**
 * Builds an {@link EntityTag}: by default its value is the Base64 text of a digest of what was
 * appended; with {@code digest(false)} what was appended is the value itself.
 */
class EntityTagBuilder implements EntityTag.Builder {
	EntityTagBuilder() {
	}

	@Override
	public EntityTag.Builder append(final CharSequence text) {
		if (text != null) {
			value.append(text);
		}
		return this;
	}

	@Override
	public EntityTag.Builder digest(final boolean digest) {
		this.digest = digest;
		return this;
	}

	@Override
	public EntityTag.Builder strength(final EntityTag.Strength strength) {
		this.strength = strength;
		return this;
	}

	@Override
	public EntityTag build() {
		String text = value.toString();
		if (digest) {
			try {
				text = Base64.byteArrayToBase64(Digests.digest(text));
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return new Tag(text, strength);
	}

	private boolean digest = true;
	private EntityTag.Strength strength = EntityTag.Strength.STRONG;
	private final StringBuilder value = new StringBuilder();

	/**
	 * A tag: its text is the quoted value, prefixed {@code W/} when weak.
	 */
	private static final class Tag implements EntityTag {
		Tag(final String value, final Strength strength) {
			this.value = value;
			this.strength = strength;
			this.text = (strength == Strength.WEAK ? "W/" : "") + '"' + value + '"';
		}

		@Override
		public char charAt(final int index) {
			return text.charAt(index);
		}

		@Override
		public boolean equals(final Object other) {
			return other instanceof Tag && ((Tag) other).strength == strength && ((Tag) other).value.equals(value);
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}

		@Override
		public int length() {
			return text.length();
		}

		@Override
		public CharSequence subSequence(final int start, final int end) {
			return text.subSequence(start, end);
		}

		@Override
		public String toString() {
			return text;
		}

		private final Strength strength;
		private final String text;
		private final String value;
	}
}
