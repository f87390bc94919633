/*
 * Wraps a low-level event parser with a token-based streaming API. nextToken pulls the next event,
 * translates it into a JsonToken and records it in currentToken and currentName, and the getters
 * then read the value of that event from the low-level parser. Typed getters come in two families.
 * The get*Value methods dispatch on the current token and parse its text. The getValueAs* methods
 * delegate conversion to the low-level parser and either rethrow its error as JsonParseException
 * or fall back to a default. readValueAsTree drives nextToken to build a JsonNode tree, and
 * readValueAs maps that tree to a class.
 */
package oracle.spatial.util.jsonproc;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

import oracle.spatial.util.jsonp.JsonParser.JsonParsingException;

public class JsonParser {

	/**
	 * Every getter reads from this parser, so each one reflects whatever event it was last
	 * advanced to.
	 */
	private oracle.spatial.util.jsonp.JsonParser lowLevelParser;
	/**
	 * Null until the first nextToken call, so the parser must be advanced at least once before
	 * skipChildren or the get*Value methods, whose switches on a null token throw
	 * NullPointerException.
	 */
	private JsonToken currentToken;
	/**
	 * Set on FIELD_NAME and cleared on START_OBJECT and START_ARRAY. Scalar and end tokens leave
	 * it unchanged, so after the value of key "a" it still reads "a".
	 */
	private String currentName;
	private ObjectCodec codec;
	private boolean allowUnquotedFieldNames;

	public static enum Feature {
		ALLOW_UNQUOTED_FIELD_NAMES
	}

	public JsonParser(Reader reader) {
		lowLevelParser = new oracle.spatial.util.jsonp.JsonParser(reader);
	}

	public JsonParser(String json) {
		this(new StringReader(json));
	}

	/**
	 * The flag is kept locally and also passed down, since the low-level parser does the actual
	 * reading of keys.
	 */
	public void setAllowUnquotedFieldNames(boolean value) {
		allowUnquotedFieldNames=value;
		lowLevelParser.setAllowUnquotedFieldNames(value);
	}
	
	public JsonToken currentToken() {
		return currentToken;
	}

	public JsonToken getCurrentToken() {
		return currentToken();
	}

	public boolean hasCurrentToken() {
		return currentToken!=null;
	}

	public ObjectCodec getCodec() {
		return codec;
	}

	public void setCodec(ObjectCodec codec) {
		this.codec=codec;
	}

	/**
	 * Each call snapshots the low-level parser's position at that moment.
	 */
	public JsonLocation getCurrentLocation() {
		return new JsonLocation();
	}

	/**
	 * True once the underlying parser has no further event. There is no explicit close. Text after
	 * the top-level value counts as not closed, so that nextToken reports it as a JsonParseException.
	 */
	public boolean isClosed() {
		try {
			return !lowLevelParser.hasNext();
		} catch (JsonParsingException e) {
			return false;
		}
	}

	public String getCurrentName() {
		return currentName;
	}

	/**
	 * The stack only tracks nesting depth; its Boolean values are never inspected. Each start
	 * token pushes and each end token pops, and the loop stops at depth zero, leaving the matching
	 * end token current. For [ {} ] it goes push, push, pop, pop and stops on ]. If the current
	 * token is a scalar, it returns without advancing.
	 */
	public JsonParser skipChildren() throws IOException {
		Stack<Boolean> stack=new Stack<Boolean>();
		boolean keepGoing=true;
		while (keepGoing) {
			switch (currentToken) {
				case START_OBJECT: stack.push(Boolean.TRUE); break;
				case START_ARRAY: stack.push(Boolean.FALSE); break;
				case END_OBJECT:
				case END_ARRAY: stack.pop(); break;
			}
			if (stack.isEmpty()) 
				keepGoing=false;
			else
				nextToken();
		}
		return this;
	}

	public String getText() {
		return lowLevelParser.getString();
	}

	public boolean getValueAsBoolean() throws JsonParseException {
		// The low-level JsonParsingException is rewrapped so callers see this package's exception
		// type.
		try {
			return lowLevelParser.getBoolean();
		} catch (JsonParsingException e) {
			throw new JsonParseException(e.getMessage(), e);
		}
	}
	
	/**
	 * Any low-level conversion failure yields defaultValue instead of an exception. The double,
	 * int and long overloads follow the same pattern.
	 */
	public boolean getValueAsBoolean(boolean defaultValue) {
		try {
			return lowLevelParser.getBoolean();
		} catch (JsonParsingException e) {
			return defaultValue;
		}
		
	}
	public double getValueAsDouble() throws JsonParseException {
		try {
			return lowLevelParser.getDouble();
		} catch (JsonParsingException e) {
			throw new JsonParseException(e.getMessage(), e);
		}
	}

	public double getValueAsDouble(double defaultValue) {
		try {
			return lowLevelParser.getDouble();
		} catch (JsonParsingException e) {
			return defaultValue;
		}
	}

	/**
	 * A float is parsed as a double and then truncated toward zero by the cast: 2.9 gives 2 and
	 * -2.9 gives -2. An integer is parsed from the token text, so one beyond long range makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public long getLongValue() throws IOException {
		switch (currentToken) {
			case VALUE_NUMBER_FLOAT: 
				return (long)getDoubleValue();
			case VALUE_NUMBER_INT:
				return Long.parseLong(lowLevelParser.getString());
			default: throw new JsonParseException("Not a double value");
		}
	}

	/**
	 * An integral token is parsed as a long and then widened, so 7 gives 7.0. This method and
	 * getLongValue call each other only for different token types, so they do not recurse
	 * endlessly.
	 */
	public double getDoubleValue() throws IOException {
		switch (currentToken) {
			case VALUE_NUMBER_FLOAT: 
				return Double.parseDouble(lowLevelParser.getString());
			case VALUE_NUMBER_INT:
				return getLongValue();
			default: throw new JsonParseException("Not a double value");
		}
	}

	/**
	 * Casting a float truncates and saturates, so 1e10 gives Integer.MAX_VALUE. An integral token
	 * outside int range, such as 3000000000, makes Integer.parseInt throw NumberFormatException.
	 */
	public int getIntValue() throws IOException {
		switch (currentToken) {
			case VALUE_NUMBER_FLOAT: 
				return (int)getDoubleValue();
			case VALUE_NUMBER_INT:
				return Integer.parseInt(lowLevelParser.getString());
			default: throw new JsonParseException("Not a double value");
		}
	}


	public int getValueAsInt() throws JsonParseException {
		try {
			return lowLevelParser.getInt();
		} catch (JsonParsingException e) {
			throw new JsonParseException(e.getMessage(), e);
		}
	}
	public int getValueAsInt(int defaultValue) {
		try {
			return lowLevelParser.getInt();
		} catch (JsonParsingException e) {
			return defaultValue;
		}
		
	}

	public long getValueAsLong() throws JsonParseException {
		try {
			return lowLevelParser.getLong();
		} catch (JsonParsingException e) {
			throw new JsonParseException(e.getMessage(), e);
		}
	}

	public long getValueAsLong(long defaultValue) throws JsonParseException {
		try {
			return lowLevelParser.getLong();
		} catch (JsonParsingException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns a boxed Double for floats and a Long for integers, using the low-level conversions
	 * rather than the token text.
	 */
	public Number getNumberValue() throws IOException {
		switch (currentToken()) {
			case VALUE_NUMBER_FLOAT:
				return getValueAsDouble();
			case VALUE_NUMBER_INT:
				return getValueAsLong();
			default:
				throw new JsonParseException("current token is not numeric");
		} 
	}

	public String getValueAsString() {
		return lowLevelParser.getString();
	}
	
	/**
	 * The default applies only when the low-level parser returns null.
	 */
	public String getValueAsString(String defaultValue) {
		String t = lowLevelParser.getString();
		return t==null?defaultValue: t;
	}

	/**
	 * Consumes input through readValueAsTree, then converts the tree with a new ObjectMapper on
	 * every call rather than with the codec field.
	 */
	public <T> T readValueAs(Class<T> clazz) throws IOException, JsonProcessingException, JsonMappingException {
		JsonNode root = readValueAsTree();
		ObjectMapper mapper = new ObjectMapper();
		return mapper.treeToValue(root, clazz);
	}

	/**
	 * Uses an explicit stack of enclosing containers. Start tokens attach a new node to parent and
	 * descend into it, end tokens pop back, and scalars attach to parent. For {"a":[1]}, the
	 * object is added to the root, [1] is added under "a", and 1 goes into that array. Two pops
	 * then return to the root, whose element 0 is the object. Parse errors arrive as IOException
	 * with the original exception as cause.
	 */
	public JsonNode readValueAsTree() throws IOException {
		try {
			Stack<JsonNode> stack = new Stack<JsonNode>();

			// synthetic root array; the parsed value ends up as its first element
			JsonNode parent = new JsonNode(JsonNode.JsonNodeType.ARRAY);
			JsonNode child;
			String collectionName = null;
			// Called on a start token, it reads that value only and stops on its end token, leaving
			// it current. Otherwise it runs until the underlying parser has no more events, so all
			// remaining input is consumed and text after the top-level value is a parse error.
			boolean fromCurrent = currentToken == JsonToken.START_OBJECT || currentToken == JsonToken.START_ARRAY;
			boolean useCurrent = fromCurrent;
			while (useCurrent || !isClosed()) {
				JsonToken token = useCurrent ? currentToken : nextToken();
				useCurrent = false;
				switch (token) {
				case START_ARRAY:
					child = new ArrayNode();
					if (parent.isArray()) {
						parent.addArrayValue(child);
					} else {
						// collectionName holds the key from the most recent FIELD_NAME, which
						// names this value.
						parent.addField(collectionName, child);
					}
					stack.push(parent);
					parent = child;
					break;
				case START_OBJECT:
					// Both start cases push the old parent, so whether the push comes before or
					// after attaching the child does not matter.
					stack.push(parent);
					child = new JsonNode.ObjectNode();
					if (parent.isArray()) {
						parent.addArrayValue(child);
					} else {
						parent.addField(collectionName, child);
					}
					parent = child;
					break;
				case END_ARRAY:
				case END_OBJECT:
					parent = stack.pop();
					break;
				case FIELD_NAME:
					collectionName = lowLevelParser.getString();
					break;
				case VALUE_NUMBER_FLOAT:
				case VALUE_NUMBER_INT:
					if (parent.isArray()) {
						parent.addArrayValue(new JsonNode(JsonNode.JsonNodeType.NUMBER, getText()));
					} else {
						parent.addField(collectionName, new JsonNode(JsonNode.JsonNodeType.NUMBER, getText()));
					}
					break;
				case VALUE_TRUE:
					if (parent.isArray()) {
						parent.addArrayValue(JsonNode.BooleanNode.TRUE);
					} else {
						parent.addField(collectionName, JsonNode.BooleanNode.TRUE);
					}
					break;
				case VALUE_FALSE:
					if (parent.isArray()) {
						parent.addArrayValue(JsonNode.BooleanNode.FALSE);
					} else {
						parent.addField(collectionName, JsonNode.BooleanNode.FALSE);
					}
					break;
				case VALUE_NULL:
					if (parent.isArray()) {
						parent.addArrayValue(JsonNode.NULL);
					} else {
						parent.addField(collectionName, JsonNode.NULL);
					}
					break;
				case VALUE_STRING:
					if (parent.isArray()) {
						parent.addArrayValue(new JsonNode(JsonNode.JsonNodeType.STRING, getText()));
					} else {
						parent.addField(collectionName, new JsonNode(JsonNode.JsonNodeType.STRING, getText()));
					}
					break;
				default:
					break;
				}
				// With fromCurrent set, an empty stack after a pop means the matching end token
				// was just read, so reading stops there.
				if (fromCurrent && stack.isEmpty())
					break;
			}

			return parent.get(0);
		} catch (JsonProcessingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public JsonToken nextToken() throws IOException, JsonParseException {
		try {
		// VALUE_NUMBER is split into INT or FLOAT by isIntegralNumber. An event matching none of
		// the cases leaves the previous token in place and returns it.
		switch(lowLevelParser.next()) {
		case START_OBJECT: 
			currentToken=JsonToken.START_OBJECT; 
			currentName=null;
			break;
		case END_OBJECT: currentToken=JsonToken.END_OBJECT; break;
		case START_ARRAY: 
			currentToken=JsonToken.START_ARRAY;
			currentName=null;
			break;
		case END_ARRAY: currentToken=JsonToken.END_ARRAY; break;
		case VALUE_STRING: currentToken=JsonToken.VALUE_STRING; break;
		case VALUE_TRUE: currentToken=JsonToken.VALUE_TRUE; break;
		case VALUE_FALSE: currentToken=JsonToken.VALUE_FALSE; break;
		case VALUE_NULL: currentToken=JsonToken.VALUE_NULL; break;
		case VALUE_NUMBER: 
			if (lowLevelParser.isIntegralNumber()) {
				currentToken=JsonToken.VALUE_NUMBER_INT; 
			} else {
				currentToken=JsonToken.VALUE_NUMBER_FLOAT; 
			}
			break;
		case KEY_NAME: 
			currentToken=JsonToken.FIELD_NAME; 
			currentName=lowLevelParser.getString();
			break;
		}
		return currentToken;
		} catch (JsonParsingException e) {
			throw new JsonParseException(e.getMessage(), e);
		}
	}

	/**
	 * Its constructors are private, so only JsonParser creates it. Because it is a
	 * JsonProcessingException, it is also an IOException.
	 */
	public static class JsonParseException extends JsonProcessingException {
		private JsonParseException(String message, Throwable cause) {
			super(message, cause);
		}
		private JsonParseException(String message) {
			super(message);
		}

	}
	
	/**
	 * Non-static so it can reach its parser's low-level instance. It captures the location once,
	 * at construction.
	 */
	public class JsonLocation {
		oracle.spatial.util.jsonp.JsonParser.JsonLocation jsonLocation;
		private JsonLocation() {
			jsonLocation = lowLevelParser.getLocation();
		}
		public void getColumnNr() { jsonLocation.getColumnNumber();};
		public void getLineNr() { jsonLocation.getLineNumber();};

		public String toString() { return jsonLocation.toString();};
	}

}
