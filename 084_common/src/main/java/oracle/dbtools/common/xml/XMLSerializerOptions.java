/*
 * Immutable options made by a Builder: build copies the builder's values into final fields and the
 * CDATA element names into an unmodifiable list, so later builder calls leave options already
 * built unchanged.
 */
package oracle.dbtools.common.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * How XML is written: the indent (0 for none), whether the XML declaration is written, and the
 * elements whose text is written as CDATA.
 */
public final class XMLSerializerOptions {
	private final int indent;
	private final boolean emitDecl;
	private final List<QName> cdata;

	private XMLSerializerOptions(final Builder b) {
		indent = b.indent;
		emitDecl = b.emitDecl;
		cdata = Collections.unmodifiableList(new ArrayList<>(b.cdata));
	}

	public static Builder builder() {
		return new Builder();
	}

	public int indent() {
		return indent;
	}

	public boolean emitDecl() {
		return emitDecl;
	}

	public List<QName> cdata() {
		return cdata;
	}

	public static final class Builder {
		/**
		 * Until set, the indent is 0 (no indenting) and no XML declaration is written.
		 */
		private int indent;
		private boolean emitDecl;
		private final List<QName> cdata = new ArrayList<>();

		Builder() {
		}

		public Builder indent(final int indent) {
			this.indent = indent;
			return this;
		}

		public Builder emitDecl(final boolean emitDecl) {
			this.emitDecl = emitDecl;
			return this;
		}

		/**
		 * Adds to the names given before: calling it twice keeps both sets, duplicates included.
		 */
		public Builder cdata(final QName... elements) {
			cdata.addAll(Arrays.asList(elements));
			return this;
		}

		public XMLSerializerOptions build() {
			return new XMLSerializerOptions(this);
		}
	}
}
