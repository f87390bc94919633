package oracle.dbtools.rest.resource.generator;

import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * Resource generator type definitions. Includes pagination strategy mappings.
 */
public abstract class ResourceGeneratorTypes
{

  public static final String CSV = "csv/query";

  public static final String ETAG = "etag/digest";

  public static final String JSON_COLLECTION = "json/collection";

  public static final String JSON_FEED = "json/query;type=feed";

  public static final String JSON_ITEM = "json/item";

  public static final String JSON_QUERY = "json/query";

  public static final String JSON_QUERY_SINGLE = "json/query;type=single";

  public static final String MEDIA = "resource/lob";

  public static final String OBJECT_BATCH_LOAD = "object/action;type=batch";

  public static final String OBJECT_COLLECTION = "object/collection";

  public static final String OBJECT_FILTER_DELETE = "object/action;type=delete_filter";

  public static final String OBJECT_ITEM = "object/item";

  public static final String OBJECT_ITEM_CREATE = "object/action;type=create";

  public static final String OBJECT_ITEM_DELETE = "object/action;type=delete";

  public static final String OBJECT_ITEM_UPDATE = "object/action;type=update";

  public static final String PLSQL = "plsql/block";

  public static final String OBJECT_EXECUTE = "object/execute";

  /**
   * Predicate indicating if the given generator type is an object generator
   * type.
   * 
   * @param generatorType the type of generator
   * @return if generatorType is an object-based generator type
   */
  public static boolean isObjectGenerator(String generatorType)
  {
    // Prefix test, so every "object/..." type counts, including action variants like
    // "object/action;type=create" that carry parameters.
    return generatorType != null
        && generatorType.startsWith("object/");
  }

  /**
   * Acquires the pagination strategy for the given generator type.
   * 
   * @param generatorType the generator type, may or may not be {@code null}
   * @return the corresponding {@code PaginationStrategy}, which may be
   *         {@link PaginationStrategy#ITEM_OFFSET} by default, as a fallback
   *         case
   */
  public static PaginationStrategy paginationStrategy(String generatorType)
  {
    if (null == generatorType)
    {
      return PaginationStrategy.ITEM_OFFSET;
    }

    // The lookup is an exact string match, so a type with different parameters or spacing, such as
    // "json/query; type=feed", misses and falls back to ITEM_OFFSET.
    PaginationStrategy type = PAGINATION_STRATEGIES.get(generatorType);

    if (type == null)
    {
      // Types without an entry, such as OBJECT_BATCH_LOAD, OBJECT_FILTER_DELETE and ETAG, resolve
      // here to ITEM_OFFSET, not NONE.
      type = PaginationStrategy.ITEM_OFFSET;
    }

    return type;
  }

  /**
   * Pagination strategy for each built-in generator type
   */
  private static final Map<String, PaginationStrategy> PAGINATION_STRATEGIES =
      Immutables.<String, PaginationStrategy> maps().builder()
          .add(CSV, PaginationStrategy.NONE)
          .add(JSON_COLLECTION, PaginationStrategy.ITEM_OFFSET)
          .add(JSON_FEED, PaginationStrategy.PAGE_OFFSET)
          .add(JSON_ITEM, PaginationStrategy.NONE)
          .add(JSON_QUERY, PaginationStrategy.PAGE_OFFSET)
          .add(JSON_QUERY_SINGLE, PaginationStrategy.NONE)
          .add(MEDIA, PaginationStrategy.NONE)
          .add(PLSQL, PaginationStrategy.NONE)
          .add(OBJECT_COLLECTION, PaginationStrategy.ITEM_OFFSET)
          .add(OBJECT_ITEM, PaginationStrategy.NONE)
          .add(OBJECT_ITEM_DELETE, PaginationStrategy.NONE)
          .add(OBJECT_ITEM_CREATE, PaginationStrategy.NONE)
          .add(OBJECT_ITEM_UPDATE, PaginationStrategy.NONE)
          .add(OBJECT_EXECUTE, PaginationStrategy.NONE)
          .build();

}
