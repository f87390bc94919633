/*
 * Maps a module's template to and from its XML element through JAXB field binding. Priority is
 * stored as a nullable Integer, so a zero priority is left out of the written element and is read
 * back as zero. Handlers passed through the copy constructor or the Builder are reused when they
 * are already Handler instances and are otherwise copied into one. A missing handler list reads as
 * empty.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Template element of a module, bound by field: {@code <template pattern=".." priority="..">}
 * with an optional {@code <etag>} and its {@code <handler>} elements.
 */
@XmlRootElement(name = "template", namespace = Module._NS)
@XmlAccessorType(XmlAccessType.FIELD)
class Template implements XMLResourceTemplate {

	/**
	 * JAXB requires this constructor and then fills the fields directly.
	 */
	Template() {
	}

	Template(final XMLResourceTemplate template) {
		this(template.pattern(), template.priority(), template.etag(), null);
		// The delegated constructor receives null, so the list is set afterwards and the copied
		// handlers replace that null.
		handlers = new ArrayList<Handler>();
		for (XMLResourceHandler h : template.handlers()) {
			handlers.add(h instanceof Handler ? (Handler) h : new Handler(h));
		}
	}

	private Template(final String pattern, final int priority, final String etag, final List<Handler> handlers) {
		this.pattern = pattern;
		// Zero becomes null so that the priority attribute is not written, and priority() turns it
		// back into zero.
		this.priority = priority == 0 ? null : priority;
		this.etag = etag;
		this.handlers = handlers;
	}

	@Override
	public String pattern() {
		return pattern;
	}

	@Override
	public int priority() {
		return priority == null ? 0 : priority;
	}

	@Override
	public String etag() {
		return etag;
	}

	@Override
	public Iterable<? extends Handler> handlers() {
		// A template element with no handler elements can leave the list null.
		return handlers == null ? Collections.<Handler>emptyList() : handlers;
	}

	@Override
	public String toString() {
		return "Template [pattern=" + pattern + ", handlers=" + handlers + "]";
	}

	static class Builder implements XMLResourceTemplate.Builder {
		private String pattern;
		private int priority;
		private String etag;
		private final List<Handler> handlers = new ArrayList<>();

		Builder() {
		}

		@Override
		public Builder pattern(final String pattern) {
			this.pattern = pattern;
			return this;
		}

		@Override
		public Builder priority(final int priority) {
			this.priority = priority;
			return this;
		}

		@Override
		public Builder etag(final String etag) {
			this.etag = etag;
			return this;
		}

		@Override
		public Builder add(final XMLResourceHandler handler) {
			handlers.add(handler instanceof Handler ? (Handler) handler : new Handler(handler));
			return this;
		}

		@Override
		public Builder add(final Iterable<? extends XMLResourceHandler> handlers) {
			for (XMLResourceHandler h : handlers) {
				add(h);
			}
			return this;
		}

		@Override
		public XMLResourceTemplate build() {
			// Copies the list so that later add calls on the builder do not change a template that
			// was already built.
			return new Template(pattern, priority, etag, new ArrayList<>(handlers));
		}
	}

	@XmlAttribute
	private String pattern;
	@XmlAttribute
	private Integer priority;
	@XmlElement(namespace = Module._NS)
	private String etag;
	@XmlElement(name = "handler", namespace = Module._NS)
	private List<Handler> handlers;
}
