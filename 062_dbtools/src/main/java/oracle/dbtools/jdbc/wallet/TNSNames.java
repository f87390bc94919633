/*
 * Parses tnsnames-style content into an immutable map from upper-cased service alias to TNSEntry.
 * builder(InputStream) runs NLParamParser over the content, turns each top-level name into a
 * TNSEntry holding its descriptor text, and stores it in a Builder. build() copies the builder's
 * map into a sorted, unmodifiable map, or returns the shared EMPTY instance when nothing was
 * added. modify() goes the other way, seeding a new Builder from an instance's entries so that
 * changes always produce a fresh instance. Lookups upper-case the alias, so "orcl" and "ORCL" find
 * the same entry.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.util.InputOutputStreams;
import oracle.net.jdbc.nl.NLException;
import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

/**
 * TNSNames is a parser based on NLParamParser.
 */
public final class TNSNames {
  /**
   * Builder for immutable TNSNames instances
   */
  public static final class Builder {
    /**
     * Insertion order is kept only while building, because build() copies the entries into a
     * TreeMap.
     */
    private final Map<String, TNSEntry> tnsEntries = new LinkedHashMap<>();

    /**
     * Constructor
     */
    private Builder() {
      // The cast picks the map constructor, and the null map leaves the builder empty.
      this((Map<String, TNSEntry>) null);
    }

    /**
     * Constructor
     * @param tnsEntries map of TNS entries
     */
    private Builder(final Map<String, TNSEntry> tnsEntries) {
      if (tnsEntries != null) {
        for (final Map.Entry<String, TNSEntry> entry : tnsEntries.entrySet()) {
          // Each entry is passed through set(), so its key is upper-cased again; keys taken from
          // an instance are already upper case and stay unchanged.
          final String key = entry.getKey().toString();
          final TNSEntry value = entry.getValue();
          set(key, value);
        }
      }
    }

    /**
     * Add or modify a TNS entry.
     * @param serviceAlias service alias
     * @param tnsEntry TNS entry or {@code null} to remove a TNS entry
     * @return this builder
     */
    public Builder set(final String serviceAlias, final TNSEntry tnsEntry) {
      // A null entry removes the alias. The alias itself must not be null, because it is
      // upper-cased.
      if (tnsEntry == null) {
        tnsEntries.remove(serviceAlias.toUpperCase());
      } else {
        // Aliases that differ only in case share one key, and the last one set wins: setting
        // "orcl" and then "ORCL" leaves a single "ORCL" entry holding the second value.
        tnsEntries.put(serviceAlias.toUpperCase(), tnsEntry);
      }

      return this;
    }

    /**
     * Create an immutable {@code TNSName} instance with the current configuration
     * @return {@code TNSName} instance
     */
    public TNSNames build() {
      // An empty builder yields the shared EMPTY instance instead of allocating a new one.
      return tnsEntries.isEmpty() ? EMPTY : new TNSNames(tnsEntries);
    }
  }

  private static final TNSNames EMPTY = new TNSNames(Collections.emptyMap());

  private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

  static final TNSNames empty() {
    return TNSNames.EMPTY;
  }

  static final Builder builder() {
    return new Builder();
  }

  static final Builder builder(final InputStream content) throws IOException {
    final Builder result = builder();

    // The reader is closed when the block ends, whether parsing succeeds or fails.
    try (final Reader reader = STREAMS.reader(content)) {
      final NLParamParser parser = new NLParamParser(reader);
      final String[] serviceAliases = parser.getNLPAllNames();
      for (final String serviceAlias: serviceAliases) {
        final NVPair value = parser.getNLPListElement(serviceAlias);
        // The value is rendered back to text and stored as the entry's connection descriptor.
        final String connectionDescriptor = value.valueToString();
        final TNSEntry tnsEntry = new TNSEntry(connectionDescriptor, null);
        result.set(serviceAlias, tnsEntry);
      }
    } catch (NLException e) {
      // NLException is wrapped so that callers only have to handle IOException.
      throw new IOException(e);
    }
    return result;
  }

  public static final TNSNames read(final InputStream content) throws IOException {
    return builder(content).build();
  }

  private final Map<String, TNSEntry> tnsEntries;

  private TNSNames(final Map<String, TNSEntry> tnsEntries) {
    // Copying into a TreeMap detaches the instance from the builder's map and sorts the aliases.
    this.tnsEntries = Collections.unmodifiableMap(tnsEntries != null ? new TreeMap<>(tnsEntries) : new TreeMap<>());
  }

  public boolean isEmpty() {
    return tnsEntries.isEmpty();
  }

  /** The aliases, upper case, in order. */
  public Set<String> nsNames() {
    // This is a read-only view of the sorted keys.
    return tnsEntries.keySet();
  }

  public Collection<TNSEntry> tnsEntries() {
    return Collections.unmodifiableCollection(tnsEntries.values());
  }

  public TNSEntry getTNSEntry(final String serviceAlias) {
    final String normalized = serviceAlias.toUpperCase();
    // Returns null when the alias is unknown.
    final TNSEntry tnsEntry = tnsEntries.get(normalized);
    return tnsEntry;
  }

  public Builder modify() {
    // The builder receives a copy of the entries, so changing it never alters this instance.
    final Builder result = new Builder(tnsEntries);

    return result;
  }
}
