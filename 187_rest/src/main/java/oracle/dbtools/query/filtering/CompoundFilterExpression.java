package oracle.dbtools.query.filtering;

import java.util.Collections;
import java.util.List;

/**
 * Conditions joined by {@code $and} (all hold) or {@code $or} (one holds); the filter's root is one,
 * joining the conditions of its properties with {@code $and}, and it holds the filter's
 * {@code $orderby}.
 */
public class CompoundFilterExpression extends FilterExpression {
	public CompoundFilterExpression(final String operator, final List<FilterExpression> children,
			final List<String[]> orderBy) {
		super(null, operator, Collections.emptyList());
		this.children = children;
		this.orderBy = orderBy;
	}

	public List<FilterExpression> getChildExpressions() {
		return children;
	}

	/**
	 * @return the columns to order by, each with its direction ({@code ASC} or {@code DESC})
	 */
	public List<String[]> getOrderBy() {
		return orderBy;
	}

	@Override
	public String toString() {
		return getRawOperator() + " " + children;
	}

	private final List<FilterExpression> children;
	private final List<String[]> orderBy;
}
