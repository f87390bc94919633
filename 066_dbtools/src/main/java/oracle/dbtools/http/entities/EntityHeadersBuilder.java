/*
 * Collects HTTP headers into an ImmutableMultiMap keyed by the lowercased header name and hands
 * the result to EntityHeadersImpl on build. Each value is wrapped in a HeaderValue that keeps the
 * name as given. The add, remove, set and containsKey methods all lowercase the name the same way,
 * so "Content-Type" and "content-type" share one key while the first spelling stays available for
 * display. The bulk add, header and headers methods all funnel into add(name, value), so its
 * null-value rule applies to them too.
 */
package oracle.dbtools.http.entities;

import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

public class EntityHeadersBuilder implements EntityHeaders.Builder
{
    EntityHeadersBuilder()
    {
        headers = Immutables.multiMaps().builder();
    }

    public EntityHeaders.Builder add(CharSequence name, String value)
    {
        String normalized = name.toString().toLowerCase();
        // A null value is dropped silently, so add("X", null) leaves the builder unchanged.
        if (value != null) {
            HeaderValue header = new HeaderValue(name, value);
            headers.add( normalized, header);
        }
        return this;
    }

    public EntityHeaders.Builder add(KeyedLookup<? extends CharSequence, ? extends String> headers)
    {
        for (Map.Entry<? extends CharSequence, ? extends String> header : headers.entrySet()) {
            add(header.getKey(), header.getValue());
        }
        return this;
    }

    public EntityHeaders.Builder add(Map<? extends CharSequence, ? extends String> headers)
    {
        for (Map.Entry<? extends CharSequence, ? extends String> header : headers.entrySet()) {
            add(header.getKey(), header.getValue());
        }
        return this;
    }

    public EntityHeaders.Builder add(MultiMap<? extends CharSequence, ? extends String> headers)
    {
        for (Map.Entry<? extends CharSequence, ? extends String> header : headers.entries()) {
            add(header.getKey(), header.getValue());
        }
        return this;
    }

    public EntityHeaders build()
    {
        return new EntityHeadersImpl(headers.build());
    }

    public EntityHeaders.Builder clear()
    {
        headers.clear();
        return this;
    }

    /**
     * Header order is fixed by the underlying multimap, so choosing a comparator (or an Ordering,
     * below) is refused.
     */
    public EntityHeaders.Builder comparator(Comparator<? super CharSequence> comparator) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey(Object name)
    {
        String normalized = name.toString().toLowerCase();
        return headers.containsKey(normalized);
    }

    public EntityHeadersBuilder header(CharSequence name, CharSequence... values)
    {
        for (CharSequence value : values) {
            // Null entries are skipped here, and add would skip them anyway; the Iterable overload
            // below has no such check and calls toString on every element.
            if (value != null) {
                String text = value.toString();
                add(name, text);
            }
        }
        return this;
    }

    public <T extends CharSequence> EntityHeadersBuilder header(CharSequence name, Iterable<T> values)
    {
        for (CharSequence value : values) {
            String text = value.toString();
            add(name, text);
        }
        return this;
    }

    public EntityHeadersBuilder headers(CharSequence... headerPairs)
    {
        for (int i = 0; i < headerPairs.length; i++) {
            CharSequence name = headerPairs[i];
            // The index is advanced inside the loop, so each pass consumes one name/value pair and
            // the array must alternate name, value. For ("Accept", "a", "X-Id", null) only Accept:
            // a is added.
            CharSequence value = headerPairs[++i];
            if (value != null) {
                header(name, value);
            }
        }
        return this;
    }

    public EntityHeadersBuilder headers(EntityHeader... headers)
    {
        for (EntityHeader header : headers) {
            for (String value : header.values()) {
                add(header.name(), value);
            }
        }
        return this;
    }

    public boolean isEmpty()
    {
        return headers.isEmpty();
    }

    public EntityHeaders.Builder ordering(Ordering ordering) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public EntityHeadersBuilder remove(CharSequence...headerNames)
    {
        for (CharSequence name : headerNames) {
            remove(name);
        }
        return this;
    }

    public EntityHeaders.Builder remove(Object name)
    {
        String normalized = name.toString().toLowerCase();
        headers.remove(normalized);
        return this;
    }

    public EntityHeaders.Builder remove(Object name, Object value)
    {
        String normalized = name.toString().toLowerCase();
        // The value to remove is matched as a HeaderValue built from the given name and value,
        // among the values stored under the lowercased key.
        HeaderValue header = new HeaderValue(name.toString(), value.toString());
        headers.remove(normalized, header);
        return this;
    }

    public EntityHeaders.Builder set(CharSequence name, String value)
    {
        // Hands the lowercased key and a single HeaderValue to the multimap's set; unlike add, a
        // null value is not filtered out here.
        String normalized = name.toString().toLowerCase();
        HeaderValue header = new HeaderValue(name.toString(), value);
        headers.set(normalized, header);
        return this;
    }

    public int size()
    {
        return headers.size();
    }

    public String toString()
    {
        return headers.toString();
    }

    private final ImmutableMultiMap.Builder<CharSequence, HeaderValue> headers;
}
