/*
 * Adapts an XSDAny to the Wildcard interface. Occurrence counts, name and target namespace pass
 * straight through, with small normalizations. Variety, namespace constraints, processing rule and
 * annotation are computed on first request and cached in volatile fields using double-checked
 * locking on this. Variety and the constraint list are filled together by _determineVariety, so
 * whichever getter runs first fills both.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.Wildcard;
import oracle.xml.parser.schema.XSDAny;

/**
 * Oracle implementation of a W3C schema wildcard, backed by an
 * <code>XSDAny</code>.
 */
public class OracleWildcard implements Wildcard
{
  public int getMinOccurs()
  {
    return _xsdAny.getMinOccurs();
  }

  /**
   * The value 2147483640 from XSDAny is reported as -1; every other value is returned unchanged.
   */
  public int getMaxOccurs()
  {
    int maxOccurs = _xsdAny.getMaxOccurs();
    if (2147483640 == maxOccurs)
      maxOccurs = -1;
    return maxOccurs;
  }

  /**
   * The unlocked volatile read skips locking once the value is cached; the second check inside the
   * lock stops two racing threads from both computing it.
   */
  public int getVariety()
  {
    if ( _variety == -1 )
      synchronized ( this )
      {
        if ( _variety == -1 )
          _determineVariety();
      }
    return _variety;
  }

  public List getNamespaceConstraintList()
  {
    if ( _namespaceConstraints == null )
      synchronized ( this )
      {
        if ( _namespaceConstraints == null )
          _determineVariety(); // also determines namespace constraints
      }
    return _namespaceConstraints;
  }

  public Pattern getNamePattern()
  {
    return null; // not currently supported
  }

  /**
   * Maps "lax" to 1 and "skip" to 2; anything else, including null or "strict", becomes 0.
   */
  public int getProcessingRule()
  {
    if ( _processingRule == -1 )
      synchronized ( this )
      {
        if ( _processingRule == -1 )
        {
          String processingRuleString = _xsdAny.getProcessContents();
          if ("lax".equals(processingRuleString))
            _processingRule = 1;
          else if ("skip".equals(processingRuleString))
            _processingRule = 2;
          else // "strict"
            _processingRule = 0;
        }
      }
    return _processingRule;
  }

  public String getName()
  {
    return _xsdAny.getName();
  }

  /**
   * Turns an empty namespace into null, so "" and an absent namespace look the same to callers.
   */
  public String getTargetNamespace()
  {
    String namespace = _xsdAny.getTargetNS();
    if ( namespace != null && namespace.length() == 0 )
      namespace = null;
    return namespace;
  }

  public Annotation getAnnotation()
  {
    if ( _annotation == null )
      synchronized ( this )
      {
        if ( _annotation == null )
          _annotation = new OracleAnnotation(_xsdAny);
      }
    return _annotation;
  }

  /**
   * Stores only the XSDAny; all derived values stay at their unset markers until first asked for.
   */
  OracleWildcard(XSDAny xsdAny)
  {
    _xsdAny = xsdAny;
  }

  /**
   * Determines the variety of this wildecard, calculated from
   * its namespace constraints.
   */
  private synchronized void _determineVariety()
  {
    // Variety 0 is any namespace, 1 is a not-allowed namespace, otherwise 2 with a list. The list
    // stays an immutable empty list for 0, for 1, and for 2 when XSDAny returns no array.
    if ( _variety == -1 )
    {
      List<String> newNamespaceConstraints = Collections.emptyList();
      // first check if all namespaces are allowed (##any)
      if ( _xsdAny.isAnyNamespaceAllowed() )
        _variety = 0;

      // see if we're in a (##other) situation
      else if ( _xsdAny.getNamespaceNotAllowed() != null )
        _variety = 1;

      // we must be in a list of namespace constraint situation
      else
      {
        _variety = 2;
        String [] allowedNamespaces = _xsdAny.getNamespaceAllowed();
        if ( allowedNamespaces != null )
        {
          // Keeps order, duplicates and nulls, and turns each empty string into null; for example
          // {"urn:a", ""} becomes ["urn:a", null].
          newNamespaceConstraints = new ArrayList<String>(allowedNamespaces.length);
          for ( int i = 0; i < allowedNamespaces.length; ++i )
          {
            String namespace = allowedNamespaces[i];
            if ( namespace != null )
            {
              if ( namespace.length() == 0 )
                namespace = null;
            }
            newNamespaceConstraints.add(namespace);
          }
        }
      }
      // Assigned last, after _variety, so getNamespaceConstraintList stays null until the list is
      // fully built.
      _namespaceConstraints = newNamespaceConstraints;
    }
  }


  private XSDAny _xsdAny = null;
  /**
   * -1 and null mean not yet computed; volatile lets the unlocked first reads see values written
   * under the lock.
   */
  private volatile int _variety = -1;
  private volatile int _processingRule = -1;
  private volatile List<String> _namespaceConstraints = null;
  private volatile Pattern _namePattern = null;
  private volatile Annotation _annotation = null;

}
