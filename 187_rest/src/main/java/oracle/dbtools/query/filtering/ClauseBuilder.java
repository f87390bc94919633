/*
 * Turns a query and a JSON filter into wrapped SQL plus its bind values. filterQuery parses the
 * filter into a compound root, and condition walks it recursively. Each column name is checked
 * against an identifier pattern, and each operand goes through bind, which numbers the parameters
 * in one shared insertion-ordered map. Ordering is appended after the conditions, and the text and
 * map are returned together.
 */
package oracle.dbtools.query.filtering;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;

/**
 * Narrows a query by a JSON filter (see {@link FilterExpressions}): the query becomes the source of
 * a query of the rows meeting the filter's conditions, in its order; each value of the filter is a
 * named parameter ({@code filter1}, {@code filter2}, ...), and a column must be a plain identifier.
 */
@Provides
public class ClauseBuilder {
	@Inject
	public ClauseBuilder(final FilterExpressions filters) {
		this.filters = filters;
	}

	/**
	 * @throws FilterSyntaxException when the filter cannot be read or uses an operator or column
	 *         name that cannot be filtered on
	 */
	public FilteredSQLQuery filterQuery(final String query, final String filter) throws FilterSyntaxException {
		final CompoundFilterExpression root;
		try {
			root = (CompoundFilterExpression) filters.parse(filter);
		} catch (final IllegalArgumentException e) {
			// Parse failures become the checked syntax exception, keeping the message and cause.
			throw new FilterSyntaxException(e.getMessage(), e);
		}
		// Insertion order keeps filter1, filter2, ... in the order their placeholders appear in
		// the SQL.
		final Map<String, Object> values = new LinkedHashMap<>();
		// Wrapping the query as a derived table lets conditions and ordering name its result
		// columns whatever the inner query's shape.
		final StringBuilder sql = new StringBuilder("select * from (\n").append(query).append("\n) filtered");
		final String condition = condition(root, values);
		// An empty filter, or one whose compounds all render empty, leaves out the where clause.
		if (!condition.isEmpty()) {
			sql.append(" where ").append(condition);
		}
		if (!root.getOrderBy().isEmpty()) {
			sql.append(" order by ");
			for (final Iterator<String[]> order = root.getOrderBy().iterator(); order.hasNext();) {
				final String[] column = order.next();
				sql.append(column(column[0])).append(' ').append(column[1]);
				if (order.hasNext()) {
					sql.append(", ");
				}
			}
		}
		return new FilteredSQLQuery(sql.toString(), values);
	}

	/**
	 * Leaves bind their operands as they are met, so numbering follows the text left to right.
	 */
	private String condition(final FilterExpression expression, final Map<String, Object> values) throws FilterSyntaxException {
		if (expression instanceof CompoundFilterExpression) {
			final List<FilterExpression> children = ((CompoundFilterExpression) expression).getChildExpressions();
			// Only the OR operator joins with or; any other compound operator joins with and.
			final String join = FilterExpressions.OR.equals(expression.getRawOperator()) ? " or " : " and ";
			final StringBuilder sql = new StringBuilder();
			for (final FilterExpression child : children) {
				final String condition = condition(child, values);
				if (!condition.isEmpty()) {
					// The first non-empty child opens the parenthesis, and later ones are preceded
					// by the joiner. For example, a=1 and b=2 under OR give (a = :filter1 or b =
					// :filter2).
					sql.append(sql.length() == 0 ? "(" : join).append(condition);
				}
			}
			return sql.length() == 0 ? "" : sql.append(')').toString();
		}
		// The column is checked before the operator, so a bad name fails even for $null.
		final String column = column(expression.getColumnContext());
		final List<Object> operands = expression.getExpressionValues();
		final String operator = expression.getRawOperator();
		switch (operator) {
		case "$eq":
			// A single null operand becomes an is null test rather than a bound null, which bind
			// rejects.
			return one(operands, operator) == null ? column + " is null" : column + " = " + bind(operands.get(0), values);
		case "$ne":
			return one(operands, operator) == null ? column + " is not null" : column + " <> " + bind(operands.get(0), values);
		case "$lt":
			return column + " < " + bind(one(operands, operator), values);
		case "$lte":
			return column + " <= " + bind(one(operands, operator), values);
		case "$gt":
			return column + " > " + bind(one(operands, operator), values);
		case "$gte":
			return column + " >= " + bind(one(operands, operator), values);
		case "$like":
			return column + " like " + bind(one(operands, operator), values);
		case "$null":
			return column + " is null";
		case "$notnull":
			return column + " is not null";
		case "$between":
			if (operands.size() != 2) {
				throw new FilterSyntaxException("$between takes two values");
			}
			// A null bound opens the range: [null, 10] gives <=, [5, null] gives >=, and both null
			// fails in bind.
			if (operands.get(0) == null) {
				return column + " <= " + bind(operands.get(1), values);
			} else if (operands.get(1) == null) {
				return column + " >= " + bind(operands.get(0), values);
			}
			return column + " between " + bind(operands.get(0), values) + " and " + bind(operands.get(1), values);
		case "$in":
			// An empty list would render the invalid "in ()".
			if (operands.isEmpty()) {
				throw new FilterSyntaxException("$in takes a list of values");
			}
			final StringBuilder in = new StringBuilder(column).append(" in (");
			for (int i = 0; i < operands.size(); i++) {
				in.append(i == 0 ? "" : ", ").append(bind(operands.get(i), values));
			}
			return in.append(')').toString();
		default:
			throw new FilterSyntaxException("Not a filter operator: " + operator);
		}
	}

	private static Object one(final List<Object> operands, final String operator) throws FilterSyntaxException {
		if (operands.size() != 1) {
			throw new FilterSyntaxException(operator + " takes one value");
		}
		return operands.get(0);
	}

	private static String bind(final Object value, final Map<String, Object> values) throws FilterSyntaxException {
		if (value == null) {
			throw new FilterSyntaxException("A filter value is null");
		}
		// With two values stored, the next name is filter3, so names stay unique while nothing is
		// removed.
		final String name = "filter" + (values.size() + 1);
		values.put(name, value);
		return ":" + name;
	}

	private static String column(final String name) throws FilterSyntaxException {
		if (name == null || !IDENTIFIER.matcher(name).matches()) {
			throw new FilterSyntaxException("Not a column name: " + name);
		}
		return name;
	}

	private final FilterExpressions filters;

	/**
	 * A letter followed by at most 127 letters, digits, _, $ or #, with no quotes or dots, so the
	 * name can be spliced into the SQL.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");
}
