/*
 * Checks the JSON layer of the spatial utilities through ObjectMapper and JsonParser. It covers
 * parsing into maps, lists, numbers and beans, printing trees back, writing maps with and without
 * indentation, unquoted field names, creator constructors, @JsonValue, and rejecting text after
 * the value. The nested classes are targets: Box is filled through setters, Named and Tagged
 * through an annotated constructor, and Unit is written through one annotated method. Each test
 * builds its own mapper, so a configure call in one test does not reach another.
 */
package area.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.spatial.util.jsonproc.JsonNode;
import oracle.spatial.util.jsonproc.JsonParser;
import oracle.spatial.util.jsonproc.JsonProcessingException;
import oracle.spatial.util.jsonproc.JsonToken;
import oracle.spatial.util.jsonproc.ObjectMapper;
import oracle.spatial.util.jsonproc.SerializationFeature;
import oracle.spatial.util.jsonproc.annotation.JsonCreator;
import oracle.spatial.util.jsonproc.annotation.JsonProperty;
import oracle.spatial.util.jsonproc.annotation.JsonValue;

/** The jsonproc layer: JSON text to maps, trees and beans and back, as ObjectMapper does it. */
class JsonProcTest {

    /**
     * The test reads the private fields directly, which is allowed because this class is nested in
     * the same top-level class.
     */
    public static class Box {
        private double minX;
        private String name;
        private int[] ids;

        // No public constructor: ObjectMapper then fills the bean through its setters.
        private Box() {
        }

        public void setMinX(double minX) {
            this.minX = minX;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIds(int[] ids) {
            this.ids = ids;
        }
    }

    @Test
    void readsJsonIntoMapsListsNumbersAndBeans() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String json = "{\"type\":\"Feature\",\"n\":3,\"x\":-1.5e2,\"ok\":true,\"none\":null,"
            + "\"coords\":[[1,2],[3.5,\"a\\\"b\\u0041\"]],\"props\":{}}";
        @SuppressWarnings("unchecked")
        Map<String, Object> m = mapper.readValue(json, HashMap.class);
        assertEquals("Feature", m.get("type"));
        // Whole numbers come back as Long, and numbers with a fraction or an exponent as Double: 3
        // becomes 3L, and -1.5e2 becomes -150.0.
        assertEquals(3L, m.get("n"));
        assertEquals(-150.0, m.get("x"));
        assertEquals(true, m.get("ok"));
        assertTrue(m.containsKey("none") && m.get("none") == null);
        assertEquals(List.of(List.of(1L, 2L), List.of(3.5, "a\"bA")), m.get("coords"));
        assertEquals(Map.of(), m.get("props"));

        // the tree prints back as the same JSON (numbers as written)
        JsonNode tree = mapper.readTree(json);
        assertEquals(json.replace("\\u0041", "A"), tree.toString());
        assertEquals(2, tree.get("coords").get(1).size());

        // Field names match setters regardless of case, so MINX reaches setMinX. The unknown field
        // other is skipped without an error, and the array [7, 8] fills the int[] setter.
        Box b = mapper.readValue("{\"MINX\": 4.25, \"name\": \"cell\", \"ids\": [7, 8], \"other\": 1}", Box.class);
        assertEquals(4.25, b.minX);
        assertEquals("cell", b.name);
        assertArrayEquals(new int[] {7, 8}, b.ids);
    }

    @Test
    void writesMapsAsJsonAndIndentsWhenAsked() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", "a \"b\"");
        m.put("size", 2);
        m.put("inner", new LinkedHashMap<>(Map.of("ok", true)));
        ObjectMapper mapper = new ObjectMapper();
        // Compact output follows the map's insertion order and escapes the inner quotes as \".
        assertEquals("{\"name\":\"a \\\"b\\\"\",\"size\":2,\"inner\":{\"ok\":true}}", mapper.writeValueAsString(m));
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        // With INDENT_OUTPUT, each field goes on its own line, indented two spaces per level, with
        // " : " between the name and the value.
        assertEquals("{\n  \"name\" : \"a \\\"b\\\"\",\n  \"size\" : 2,\n  \"inner\" : {\n    \"ok\" : true\n  }\n}",
            mapper.writeValueAsString(m));
    }

    @Test
    void unquotedFieldNamesOnlyWhenAllowedAndErrorsSayWhere() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonProcessingException e = assertThrows(JsonProcessingException.class, () -> mapper.readTree("{a: 1}"));
        assertTrue(e.getMessage().contains("line 1, column 1"), e.getMessage());
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // Once the feature is allowed, names made of letters, digits and underscores are read, and
        // they are printed back with quotes.
        assertEquals("{\"a\":1,\"b_2\":[true,false]}", mapper.readTree("{a: 1, b_2: [true, false]}").toString());
        // A comma before the closing bracket is still an error, even with the feature on.
        assertThrows(JsonProcessingException.class, () -> mapper.readTree("[1, 2,]"));
        // jnode_to_darray turns an array node of numbers into a double[], whole numbers included.
        assertEquals(Arrays.toString(new double[] {1, 2.5}),
            Arrays.toString(ObjectMapper.jnode_to_darray(mapper.readTree("[1, 2.5]"))));
    }

    public static class Named {
        final String name;
        final double x;

        @JsonCreator
        public Named(@JsonProperty("name") String name, @JsonProperty("x") double x) {
            this.name = name;
            this.x = x;
        }
    }

    /** A creator's String parameter got "" (it was mapped as a bean through String's setters), not the field's text. */
    @Test
    void creatorGetsItsStringParameter() throws Exception {
        Named n = new ObjectMapper().readValue("{\"name\": \"cell\", \"x\": 2.5}", Named.class);
        assertEquals("cell", n.name);
        assertEquals(2.5, n.x);
    }

    public static class Tagged {
        final long id;
        final String[] tags;

        @JsonCreator
        public Tagged(@JsonProperty("id") long id, @JsonProperty("tags") String[] tags) {
            this.id = id;
            this.tags = tags;
        }
    }

    @Test
    void creatorGetsLongAndStringArrayParameters() throws Exception {
        // 5000000000 is beyond the int range, so the long parameter must receive the full value.
        Tagged t = new ObjectMapper().readValue("{\"id\": 5000000000, \"tags\": [\"a\", \"b\"]}", Tagged.class);
        assertEquals(5000000000L, t.id);
        assertArrayEquals(new String[] {"a", "b"}, t.tags);
    }

    public static class Unit {
        /**
         * The writer prints this method's result in place of the object, here the string metre.
         */
        @JsonValue
        public String name() {
            return "metre";
        }
    }

    @Test
    void writesNullValuesAndJsonValueStrings() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("none", null);
        m.put("unit", new Unit());
        // A null map value is written as null rather than left out.
        assertEquals("{\"none\":null,\"unit\":\"metre\"}", new ObjectMapper().writeValueAsString(m));
    }

    /** On a start token readValueAsTree skipped that token and then popped an empty stack at its end. */
    @Test
    void readsTheValueAtTheCurrentStartToken() throws Exception {
        JsonParser jp = new JsonParser("[{\"a\":1},{\"b\":[2]}]");
        // Two nextToken calls place the parser on the START_OBJECT of the first element.
        // readValueAsTree then reads that whole object, so the next token is the start of the
        // second element.
        jp.nextToken();
        jp.nextToken();
        assertEquals("{\"a\":1}", jp.readValueAsTree().toString());
        assertEquals(JsonToken.START_OBJECT, jp.nextToken());
        assertEquals("{\"b\":[2]}", jp.readValueAsTree().toString());
    }

    /** Text after the top-level value was silently dropped. */
    @Test
    void textAfterTheValueIsAParseError() {
        ObjectMapper mapper = new ObjectMapper();
        // Any text after the first complete value fails, in readTree and readValue alike, and a
        // second value counts as such text.
        assertThrows(JsonProcessingException.class, () -> mapper.readTree("{\"a\": 1} x"));
        assertThrows(JsonProcessingException.class, () -> mapper.readValue("[1] [2]", HashMap.class));
    }
}
