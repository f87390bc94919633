/*
 * Converts Oracle NoSQL table metadata and query rows into hypermedia JSON for a REST layer, and
 * converts request JSON and query text back into rows, primary keys, field ranges, consistency,
 * scan direction, write options and DDL strings. The write methods push events into a
 * caller-supplied JSONWriter in matched start/end pairs; row and catalog listings first skip to an
 * offset, then ask a PaginationState which items to show, and finish with count, limit and
 * next/prev/first links. The row parsers share one JSONToken iterator and recurse by value kind:
 * each level consumes tokens up to its own closing token and returns false on a shape or type
 * mismatch. Filter helpers read the where clause either through FilterExpressions or through a
 * shared static JSON reader, and key helpers map comma-separated segments onto primary-key fields
 * in declaration order.
 */
package oracle.dbtools.plugin.nosql;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.HttpHeaderValue;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.query.filtering.CompoundFilterExpression;
import oracle.dbtools.query.filtering.FilterExpression;
import oracle.dbtools.query.filtering.FilterExpressions;
import oracle.kv.Consistency;
import oracle.kv.Direction;
import oracle.kv.Durability;
import oracle.kv.Version;
import oracle.kv.table.ArrayDef;
import oracle.kv.table.ArrayValue;
import oracle.kv.table.EnumDef;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldRange;
import oracle.kv.table.FieldValue;
import oracle.kv.table.Index;
import oracle.kv.table.MapDef;
import oracle.kv.table.MapValue;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.RecordDef;
import oracle.kv.table.RecordValue;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableIterator;
import oracle.kv.table.WriteOptions;

/**
 * Holds static helpers only; nothing is kept between calls except the shared JSON reader and the
 * compiled DDL patterns.
 */
public class KVUtil {
  
  public final static Integer MAX_ROWS_LIMIT = 500;
  public final static Integer MAX_ROWS_RETURNED = 25;
  
  public static final String SYSTEM_TABLE = "system_rest_polling_ids___";
  /**
   * Shared object reader used by whereHasIllegalClause, createConsistency and createDirection to
   * read the where clause as a JSON object and look up its "$consistency" or "$direction"
   * property.
   */
  private static final JSONObjects JSON = new JSONObjectsProvider();
  
  /**
   * writeRowResults compares against INDEX to leave out the "accepts" array and the "edit" link
   * for index queries; the other constants take the default path.
   */
  public enum ITEM_TYPE {

    INDEX, KEY, TABLENAME
  };
  
  
  // baseurl - used to generate the uri from the root
  public static void writeTable(JSONWriter writer, Table table, String baseurl) {

    // Writes one complete catalog object, so the caller must be positioned where a JSON value is
    // allowed; each array below is opened and closed here, and the helpers only fill it.
    writer.startObject();
    writer.property("type", "TABLE");
    String tableName = table.getName();
    String tableFullName = table.getFullName();
    writer.property("name", tableName);
    writer.property("fullname", tableFullName);
    writer.property("description", table.getDescription());

    writer.propertyName("primarykey");
    writer.startArray();
    writeTableKeys(writer, table.getPrimaryKey());
    writer.endArray();

    writer.propertyName("shardkey");
    writer.startArray();
    writeTableKeys(writer, table.getShardKey());
    writer.endArray();

    writer.propertyName("members");
    writer.startArray();
    writeTableFields(writer, table);
    writer.endArray();

    writer.propertyName("indexes");
    writer.startArray();
    writeTableIndexes(writer, table);
    writer.endArray();

    writer.propertyName("childtables");
    writer.startArray();
    writeTableChildTables(writer, table, baseurl);
    writer.endArray();

    writer.propertyName("links");
    writer.startArray();
    writer.startObject();
    writer.property("rel", "collection");
    // A top-level table's short name equals its full name, so its collection is the catalog root;
    // for a child table the full name differs, and the collection link points at the catalog entry
    // named after its parent.
    if (tableName.equals(tableFullName)) {
      writer.property("href", baseurl + "/metadata-catalog/");
    } else {
      writer.property("href", baseurl + "/metadata-catalog/tables/" + table.getParent().getName() + "/");
    }
    writer.endObject();
    writer.startObject();
    writer.property("rel", "canonical");
    // The canonical link addresses this table's catalog entry, while "describes" below points at
    // the data endpoint under "/tables/".
    writer.property("href", baseurl + "/metadata-catalog/tables/" + tableFullName + "/");
    writer.property("mediaType", "application/json");
    writer.endObject();
    writer.startObject();
    writer.property("rel", "describes");
    writer.property("href", baseurl + "/tables/" + tableFullName + "/");
    writer.endObject();
    writer.endArray();

    writer.endObject();
  }
  
  // baseurl - used to generate the uri from the root
  public static void writeTableItem(JSONWriter writer, Table table, String baseurl) {

    // Writes a reduced form of writeTable: no type, shard key, indexes or child tables, the
    // collection link is always the catalog root, and the canonical link ends in "/item".
    writer.startObject();
    String tableName = table.getName();
    String tableFullName = table.getFullName();
    writer.property("name", tableName);
    writer.property("fullname", tableFullName);
    writer.property("description", table.getDescription());

    writer.propertyName("primarykey");
    writer.startArray();
    writeTableKeys(writer, table.getPrimaryKey());
    writer.endArray();

    writer.propertyName("members");
    writer.startArray();
    writeTableFields(writer, table);
    writer.endArray();

    writer.propertyName("links");
    writer.startArray();
    writer.startObject();
    writer.property("rel", "collection");
    writer.property("href", baseurl + "/metadata-catalog/");
    writer.endObject();
    writer.startObject();
    writer.property("rel", "canonical");
    writer.property("href", baseurl + "/metadata-catalog/tables/" + tableFullName + "/item");
    writer.property("mediaType", "application/json");
    writer.endObject();
    writer.endArray();

    writer.endObject();
  }
  
  /**
   * writeTableIndex writes the index object only when indexname is a key of table.getIndexes();
   * the canonical link is built from the table's full name plus "/index/" and the given name.
   */
  public static void writeIndex(JSONWriter writer, Table table, String indexname, String baseurl) {

    writer.startObject();
    String tableName = table.getName();
    String tableFullName = table.getFullName();
    writer.property("tablename", tableName);
    writer.propertyName("index");
    writeTableIndex(writer, table, indexname);
    
    writer.propertyName("links");
    writer.startArray();
    writer.startObject();
    writer.property("rel", "canonical");
    writer.property("href", baseurl + "/metadata-catalog/tables/" + tableFullName + "/index/" + indexname);
    writer.property("mediaType", "application/json");
    writer.endObject();
    writer.endArray();

    writer.endObject();

  }

  /**
   * Emits one JSON object per top-level field, in the order table.getFields() returns them, each
   * filled by the recursive writeField.
   */
  private static void writeTableFields(JSONWriter writer, Table table) {

    List<String> fields = table.getFields();
    for (String field : fields) {
      writer.startObject();
      writeField(writer, field, table.getField(field));
      writer.endObject();
    }
  }

  /**
   * Same walk as writeTableFields but over a nested record definition; writeField calls it to
   * describe the members of a RECORD field.
   */
  private static void writeRecordFields(JSONWriter writer, RecordDef record) {

    List<String> fields = record.getFields();
    for (String field : fields) {
      writer.startObject();
      writeField(writer, field, record.getField(field));
      writer.endObject();
    }
  }

  /**
   * Writes name, type and description into an object the caller already opened, then adds one
   * nested structure per container kind; nested element definitions have no name, so they are
   * written with an empty name, e.g. an array of integers gives
   * "arraystructure":{"name":"","type":<element type>,...}.
   */
  private static void writeField(JSONWriter writer, String fieldName, FieldDef field) {

    writer.property("name", fieldName);
    writer.property("type", field.getType().toString());
    writer.property("description", field.getDescription());
    if (field.isArray()) {
      // The cast relies on isArray() being true; the same pairing holds for the map, record and
      // enum casts below.
      ArrayDef arrayElement = (ArrayDef)field;
      FieldDef element = arrayElement.getElement();
      writer.propertyName("arraystructure");
      writer.startObject();
      writeField(writer, "", element);
      writer.endObject();
    }
    if (field.isMap()) {
      MapDef mapElement = (MapDef)field;
      FieldDef element = mapElement.getElement();
      writer.propertyName("mapstructure");
      writer.startObject();
      writeField(writer, "", element);
      writer.endObject();
    }
    // A record lists its members as an array of field objects, whereas arrays and maps describe
    // their single element type as one object.
    if (field.isRecord()) {
      RecordDef recordElement = (RecordDef)field;
      writer.propertyName("recordstructure");
      writer.startArray();
      writeRecordFields(writer, recordElement);
      writer.endArray();
    }
    if (field.isEnum()) {
      EnumDef enumElement = (EnumDef)field;
      writer.propertyName("enumstructure");
      writer.startArray();
      writeEnumElements(writer, enumElement.getValues());
      writer.endArray();
    }
  }

  /**
   * Writes one object per index of the table, iterating the index map by name and delegating the
   * content to the private writeIndex.
   */
  private static void writeTableIndexes(JSONWriter writer, Table table) {

    Map<String, Index> indexes = table.getIndexes();
    Iterator<String> it = indexes.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      Index value = indexes.get(key);
      writer.startObject();
      writeIndex(writer, value);
      writer.endObject();
    }
  }

  /**
   * Looks the index up by exact name; an unknown name produces no output here.
   */
  private static void writeTableIndex(JSONWriter writer, Table table, String indexname) {

    Map<String, Index> indexes = table.getIndexes();
    if (indexes.containsKey(indexname)) {
      Index value = indexes.get(indexname);
      writer.startObject();
      writeIndex(writer, value);
      writer.endObject();
    }
  }

  /**
   * Each child link joins this table's full name and the child's short name with a dot, e.g.
   * parent "users" and child "emails" give ".../tables/users.emails/".
   */
  private static void writeTableChildTables(JSONWriter writer, Table table, String baseurl) {

    table.getName();
    String tableFullName = table.getFullName();
    Map<String, Table> childtables = table.getChildTables();
    Iterator<String> it = childtables.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      Table child = childtables.get(key);
      String thisTableName = child.getName();
      writer.startObject();
      writer.property("name", thisTableName);

      writer.propertyName("links");
      writer.startArray();
      writer.startObject();
      writer.property("href", baseurl + "/metadata-catalog/tables/" + tableFullName + "." + thisTableName + "/");
      writer.property("rel", "canonical");
      writer.endObject();
      writer.startObject();
      writer.property("href", baseurl + "/tables/" + tableFullName + "." + thisTableName + "/");
      writer.property("rel", "describes");
      writer.endObject();
      writer.endArray();

      writer.endObject();
    }
  }

  /**
   * Writes into an object the caller opened: the index name, description and the list of indexed
   * field names in index order.
   */
  private static void writeIndex(JSONWriter writer, Index index) {

    List<String> indexFields = index.getFields();
    writer.property("name", index.getName());
    writer.property("description", index.getDescription());
    writer.propertyName("indexfields");
    writer.startArray();
    writeTableIndexeFields(writer, indexFields);
    writer.endArray();
  }

  /**
   * Writes each indexed field name as a bare string into the array the caller opened.
   */
  private static void writeTableIndexeFields(JSONWriter writer, List<String> indexFields) {

    for (String indexField : indexFields) {
      writer.value(indexField);
    }
  }

  /**
   * Writes key field names as bare strings; used for both the primary key and the shard key lists.
   */
  private static void writeTableKeys(JSONWriter writer, List<String> keys) {

    for (String key : keys) {
      writer.value(key);
    }
  }

  /**
   * Writes each enum symbol as a bare string, in the order EnumDef.getValues() returns them.
   */
  private static void writeEnumElements(JSONWriter writer, String[] elements) {

    for (String element : elements) {
      writer.value(element);
    }
  }

  /**
   * The value is the JSON text of one field, so it is replayed as JSON tokens rather than written
   * as a string, keeping numbers, booleans and nested structures in their own JSON types.
   */
  private static void writeField(JSONWriter writer, String selectField, String value, JSONStreams json) {

    writer.propertyName(selectField);
    // value could be a number, boolean or complex json. Use the JSONReader
    if (value.startsWith("{") || value.startsWith("[")) {
      // Objects and arrays are complete JSON documents, so every token the reader yields is
      // appended, which copies the whole nested structure.
      StringReader input = new StringReader(value);
      JSONReader reader = json.jsonReader(input);
      Iterator<JSONToken> token = reader;
      // output the complex json using the writer append on the tokens
      while (token.hasNext()) {
        writer.append(token.next());
      }
    } else { // Read the type based on the value - treat each row value as a
             // seperate array (since no context on what the actual type should
             // be)
      // pass into the json reader as an array value
      StringReader input = new StringReader("[" + value + "]");
      // A scalar is wrapped in brackets so it is parsed as an array element; e.g. "42" becomes
      // "[42]", giving START_ARRAY, the number 42, END_ARRAY, and only the number is appended.
      JSONReader reader = json.jsonReader(input);
      reader.next(); // skip the start array json token
      writer.append(reader.next());
    }
  }

  public static void writeRowResults(JSONWriter writer, TableIterator<Row> results, JSONStreams json, long offset,
                                     PaginationState state, String newurl, String whereClause, Table table,
                                     String tableName, KVUtil.ITEM_TYPE itemType) {

    // Writes one page of rows; newurl must contain "/tables/" followed by tableName, since the
    // links are cut out of it with lastIndexOf, and a missing match makes substring throw.
    writer.startObject();
    int i = 0;
    List<String> selectFields = null;
    writer.propertyName("items");
    writer.startArray();
    TableIterator<Row> iterator = results;

    // Advances the iterator past the first offset rows without writing them; if fewer rows exist,
    // the loop stops when the iterator runs out.
    for (int j = 0; iterator.hasNext() && j < offset; j++) {
      Row theRow = iterator.next();
    }

    // The loop stops when rows run out or the pagination state reports the page is full; offset
    // rises on every pass, shown or not, so showItem is asked about a growing position.
    while (iterator.hasNext() && !state.finished()) {
      if (state.showItem(offset)) {
        Row theRow = iterator.next();
        // The column list is taken from the first shown row's definition and reused for every
        // later row, so all rows are assumed to share that definition.
        if (i == 0) {
          selectFields = theRow.getDefinition().getFields();
        }
        i++;

        writer.startObject();
        // The row version bytes are written as URL-safe Base64 under "$version".
        String version = Base64.byteArrayToSafeBase64(theRow.getVersion().toByteArray());
        writer.propertyName("$version");
        writer.value(version);
        for (String selectField : selectFields) {
          // Each column value is serialized to JSON text and then re-emitted as tokens by the
          // private writeField overload.
          String value = theRow.get(selectField).toJsonString(false);
          writeField(writer, selectField, value, json);
        }
        // add the link
        writer.propertyName("links");
        writer.startArray();
        writer.startObject();
        // baseurl is everything before the last "/tables/<tableName>", e.g. "/kv/tables/users/"
        // gives "/kv", so the self link becomes "/kv/tables/users/" plus the percent-encoded key
        // values such as "7,bob".
        String baseurl = newurl.substring(0, (newurl.lastIndexOf("/tables/" + tableName)));
        writer.property("href", baseurl + "/tables/" + tableName + "/" + getEncodedKeyFields(table, theRow));
        writer.property("rel", "self");
        writer.endObject();
        writer.startObject();
        writer.property("href", baseurl + "/metadata-catalog/tables/" + tableName + "/item");
        writer.property("rel", "describedby");
        writer.endObject();
        writer.endArray();

        writer.endObject();
      }
      offset++;
    }
    writer.endArray();

    // Index result pages carry no "accepts" array and, further down, no edit link.
    if (itemType != KVUtil.ITEM_TYPE.INDEX) {
      // accepts for the group
      writer.propertyName("accepts");
      writer.startArray();
      writer.value("application/json");
      writer.endArray();
    }
    
    // for compatibility with older clients
    if (state.next() != null) {
      writer.propertyName("hasMore");
      writer.value(true);
      writer.propertyName("count");
      // For example, a state limit of 26 gives count 25 on a full page with more rows.
      writer.value(state.limit() - 1);
    } else {
      writer.propertyName("hasMore");
      writer.value(false);
      writer.propertyName("count");
      writer.value(i);

    }
    writer.propertyName("limit");
    writer.value(state.limit() - 1);
    writer.propertyName("offset");
    writer.value(state.offset());
    writer.propertyName("links");
    writer.startArray();
    if (itemType != KVUtil.ITEM_TYPE.INDEX) {
      writer.startObject();
      // The edit link is newurl cut before the last occurrence of tableName, with the name and a
      // slash re-appended, e.g. "/kv/tables/users/7" gives "/kv/tables/users/".
      writer.property("href", newurl.substring(0, (newurl.lastIndexOf(tableName))) + tableName + "/");
      writer.property("rel", "edit");
      writer.property("targetSchema", "application/json");
      writer.endObject();
    }
    // Cut at the last "/tables" to reach the service root for the metadata-catalog link.
    String baseurl = newurl.substring(0, (newurl.lastIndexOf("/tables")));
    writer.startObject();
    writer.property("href", baseurl + "/metadata-catalog/tables/" + tableName + "/");
    writer.property("rel", "describedby");
    writer.endObject();
    writer.startObject();

    String selfUrl = newurl;
    // The filter text is percent-encoded and appended as the q parameter so the self link
    // reproduces the query.
    if (whereClause != null) {
      selfUrl = selfUrl + "?q=" + uriPercentEncode(whereClause);
    }

    writer.property("href", selfUrl);
    writer.property("rel", "self");
    writer.endObject();

    String collectionUrl = newurl.substring(0, (newurl.lastIndexOf(tableName))) + tableName + "/";
    // The collection link is added only when the self URL differs from the plain collection URL,
    // i.e. when a filter or key suffix is present.
    if (!selfUrl.equals(collectionUrl)) {
      writer.startObject();
      writer.property("href", newurl.substring(0, (newurl.lastIndexOf(tableName))) + tableName + "/");
      writer.property("rel", "collection");
      writer.endObject();
    }

    // The first link is written only together with prev, so the first page carries neither.
    String previous = state.previous();
    String next = state.next();
    String first = state.first();
    if (next != null) {
      writer.startObject();
      writer.property("href", next);
      writer.property("rel", "next");
      writer.endObject();
    }
    if (previous != null) {
      writer.startObject();
      writer.property("href", previous);
      writer.property("rel", "prev");
      writer.endObject();
      writer.startObject();
      writer.property("href", first);
      writer.property("rel", "first");
      writer.endObject();
    }
    writer.endArray();

    writer.endObject();
  }

  /**
   * Writes only the first row of the iterator as a single item; with no row it writes nothing and
   * returns false, and any further rows are ignored.
   */
  public static boolean writeRowItem(JSONWriter writer, TableIterator<Row> results, JSONStreams json, String newurl,
                                     Table table, String tableName, String whereClause) {

    if (results.hasNext()) {

      Row theRow = results.next();
      List<String> selectFields = theRow.getDefinition().getFields();

      writer.startObject();
      // The version is encoded the same way as in writeRowResults.
      String version = Base64.byteArrayToSafeBase64(theRow.getVersion().toByteArray());
      writer.propertyName("$version");
      writer.value(version);
      for (String selectField : selectFields) {
        String value = theRow.get(selectField).toJsonString(false);
        writeField(writer, selectField, value, json);
      }

      writer.propertyName("accepts");
      writer.startArray();
      writer.value("application/json");
      writer.endArray();

      writer.propertyName("links");
      writer.startArray();

      writer.startObject();

      // As in the listing, the filter is re-attached as a percent-encoded q parameter.
      String selfurl = newurl;
      if (whereClause != null) {
        selfurl = selfurl + "?q=" + uriPercentEncode(whereClause);
      }
      writer.property("href", selfurl);
      writer.property("rel", "self");
      writer.endObject();

      // newurl must contain "/tables"; the part before the last occurrence is the root for the
      // describedby link.
      String baseurl = newurl.substring(0, (newurl.lastIndexOf("/tables")));
      writer.startObject();
      writer.property("href", baseurl + "/metadata-catalog/tables/" + tableName + "/item");
      writer.property("rel", "describedby");
      writer.endObject();

      writer.startObject();
      // The edit link is the item's own URL without the query, while the collection link is cut at
      // the last occurrence of tableName.
      writer.property("href", newurl);
      writer.property("rel", "edit");
      writer.property("targetSchema", "application/json");
      writer.endObject();
      writer.startObject();
      writer.property("href", newurl.substring(0, (newurl.lastIndexOf(tableName))) + tableName + "/");
      writer.property("rel", "collection");
      writer.endObject();
      writer.endArray();

      writer.endObject();

      return true;
    }
    return false;
  }


  /**
   * Fills row from a JSON object read from tokens; the iterator must sit just before the opening
   * brace, and an empty stream or any other first token gives false.
   */
  public static boolean parseRow(Table table, Row row, Iterator<JSONToken> tokens) {

    if (tokens.hasNext()) {
      JSONToken currentToken = tokens.next();

      // Type: START_OBJECT {
      if (currentToken.type() != JSONToken.Type.START_OBJECT) {
        return false;
      }
      return parsePropertyPairs(table, row, tokens);
    }
    return false;
  }

  /**
   * Consumes property/value pairs until the matching END_OBJECT, which yields true; running out of
   * tokens first yields false.
   */
  private static boolean parsePropertyPairs(Table table, Row row, Iterator<JSONToken> tokens) {

    while (tokens.hasNext()) {
      JSONToken propertyToken = tokens.next();

      // Type: END_OBJECT }
      if (propertyToken.type() == JSONToken.Type.END_OBJECT) {
        return true;
      }

      // Type: PROPERTY_NAME
      if (propertyToken.type() != JSONToken.Type.PROPERTY_NAME) {
        return false;
      }
      String name = propertyToken.propertyName();

      // Property names must match table field names exactly; the lookup result decides how the
      // value is converted.
      FieldDef field = table.getField(name);
      // unknown field
      if (field == null) {
        // An unknown field aborts the whole request with a bad request error, unlike a type
        // mismatch, which only returns false.
        throw new BadRequestException(Reason.reason("ERROR",
                                                    new TranslatableMessage(NoSQLMessages.class, "ArgumentMismatch",
                                                                            "The field types do not correspond to their values")));
      }
      if (!parseRowValue(field, row, name, tokens)) {
        return false;
      }
    }
    return false;
  }

  /**
   * Joins the primary-key values with commas in key order without any encoding, e.g. keys (id
   * INTEGER, name STRING) holding 7 and "bob" give "7,bob".
   */
  public static String getKeyFields(Table table, Row row) {

    String pkeys = "";
    for (String key : table.getPrimaryKey()) {
      FieldDef fDef = table.getField(key);
      FieldValue fVal = row.get(key);
      // A missing key value makes the whole result null, so callers can tell an incomplete key
      // from a complete one.
      if (fVal == null)
        return null;
      if (fDef.isString()) {
        pkeys += "," + fVal.asString().get();

      } else if (fDef.isEnum()) {
        pkeys += "," + fVal.asEnum().get();

      } else if (fDef.isBoolean()) {
        pkeys += "," + fVal.asBoolean().get();

      } else if (fDef.isDouble()) {
        pkeys += "," + fVal.asDouble().get();

      } else if (fDef.isFloat()) {
        pkeys += "," + fVal.asFloat().get();

      } else if (fDef.isInteger()) {
        pkeys += "," + fVal.asInteger().get();

      } else if (fDef.isLong()) {
        // A key type not listed in this chain adds nothing, not even a separator.
        pkeys += "," + fVal.asLong().asLong().get();
      }
    }
    // Every segment was written with a leading comma, so the first one is dropped; with no
    // primary-key fields the result is the empty string.
    if (pkeys.length() > 0)
      pkeys = pkeys.substring(1);
    return pkeys;
  }

  /**
   * Like getKeyFields, but each value is percent-encoded so a comma inside a value cannot split
   * the segment, e.g. "a,b" becomes "a%2Cb"; a key type not listed still adds an empty segment.
   */
  public static String getEncodedKeyFields(Table table, Row row) {

    String pkeys = "";
    for (String key : table.getPrimaryKey()) {
      FieldDef fDef = table.getField(key);
      FieldValue fVal = row.get(key);
      String keyVal = "";
      if (fDef.isString()) {
        keyVal += fVal.asString().get();

      } else if (fDef.isEnum()) {
        keyVal += fVal.asEnum().get();

      } else if (fDef.isBoolean()) {
        keyVal += fVal.asBoolean().get();

      } else if (fDef.isDouble()) {
        keyVal += fVal.asDouble().get();

      } else if (fDef.isFloat()) {
        keyVal += fVal.asFloat().get();

      } else if (fDef.isInteger()) {
        keyVal += fVal.asInteger().get();

      } else if (fDef.isLong()) {
        keyVal += fVal.asLong().asLong().get();
      }
      // Encoding happens per value before joining, so the separating commas stay literal.
      pkeys += "," + uriPercentEncode(keyVal);
    }
    if (pkeys.length() > 0)
      pkeys = pkeys.substring(1);
    return pkeys;
  }

  /**
   * Consumes exactly one value from tokens (for objects and arrays, everything up to their close)
   * and stores it in row under propertyName, checking it against field.
   */
  private static boolean parseRowValue(FieldDef field, Row row, String propertyName, Iterator<JSONToken> tokens) {
    if (tokens.hasNext()) {
      JSONToken valueToken = tokens.next();

      switch (valueToken.type()) {
        // Type: STRING_VALUE
        // Type: BOOLEAN_VALUE
        // Type: NUMERIC_VALUE
        // Check row type is matched
        case STRING_VALUE:
          if (field.isString()) {
            // A string token is accepted only for STRING or ENUM fields; enums go through putEnum
            // so the symbol is checked against the definition.
            row.put(propertyName, valueToken.stringValue());

          } else if (field.isEnum()) {
            row.putEnum(propertyName, valueToken.stringValue());

          } else {
            return false;
          }
          break;

        case BOOLEAN_VALUE:
          // Boolean tokens are stored without checking the field type.
          row.put(propertyName, valueToken.booleanValue());
          break;

        case NUMERIC_VALUE:
          if (field.isDouble()) {
            // Numbers are converted to the field's kind, e.g. 3.9 into an INTEGER field is
            // truncated to 3 by intValue; a numeric token for a field of any other kind is dropped
            // and the method still returns true.
            row.put(propertyName, valueToken.numberValue().doubleValue());

          } else if (field.isFloat()) {
            row.put(propertyName, valueToken.numberValue().floatValue());

          } else if (field.isInteger()) {
            row.put(propertyName, valueToken.numberValue().intValue());

          } else if (field.isLong()) {
            row.put(propertyName, valueToken.numberValue().longValue());
          }
          break;

        // Type: START_ARRAY
        // Handler for arrays
        case START_ARRAY:
          // Containers return the nested parser's result directly, because that parser has already
          // consumed the closing token.
          if (!field.isArray()) return false;
          ArrayValue arrayVal = row.putArray(propertyName);
          return parseArrayfields((ArrayDef)field, arrayVal, tokens);

        // Type: START_OBJECT
        // Handlers for records and maps
        case START_OBJECT:
          if (field.isMap()) {
            MapValue mapVal = row.putMap(propertyName);
            return parseMapfields((MapDef)field, mapVal, tokens);

          } else if (field.isRecord()) {
            RecordValue recVal = row.putRecord(propertyName);
            return parseRecordFields((RecordDef)field, recVal, tokens);

          } else {
            return false;
          }
        default:
          return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Same conversion rules as parseRowValue, but stores into a RecordValue; parseRecordFields calls
   * it once per record member.
   */
  private static boolean parseRecordValue(FieldDef field, RecordValue recordValue, String propertyName,
                                          Iterator<JSONToken> tokens) {

    if (tokens.hasNext()) {
      JSONToken valueToken = tokens.next();

      switch (valueToken.type()) {
        // Type: STRING_VALUE
        // Type: BOOLEAN_VALUE
        // Type: NUMERIC_VALUE
        // Check row type is matched
        case STRING_VALUE:
          if (field.isString()) {
            recordValue.put(propertyName, valueToken.stringValue());

          } else if (field.isEnum()) {
            recordValue.putEnum(propertyName, valueToken.stringValue());

          } else {
            return false;
          }
          break;

        case BOOLEAN_VALUE:
          recordValue.put(propertyName, valueToken.booleanValue());
          break;

        case NUMERIC_VALUE:
          if (field.isDouble()) {
            recordValue.put(propertyName, valueToken.numberValue().doubleValue());

          } else if (field.isFloat()) {
            recordValue.put(propertyName, valueToken.numberValue().floatValue());

          } else if (field.isInteger()) {
            recordValue.put(propertyName, valueToken.numberValue().intValue());

          } else if (field.isLong()) {
            recordValue.put(propertyName, valueToken.numberValue().longValue());
          }
          break;

        // Type: START_ARRAY
        // Handler for arrays
        case START_ARRAY:
          if (!field.isArray()) return false;
          ArrayValue arrayVal = recordValue.putArray(propertyName);
          return parseArrayfields((ArrayDef)field, arrayVal, tokens);

        // Type: START_OBJECT
        // Handlers for records and maps
        case START_OBJECT:
          if (field.isMap()) {
            MapValue mapVal = recordValue.putMap(propertyName);
            return parseMapfields((MapDef)field, mapVal, tokens);

          } else if (field.isRecord()) {
            RecordValue recVal = recordValue.putRecord(propertyName);
            return parseRecordFields((RecordDef)field, recVal, tokens);

          } else {
            return false;
          }
        default:
          return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Called after START_ARRAY has been consumed; every element is converted against the single
   * element definition, and the array's END_ARRAY yields true.
   */
  private static boolean parseArrayfields(ArrayDef field, ArrayValue arrayValue, Iterator<JSONToken> tokens) {

    FieldDef arrayField = field.getElement();
    while (tokens.hasNext()) {
      JSONToken currenttoken = tokens.next();
      // Type: END_ARRAY ]
      if (currenttoken.type() == JSONToken.Type.END_ARRAY) {
        return true;
      }
      // parseArrayValue receives the token already read here, because this loop had to read it to
      // test for END_ARRAY.
      if (!parseArrayValue(currenttoken, arrayField, arrayValue, tokens)) {
        return false;
      }
    }
    return false;
  }

  /**
   * Reads member pairs of a nested record until its END_OBJECT; an unknown member name returns
   * false here rather than throwing as the top level does.
   */
  private static boolean parseRecordFields(RecordDef field, RecordValue recValue, Iterator<JSONToken> tokens) {

    RecordDef recElement = field;
    while (tokens.hasNext()) {
      JSONToken propertyToken = tokens.next();

      // Type: END_OBJECT }
      if (propertyToken.type() == JSONToken.Type.END_OBJECT) {
        return true;
      }

      // Type: PROPERTY_NAME
      if (propertyToken.type() != JSONToken.Type.PROPERTY_NAME) {
        return false;
      }
      String name = propertyToken.propertyName();
      FieldDef recField = recElement.getField(name);
      if (recField == null) return false;
      if (!parseRecordValue(recField, recValue, name, tokens)) {
        return false;
      }
    }
    return false;
  }

  /**
   * Map keys are free-form property names; every value is checked against the one element
   * definition of the map.
   */
  private static boolean parseMapfields(MapDef field, MapValue mapValue, Iterator<JSONToken> tokens) {

    FieldDef mapField = field.getElement();
    while (tokens.hasNext()) {
      JSONToken propertyToken = tokens.next();
      // Type: END_OBJECT }
      if (propertyToken.type() == JSONToken.Type.END_OBJECT) {
        return true;
      }
      // Type: PROPERTY_NAME
      if (propertyToken.type() != JSONToken.Type.PROPERTY_NAME) {
        return false;
      }
      String name = propertyToken.propertyName();
      if (!parseMapValue(mapField, mapValue, name, tokens)) {
        return false;
      }
    }
    return false;
  }

  /**
   * Same conversion rules as parseRowValue, but stores under a map key; nested maps, records and
   * arrays recurse through the shared parsers.
   */
  private static boolean parseMapValue(FieldDef field, MapValue mapValue, String propertyName, Iterator<JSONToken> tokens) {

    if (tokens.hasNext()) {
      JSONToken valueToken = tokens.next();

      switch (valueToken.type()) {
        // Type: STRING_VALUE
        // Type: BOOLEAN_VALUE
        // Type: NUMERIC_VALUE
        // Check row type is matched
        case STRING_VALUE:
          if (field.isString()) {
            mapValue.put(propertyName, valueToken.stringValue());

          } else if (field.isEnum()) {
            mapValue.putEnum(propertyName, valueToken.stringValue());

          } else {
            return false;
          }
          break;

        case BOOLEAN_VALUE:
          mapValue.put(propertyName, valueToken.booleanValue());
          break;

        case NUMERIC_VALUE:
          if (field.isDouble()) {
            mapValue.put(propertyName, valueToken.numberValue().doubleValue());

          } else if (field.isFloat()) {
            mapValue.put(propertyName, valueToken.numberValue().floatValue());

          } else if (field.isInteger()) {
            mapValue.put(propertyName, valueToken.numberValue().intValue());

          } else if (field.isLong()) {
            mapValue.put(propertyName, valueToken.numberValue().longValue());
          }
          break;

        // Type: START_ARRAY
        // Handler for arrays
        case START_ARRAY:
          if (!field.isArray()) return false;
          ArrayValue arrayVal = mapValue.putArray(propertyName);
          return parseArrayfields((ArrayDef)field, arrayVal, tokens);

        // Type: START_OBJECT
        // Handlers for records and maps
        case START_OBJECT:
          if (field.isMap()) {
            MapValue mapVal = mapValue.putMap(propertyName);
            return parseMapfields((MapDef)field, mapVal, tokens);

          } else if (field.isRecord()) {
            RecordValue recVal = mapValue.putRecord(propertyName);
            return parseRecordFields((RecordDef)field, recVal, tokens);

          } else {
            return false;
          }
        default:
          return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Percent-encodes only the reserved ASCII characters listed below, e.g. "a b,c" becomes
   * "a%20b%2Cc"; every other character, including letters, digits, '&' and non-ASCII text, is
   * copied unchanged, and null returns null.
   */
  public static String uriPercentEncode(String value) {

    StringBuffer sb = new StringBuffer();
    if (value == null)
      return null;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case ' ':
          sb.append("%20");
          break;
        case '!':
          sb.append("%21");
          break;
        case '"':
          sb.append("%22");
          break;
        case '#':
          sb.append("%23");
          break;
        case '$':
          sb.append("%24");
          break;
        // '%' is encoded too, so a literal percent sign is not read back as the start of an
        // escape.
        case '%':
          sb.append("%25");
          break;
        case '\'':
          sb.append("%27");
          break;
        case '(':
          sb.append("%28");
          break;
        case ')':
          sb.append("%29");
          break;
        case '*':
          sb.append("%2A");
          break;
        case '+':
          sb.append("%2B");
          break;
        case ',':
          sb.append("%2C");
          break;
        case '/':
          sb.append("%2F");
          break;
        case ':':
          sb.append("%3A");
          break;
        case ';':
          sb.append("%3B");
          break;
        case '=':
          sb.append("%3D");
          break;
        case '?':
          sb.append("%3F");
          break;
        case '@':
          sb.append("%40");
          break;
        case '[':
          sb.append("%5B");
          break;
        case ']':
          sb.append("%5D");
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }

  /**
   * Converts one array element whose first token was already read by parseArrayfields; unlike the
   * row, record and map variants, string and boolean elements are added without checking the
   * element type.
   */
  private static boolean parseArrayValue(JSONToken valueToken, FieldDef field, ArrayValue arrayValue,
                                         Iterator<JSONToken> tokens) {

    switch (valueToken.type()) {
      // Type: STRING_VALUE
      // Type: BOOLEAN_VALUE
      // Type: NUMERIC_VALUE
      case STRING_VALUE:
        arrayValue.add(valueToken.stringValue());
        break;

      case BOOLEAN_VALUE:
        arrayValue.add(valueToken.booleanValue());
        break;

      // Numeric elements follow the element definition; a numeric token for a non-numeric element
      // type adds nothing and still returns true.
      case NUMERIC_VALUE:
        if (field.isDouble()) {
          arrayValue.add(valueToken.numberValue().doubleValue());

        } else if (field.isFloat()) {
          arrayValue.add(valueToken.numberValue().floatValue());

        } else if (field.isInteger()) {
          arrayValue.add(valueToken.numberValue().intValue());

        } else if (field.isLong()) {
          arrayValue.add(valueToken.numberValue().longValue());
        }
        break;

      // Type: START_ARRAY
      // Handler for nested arrays
      case START_ARRAY:
        // A nested array needs an array element definition; its own elements are then parsed by a
        // recursive parseArrayfields call.
        if (!field.isArray()) return false;
        ArrayValue arrayVal = arrayValue.addArray();
        return parseArrayfields((ArrayDef)field, arrayVal, tokens);

      // Type: START_OBJECT
      // Handlers for records and maps
      case START_OBJECT:
        if (field.isMap()) {
          MapValue mapVal = arrayValue.addMap();
          return parseMapfields((MapDef)field, mapVal, tokens);

        } else if (field.isRecord()) {
          RecordValue recVal = arrayValue.addRecord();
          return parseRecordFields((RecordDef)field, recVal, tokens);

        } else {
          return false;
        }
      default:
        return false;
    }
    return true;
  }

  /**
   * Writes one page of table names from the catalog using the same skip-then-paginate scheme as
   * writeRowResults; baseurl must contain "metadata-catalog" and end with a slash, since "tables/"
   * is appended directly.
   */
  public static void writeMetadataResults(JSONWriter writer, Iterator<String> results, JSONStreams json, long offset,
                                          PaginationState state, String baseurl) {

    writer.startObject();

    writer.propertyName("items");
    writer.startArray();
    // move to the correct offset

    Iterator<String> iter = results;
    // Skips the first offset names; the names are only consumed, not written.
    for (int j = 0; iter.hasNext() && j < offset; j++) {
      String theTable = iter.next();
    }
    int i = 0;
    // offset rises on every pass, and only positions that showItem accepts are written and counted
    // in i.
    while (iter.hasNext() && !state.finished()) {
      if (state.showItem(offset)) {
      i++;
      String tableName = results.next();
      
      writer.startObject();
      writer.property("name", tableName);
      writer.propertyName("links");
      writer.startArray();
      writer.startObject();
      writer.property("rel", "canonical");
      // The canonical link stays under the catalog, e.g. "/kv/metadata-catalog/" plus
      // "tables/users/".
      writer.property("href", baseurl + "tables/" + tableName + "/");
      writer.property("mediaType", "application/json");
      writer.endObject();
      
      writer.startObject();
      // The describes link drops "metadata-catalog" and what follows, e.g. "/kv/metadata-catalog/"
      // becomes "/kv/", giving "/kv/tables/users/".
      int metapos = baseurl.lastIndexOf("metadata-catalog");
      String newurl = baseurl.substring(0, metapos);

      writer.property("rel", "describes");
      writer.property("href", newurl + "tables/" + tableName + "/");
      writer.endObject();
      writer.endArray();

      writer.endObject();
      }
      offset++;
    }
    
   
    writer.endArray();
    
    // for backwards compatibility
   // hasMore : The value of this field is a boolean. When true, it indicates that there exists one or move resources after the last entry of the current page. When false, it indicates that this page is the last page, and that there exist no more pages after this one.
    if (state.next() != null) {
      writer.propertyName("hasMore");
      writer.value(true);
      writer.propertyName("count");
      writer.value(state.limit()-1);
    } else {
      writer.propertyName("hasMore");
      writer.value(false);
      writer.propertyName("count");
      writer.value(i);

    }
    writer.propertyName("limit");
    writer.value(state.limit()-1);
    writer.propertyName("offset");
    writer.value(state.offset());
    writer.propertyName("links");
    writer.startArray();
    writer.startObject();
    // The self link is baseurl unchanged; no query is appended here.
    String selfUrl = baseurl;
    writer.property("href", selfUrl);
    writer.property("rel", "self");
    writer.endObject();
    
    String previous = state.previous();
    String next = state.next();
    String first = state.first();
    
    if(next!=null) {
      writer.startObject();
      writer.property("href", next);
      writer.property("rel", "next");
      writer.endObject();
    }
    // As in writeRowResults, first is written only alongside prev.
    if(previous!=null) {
      writer.startObject();
      writer.property("href", previous);
      writer.property("rel", "prev");
      writer.endObject();
      writer.startObject();
      writer.property("href", first);
      writer.property("rel", "first");
      writer.endObject();
    }
    writer.endArray();
    
    writer.endObject();
  }
  
  /**
   * Builds an inclusive table field range from the first "$between" child of a compound filter; a
   * where clause with no such child, or a root that is not compound, gives null.
   */
  public static FieldRange createFieldRange(Table table, FilterExpressions filtering, String whereClause) {

      FilterExpression expressionRoot =  filtering.parse(whereClause);
      if (expressionRoot instanceof CompoundFilterExpression){
        CompoundFilterExpression cexp = (CompoundFilterExpression)expressionRoot;
        for (FilterExpression expr : cexp.getChildExpressions()) {
          String columnname = expr.getColumnContext();
          if (expr.getRawOperator().equals("$between")) {
          // The first two expression values are the lower and upper bounds; both ends are set
          // inclusive, e.g. BigDecimal 18 and 30 on an INTEGER field give start 18 and end 30.
          Object min = expr.getExpressionValues().get(0);
          Object max = expr.getExpressionValues().get(1);
          FieldRange fh = table.createFieldRange(columnname);
          FieldDef fDef = table.getField(columnname);
          // The Java type of the lower bound picks the branch: a String is used for STRING or ENUM
          // fields, a BigDecimal for numeric fields.
          if (min instanceof String) {
              if (fDef.isString()) {
                  fh.setStart((String)min, true);
                  fh.setEnd((String)max, true);
                
              } else if (fDef.isEnum()) {
                  fh.setStart(fDef.createEnum((String)min), true);
                  fh.setEnd(fDef.createEnum((String)max), true);
               }
              // The range is returned even when the field kind matched no branch, in which case no
              // bounds are set.
              return fh;
          }
          // Numeric bounds are narrowed to the field's kind, so a bound such as 2.5 on an INTEGER
          // field becomes 2.
          if (min instanceof BigDecimal) {
            if (fDef.isDouble()) {
                fh.setStart(((BigDecimal)min).doubleValue(), true);
                fh.setEnd(((BigDecimal)max).doubleValue(), true);
              
            } else if (fDef.isFloat()) {
                fh.setStart(((BigDecimal)min).floatValue(), true);
                fh.setEnd(((BigDecimal)max).floatValue(), true);

            } else if (fDef.isInteger()) {
                fh.setStart(((BigDecimal)min).intValue(), true);
                fh.setEnd(((BigDecimal)max).intValue(), true);

            } else if (fDef.isLong()) {
              fh.setStart(((BigDecimal)min).longValue(), true);
              fh.setEnd(((BigDecimal)max).longValue(), true);
            }
            return fh;
          }
          }
        }
      }

      return null;
  }
  
  /**
   * Same as the table overload, but the range is created on the index; the field definition is
   * still looked up on the table, so the column name must be a table field.
   */
  public static FieldRange createFieldRange(Table table, Index index, FilterExpressions filtering, String whereClause) {

    FilterExpression expressionRoot =  filtering.parse(whereClause);
    if (expressionRoot instanceof CompoundFilterExpression){
      CompoundFilterExpression cexp = (CompoundFilterExpression)expressionRoot;
      for (FilterExpression expr : cexp.getChildExpressions()) {
        String columnname = expr.getColumnContext();
        if (expr.getRawOperator().equals("$between")) {
        Object min = expr.getExpressionValues().get(0);
        Object max = expr.getExpressionValues().get(1);
        FieldRange fh = index.createFieldRange(columnname);
        FieldDef fDef = table.getField(columnname);
        if (min instanceof String) {
            if (fDef.isString()) {
                fh.setStart((String)min, true);
                fh.setEnd((String)max, true);
              
            } else if (fDef.isEnum()) {
                fh.setStart(fDef.createEnum((String)min), true);
                fh.setEnd(fDef.createEnum((String)max), true);
             }
            return fh;
        }
        if (min instanceof BigDecimal) {
          if (fDef.isDouble()) {
              fh.setStart(((BigDecimal)min).doubleValue(), true);
              fh.setEnd(((BigDecimal)max).doubleValue(), true);
            
          } else if (fDef.isFloat()) {
              fh.setStart(((BigDecimal)min).floatValue(), true);
              fh.setEnd(((BigDecimal)max).floatValue(), true);

          } else if (fDef.isInteger()) {
              fh.setStart(((BigDecimal)min).intValue(), true);
              fh.setEnd(((BigDecimal)max).intValue(), true);

          } else if (fDef.isLong()) {
            fh.setStart(((BigDecimal)min).longValue(), true);
            fh.setEnd(((BigDecimal)max).longValue(), true);
          }
          return fh;
        }
        }
      }
    }

    return null;
}

  /**
   * Returns true when a where clause carries anything besides a single "$consistency" property; a
   * null clause returns false.
   */
  public static boolean whereHasIllegalClause(FilterExpressions filtering, String whereClause) {
  if (whereClause != null) {
    FilterExpression expressionRoot = filtering.parse(whereClause);
    if (expressionRoot instanceof CompoundFilterExpression) {

      CompoundFilterExpression cexp = (CompoundFilterExpression)expressionRoot;
      // Any child filter expression counts as illegal here, since only the consistency setting is
      // accepted in this context.
      if (cexp.getChildExpressions().size() != 0) {
        return true; // there were expressions - means that there were illegal expressions used as well
      }

    }
      JSONObject root = (JSONObject)JSON.read(whereClause);
      if (root != null) {
        // The clause must be a JSON object with exactly one property, and that property must be
        // "$consistency", e.g. {"$consistency":"absolute"} passes this check.
        if (root.size() != 1) {
          return true;
        } else {
          Object consistencyobject = root.get("$consistency");
          if (consistencyobject == null)
            return true;
        }
    }
  }
  return false;
}

  /**
   * Maps the "$consistency" string of a where clause to a Consistency; a missing, null-read or
   * non-string property gives NONE_REQUIRED.
   */
  public static Consistency createConsistency(Table table, String whereClause) {
      // initial impl of where clause consistency is simply
      /*
       {"$consistency" : {
          “absolute”  | “none” | “replica” |
            ( “time” ( <eventual after (ms,ms)
               | immediate after (ms,ms)
               | time abs time after valid for total wait (english form))
            | “version” version-value time-value (english form)
             )
        }}
           sample where clause illegal values
   
      where { "&consistency"  : "fred"}
           that should fail with
       Error report -
      "Oracle NoSQL Database, server error: unknown key word: 'fred'" */
      
      
      JSONObject root = (JSONObject)JSON.read(whereClause);
      if (root != null) {
        Object consistencyobject = root.get("$consistency");
        //FIXME if the consistency object is a multi path i.e. root.$consistency then the clause will need to be a.b.c (same for input)
        if (consistencyobject != null && consistencyobject instanceof String) {
            String consistencyvalue = (String)consistencyobject;
            // The three keywords are matched exactly and return at once; note that "replica" maps
            // to NONE_REQUIRED_NO_MASTER.
            if (consistencyvalue.equals("absolute")) {
              return Consistency.ABSOLUTE;
            } else if (consistencyvalue.equals("none")) {
              return Consistency.NONE_REQUIRED;
            } else if (consistencyvalue.equals("replica")) {
              return Consistency.NONE_REQUIRED_NO_MASTER;
            }
            
            // Strips "time(" and the last character, e.g. "time(1,seconds,2,seconds)" gives
            // "1,seconds,2,seconds", split into two value/unit pairs passed in order to
            // Consistency.Time.
            if (consistencyvalue.startsWith("time")) {
              // "time(1,seconds,2,seconds)"  1,seconds,2,seconds - two pairs of value,time unit
              // make sure there is the correct content
              String params = consistencyvalue.substring(5, consistencyvalue.length()-1);
              if (params != null) {
                String[] fields = params.split(",");
                if (fields.length == 4) {
                  try {
                  long p1 = Long.parseLong(fields[0]);
                  TimeUnit p2 = null; 
                  p2 = getTimeUnit(fields[1]);
                  long p3 = Long.parseLong(fields[2]);
                  TimeUnit p4 = null;
                  p4 = getTimeUnit(fields[3]);
                  // Negative values or unknown units skip the return, and control then falls to
                  // the else branch of the version test, which throws.
                  if (p1 >= 0 && p2 != null && p3 >= 0 && p4 != null) {
                    return new Consistency.Time(p1,p2,p3,p4);
                  }
                  } catch (NumberFormatException nfe) {
                    // throw the error report as the cause for a not found
                    
                    throw new  oracle.dbtools.http.errors.NotFoundException(oracle.dbtools.http.errors.Reason.reason("ERROR",
                        new TranslatableMessage(NoSQLMessages.class, "ConsistencyValueError", "The consistency value supplied is incorrect")));

                  }
                }
              }
            }
            // Strips "version(" and the last character, e.g. "version(V,5,seconds)" gives the
            // URL-safe Base64 version, a value and a unit.
            if (consistencyvalue.startsWith("version")) {
              // value is in JSON format "version(Base64encodedVersion,time,timeunit)"
              String params = consistencyvalue.substring(8, consistencyvalue.length()-1);
              if (params != null) {
                String[] fields = params.split(",");
                if (fields.length == 3) {
                  try {
                    Version p1 = Version.fromByteArray(Base64.safeBase64ToByteArray(fields[0]));
                    long p2 = Long.parseLong(fields[1]);
                    TimeUnit p3 = null;
                    p3 = getTimeUnit(fields[2]);
                    if (p1 != null && p2 >= 0 && p3 != null) {
                      return new Consistency.Version(p1,p2,p3);
                    }
                    } 
                    catch (NumberFormatException nfe) {
                      // throw the error report as the cause for a not found
                      
                      throw new  oracle.dbtools.http.errors.NotFoundException(oracle.dbtools.http.errors.Reason.reason("ERROR",
                          new TranslatableMessage(NoSQLMessages.class, "ConsistencyValueError", "The consistency value supplied is incorrect")));
                    }
                }
                // Anything other than exactly three parts, or a value that passes none of the
                // checks, ends here with the consistency error.
                throw new  oracle.dbtools.http.errors.NotFoundException(oracle.dbtools.http.errors.Reason.reason("ERROR",
                    new TranslatableMessage(NoSQLMessages.class, "ConsistencyValueError", "The consistency value supplied is incorrect")));
                
              }
              
            } else {
              // the consistency value is invalid
              
              throw new  oracle.dbtools.http.errors.NotFoundException(oracle.dbtools.http.errors.Reason.reason("ERROR",
                  new TranslatableMessage(NoSQLMessages.class, "ConsistencyValueError", "The consistency value supplied is incorrect")));
          
            }
            
          }
      }      
      return Consistency.NONE_REQUIRED;

  }

  /**
   * Accepts only these exact lowercase plural names; anything else, including "second" or
   * "Seconds", gives null, which every caller treats as invalid.
   */
  private static TimeUnit getTimeUnit(String field) {
    if (field.equals("nanoseconds"))
      return TimeUnit.NANOSECONDS;
    if (field.equals("microseconds"))
      return TimeUnit.MICROSECONDS;
    if (field.equals("milliseconds"))
      return TimeUnit.MILLISECONDS;
    if (field.equals("seconds"))
      return TimeUnit.SECONDS;
    if (field.equals("minutes"))
      return TimeUnit.MINUTES;
    if (field.equals("hours"))
      return TimeUnit.HOURS;
    if (field.equals("days"))
      return TimeUnit.DAYS;
    return null; // no valid time unit found
  }

  /**
   * Reads "$direction" from the where clause; a missing, non-string or unrecognised value gives
   * null, so the caller must pick a default.
   */
  public static Direction createDirection(String whereClause) {

    JSONObject root = (JSONObject)JSON.read(whereClause);
    if (root != null) {
      Object directionobject = root.get("$direction");
      if (directionobject != null && directionobject instanceof String) {
        String directionvalue = (String)directionobject;
        if (directionvalue.equals("forward"))
          return Direction.FORWARD;
        if (directionvalue.equals("reverse"))
          return Direction.REVERSE;
        if (directionvalue.equals("unordered"))
          return Direction.UNORDERED;

      }
    }
    return null;
  }
  
  /**
   * Builds WriteOptions from header parameters named Durability, MasterSync, ReplicaSync,
   * ReplicaAck, TimeOut and Units, e.g. Durability=COMMIT_SYNC, TimeOut=5000, Units=milliseconds
   * gives COMMIT_SYNC with a 5000 ms timeout.
   */
  public static WriteOptions createwriteoption(String header) {
    HttpHeaderValue actual = HttpHeaderValue.parse(header);
    Iterator<HttpHeaderValue.HeaderParameter> params = actual.parameters().iterator();
    Durability durability = null;
    Durability.SyncPolicy mastersync=null, replicasync=null;
    Durability.ReplicaAckPolicy replicaack=null;
    TimeUnit timeunit = null;
    long timeout = 0;

    while (params.hasNext()) {
      HttpHeaderValue.HeaderParameter parameter = params.next();
      // Quoted parameters are rejected outright by returning null.
      if (parameter.type() != HttpHeaderValue.ParameterType.UNQUOTED) {
        // incorrect parameter
        return null;
      }
      String name = parameter.name().toString();
      String value = parameter.value().toString();
      // Only the three named Durability constants are accepted; any other value returns null.
      if (name.equals("Durability")) {
        if (value.equals("COMMIT_NO_SYNC")) {
          durability = Durability.COMMIT_NO_SYNC;
          continue;
          }
        if (value.equals("COMMIT_SYNC"))  {
          durability = Durability.COMMIT_SYNC;
          continue;
          }
        if (value.equals("COMMIT_WRITE_NO_SYNC")) {
          durability = Durability.COMMIT_WRITE_NO_SYNC;
          continue;
        }
        else {
          return null;
        }
      }
      // valueOf needs the exact enum constant name, and an unknown name throws
      // IllegalArgumentException, which is turned into a bad request error.
      try {

      if (name.equals("MasterSync")) { 
        mastersync = Durability.SyncPolicy.valueOf(value);
        continue;
      }
      if (name.equals("ReplicaSync")) { 
        replicasync = Durability.SyncPolicy.valueOf(value);
        continue;
      }
      if (name.equals("ReplicaAck")) {
        replicaack = Durability.ReplicaAckPolicy.valueOf(value);
        continue;
      }
      } catch (IllegalArgumentException iae) {
        throw new BadRequestException(Reason.reason("ERROR",
                                                    new TranslatableMessage(NoSQLMessages.class, "WriteOptionError",
                                                                            "The writeoption is not well formed")));
      }
      // A negative timeout returns null, while a non-numeric one raises a bad request error.
      if (name.equals("TimeOut")) { 
        try {
        timeout = Long.parseLong(value);
        if (timeout>=0)
          continue;
        
        return null;
        } catch (NumberFormatException nfe) {
          throw new BadRequestException(Reason.reason("ERROR",
                                                      new TranslatableMessage(NoSQLMessages.class, "WriteOptionError",
                                                                              "The writeoption is not well formed")));
        }
      }
      // The unit uses getTimeUnit names; if Units is absent, timeunit stays null and timeout stays
      // 0 unless set.
      if (name.equals("Units")) { 
        timeunit = getTimeUnit(value);
        if (timeunit!=null) {
          continue;
        }
        return null;
      }
      // unknown parameter
      return null;
    }

    

    // Without an explicit Durability, all three of MasterSync, ReplicaSync and ReplicaAck must be
    // present to build one; if Durability is given, those three are parsed but not used.
    if (durability == null) {
      if (mastersync != null && replicasync != null && replicaack != null) 
        durability = new Durability(mastersync, replicasync, replicaack);
        else
        return null;
    }
    return new WriteOptions(durability, timeout, timeunit);
  }

  /**
   * With a null keyClause, returns an empty key; otherwise the i-th comma-separated segment fills
   * the i-th primary-key field, e.g. keys (id INTEGER, name STRING) and "7,bob" give id=7,
   * name="bob".
   */
  public static PrimaryKey createPrimaryKey(Table table,  String keyClause) {
    PrimaryKey pKey = table.createPrimaryKey();
    if(keyClause==null)
      return pKey; // nothing else to do next one will be put 

    List<String> keys = table.getPrimaryKey();
    // split drops trailing empty segments, so "7," yields one segment; fewer segments than key
    // fields leave a partial key.
    String[] keyFields = keyClause.split(",");
    int i = 0;
    try {
      for (String keyField : keyFields) {
        FieldDef field = table.getField(keys.get(i));
        // Returns null when the schema marks the field as not usable in a key.
        if (!field.isValidKeyField())
          return null;
        if (field.isInteger())
          pKey.put(keys.get(i++), Integer.valueOf(keyField));
        else if (field.isLong())
          pKey.put(keys.get(i++), Long.valueOf(keyField));
        else if (field.isDouble())
          pKey.put(keys.get(i++), Double.valueOf(keyField));
        else if (field.isFloat())
          pKey.put(keys.get(i++), Float.valueOf(keyField));
        else if (field.isString())
          pKey.put(keys.get(i++), keyField);
        else if (field.isBoolean())
          pKey.put(keys.get(i++), Boolean.valueOf(keyField));
        else if (field.isEnum())
          pKey.putEnum(keys.get(i++), keyField);
      }
      return pKey;
    } catch (IllegalArgumentException | IndexOutOfBoundsException ne) {
      // Too many segments (index out of range) or an unparsable number (NumberFormatException is
      // an IllegalArgumentException) are reported as a not-found key mismatch.
      throw new NotFoundException(Reason.reason("ERROR",
                                                new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch",
                                                                        "Data does not match key value or type")));
    }
  }

  /**
   * Returns true when the leading primary-key fields covered by the key clause include every
   * shard-key field; only the segment count matters, not the values.
   */
  public static boolean isShardKeyComplete(Table table, String keyClause) {

    List<String> keys = table.getPrimaryKey();
    List<String> shardKey = table.getShardKey();
    List<String> usedKeys = new ArrayList<String>();

    if (keyClause == null) {
      return false;
    }
    
    String[] keyFields = keyClause.split(",");
    // collect the primary key fields covered by the key clause
    for (int i = 0; i < keyFields.length && i < keys.size(); i++) {
      String keyUsed = keys.get(i);
      usedKeys.add(keyUsed);
    }
    return usedKeys.containsAll(shardKey);
  }
  /**
   * Group 1 is create or alter, group 2 the optional "if not exists", and group 3 the table name,
   * which may contain dots; \s* allows zero spaces, and DOTALL lets ".*" take a multi-line
   * remainder.
   */
  public static  Pattern ddltablepattern = Pattern.compile("\\s*(create|alter)\\s*table\\s*(if\\s*not\\s*exists)?\\s*([a-zA-Z0-9_.]+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Group 1 is the optional "if exists" and group 2 the table name.
   */
  public static  Pattern ddldroptablepattern = Pattern.compile("\\s*drop\\s*table\\s*(if\\s*exists)?\\s*([a-zA-Z0-9_.]+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Group 2 is the index name, which cannot contain dots, and group 3 the table name after "on".
   */
  public static  Pattern ddlindexpattern = Pattern.compile("\\s*create\\s*index\\s*(if\\s*not\\s*exists)?\\s*([a-zA-Z0-9_]+)\\s*on\\s*([a-zA-Z0-9_.]+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Same groups as ddlindexpattern: group 2 the index name and group 3 the dotted table name.
   */
  public static  Pattern ddldropindexpattern = Pattern.compile("\\s*drop\\s*index\\s*(if\\s*exists)?\\s*([a-zA-Z0-9_]+)\\s*on\\s*([a-zA-Z0-9_.]+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  
  /**
   * Prevents instances; all members are static.
   */
  private KVUtil() {
  }

  // it will not be possible to determine that the ddl from the body is correct at this moment do a loose comparison
  // 
  // Extracts the DDL statement from the request body

  public static String getDDLCommand(Iterator<JSONToken> tokens) {
    // {
    // "ddl" : "............."
    // }
    String ddlBody = null;
    // Accepts only the shape {"ddl":"<statement>"}: a different first token, a different property
    // name, a non-string value or any further property returns null, as does an empty token
    // stream.
    if (tokens.hasNext()) {
        JSONToken currentToken = tokens.next();
        // { start
        if (currentToken.type() != JSONToken.Type.START_OBJECT) return null;
        
       // the single property pair
          currentToken = tokens.next();
          if (currentToken.type() == JSONToken.Type.PROPERTY_NAME) {
            String name = currentToken.propertyName();
            if (!name.equals("ddl")) {
              return null;
            }
            JSONToken valueToken = tokens.next();
            switch (valueToken.type()) {
            case STRING_VALUE:
              // skip to end

              currentToken = tokens.next();
              // The closing brace must follow the value directly, which rules out extra
              // properties.
              if (currentToken.type() != JSONToken.Type.END_OBJECT) return null;
              ddlBody = valueToken.stringValue();
              break;
            default:
              return null;
            }
          }
        
      }
    return ddlBody;
  }

  /**
   * Appends "name type" for one member object, e.g. {"name":"id","type":"INTEGER"} gives "id
   * INTEGER"; output follows the order the properties appear in the JSON.
   */
  private static boolean parsemember(StringBuffer ddlbody, Iterator<JSONToken> tokens) {

    while (tokens.hasNext()) {
     
      JSONToken propertyToken = tokens.next();

      // Type: END_OBJECT }
      if (propertyToken.type() == JSONToken.Type.END_OBJECT) {
       return true;
      }

      // Type: PROPERTY_NAME
      if (propertyToken.type() != JSONToken.Type.PROPERTY_NAME) {
        return false;
      }
      
      String name = propertyToken.propertyName();

      if (name.equals("name")) {
        JSONToken valueToken = tokens.next();
        ddlbody.append(valueToken.stringValue());
        ddlbody.append(" ");
        continue;
      }
      if (name.equals("type")) {
        JSONToken valueToken = tokens.next();
        ddlbody.append(valueToken.stringValue());
        continue;
      }
    }
    return false;
  }

  /**
   * Each iteration reads the member's START_OBJECT before parsemember, and a comma follows every
   * member, so the last one is also followed by a comma before the primary key clause.
   */
  private static boolean parsemembers(StringBuffer ddlbody, Iterator<JSONToken> tokens) {

    while (tokens.hasNext()) {
      JSONToken currenttoken = tokens.next();
      // Type: END_ARRAY ]
      if (currenttoken.type() == JSONToken.Type.END_ARRAY) {
        return true;
      }
      parsemember(ddlbody, tokens);
      ddlbody.append(",");
    }
    return false;
  }
  

  /**
   * Joins the key names with commas and no spaces, e.g. ["a","b"] gives "a,b".
   */
  private static boolean parsekeys(StringBuffer ddlbody, Iterator<JSONToken> tokens) {

    boolean first = true;

    while (tokens.hasNext()) {
      JSONToken currenttoken = tokens.next();
      // Type: END_ARRAY ]
      if (currenttoken.type() == JSONToken.Type.END_ARRAY) {
        return true;
      }
      if (!first) {
      ddlbody.append(",");
      }
      ddlbody.append(currenttoken.stringValue());
      first = false;
    }
    return false;
  }
  
  /**
   * Appends each known property value in the order met, then a closing parenthesis at the end of
   * the object; unrecognised property names add nothing.
   */
  private static boolean parseddl(StringBuffer ddlbody, Iterator<JSONToken> tokens) {

    while (tokens.hasNext()) {
      JSONToken propertyToken = tokens.next();

      // Type: END_OBJECT }
      if (propertyToken.type() == JSONToken.Type.END_OBJECT) {
        ddlbody.append(")");
        return true;
      }

      // Type: PROPERTY_NAME
      if (propertyToken.type() == JSONToken.Type.PROPERTY_NAME) {
        String name = propertyToken.propertyName();
        if (name.equals("operation")) {
          JSONToken valueToken = tokens.next();
          ddlbody.append(valueToken.stringValue());
          ddlbody.append(" ");
          continue;
        }
        if (name.equals("type")) {
          JSONToken valueToken = tokens.next();
          ddlbody.append(valueToken.stringValue());
          ddlbody.append(" ");
          continue;
        }
        if (name.equals("qualifier")) {
          JSONToken valueToken = tokens.next();
          ddlbody.append(valueToken.stringValue());
          ddlbody.append(" ");
          continue;
        }
        if (name.equals("name")) {
          JSONToken valueToken = tokens.next();
          ddlbody.append(valueToken.stringValue());
          ddlbody.append(" ");
          continue;
        }
        if (name.equals("members")) {
          // The token read here is the START_ARRAY of the members list; parsemembers then reads up
          // to its END_ARRAY.
          JSONToken valueToken = tokens.next();
          ddlbody.append("(");
          parsemembers(ddlbody, tokens);
          continue;
        }
        if (name.equals("primarykey")) {
          // This token is the START_ARRAY of the key list; the clause becomes " PRIMARY KEY ("
          // plus the names and ")".
          JSONToken valueToken = tokens.next();
          ddlbody.append(" PRIMARY KEY (");
          parsekeys(ddlbody, tokens);
          ddlbody.append(")");
          continue;
        }
      }
     
    }
    return false;
  }
  
  /**
   * For the sample below, the result is "create table if not exists tablename (username
   * STRING,number INTEGER, PRIMARY KEY (userid))": operation, type, qualifier and name each add a
   * trailing space, members add "(" and comma-terminated columns, and the final brace closes the
   * parenthesis.
   */
  public static StringBuffer getJSONDDLCommand(Iterator<JSONToken> tokens) {
    // {    
    //    "operation" : "create",
    //    "type" : "table",
    //    "qualifier" : "if not exists",
    //    "name" : "tablename",
    //    "members" : [
    //        {
    //        "name" : "username",
    //        "type" : "STRING"
    //        },
    //        {
    //        "name" : "number",
    //        "type" : "INTEGER"
    //        } 
    //    ], 
    //    "primarykey" : [ "userid" ],
    // }
    StringBuffer ddlbody = new StringBuffer();
    // An empty stream or a first token that is not an object start returns null; otherwise the
    // text built so far is returned, whether or not parseddl reached the end of the object.
    if (tokens.hasNext()) {
        JSONToken currentToken = tokens.next();
        // { start
        if (currentToken.type() != JSONToken.Type.START_OBJECT) return null;
       
        // loop through the property pairs
         parseddl(ddlbody, tokens);     
      }
    else
      return null;
    return ddlbody;
  }




}
