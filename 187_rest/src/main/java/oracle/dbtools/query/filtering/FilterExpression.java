package oracle.dbtools.query.filtering;

import java.util.List;

/**
 * One condition of a JSON filter: a column, an operator (as written, e.g. {@code $gt}) and the
 * operator's values.
 */
public class FilterExpression {
	public FilterExpression(final String column, final String operator, final List<Object> values) {
		this.column = column;
		this.operator = operator;
		this.values = values;
	}

	/**
	 * @return the column the condition tests, null for a compound condition
	 */
	public String getColumnContext() {
		return column;
	}

	public List<Object> getExpressionValues() {
		return values;
	}

	public String getRawOperator() {
		return operator;
	}

	@Override
	public String toString() {
		return column + " " + operator + " " + values;
	}

	private final String column;
	private final String operator;
	private final List<Object> values;
}
