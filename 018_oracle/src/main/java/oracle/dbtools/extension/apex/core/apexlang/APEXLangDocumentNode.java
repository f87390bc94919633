/*
 * Immutable tree nodes that describe the structure of an APEXLang document: components, groups,
 * properties and their name and value parts, each with a source range. A tree is made by calling
 * newChild on builders and then build on the root builder. Building a node builds its child
 * builders in turn, links each child back to the node and sorts the children by where their ranges
 * start.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Range;
import oracle.apexlang.metametadata.Property;

public class APEXLangDocumentNode {


	public enum NodeType {

		COMPONENT,
		GROUP,
		TEXT_PROPERTY,
		NUMERIC_PROPERTY,
		BOOLEAN_PROPERTY,
		LOV_PROPERTY,
		ARRAY_PROPERTY,
		COMPONENT_TYPE,
		COMPONENT_NAME,
		GROUP_NAME,
		PROPERTY_NAME,
		PROPERTY_VALUE
	}

	private final NodeType nodeType;
	private final Component component;
	private final ComponentParameter componentParameter;
	private final Property property;
	private final Range range;
	private final String name;
	private final String detail;
	private final String language;
	private final APEXLangDocumentNode parent;
	private final List<APEXLangDocumentNode> children;


	public NodeType nodeType() {
		return nodeType;
	}


	public Component component() {
		return component;
	}

	public ComponentParameter componentParameter() {
		return componentParameter;
	}

	public Property property() {
		return property;
	}

	public Range range() {
		return range;
	}

	public String name() {
		return name;
	}

	public String detail() {
		return detail;
	}

	public String language() {
		return language;
	}

	/**
	 * Matches only the exact lowercase strings sql and plsql; a null language gives false.
	 */
	public boolean isOracleSql() {
		return "sql".equals(language) || "plsql".equals(language);
	}

	public APEXLangDocumentNode parent() {
		return parent;
	}

	/**
	 * Sorted by range start and unmodifiable.
	 */
	public List<APEXLangDocumentNode> children() {
		return children;
	}


	/**
	 * Runs build on each child builder after passing this node in as the parent, so the whole
	 * subtree is created in one call; the parent reference is set before this node's children
	 * field is assigned.
	 */
	private APEXLangDocumentNode(APEXLangDocumentNode.Builder builder) {
		this.nodeType = builder.nodeType;
		this.component = builder.component;
		this.componentParameter = builder.componentParameter;
		this.property = builder.property;
		this.range = builder.range;
		this.name = builder.name;
		this.detail = builder.detail;
		this.language = builder.language;
		this.parent = builder.parent;
		ArrayList<APEXLangDocumentNode> sortedChildren = new ArrayList<>();
		builder.children.forEach((childBuilder) -> sortedChildren.add(childBuilder.parent(this).build()));
		// Every child needs a non-null range, or sorting fails with a NullPointerException; starts
		// 40, 10 and 25 come out as 10, 25, 40, and because List.sort is stable, children with
		// equal starts keep the order they were added in.
		sortedChildren.sort(Comparator.comparingInt((o) -> o.range.getStart()));
		this.children = Collections.unmodifiableList(sortedChildren);
	}


	public static APEXLangDocumentNode.Builder builder() {
		return new APEXLangDocumentNode.Builder();
	}

	public static class Builder {
		private NodeType nodeType;
		private Component component;
		private ComponentParameter componentParameter;
		private Property property;
		private Range range;
		private String name;
		private String detail;
		private String language;
		/**
		 * Stays null for a root node, since only node construction can set it.
		 */
		private APEXLangDocumentNode parent;
		private final List<APEXLangDocumentNode.Builder> children = new ArrayList<>();

		private Builder() {
		}

		public APEXLangDocumentNode build() {
			return new APEXLangDocumentNode(this);
		}

		/**
		 * The returned builder is stored in this builder's list, so it should be configured but
		 * not built on its own; a separate build would leave the child without a parent.
		 */
		public APEXLangDocumentNode.Builder newChild() {
			APEXLangDocumentNode.Builder childBuilder = new APEXLangDocumentNode.Builder();
			this.children.add(childBuilder);
			return childBuilder;
		}

		/**
		 * Private so that only node construction links a child to its parent.
		 */
		private APEXLangDocumentNode.Builder parent(APEXLangDocumentNode parent) {
			this.parent = parent;
			return this;
		}

		public APEXLangDocumentNode.Builder nodeType(NodeType nodeType) {
			this.nodeType = nodeType;
			return this;
		}

		public APEXLangDocumentNode.Builder component(Component component) {
			this.component = component;
			return this;
		}

		public APEXLangDocumentNode.Builder componentParameter(ComponentParameter componentParameter) {
			this.componentParameter = componentParameter;
			return this;
		}

		public APEXLangDocumentNode.Builder property(Property property) {
			this.property = property;
			return this;
		}

		public APEXLangDocumentNode.Builder range(Range range) {
			this.range = range;
			return this;
		}

		public APEXLangDocumentNode.Builder name(String name) {
			this.name = name;
			return this;
		}

		public APEXLangDocumentNode.Builder detail(String detail) {
			this.detail = detail;
			return this;
		}

		public APEXLangDocumentNode.Builder language(String language) {
			this.language = language;
			return this;
		}
	}


}
