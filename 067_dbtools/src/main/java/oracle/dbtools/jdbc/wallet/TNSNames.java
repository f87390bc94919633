/*
 * Parses tnsnames-style content into a lookup of connection descriptors by service alias that
 * ignores case. builder(InputStream) reads each top-level name with NLParamParser and wraps its
 * value text in a TNSEntry without a proxy. It stores that entry in a Builder under the
 * upper-cased alias. build() then freezes the entries into an immutable TNSNames sorted by alias,
 * or returns the shared EMPTY instance when none remain. Lookups upper-case the alias as well, so
 * "orcl" and "ORCL" find the same entry.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.util.InputOutputStreams;
import oracle.net.jdbc.nl.NLException;
import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

public final class TNSNames {
  
  static final class Builder {
    
    private final Map<String, TNSEntry> tnsEntries = new LinkedHashMap<>();
    
    private Builder() {
      this((Map<String, TNSEntry>)null);
    }
    
    private Builder(Map<String, TNSEntry> tnsEntries) {
      if (tnsEntries != null) {
        for (Map.Entry<String, TNSEntry> entry : tnsEntries.entrySet()) {
          String key = entry.getKey().toString();
          TNSEntry value = entry.getValue();
          this.set(key, value);
        }
      }
    }
    
    /**
     * Upper-casing makes aliases that differ only in case collide, and the later entry replaces
     * the earlier one. A null entry removes the alias.
     */
    Builder set(String serviceAlias, TNSEntry tnsEntry) {
      if (tnsEntry == null) {
        this.tnsEntries.remove(serviceAlias.toUpperCase());
      } else {
        this.tnsEntries.put(serviceAlias.toUpperCase(), tnsEntry);
      }
      return this;
    }
    
    TNSNames build() {
      // An empty builder always yields the shared EMPTY instance, never a new empty object.
      return this.tnsEntries.isEmpty() ? EMPTY : new TNSNames(this.tnsEntries);
    }
  }
  
  private static final TNSNames EMPTY = new TNSNames(Collections.<String, TNSEntry>emptyMap());
  
  private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

  static final TNSNames empty() {
    return EMPTY;
  }

  static final Builder builder() {
    return new Builder();
  }

  static final Builder builder(InputStream content) throws IOException {
    Builder result = builder();
    try (Reader reader = STREAMS.reader(content)) {
      NLParamParser parser = new NLParamParser(reader);
      for (String serviceAlias : parser.getNLPAllNames()) {
        NVPair value = parser.getNLPListElement(serviceAlias);
        String connectionDescriptor = value.valueToString();
        TNSEntry tnsEntry = new TNSEntry(connectionDescriptor, null);
        result.set(serviceAlias, tnsEntry);
      }
    } catch (NLException e) {
      // Parser syntax errors reach callers as an IOException, with the parser exception kept as
      // its cause.
      throw new IOException(e);
    }
    return result;
  }

  static final TNSNames read(InputStream content) throws IOException {
    return builder(content).build();
  }
  
  private final Map<String, TNSEntry> tnsEntries;
  
  private TNSNames(Map<String, TNSEntry> tnsEntries) {
    // Copying into a TreeMap means later changes to the Builder's map do not show through. It also
    // orders entries by upper-cased alias.
    this.tnsEntries = Collections.<String, TNSEntry>unmodifiableMap(tnsEntries != null ? new TreeMap<>(tnsEntries) : new TreeMap<>());
  }
  
  public boolean isEmpty() {
    return this.tnsEntries.isEmpty();
  }
  
  public Collection<TNSEntry> tnsEntries() {
    return Collections.unmodifiableCollection(this.tnsEntries.values());
  }
  
  /**
   * An unknown alias returns null. A null alias fails inside toUpperCase.
   */
  public TNSEntry getTNSEntry(String serviceAlias) {
    String normalized = serviceAlias.toUpperCase();
    TNSEntry tnsEntry = this.tnsEntries.get(normalized);
    return tnsEntry;
  }
}
