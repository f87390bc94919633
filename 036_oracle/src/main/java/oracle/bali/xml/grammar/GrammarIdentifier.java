package oracle.bali.xml.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * GrammarIdentifier identifies an XML grammar. We use a singleton model to
 * ensure that only one instance exists for each combination of
 * targetNamespace, publicId and location, so identifiers can be compared
 * with '=='.
 */
public final class GrammarIdentifier
{
  /**
   * Marker constant for an initial hashCode computation.
   */
  private static final int _INITIAL_RESULT = 17;

  /**
   * Marker constant for a partial hashCode computation.
   */
  private static final int _RESULT_MULTIPLIER = 37;

  /**
   * Get a singleton instance of a GrammarIdentifier for the specified
   * targetNamespace and location.
   * 
   * @param targetNamespace
   *          The targetNamespace
   * @param location
   *          The grammar location
   * @return The single GrammarIdentifier for the passed in parameters.
   */
  public static GrammarIdentifier getGrammarIdentifier(
      String targetNamespace,
      String location)
  {
    // Same as the three-argument form with a null publicId.
    return getGrammarIdentifier(targetNamespace, null, location);
  }

  /**
   * Get a singleton instance of a GrammarIdentifier for the specified
   * targetNamespace, publicId and location.
   * 
   * @param targetNamespace
   *          The targetNamespace
   * @param publicId
   *          The public id, may be null
   * @param location
   *          The grammar location
   * @return The single GrammarIdentifier for the passed in parameters.
   */
  public static synchronized GrammarIdentifier getGrammarIdentifier(
      String targetNamespace,
      String publicId,
      String location)
  {
    // The hash is used both as the map bucket key and as the cached hashCode, so both have to come
    // from the same computation.
    int hash = _computeHashCode(targetNamespace, publicId, location);
    GrammarIdentifier identifier = null;
    Integer hashInteger = hash;
    // Each bucket is a list because different triples can share a hash; members are compared field
    // by field.
    List possibleMatches = (List) _sInstanceMap.get(hashInteger);
    if (possibleMatches != null)
    {
      Iterator iter = possibleMatches.iterator();
      GrammarIdentifier current;
      while (iter.hasNext())
      {
        current = (GrammarIdentifier) iter.next();
        // All three fields must match, and nulls match only nulls.
        if (current.namespaceMatches(targetNamespace) &&
            current.publicIdMatches(publicId) &&
            current.locationMatches(location))
        {
          identifier = current;
          break;
        }
      }
    }
    else
    {
      // list of identifiers sharing this hash code
      possibleMatches = new ArrayList(3);
      // The map is not synchronized itself; this method is, so concurrent callers cannot create
      // duplicate identifiers, which would break == comparison.
      _sInstanceMap.put(hashInteger, possibleMatches);
    }

    // if no match, then create a new instance
    if (identifier == null)
    {
      // Created only once for each triple, so every caller gets the same instance and equals can
      // use ==.
      identifier = new GrammarIdentifier(targetNamespace, publicId, location,
          hash);
      possibleMatches.add(identifier);
    }
    return identifier;
  }

  /**
   * Get the targetNamespace for this GrammarIdentifier.
   * 
   * @return The targetNamespace.
   */
  public String getTargetNamespace()
  {
    return _targetNamespace;
  }

  /**
   * Tests whether a given namespace matches this identifier's namespace. Note
   * carefully that there is no ambiguity presented in passing in a null value
   * (versus not specifying a namespace). Identifiers that specify a null
   * namespace simply do not represent namespace-qualified content.
   * 
   * @param namespace
   *          The namespace to test
   * @return True iff the passed-in namespace match this identifier's namespace.
   */
  public boolean namespaceMatches(String namespace)
  {
    // A null argument matches only a null namespace; a non-null argument never matches a null
    // namespace.
    if (namespace == null)
    {
      // accept a null value
      return (_targetNamespace == null);
    }
    else
    {
      return namespace.equals(_targetNamespace);
    }
  }

  /**
   * Get the public Id for this GrammarIdentifier.
   * 
   * @return The public Id, or null if none was made available.
   */
  public String getPublicId()
  {
    return _publicId;
  }

  /**
   * Tests whether a given public id matches this identifier's public id. Note
   * carefully that there is no ambiguity presented in passing in a null value
   * (versus not specifying a public id). Identifiers that specify a null public
   * id simply do not represent public id content.
   * 
   * @param publicId
   *          The public id to test
   * @return True iff the passed-in public id match this identifier's public id.
   */
  public boolean publicIdMatches(String publicId)
  {
    if (publicId == null)
    {
      // accept a null value
      return (_publicId == null);
    }
    else
    {
      return publicId.equals(_publicId);
    }
  }

  /**
   * Get the location URL for this GrammarIdentifier.
   * 
   * @return The location URL.
   */
  public String getLocation()
  {
    return _location;
  }

  /**
   * Tests whether a given location matches this identifier's location. Note
   * carefully that there is no ambiguity presented in passing in a null value
   * (versus not specifying a location). Identifiers that specify a null
   * location simply do not represent loaded content.
   * 
   * @param location
   *          The location to test
   * @return True iff the passed-in location match this identifier's location.
   */
  public boolean locationMatches(String location)
  {
    if (location == null)
    {
      // accept a null value
      return (_location == null);
    }
    else
    {
      return location.equals(_location);
    }
  }

  /**
   * Returns whether this grammar identifier fully qualifies its grammar with a
   * target namespace.
   * 
   * @see #getTargetNamespace
   */
  public boolean hasTargetNamespace()
  {
    return this.getTargetNamespace() != null;
  }

  /**
   * Returns whether this grammar identifier fully qualifies its grammar with a
   * public id.
   * 
   * @see #getPublicId
   */
  public boolean hasPublicId()
  {
    return this.getPublicId() != null;
  }

  /**
   * We rely on the fact that this (immutable) object uses instance '==' 
   * comparison for its equals method.  This is guaranteed by the fact that 
   * there is no public or protected constructor and the class is final.
   */
  public boolean equals(Object obj)
  {
    // Equality is identity, which is correct only because getGrammarIdentifier hands out one
    // instance per triple.
    return obj == this;
  }

  // overridden Object method.
  /**
   * Gets a hash code based on the contents of the targetNamespace, publicId and
   * location.
   * 
   * @return hash code
   */
  public int hashCode()
  {
    // Fixed at construction, since all fields are final and never change.
    return _cachedHash;
  }

  private static int _computeHashCode(
      String targetNamespace,
      String publicId,
      String location)
  {
    // Computed as 17*37, then for each field add its String hash (0 when null) and multiply by 37,
    // last adding location. With all three null the result is 17*37^3 = 861101.
    int result = _INITIAL_RESULT;
    result *= _RESULT_MULTIPLIER;
    if (targetNamespace != null)
    {
      result += targetNamespace.hashCode();
    }
    result *= _RESULT_MULTIPLIER;
    if (publicId != null)
    {
      result += publicId.hashCode();
    }
    result *= _RESULT_MULTIPLIER;
    if (location != null)
    {
      result += location.hashCode();
    }
    return result;
  }

  // TODO:
  // since this is an immutable object (our intent anyway), we could optimize
  // this
  // by computing the string and caching it
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("Grammar Identifier:");
    buffer.append("\n*  Namespace: ");
    buffer.append(_targetNamespace);
    if (_publicId != null)
    {
      buffer.append("\n*  Public Id: ");
      buffer.append(_publicId);
    }
    buffer.append("\n*  Location: ");
    buffer.append(_location);
    buffer.append("\n");
    return buffer.toString();
  }

  // private constructor
  private GrammarIdentifier(
      String targetNamespace,
      String publicId,
      String location,
      int hashCode)
  {
    // Only getGrammarIdentifier calls this, passing the hash it already computed.
    this._targetNamespace = targetNamespace;
    this._publicId = publicId;
    this._location = location;
    this._cachedHash = hashCode;
  }

  // Map of all GrammarIdentifiers, keyed by hash code. Note carefully that
  // this map is not synchronized.
  private static final HashMap _sInstanceMap = new HashMap(37);

  // constant data members
  private final String _targetNamespace;
  private final String _publicId;
  private final String _location;
  private int _cachedHash = -1;
}
