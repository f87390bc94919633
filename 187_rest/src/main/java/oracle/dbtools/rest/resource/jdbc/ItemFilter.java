/*
 * Callback that can skip an item, trim its columns, or trim its hyperlinks before output.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.util.Map;

import oracle.dbtools.rest.resource.HyperlinkSet;

public interface ItemFilter {
    boolean ignore(Map<String, Object> item);

    Map<String, Object> filterColumns(Map<String, Object> item);

    HyperlinkSet filterLinks(HyperlinkSet links);
}
