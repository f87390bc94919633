package oracle.dbtools.query.filtering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * Reads a JSON filter (a query by example): each property of its object is a condition on the
 * column it names: a plain value (equal to it) or an object of operators ({@code $eq}, {@code $ne},
 * {@code $lt}, {@code $lte}, {@code $gt}, {@code $gte}, {@code $like}, {@code $null},
 * {@code $notnull}, {@code $between} with two values, {@code $in} with a list); {@code $and} and
 * {@code $or} join a list of filters; {@code $orderby} gives the columns to order by
 * ({@code {"ename":"ASC"}}); other properties starting with {@code $} are not conditions.
 */
@Provides
public class FilterExpressions {
	@Inject
	public FilterExpressions() {
		this.json = new JSONObjectsProvider();
	}

	/**
	 * @return the root of the filter, a {@link CompoundFilterExpression} joining its conditions with
	 *         {@code $and}
	 * @throws IllegalArgumentException when the text is not a JSON object or not a filter
	 */
	public FilterExpression parse(final String filter) {
		final Object root;
		try {
			root = json.read(filter);
		} catch (final IllegalStateException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		if (!(root instanceof JSONObject)) {
			throw new IllegalArgumentException("A filter is a JSON object: " + filter);
		}
		return compound(AND, (JSONObject) root);
	}

	private CompoundFilterExpression compound(final String operator, final JSONObject filter) {
		final List<FilterExpression> children = new ArrayList<>();
		final List<String[]> orderBy = new ArrayList<>();
		for (final String name : filter.propertyNames()) {
			final Object value = filter.get(name);
			if (AND.equals(name) || OR.equals(name)) {
				children.add(join(name, value));
			} else if (ORDER_BY.equals(name)) {
				orderBy(value, orderBy);
			} else if (!name.startsWith("$")) {
				conditions(name, value, children);
			}
		}
		return new CompoundFilterExpression(operator, children, orderBy);
	}

	private CompoundFilterExpression join(final String operator, final Object filters) {
		if (!(filters instanceof JSONArray)) {
			throw new IllegalArgumentException(operator + " takes a list of filters");
		}
		final List<FilterExpression> children = new ArrayList<>();
		for (final Object filter : ((JSONArray) filters).values()) {
			if (!(filter instanceof JSONObject)) {
				throw new IllegalArgumentException(operator + " takes a list of filters");
			}
			children.add(compound(AND, (JSONObject) filter));
		}
		return new CompoundFilterExpression(operator, children, Collections.<String[]>emptyList());
	}

	private static void conditions(final String column, final Object value, final List<FilterExpression> conditions) {
		if (!(value instanceof JSONObject)) {
			conditions.add(new FilterExpression(column, EQ, Collections.singletonList(value)));
			return;
		}
		final JSONObject operators = (JSONObject) value;
		for (final String operator : operators.propertyNames()) {
			final Object operand = operators.get(operator);
			final List<Object> values = new ArrayList<>();
			if (operand instanceof JSONArray) {
				for (final Object item : ((JSONArray) operand).values()) {
					values.add(item);
				}
			} else if (operand instanceof JSONObject) {
				throw new IllegalArgumentException("The value of " + operator + " on " + column + " is not a value");
			} else {
				values.add(operand);
			}
			conditions.add(new FilterExpression(column, operator.toLowerCase(Locale.ROOT), values));
		}
	}

	private static void orderBy(final Object value, final List<String[]> orderBy) {
		if (!(value instanceof JSONObject)) {
			throw new IllegalArgumentException(ORDER_BY + " takes an object of columns and directions");
		}
		final JSONObject columns = (JSONObject) value;
		for (final String column : columns.propertyNames()) {
			final String direction = String.valueOf(columns.get(column)).toUpperCase(Locale.ROOT);
			if (!"ASC".equals(direction) && !"DESC".equals(direction)) {
				throw new IllegalArgumentException("Not an order: " + direction);
			}
			orderBy.add(new String[] { column, direction });
		}
	}

	private final JSONObjects json;

	public static final String AND = "$and";
	public static final String EQ = "$eq";
	public static final String OR = "$or";
	static final String ORDER_BY = "$orderby";
}
