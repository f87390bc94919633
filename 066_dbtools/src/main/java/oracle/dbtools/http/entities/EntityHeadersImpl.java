/*
 * Read-only view of headers stored as an ImmutableMultiMap from lowercased name to HeaderValue, as
 * produced by EntityHeadersBuilder. Lookups lowercase the requested name before querying, while
 * entries, keySet and headerNames report the spelling recorded in each HeaderValue. The display
 * names are computed once in the constructor. Changes go through modify, which returns a new
 * builder seeded with these headers rather than altering this instance.
 */
package oracle.dbtools.http.entities;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.Transform;

class EntityHeadersImpl implements EntityHeaders
{
    EntityHeadersImpl(ImmutableMultiMap<CharSequence, HeaderValue> headers)
    {
        this.headers = headers;

        // Keeps one display name per lowercased key, taken from the first entry seen for that key,
        // in entry order; the TreeSet tracks keys already covered. For entries
        // content-type→(Content-Type, a) and content-type→(CONTENT-TYPE, b), headerNames is just
        // {Content-Type}.
        ImmutableSet.Builder<String> names = Immutables.sets().builder();
        Set<String> existing = new TreeSet<String>();
        for (Map.Entry<CharSequence, HeaderValue> header : headers.entries()) {
            String name = header.getValue().name.toString();
            String normalized = header.getKey().toString();
            if (!existing.contains(normalized)) {
                names.add(name);
                existing.add(normalized);
            }
        }
        headerNames = names.build();
    }

    public Comparator<? super CharSequence> comparator()
    {
        // No comparator is offered; ordering() reports insertion order instead.
        return null;
    }

    public boolean containsKey(Object key)
    {
        String normalized = key.toString().toLowerCase();
        return headers.containsKey(normalized);
    }

    public ImmutableCollection<Map.Entry<CharSequence, String>> entries()
    {
        ImmutableList.Builder<Map.Entry<CharSequence, String>> entries = Immutables.lists().builder();
        // Each stored value becomes its own entry carrying the display name, so a header with two
        // values yields two entries, and Entities.toString prints one line for each.
        for (Map.Entry<CharSequence, HeaderValue> header : headers.entries()) {
            CharSequence name = header.getValue().name;
            String value = header.getValue().value;
            entries.add(new AbstractMap.SimpleEntry<CharSequence, String>(name, value));
        }
        return entries.build();
    }

    public String get(Object key)
    {
        String normalized = key.toString().toLowerCase();
        HeaderValue header = headers.get(normalized);
        // Returns null for an absent header; when several values exist, only the one the
        // multimap's get returns is given.
        if (header == null) {
            return null;
        }
        return header.value;
    }

    public EntityHeader header(CharSequence name)
    {
        String normalized = name.toString().toLowerCase();
        // The containsKey check means the private header(...) below is only reached with a
        // non-empty match collection, so its first element exists.
        if (headers.containsKey(normalized)) {
            Collection<HeaderValue> matches = headers.values(normalized);
            EntityHeader h = header(matches);
            return h;
        }
        return null;
    }

    public Set<String> headerNames()
    {
        return headerNames;
    }

    public boolean isEmpty()
    {
        return headers.isEmpty();
    }

    public ImmutableSet<CharSequence> keySet()
    {
        // Copies the display names rather than the lowercased keys; Entities.merge passes these to
        // the builder's remove, which lowercases them again.
        ImmutableSet.Builder<CharSequence> headers = Immutables.sets().builder();
        for (CharSequence header : headerNames()) {
            headers.add(header);
        }
        return headers.build();
    }

    public ImmutableMap<CharSequence, Collection<String>> map()
    {
        return null;
    }

    public Builder modify()
    {
        return new EntityHeadersBuilder().add(this);
    }

    public Ordering ordering()
    {
        return Ordering.INSERTION;
    }

    public int size()
    {
        return headers.size();
    }

    public String toString()
    {
        return Entities.toString(this);
    }

    public ImmutableCollection<String> values(Object key)
    {
        String normalized = key.toString().toLowerCase();
        Collection<HeaderValue> matches = headers.values(normalized);
        // Each HeaderValue is reduced to its value string and copied into a new immutable list.
        return Immutables.lists().builder(Iterables.transform(matches, HEADER_TO_VALUE)).build();
    }

    private EntityHeader header(final Collection<HeaderValue> matches) {
        // The header is presented under the first match's spelling; values() re-transforms the
        // captured matches on each call rather than copying them.
        HeaderValue first = Iterables.first(matches);
        CharSequence name = first.name;
        return new EntityHeaderBase(name) {
            @Override
            public Iterable<String> values() {
                return Iterables.transform(matches, HEADER_TO_VALUE);
            }
        };
    }

    /*
     * Transformation turning a header name into the header of that name.
     */
    private static final class NameToHeader implements Transform<String, EntityHeader>
    {
        @Override
        public EntityHeader apply(String name)
        {
            return headers.header(name);
        }

        private NameToHeader(EntityHeaders headers)
        {
            this.headers = headers;
        }

        private final EntityHeaders headers;
    }

    /*
     * Transformation of a CharSequence into a String.
     */
    private static class AsString implements Transform<CharSequence , String>
    {
        @Override
        public String apply(CharSequence text)
        {
            return text.toString();
        }
    }

    private static final AsString AS_STRING = new AsString();
    private static final HeaderToValue HEADER_TO_VALUE = new HeaderToValue();

    private static final class HeaderToValue implements Transform<HeaderValue , String>
    {
        @Override
        public String apply(HeaderValue header)
        {
            return header.value;
        }
    }

    private final ImmutableMultiMap<CharSequence, HeaderValue> headers;
    private final Set<String> headerNames;
}
