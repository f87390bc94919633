package oracle.spatial.util.jsonproc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import oracle.spatial.util.jsonproc.annotation.JsonCreator;
import oracle.spatial.util.jsonproc.annotation.JsonDeserialize;
import oracle.spatial.util.jsonproc.annotation.JsonProperty;
import oracle.spatial.util.jsonproc.annotation.JsonSerialize;
import oracle.spatial.util.jsonproc.annotation.JsonValue;
import oracle.spatial.util.jsonproc.module.SimpleModule;

/**
 * This class allows JSON to be deserialized to Java objects and Java objects to be serialized to JSON strings.
 * It should be noted that this class is not Jackson ObjectMapper class.
 *
 */
public class ObjectMapper extends ObjectCodec {
	private SimpleModule sm;
	/**
	 * This maps each wrapper type to its primitive. It is used as a set of boxed types, and
	 * Character and Void are present even though string_to_primitive does not convert them.
	 */
	private static final Map<Class<?>, Class<?>> WRAPPER_TYPE_MAP= new HashMap<Class<?>, Class<?>>(16);
	private boolean indentOutput=false;
	private boolean allowUnquotedFieldNames;
	
	static
	{
		WRAPPER_TYPE_MAP.put(Integer.class, int.class);
		WRAPPER_TYPE_MAP.put(Byte.class, byte.class);
		WRAPPER_TYPE_MAP.put(Character.class, char.class);
		WRAPPER_TYPE_MAP.put(Boolean.class, boolean.class);
		WRAPPER_TYPE_MAP.put(Double.class, double.class);
		WRAPPER_TYPE_MAP.put(Float.class, float.class);
		WRAPPER_TYPE_MAP.put(Long.class, long.class);
		WRAPPER_TYPE_MAP.put(Short.class, short.class);
		WRAPPER_TYPE_MAP.put(Void.class, void.class);
	}
	
	/**
	 * checks if an object is primitive or is its wrapper.
	 * @param obj
	 */
	public static boolean isPrimitiveType(Object obj) {
		// A null obj throws NullPointerException. String is not in the map, so strings are handled
		// separately by callers.
		return WRAPPER_TYPE_MAP.containsKey(obj.getClass());
	}
	
	/**
	 * checks if an object is a java arraylist type.
	 * @param obj
	 * @return true if the object is <code>ArrayList</code>
	 */
	public static boolean isArrayListType(Object obj) {
	        return obj.getClass()==ArrayList.class;
	}	
	
	/**
	 * gets a JsonFactory.
	 * @return a new {@code JsonFactory}.
	 */
	public static JsonFactory getFactory() {
		return new JsonFactory();
	}
	
	/**
	 * Constructs a new object mapper.
	 */
	public ObjectMapper() {
	}
	
	/**
	 * changes a string representation of a primitive to its primitive.
	 * @param arg
	 * @param c
	 * @return a primitive
	 */
	private static Object string_to_primitive(String arg, Class c) {
		// Parsing uses the valueOf methods, so malformed or out-of-range text throws
		// NumberFormatException. Boolean accepts anything and treats it as false unless it is
		// "true" ignoring case. Character is not supported here.
		if(c==Integer.class||c==int.class)
			return Integer.valueOf(arg);
		else if(c==Long.class||c==long.class)
			return Long.valueOf(arg);
		else if(c==Byte.class||c==byte.class)
			return Byte.valueOf(arg);
		else if(c==Boolean.class||c==boolean.class)
			return Boolean.valueOf(arg);
		else if(c==Double.class||c==double.class)
			return Double.valueOf(arg);
		else if(c==Float.class||c==float.class)
			return Float.valueOf(arg);
		else if(c==Short.class||c==short.class)
			return Short.valueOf(arg);
		else if(c==String.class)
			return arg;
		else
			throw new IllegalStateException("unsupported class"+c.getCanonicalName());
	}
	
	/**
	 * converts a JsonNode(doubles) to double array
	 * @param node
	 * @return double[] of JsonNode.
	 */
	public static double[] jnode_to_darray(JsonNode node) {
		// This assumes every element is numeric. The array length comes from node.size(), so the
		// iteration must yield exactly that many elements.
		double[] array=new double[node.size()];
		int i=0;
		for(java.util.Iterator<JsonNode> iter=node.iterator();iter.hasNext();i++) {
			JsonNode newNode=iter.next();
			array[i]=newNode.asDouble();
		}
		return array;
	}

	/**
	 * registers a simple module.
	 * @param sm
	 */
	public void registerModule(SimpleModule sm) {
		// Only one module is kept, and a later call replaces the earlier one.
		this.sm=sm;
	}

	/**
	 * Method to deserialize JSON content into a non-container type (it can be an array type, however): 
	 * typically a bean, array or a wrapper for primitive types.
	 * @param <T>
	 * @param n
	 * @param valueType
	 * @return value type T of the returned object
	 */
	public <T> T treeToValue(JsonNode n, Class<T> valueType) throws JsonProcessingException {
		try {
			if (n==null) {//if invalid input
				return null;
			} 

			if(valueType.isArray()) {
				Object arr = Array.newInstance(valueType.getComponentType(), n.size());
				int i=0;
				// An element type can name a custom deserializer through using(), and each element
				// is re-serialized to text and parsed again for it. Otherwise the type named by
				// as() is used, or, with no annotation at all, the setter path, except that
				// primitive, boxed and String elements are parsed from their text.
				if(valueType.getComponentType().getAnnotation(JsonDeserialize.class)!=null) {
					if(valueType.getComponentType().getAnnotation(JsonDeserialize.class).using()!=Object.class) {
						Class deserializerClazz = valueType.getComponentType().getAnnotation(JsonDeserialize.class).using();
						
						for(JsonNode nn:n) {
							// A fresh deserializer instance and context are built for every
							// element, so a deserializer cannot carry state across elements.
							DeserializationContext dctx = new DeserializationContext();
							Constructor ctor = deserializerClazz.getDeclaredConstructor();
							ctor.setAccessible(true);
							Object dinstance = ctor.newInstance();
							
							Method method = deserializerClazz.getDeclaredMethod("deserialize", JsonParser.class, DeserializationContext.class);
						    method.setAccessible(true);
						    Array.set(arr, i, method.invoke((deserializerClazz.cast(dinstance)), createParser(nn.toString()), dctx));
						    i++;
						}
						@SuppressWarnings("unchecked")
						T t = (T) arr;
						return t;
					}
					Class adeserializerClazz = valueType.getComponentType().getAnnotation(JsonDeserialize.class).as();
					
					for(JsonNode nn:n) {
						Array.set(arr, i, treeToValue(nn, adeserializerClazz));
					    i++;
					}
					@SuppressWarnings("unchecked")
					T t = (T) arr;
					return t;
				}
				for(JsonNode nn:n) {
					Class<?> ct = valueType.getComponentType();
					if(ct.isPrimitive()||WRAPPER_TYPE_MAP.containsKey(ct)||ct==String.class)
						Array.set(arr, i, string_to_primitive(nn.asText(), ct));
					else
						Array.set(arr, i, treeToValueUsingSetters(nn, ct));
				    i++;
				}
				
				@SuppressWarnings("unchecked")
				T t = (T)arr;
				return t;
			}
			
			Constructor cs[] = valueType.getConstructors();
			Object ao = null;
			for(Constructor c:cs) {
				c.setAccessible(true);
				Annotation ann = c.getAnnotation(JsonCreator.class);
				// A constructor is used when it is the only public one or when it carries
				// @JsonCreator, and the first match wins. If none qualifies, ao stays null and the
				// setter-based path is used, which needs a no-arg constructor.
				if(cs.length==1||ann instanceof JsonCreator) {
					Annotation[][] anns = c.getParameterAnnotations();//annotations
					Class[] ac = c.getParameterTypes();
					int i=0;
					Object[] args=new Object[ac.length];
					for(Class cc:ac) {
						String s="";
						// Only the first parameter's annotations are checked. If it has some,
						// every parameter is assumed to have @JsonProperty as its first
						// annotation, otherwise the cast or the index fails. With no annotations s
						// stays "", and n.get("") is looked up.
						if(anns[0].length!=0) {
							Annotation aann = (JsonProperty)anns[i][0];
							s = ((JsonProperty)aann).value();
						}
						
						if(!WRAPPER_TYPE_MAP.containsKey(cc)&&!cc.isPrimitive()&&cc!=String.class) {
							// A double[] parameter takes the whole node n, not the field named s.
							// This suits a creator whose JSON form is a bare array of numbers.
							if(cc.isArray()&&cc.getComponentType()==double.class) {
								args[i] = jnode_to_darray(n);
							} else {
								// A missing field yields a null argument. For a primitive
								// parameter that null makes newInstance throw
								// IllegalArgumentException, which is wrapped below.
								if(n.get(s)==null)
									args[i]=null;
								else {
									Annotation annn = (JsonDeserialize) cc.getAnnotation(JsonDeserialize.class);
									Class deserializerClazz =null;
									if(annn!=null)
										deserializerClazz = ((JsonDeserialize)annn).as();
									if(deserializerClazz!=null)
										args[i] = treeToValue(n.get(s), deserializerClazz);
									else
										args[i] = treeToValue(n.get(s), cc);
								}
							}
							
						}
						else 
							if(n.get(s)==null)
								args[i]=null;
							else
								args[i] = string_to_primitive(n.get(s).asText(), cc);
						i++;
					}
					ao = c.newInstance(args);
					break;
				}
			}
			if(ao==null) {
				return treeToValueUsingSetters(n, valueType);
			}
			return (T) ao;
		} catch (SecurityException | IllegalArgumentException|
				InvocationTargetException | InstantiationException |
				IllegalAccessException | NullPointerException|NoSuchMethodException e) {
			throw new JsonProcessingException(e);
		}
	}

	/**
	 * uses the setter members to deserialize json to object.
	 * @param n
	 * @param valueType
	 * @return a instance of valueType
	 * @throws JsonProcessingException
	 */
	@SuppressWarnings("deprecation")
	private <T> T treeToValueUsingSetters(JsonNode n, Class<T> valueType)
			throws JsonProcessingException {
		try {
			Constructor ctor = valueType.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object instance = ctor.newInstance();

			Method[] methods = valueType.getDeclaredMethods();
			HashMap<String, Method> hm= new HashMap<String, Method>();
			for(int i=0;i<methods.length;i++) {
				if(methods[i].getName().startsWith("set")) {
					// Setters are keyed by the lowercased name after "set", for example setMinX
					// becomes "minx". Field matching is therefore case-insensitive, and overloaded
					// setters with the same name overwrite each other, with the last one declared
					// winning. Only declared methods are searched, so inherited setters are
					// ignored.
					String str = methods[i].getName().substring(3).toLowerCase(Locale.ROOT);
					hm.put(str, methods[i]);
				}
			}
			
			Iterator<String> iter = n.fieldNames();
			while(iter.hasNext()) {
				String fieldName = iter.next();
				if(hm.containsKey(fieldName.toLowerCase(Locale.ROOT))) {
					Method m = hm.get(fieldName.toLowerCase(Locale.ROOT));
					m.setAccessible(true);
					Class c = m.getParameterTypes()[0];
					if(n.get(fieldName).isObject()) {
						m.invoke(instance, treeToValue(n.get(fieldName), c));
					} else if(n.get(fieldName).isArray()) {
						// An array value expects the setter parameter to be an array type. Object
						// elements are mapped recursively, and every other element is parsed from
						// its text.
						Object arr = Array.newInstance(c.getComponentType(), n.get(fieldName).size());
						int i=0;
						for(Iterator<JsonNode> iterator = n.get(fieldName).elements();iterator.hasNext();i++) {
							JsonNode curn = iterator.next();
							if(curn.isObject()) {
								Array.set(arr, i,treeToValue(curn, c.getComponentType()));
							} else{
								Array.set(arr, i,string_to_primitive(curn.asText(), c.getComponentType()));
							}
						}
						m.invoke(instance, arr);
					} else {
						// Scalars go through string_to_primitive, so a setter typed with any other
						// class throws IllegalStateException. That exception is not wrapped by
						// this method.
						m.invoke(instance, string_to_primitive(n.get(fieldName).asText(), c));
					}
					
				}
			}
			
			return (T) instance;
		} catch (IllegalAccessException|InstantiationException|InvocationTargetException|NoSuchMethodException e) {
			throw new JsonProcessingException(e);
		}
	}

	/**
	 * creates a json parser from a string
	 * @param content
	 * @return JsonParser
	 */
	private JsonParser createParser (String content) {
		return createParser(new StringReader(content));
	}

	/**
	 * serializes an object to json string.
	 * @param value the object to be serialized
	 * @return String of the json content of the serialized object
	 * @throws JsonProcessingException
	 */
	@SuppressWarnings("unused")
	public String writeValueAsString(Object value) throws JsonProcessingException {
		if(value instanceof JsonNode)
			return ((JsonNode)value).toString();
		StringWriter sw = new StringWriter();
		try (JsonGenerator jg = createGenerator(sw)) {
			writeValueAsString_help(value, jg);
		} catch (IOException e) {
			throw new JsonProcessingException(e);
		} 
		return sw.toString();
	}

	/**
	 * helper function to serialize object to json content, which will be later written to a
	 * json generator. 
	 * @param obj
	 * @param jg
	 * @throws JsonProcessingException
	 * @see #writeValueAsString(Object)
	 */
	@SuppressWarnings("deprecation")
	protected static void writeValueAsString_help(Object obj,JsonGenerator jg) throws JsonProcessingException {
		try {
			// Boxed primitives are written raw through toString. For example, Double 1.5 becomes
			// 1.5, while NaN or Infinity would produce tokens that are not valid JSON.
			if(obj==null) {
				jg.writeRawValue("null");
				return;
			}
			if(isPrimitiveType(obj)) {
				jg.writeRawValue(obj.toString());
				return;
			}
			
			if (obj instanceof String) {
				jg.writeString((String)obj);
				return;
			}
			
			for(Method method:obj.getClass().getDeclaredMethods()) {
				// The first @JsonValue method decides the output. A non-array result is written
				// as a string when it is a String and raw through toString otherwise. An array
				// result is written element by element the same way.
				if(method.isAnnotationPresent(JsonValue.class)) {
					Object returned = method.invoke(obj);
					if(!returned.getClass().isArray()) {//string, numerical
						if(returned instanceof String)
							jg.writeString((String)returned);
						else
							jg.writeRawValue(returned.toString());
						return;
					}
					
					Class clazz = returned.getClass().getComponentType();
					int i=0;
					jg.writeStartArray();
					
					if(clazz.isPrimitive())
						for(;i<Array.getLength(returned);i++){
							jg.writeRawValue(Array.get(returned, i).toString());
						}
					else for(Object o:(Object[])returned) {//array
						if(o instanceof String)
							jg.writeString((String)o);
						else
							jg.writeRawValue(o.toString());
					}
					jg.writeEndArray();
					return;
				}
			}
			
			// A class annotated with @JsonSerialize delegates to its using() class. Without the
			// annotation, the class must itself declare serialize(Object, JsonGenerator,
			// SerializerProvider). Maps are reached only through the NoSuchMethodException
			// fallback.
			try {
				Class objClass = obj.getClass();
				Annotation ann = objClass.getAnnotation(JsonSerialize.class);
				Class c = objClass;
				if(ann!=null)
					c = ((JsonSerialize) ann).using();
				Method method = c.getDeclaredMethod("serialize", Object.class, JsonGenerator.class, SerializerProvider.class);
			    method.setAccessible(true);
			    Constructor ctor = c.getDeclaredConstructor();
				ctor.setAccessible(true);
				Object instance = ctor.newInstance();
				SerializerProvider provider=new SerializerProvider();
				method.invoke(c.cast(instance), obj, jg, provider);
				return;
			}
			catch (NoSuchMethodException nsme) {
				if(Map.class.isAssignableFrom(obj.getClass())) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					jg.writeStartObject();
					for (Map.Entry<String, Object> entry : map.entrySet()) {
							String key = entry.getKey();
							jg.writeFieldName(key);
							writeValueAsString_help(entry.getValue(),jg);
					}
					jg.writeEndObject();
				}
				else
					throw new JsonProcessingException("object type not supported: "+obj.getClass().getName());
			}
		
		} catch (IOException|SecurityException|IllegalArgumentException|InvocationTargetException|
				InstantiationException|IllegalAccessException|NullPointerException e) {
			throw new JsonProcessingException(e);
		}
	}

	/**
	 * configure serialization and deserialization features.
	 */
	public void configure(Object obj, boolean bol) {
		if(obj instanceof SerializationFeature) {
			SerializationFeature sf = (SerializationFeature)obj;
			if(sf==SerializationFeature.INDENT_OUTPUT)
				indentOutput=bol;
		}
		
		if(obj instanceof JsonParser.Feature) {
			JsonParser.Feature f = (JsonParser.Feature) obj;
			if(f==JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES)
				allowUnquotedFieldNames=bol;
		}
	}

	/**
	 * reads a string to a json node.
	 * @param string
	 * @throws JsonProcessingException
	 * @throws JsonMappingException
	 */
	public JsonNode readTree(String string) throws JsonProcessingException, JsonMappingException {
		JsonParser jp = createParser(string);
		try {
			return readTree(jp);
		} catch (IOException e) {
			throw new JsonProcessingException(e.getMessage(), e);
		}
	}

	/**
	 * read the content from a json parser to a json node.
	 * @param jp
	 * @throws IOException
	 */
	public JsonNode readTree(JsonParser jp) throws IOException {
		return jp.readValueAsTree();
	}
	
	/**
	 * reads json string to java object.
	 * @param <T> 
	 * @param string
	 * @param clazz
	 * @throws IOException
	 */
	public <T> T readValue(String string, Class<T> clazz) throws IOException {
		return readValue(new StringReader(string), clazz);
	}

	/**
	 * creates a json parser from a reader
	 * @param reader
	 * @return a json parser
	 */
	public JsonParser createParser(Reader reader) {
		JsonParser jp= new JsonParser(reader);
		jp.setCodec(this);
		// The flag is set only when it is true, so a new parser keeps its own default otherwise.
		if(allowUnquotedFieldNames)
			jp.setAllowUnquotedFieldNames(allowUnquotedFieldNames);//if quotes are not needed in field names
		return jp;
	}
	
	/**
	 * reads byte array to an object
	 * @param <T> 
	 * @param src byte array
	 * @param valueType json object type
	 * @throws IOException
	 */
	public <T> T readValue(byte[] src, Class<T> valueType) throws IOException {
		// The bytes are decoded as UTF-8.
		try (InputStreamReader ir = new InputStreamReader(new ByteArrayInputStream(src), StandardCharsets.UTF_8)) {
			 return readValue(ir, valueType);
		}
	}
	
	/**
	 * reads content from a reader to a json object.
	 * @param <T> returned T 
	 * @param reader {@link Reader} to read from
	 * @param clazz json object class of the returned
	 * @return converted object
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public <T> T readValue(Reader reader, Class<T> clazz) throws IOException {
		JsonParser jp;
		
		// Only HashMap and Object targets go through the generic token walk at the end of this
		// method. Every other class is tried first with its @JsonDeserialize(using=...)
		// deserializer, and it falls back to treeToValue.
		if(clazz!=HashMap.class&&clazz!=Object.class) {
			try {
				Class deserializerClazz = clazz.getAnnotation(JsonDeserialize.class).using();
				if(deserializerClazz!=null&&deserializerClazz!=Object.class) {
					jp = createParser(reader);
					DeserializationContext dctx = new DeserializationContext();
					Constructor ctor = deserializerClazz.getDeclaredConstructor();
					ctor.setAccessible(true);
					Object dinstance = ctor.newInstance();
					
					Method method = deserializerClazz.getDeclaredMethod("deserialize", JsonParser.class, DeserializationContext.class);
				    method.setAccessible(true);
				    return (T) method.invoke((deserializerClazz.cast(dinstance)),jp, dctx);
				}
			} catch (NoSuchMethodException|InstantiationException|IllegalAccessException|NullPointerException e1) {
				// A missing @JsonDeserialize annotation shows up here as a NullPointerException
				// from calling using() on a null annotation, and it is routed to treeToValue. Any
				// other reflection failure is wrapped and rethrown.
				if (e1 instanceof NullPointerException)
					// no @JsonDeserialize annotation
					return treeToValue(readTree(reader), clazz);//using treetovalue
				throw new JsonProcessingException(e1);
			} catch (InvocationTargetException e) {
				// Runtime and I/O failures of the deserializer are rethrown as they are, and any
				// other checked failure is wrapped.
				Throwable e1 = e.getTargetException();
				if(e1 instanceof RuntimeException) {
					throw (RuntimeException) e1;//if JsonDeserialization error
				}
				if(e1 instanceof IOException) {
					throw (IOException) e1;
				}
				throw new JsonProcessingException(e);
			}
			jp = createParser(reader);
			return treeToValue(jp.readValueAsTree(), clazz);//using treetovalue
				
		}//(clazz==HashMap.class||clazz==Object.class)
		else jp = createParser(reader);
		// The walk starts with inlist=true and clist as a synthetic root list, so the top-level
		// value becomes clist.get(0). Each START pushes the current parent container and each END
		// pops it back, so the stack depth follows the nesting depth.
		boolean inlist=true;
		Map<String, Object> cmap=null;
		List<Object> clist=new ArrayList<Object>();
		Stack<Object> sarr=new Stack<Object>();
		String fieldName = null;

		// The loop relies on nextToken closing the parser at end of input. A null token there
		// would make the switch throw a NullPointerException.
		while(!jp.isClosed()){
			JsonToken jsonToken = jp.nextToken();
			
			switch (jsonToken) {
				case START_OBJECT:
					{
						LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
						if(inlist) {
							clist.add(map);
							sarr.push(clist);
						} else {
							cmap.put(fieldName, map);
							sarr.push(cmap);
						}
						cmap=map;
						inlist=false;
						break;
					}
				case START_ARRAY:
					{
						ArrayList<Object> list=new ArrayList<Object>();
						if(inlist) {
							clist.add(list);
							sarr.push(clist);
						}
						else {
							cmap.put(fieldName, list);
							sarr.push(cmap);
						}
						clist=list;
						inlist=true;
						break;
					}
				case FIELD_NAME:
					{
						fieldName = jp.getText();
						break;
					}
				case VALUE_STRING:
					{
						if(inlist)
							clist.add(jp.getValueAsString());
						else
							cmap.put(fieldName, jp.getValueAsString());
						break;
					}
				case VALUE_FALSE:
				case VALUE_TRUE:
					{
						if(inlist)
							clist.add(jp.getValueAsBoolean());
						else
							cmap.put(fieldName, jp.getValueAsBoolean());
						break;
					}
				case VALUE_NULL:
					{
						if(inlist)
							clist.add(null);
						else
							cmap.put(fieldName, null);
						break;
					}
				case VALUE_NUMBER_FLOAT:
				case VALUE_NUMBER_INT:
					{
						if(inlist)
							clist.add(jp.getNumberValue());
						else
							cmap.put(fieldName, jp.getNumberValue());
						break;
					}
				case END_ARRAY:
				case END_OBJECT:
					{
						Object arr = sarr.pop();
						if(arr instanceof List<?>){
							clist=(List<Object>) arr;
							inlist=true;
						}
						else {
							cmap=(Map<String, Object>) arr;
							inlist=false;
						}
						break;
					}
				default:
					break;
			}
		}
		// For empty input nothing is added to clist, and this get(0) throws
		// IndexOutOfBoundsException.
		return (T)clist.get(0);
	}
	
	/**
	 * read content from a reader to a json node.
	 * @param reader
	 * @throws JsonProcessingException
	 * @throws IOException
	 */
	public JsonNode readTree(Reader reader) throws JsonProcessingException,
			IOException {
		return createParser(reader).readValueAsTree();
	}
	
	/**
	 * creates a json generator with json contents written to a writer.
	 * @param w writer to be written to
	 * @throws IOException
	 */
	public JsonGenerator createGenerator(Writer w) throws IOException {
		JsonGenerator jw = new JsonGenerator(w);
		if(indentOutput)
			jw.useDefaultPrettyPrinter();
		return jw;
	}
	
	/**
	 * creates a json generator with json contents written to an output stream.
	 * @param outputStream output stream to be written to
	 * @throws IOException
	 */
	public JsonGenerator createGenerator(OutputStream outputStream) throws IOException {
		// The writer uses the platform default charset and is not closed here. The caller owns the
		// stream.
		return createGenerator(new OutputStreamWriter(outputStream));
	}
}
