/*
 * Copies every header of a servlet request into an immutable EntityHeaders value once, when the
 * object is constructed. Every EntityHeaders query is then answered by forwarding it to that copy.
 * Repeated headers keep all their values, because each value of each name is enumerated and added
 * separately. equals, hashCode and toString forward too, so an instance behaves like the inner
 * headers object.
 */
package oracle.dbtools.http.servlet;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;

/**
 *  EntityHeaders delegate. ImmutableMap<CharSequence, Collection<String>> can't be cast to ImmutableMap<CharSequence, String> so can't implement directly.
 *  
 *
 */
class HTTPRequestEntityHeaders
    implements EntityHeaders {
  /**
   * Built once in the constructor and never reassigned; all reads come from this copy rather than
   * from the request.
   */
  private final EntityHeaders headers;
  
  HTTPRequestEntityHeaders(final HttpServletRequest request) {
    final EntityHeaders.Builder headers = Entities.headers();
    final Enumeration<String> names = request.getHeaderNames();
    
    while (names.hasMoreElements()) {
      final String name = names.nextElement();
      
      // Each value of a repeated header is added on its own. A request sending "Accept: a" and
      // "Accept: b" therefore yields two entries under the one name.
      final Enumeration<String> values = request.getHeaders(name);
      while (values.hasMoreElements()) {
        final String value = values.nextElement();
        headers.add(name, value);
      }
    }
    
    // Building here fixes the header set. Header values the request reports later are not picked
    // up by this object.
    this.headers = headers.build();
  }

  @Override
  public Comparator<? super CharSequence> comparator() {
    return this.headers.comparator();
  }

  @Override
  public boolean containsKey(final Object key) {
    return this.headers.containsKey(key);
  }

  @Override
  public ImmutableCollection<Map.Entry<CharSequence, String>> entries() {
    return this.headers.entries();
  }

  @Override
  public boolean equals(final Object obj) {
    return this.headers.equals(obj);
  }

  @Override
  public String get(final Object key) {
    return this.headers.get(key);
  }

  /**
   * Forwarded together with equals, so the pair keeps whatever equality contract the inner headers
   * object provides.
   */
  @Override
  public int hashCode() {
    return this.headers.hashCode();
  }

  @Override
  public EntityHeader header(final CharSequence name) {
    return this.headers.header(name);
  }

  @Override
  public Set<String> headerNames() {
    return this.headers.headerNames();
  }

  @Override
  public boolean isEmpty() {
    return this.headers.isEmpty();
  }

  @Override
  public ImmutableSet<CharSequence> keySet() {
    return this.headers.keySet();
  }

  /**
   * Gives all values per name as a collection, whereas get returns a single String for a name.
   */
  @Override
  public ImmutableMap<CharSequence, Collection<String>> map() {
    return this.headers.map();
  }

  @Override
  public oracle.dbtools.http.entities.EntityHeaders.Builder modify() {
    return this.headers.modify();
  }

  @Override
  public Ordering ordering() {
    return this.headers.ordering();
  }

  @Override
  public int size() {
    return this.headers.size();
  }

  @Override
  public String toString() {
    return this.headers.toString();
  }

  @Override
  public ImmutableCollection<String> values(final Object key) {
    return this.headers.values(key);
  }
}
