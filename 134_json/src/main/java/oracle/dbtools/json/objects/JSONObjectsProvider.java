/*
 * Converts between JSON text and plain Java values. Reading pulls tokens from a JSONReader made by
 * the streams field and builds them by recursive descent into ObjectNode maps, ArrayNode lists,
 * Strings, BigDecimals, Booleans and nulls. The text must hold exactly one value. Writing walks a
 * value the other way. Strings, numbers, booleans, objects, arrays, maps and iterables become
 * writer calls, and any other object becomes a JSON object of its getter-like methods found by
 * reflection.
 */
package oracle.dbtools.json.objects;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * {@link JSONObjects} over the program's JSON token streams.
 */
@Provides
public class JSONObjectsProvider implements JSONObjects {
	@Inject
	public JSONObjectsProvider() {
		this.streams = new JSONStreamsProvider();
	}

	@Override
	public Object read(final InputStream in) throws IOException {
		return read(streams.jsonReader(in));
	}

	@Override
	public Object read(final Readable in) throws IOException {
		return read(streams.jsonReader(in));
	}

	@Override
	public Object read(final CharSequence text) {
		try {
			return read(streams.jsonReader(text));
		} catch (final IOException e) {
			// This overload declares no IOException, so parse errors come out unchecked.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public void write(final JSONWriter json, final Object value) {
		if (value == null) {
			json.nullValue();
		} else if (value instanceof CharSequence) {
			json.value((CharSequence) value);
		} else if (value instanceof Number) {
			json.value((Number) value);
		} else if (value instanceof Boolean) {
			json.value((Boolean) value);
		} else if (value instanceof JSONObject) {
			final JSONObject object = (JSONObject) value;
			json.startObject();
			for (final String name : object.propertyNames()) {
				json.propertyName(name);
				write(json, object.get(name));
			}
			json.endObject();
		} else if (value instanceof JSONArray) {
			// values() goes through the recursive call, so an Iterable there becomes a JSON array.
			write(json, ((JSONArray) value).values());
		} else if (value instanceof Map) {
			json.startObject();
			for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys become names through String.valueOf, so a null key is written as "null".
				json.propertyName(String.valueOf(entry.getKey()));
				write(json, entry.getValue());
			}
			json.endObject();
		} else if (value instanceof Iterable) {
			json.startArray();
			for (final Object item : (Iterable<?>) value) {
				write(json, item);
			}
			json.endArray();
		} else {
			json.startObject();
			// Any other object becomes a JSON object whose names are the method names as they
			// stand, e.g. getName gives "getName", each holding that method's result.
			for (final Method method : properties(value.getClass())) {
				json.propertyName(method.getName());
				write(json, invoke(method, value));
			}
			json.endObject();
		}
	}

	private Object read(final JSONReader r) throws IOException {
		try {
			if (!r.hasNext()) {
				throw new IOException("No JSON value");
			}
			final Object value = value(r, r.next());
			// A second top-level value, as in "1 2", is rejected.
			if (r.hasNext()) {
				throw new IOException("Unexpected JSON after the value");
			}
			return value;
		} catch (final RuntimeException e) {
			// Runtime failures surface here as IOException: a reader exception on malformed text,
			// or a NullPointerException when the text ends inside an object or array and r.next()
			// returns null.
			throw new IOException(e.getMessage(), e);
		}
	}

	private Object value(final JSONReader r, final JSONToken token) throws IOException {
		switch (token.type()) {
		case START_OBJECT:
			// LinkedHashMap keeps document order; a repeated name keeps its first position but
			// takes its last value, e.g. {"a":1,"b":2,"a":3} reads as a=3, b=2.
			final Map<String, Object> properties = new LinkedHashMap<>();
			for (JSONToken next = r.next(); next.type() != JSONToken.Type.END_OBJECT; next = r.next()) {
				if (next.type() != JSONToken.Type.PROPERTY_NAME) {
					throw new IOException("Expected a property name, not: " + next.type());
				}
				properties.put(next.propertyName(), value(r, r.next()));
			}
			return new ObjectNode(properties);
		case START_ARRAY:
			final List<Object> items = new ArrayList<>();
			for (JSONToken next = r.next(); next.type() != JSONToken.Type.END_ARRAY; next = r.next()) {
				items.add(value(r, next));
			}
			return new ArrayNode(items);
		case STRING_VALUE:
			return token.stringValue();
		case NUMERIC_VALUE:
			return token.numberValue();
		case BOOLEAN_VALUE:
			return token.booleanValue();
		case NULL_VALUE:
			return null;
		default:
			// END_OBJECT, END_ARRAY or PROPERTY_NAME where a value belongs is an error.
			throw new IOException("Unexpected JSON token: " + token.type());
		}
	}

	/**
	 * Only methods declared on the class itself count, not inherited ones. toString, hashCode and
	 * modify are left out, and sorting by name gives a fixed property order.
	 */
	private static List<Method> properties(final Class<?> type) {
		final List<Method> methods = new ArrayList<>();
		for (final Method method : type.getDeclaredMethods()) {
			if (method.getParameterCount() == 0 && method.getReturnType() != void.class && !method.isSynthetic()
					&& !Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
					&& !Arrays.asList("toString", "hashCode", "modify").contains(method.getName())) {
				methods.add(method);
			}
		}
		methods.sort(Comparator.comparing(Method::getName));
		return methods;
	}

	private static Object invoke(final Method method, final Object target) {
		try {
			// setAccessible lets a public method of a non-public class be invoked; failures inside
			// the method come back wrapped in IllegalStateException.
			method.setAccessible(true);
			return method.invoke(target);
		} catch (final IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	private final JSONStreams streams;

	private static final class ObjectNode implements JSONObject {
		/**
		 * The map is kept, not copied, so propertyNames is a live view of it.
		 */
		ObjectNode(final Map<String, Object> properties) {
			this.properties = properties;
		}

		@Override
		public Object get(final String propertyName) {
			return properties.get(propertyName);
		}

		@Override
		public Iterable<String> propertyNames() {
			return properties.keySet();
		}

		@Override
		public int size() {
			return properties.size();
		}

		@Override
		public String toString() {
			return properties.toString();
		}

		private final Map<String, Object> properties;
	}

	private static final class ArrayNode implements JSONArray {
		ArrayNode(final List<Object> items) {
			this.items = items;
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public Iterable<Object> values() {
			return items;
		}

		@Override
		public String toString() {
			return items.toString();
		}

		private final List<Object> items;
	}

}
