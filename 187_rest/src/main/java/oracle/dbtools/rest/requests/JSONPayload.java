/*
 * Reads a request body as a stream of JSON tokens, feeding them one at a time to a new payload
 * handler built from the given maps and parameter handler builders. The handler reports when the
 * top-level value is complete. A body counts only when it holds exactly one complete object and
 * nothing after it.
 */
package oracle.dbtools.rest.requests;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.rest.requests.marshal.JSONPayloadUnmarshalEventHandler;
import oracle.dbtools.rest.requests.marshal.JSONPayloadUnmarshalEventHandlerImpl;

/**
 * Reads a request's JSON body, an object, into its properties: those a parameter handler accepts
 * are built by it, the others as plain JSON values.
 */
class JSONPayload {
	JSONPayload(final JSONStreams json, final Maps maps) {
		// An empty list of parameter handler builders is passed, so no property is built by a
		// parameter handler.
		this(json, maps, Immutables.<JSONParameterUnmarshalEventHandler.Builder>lists().empty());
	}

	JSONPayload(final JSONStreams json, final Maps maps,
			final ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlers) {
		this.json = json;
		this.maps = maps;
		this.parameterHandlers = parameterHandlers;
	}

	/**
	 * @throws IOException when the body is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> read(final InputStream body) throws IOException {
		// Each read builds its own handler, so no half-built state from an earlier body carries
		// over.
		final JSONPayloadUnmarshalEventHandler handler = JSONPayloadUnmarshalEventHandlerImpl.builder().maps(maps)
				.parameterHandlerBuilders(parameterHandlers).build();
		try {
			final JSONReader tokens = json.jsonReader(body);
			while (tokens.hasNext()) {
				switch (handler.accept(tokens.next())) {
				case PRODUCED:
					// A second value after the first one fails here: for example, "{}{}" does not
					// return the first object.
					if (tokens.hasNext()) {
						throw new IOException("Unexpected JSON after the body's object");
					}
					return (Map<String, Object>) handler.getResult();
				case REJECTED:
					throw new IOException("The body is not a JSON object");
				default:
					break;
				}
			}
		} catch (final RuntimeException e) {
			// Reader or handler failures on malformed JSON come out as IOException, the only
			// failure read declares.
			throw new IOException(e.getMessage(), e);
		}
		// Tokens ran out before a value was produced: for example, an empty body or "{\"a\":1".
		throw new IOException("The body's JSON object is not complete");
	}

	private final JSONStreams json;
	private final Maps maps;
	private final ImmutableList<JSONParameterUnmarshalEventHandler.Builder> parameterHandlers;
}
