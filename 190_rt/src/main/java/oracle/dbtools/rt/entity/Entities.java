package oracle.dbtools.rt.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Selectors;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.rt.web.WebException;

public final class Entities {

	private Entities() {

	}

	/**
	 * Return the string representation of the headers, one header per line.
	 * 
	 * @param headers
	 *            The headers. Cannot be null.
	 */
	public static String toString(EntityHeaders headers) {
		return Iterators.join(headers(headers), "\r\n");
	}

	/**
	 * Create a new entity whose headers are the existing headers with the
	 * additional values added to them. Headers that are in additionalValues only
	 * are added as they are.
	 * 
	 * @param existing
	 *            The existing entity. Cannot be null.
	 * @param additionalValues
	 *            The additional headers to add. Cannot be null.
	 */
	public static Entity addValues(Entity existing, EntityHeaders additionalValues) {
		try {
			return entity(existing.body(), addValues(existing.headers(), additionalValues));
		} catch (IOException e) {
			throw WebException.internalError(e);
		}
	}

	/**
	 * Add the additional values to <em>each</em> header in existing. Headers that
	 * are in additionalValues only are added as they are.
	 * 
	 * @param existing
	 *            The existing headers. Cannot be null.
	 * @param additionalValues
	 *            The additional headers to add. Cannot be null.
	 */
	public static EntityHeaders addValues(EntityHeaders existing, EntityHeaders additionalValues) {
		EntityHeadersBuilder newHeaders = headers();
		Set<String> headerNames = new LinkedHashSet<>();
		Iterables.add(headerNames, existing, true);
		Iterables.add(headerNames, additionalValues);
		for (String name : headerNames) {
			newHeaders.header(name,
					merge(existing.header(name), additionalValues.header(name)));
		}
		return newHeaders.build();
	}

	/**
	 * Create a new entity that holds the body of the supplied entity in memory.
	 * 
	 * @param entity
	 *            The entity to buffer.
	 * @return The buffered entity.
	 */
	public static Entity buffer(Entity entity) {
		try {
			return new BufferedEntity(entity);
		} catch (IOException e) {
			throw WebException.internalError(e);
		}
	}

	/**
	 * Return a negative integer, zero, or a positive integer as the first entity
	 * header is less than, equal to, or greater than the second entity header.
	 * 
	 * @param eh1
	 *            The first header
	 * @param eh2
	 *            The header to be compared
	 */
	public static int compareTo(EntityHeader eh1, EntityHeader eh2) {
		String name1 = eh1.name().toLowerCase();
		String name2 = eh2.name().toLowerCase();
		int c = name1.compareTo(name2);
		if (c == 0) {
			c = Iterables.compare(eh1.values(), eh2.values());
		}
		return c;
	}

	/**
	 * Create a new entity
	 * 
	 * @param body
	 *            The entity body. Cannot be null.
	 * @param headers
	 *            The headers. Cannot be null.
	 * @return The entity
	 */
	public static Entity entity(InputStream body, EntityHeaders headers) {
		return new EntityImpl(body, headers);
	}

	/**
	 * Determine whether the supplied headers are equivalent.
	 * 
	 * @param h1
	 *            The headers to compare. Cannot be null.
	 * @param h2
	 *            The headers to compare. Cannot be null.
	 */
	public static boolean equals(EntityHeaders h1, EntityHeaders h2) {
		return h1.compareTo(h2) == 0;
	}

	/**
	 * Create an entity header.
	 * 
	 * @param name
	 *            The name. Cannot be null.
	 * @param values
	 *            The values. Cannot be null.
	 */
	public static EntityHeader header(CharSequence name, CharSequence... values) {
		return new EntityHeaderImpl(name, values);
	}

	/**
	 * @return A new entity headers builder
	 */
	public static EntityHeadersBuilder headers() {
		return new EntityHeadersBuilder();
	}

	/**
	 * Create headers.
	 * 
	 * @param headerPairs
	 *            name value pairs. Each header will define a single value. If the
	 *            value is null the header will be dropped.
	 */
	public static EntityHeaders headers(CharSequence... headerPairs) {
		return headers().headers(headerPairs).build();
	}

	/**
	 * Create headers.
	 * 
	 * @param headers
	 *            The headers.
	 */
	public static EntityHeaders headers(EntityHeader... headers) {
		return headers().headers(headers).build();
	}

	/**
	 * Return an iterator over the headers contained in the supplied headers.
	 * 
	 * @param h
	 *            The headers.
	 */
	public static Iterator<EntityHeader> headers(EntityHeaders h) {
		return Iterators.transform(h.iterator(), new Transform<String, EntityHeader>() {
			@Override
			public EntityHeader apply(String x) {
				return h.header(x);
			}
		});
	}

	/**
	 * Create a set of headers from an iterator.
	 * 
	 * @param headers
	 *            The headers.
	 */
	public static EntityHeaders headers(Iterator<EntityHeader> headers) {
		return new EntityHeadersImpl(headers);
	}

	/**
	 * create a new entity with the specified headers added.
	 * 
	 * @param entity
	 *            The existing entity. Cannot be null.
	 * @param newValues
	 *            The new values
	 */
	public static Entity merge(Entity entity, EntityHeaders newValues) {
		try {
			return entity(entity.body(), merge(entity.headers(), newValues));
		} catch (IOException e) {
			throw WebException.internalError(e);
		}
	}

	/**
	 * Combine the existing headers with the new headers. A new header replaces an
	 * existing header with the same name.
	 * 
	 * @param existing
	 *            The existing headers. Cannot be null.
	 * @param newValues
	 *            The new headers. Cannot be null.
	 */
	public static EntityHeaders merge(EntityHeaders existing, EntityHeaders newValues) {
		@SuppressWarnings("unchecked")
		Iterator<EntityHeader> headers = Iterators
				.sequence(Iterators.<Iterator<EntityHeader>> iterator(headers(existing), headers(newValues)));
		return headers(headers);
	}

	/**
	 * Return the string representation of a header.
	 * 
	 * @param h
	 *            The header. Cannot be null.
	 * @return The string represntation of the header.
	 */
	public static String string(EntityHeader h) {
		return h.name() + ": " + Iterables.join(h, ", ");
	}

	/**
	 * Remove headers.
	 * 
	 * @param existing
	 *            The existing headers. Cannot be null.
	 * @param toSuppress
	 *            The names of the headers to remove. Cannot be null.
	 */
	public static EntityHeaders suppress(EntityHeaders existing, CharSequence... toSuppress) {
		List<String> names = new ArrayList<>(toSuppress.length);
		for (CharSequence name : toSuppress) {
			names.add(name.toString());
		}
		return suppress(existing, names);
	}

	/**
	 * Remove headers, comparing names case insensitively.
	 * 
	 * @param existing
	 *            The existing headers. Cannot be null.
	 * @param toSuppress
	 *            The names of the headers to remove. Cannot be null.
	 */
	public static EntityHeaders suppress(EntityHeaders existing, List<String> toSuppress) {
		List<EntityHeader> headers = new ArrayList<>();
		for (String name : existing) {
			if (!Iterables.contains(toSuppress, Selectors.<String> equalsIgnoreCase(name))) {
				headers.add(existing.header(name));
			}
		}
		return new EntityHeadersImpl(headers.iterator());
	}

	static long toDateLong(CharSequence value) {
		try {
			if (null == value) {
				return -1;
			}
			Date d;
			synchronized (RFC_822_FORMAT) {
				d = RFC_822_FORMAT.parse(value.toString());
			}
			return d.getTime();
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	static int toInt(CharSequence value) {
		if (value == null) {
			return -1;
		}
		return Integer.parseInt(value.toString());
	}

	/**
	 * Merge the two headers, adding the values of the additional header to the
	 * existing header. Headers are assumed to have the same name.
	 * 
	 * @param existing
	 *            The existing header. Can be null.
	 * @param additional
	 *            The additional header. Can be null if existing is not null.
	 */
	private static Iterable<String> merge(EntityHeader existing, EntityHeader additional) {
		if (existing == null) {
			return additional.values();
		} else if (additional == null) {
			return existing.values();
		} else {
			Set<String> merged = new LinkedHashSet<>();
			Iterables.add(merged, existing.values());
			Iterables.add(merged, additional.values());
			return merged;
		}
	}

	private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");

	/**
	 * A buffered entity.
	 */
	private static class BufferedEntity implements Entity {

		/**
		 * Create a buffered entity
		 * 
		 * @param entity
		 *            The entity to buffer. Cannot be null.
		 * @throws IOException
		 *             Occurs when, if in reading the original entity, headers or body
		 *             fail to be read.
		 */
		private BufferedEntity(Entity entity) throws IOException {
			this.headers = entity.headers();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamCopy.drain(entity.body(), bytes);
			this.bytes = bytes.toByteArray();
		}

		@Override
		public InputStream body() throws IOException {
			return new ByteArrayInputStream(bytes);
		}

		@Override
		public void close() throws IOException {
			// Doesn't hold any resources
		}

		@Override
		public EntityHeaders headers() {
			return headers;
		}

		/**
		 * The headers.
		 */
		private final EntityHeaders headers;

		/**
		 * The bytes. Never null.
		 */
		private final byte[] bytes;

	}
}
