package oracle.dbtools.http.entities;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Container for HTTP headers
 * <ol>
 *   <li>Header names are looked up case insensitively.</li>
 *   <li>Header names are displayed with the case used when they are first loaded.
 *       If the header is loaded with case Header-x then it will display as
 *       Header-x.</li>
 * </ol>
 */
public interface EntityHeaders extends ImmutableMultiMap<CharSequence,String>
{
    /**
     * Get an analysed representation of a header
     * @param name the name of the header.  Getting is not case sensitive but the presentation is of the header when it was loaded.
     * @return an EntityHeader representing all the values of a header
     */
    public EntityHeader header(CharSequence name);

    /**
     * Get the names of the headers presented in presentation form; headers should be compared using equalsIgnoreCase().
     * @return the names of the headers in presentation form
     */
    public Set<String> headerNames();

    /**
     * Get a builder which starts with all the headers in this collection.
     * @return a builder which can be used to modify the entity.
     */
    public Builder modify();

    /** A builder for EntityHeaders */
    public interface Builder extends ImmutableMultiMap.Builder<CharSequence, String>
    {
        /** @return the EntityHeaders built by this Builder */
        public EntityHeaders build();

        /**
         * Add the specified name and value to the headers being built.
         * @param name the name of the header
         * @param value the value of the header
         * @return this Builder
         */
        public Builder add(CharSequence name, String value);

        /**
         * Replace the header with the specified name and value.
         * @param name the name of the header
         * @param value the value of the header
         * @return this Builder
         */
        public Builder set(CharSequence name, String value);

        /**
         * Add the specified headers to the headers being built.
         * @param headers the headers to add to those already in the Builder.
         * @return this Builder
         */
        public Builder add(KeyedLookup<? extends CharSequence, ? extends String> headers);

        /**
         * Add the specified headers to the headers being built.
         * @param headers the headers to add to those already in the Builder.
         * @return this Builder
         */
        public Builder add(Map<? extends CharSequence, ? extends String> headers);

        /**
         * Add the specified headers to the headers being built.
         * @param headers the headers to add to those already in the Builder.
         * @return this Builder
         */
        public Builder add(MultiMap<? extends CharSequence, ? extends String> headers);

        /**
         * Remove all entries.
         * @return this Builder
         */
        public Builder clear();

        /**
         * Set the Comparator used to sort header names.
         * @param comparator the comparator to use for the collection.
         * @return this Builder
         * @throws UnsupportedOperationException if the underlying collection does not support ordering.
         */
        public Builder comparator(Comparator<? super CharSequence> comparator) throws UnsupportedOperationException;

        /** @return this Builder */
        @Deprecated
        public Builder ordering(Ordering ordering) throws UnsupportedOperationException;

        /**
         * Remove the specified header
         * @param name the name of the header
         * @return this Builder
         */
        public Builder remove(Object name);

        /**
         * Remove the specified header value from the headers being built.
         * @param name the name of the header
         * @param value the value of the header.
         * @return this Builder
         */
        public Builder remove(Object name, Object value);
    }
}
