package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.Particle;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDGroup;

/**
 * Schema based grammar ContentGroup.
 */
@SuppressWarnings("unchecked")
public class OracleContentGroup
  implements ContentGroup
{
  /**
   * Returns the name of this content group.
   */
  public String getName()
  {
    return _xsdGroup.getName();
  }

  /**
   * Returns the target namespace of this content group.
   */
  public String getTargetNamespace()
  {
    String namespace = _xsdGroup.getTargetNS();

    // An empty target namespace from the parser is reported as null, so callers only need one
    // check for "no namespace".
    if (namespace != null && namespace.length() == 0)
      namespace = null;

    return namespace;
  }

  /**
   * Returns the minimum number of times that this content group can occur.
   */
  public int getMinOccurs()
  {
    return _xsdGroup.getMinOccurs();
  }

  /**
   * Returns the maximum number of times that this content group can occur.
   */
  public int getMaxOccurs()
  {
    // The parser reports an unbounded maxOccurs as 2147483640; callers of this grammar expect -1
    // for unbounded instead.
    int maxOccurs = _xsdGroup.getMaxOccurs();

    //substitute Schema parser unbounded value 2147483640 with default -1
    if (2147483640 == maxOccurs)
      maxOccurs = -1;

    return maxOccurs;
  }

  /**
   * Returns true if this content group is a reference to a global content group.
   * Use getReferencedContentGroup() to acquire the referenced group.
   */
  public boolean isReference()
  {
    // A reference that resolved to this same group yields null, so such a group is not reported as
    // a reference.
    ContentGroup reference = getReferencedContentGroup();
    return (reference != null);
  }

  /**
   * Returns the global ContentGroup that this content group references
   * via the <code>ref</code> attribute.
   * @return the global ContentGroup
   */
  public ContentGroup getReferencedContentGroup()
  {
    // Double-checked lazy resolution; the field is volatile so a value published inside the lock
    // is seen by readers that skip it. A group with no ref local name stays null and is
    // re-examined on every call.
    if (_referencedContentGroup == null)
      synchronized (this)
      {
        if (_referencedContentGroup == null)
        {
          String refNamespace = _xsdGroup.getRefNamespace();
          String refLocalName = _xsdGroup.getRefLocalname();

          if (refLocalName != null)
          {
            //XXX: refLocalName may contains prefix for refNamespace
            //what to do ?
            ContentGroup referencedContentGroup =
              _factory.resolveContentGroupReference(refNamespace, refLocalName);

            //we dont want to keep a reference to ourself
            if (referencedContentGroup == this)
              _referencedContentGroup = null;
            else
              _referencedContentGroup = referencedContentGroup;
          }
        }
      }

    return _referencedContentGroup;
  }

  /**
   * Returns the collection of Particle instances that comprise this content group.
   */
  public Collection getComponents()
  {
    return _getComponents();
  }

  /**
   * Returns the variety of this content group, derived from the group's order
   * (all, choice or sequence).
   */
  public int getVariety()
  {
    // Maps the parser's order code onto this grammar's variety constants: 2 gives 7, 1 gives 8, 0
    // gives 9, and any other code gives 10.
    int groupVariety = _xsdGroup.getOrder();

    if (2 == groupVariety)
      return 7;
    else if (1 == groupVariety)
      return 8;
    else if (0 == groupVariety)
      return 9;

    return 10;
  }

  /**
   * Returns the Annotation associated with the definition of a this content group.
   */
  public Annotation getAnnotation()
  {
    // Created once per group under this object's monitor and then reused.
    if (_annotation == null)
      synchronized (this)
      {
        if (_annotation == null)
          _annotation = new OracleAnnotation(_xsdGroup);
      }

    return _annotation;
  }


  // --- constructors -----------------------------------------------------

  OracleContentGroup(OracleSchemaFactory factory,
                     XSDGroup xsdGroup)
  {
    _factory = factory;
    _xsdGroup = xsdGroup;
  }


  // --- private methods -----------------------------------------------------
  private List<Particle> _getComponents()
  {
    if (_components == null)
      synchronized (this)
      {
        if (_components == null)
        {
          // Groups with no particles share one immutable empty list instead of allocating a new
          // one.
          List<Particle> newComponentList = _EMPTY_PARTICLE_LIST;

          // the parser gives us a Vector of schema nodes
          Vector xsdParticles = _xsdGroup.getNodeVector();

          if (xsdParticles != null && xsdParticles.size() > 0)
          {
            newComponentList = new ArrayList<Particle>(xsdParticles.size());

            for (int i = 0; i < xsdParticles.size(); i++)
            {
              Object particle = xsdParticles.get(i);

              // Null entries and node kinds other than element, group or wildcard are skipped, so
              // the result may be shorter than the parser's vector.
              if (particle != null)
              {
                if (particle instanceof XSDElement)
                {
                  XSDElement element = (XSDElement)particle;
                  OracleElementDef elementWrapper = _factory.getElementWrapper(element);
                  newComponentList.add(elementWrapper);
                }
                else if (particle instanceof XSDGroup)
                {
                  XSDGroup particleGroup = (XSDGroup)particle;
                  OracleContentGroup groupWrapper = _factory.getContentGroupWrapper(particleGroup);
                  newComponentList.add(groupWrapper);
                }
                else if (particle instanceof XSDAny)
                {
                  XSDAny xsdAny = (XSDAny)particle;
                  OracleWildcard wildcardWrapper = _factory.getWildcardWrapper(xsdAny);
                  newComponentList.add(wildcardWrapper);
                }
              }
            }
          }

          // The list is assigned only after it is fully built, so a reader that skips the lock
          // never sees a half-filled list.
          _components = newComponentList;
        }
      }

    return _components;
  }

  // --- private ivars -------------------------------------------------------
  private OracleSchemaFactory _factory = null;
  private XSDGroup _xsdGroup = null;
  private volatile List<Particle> _components = null;
  private volatile Annotation _annotation = null;
  private volatile ContentGroup _referencedContentGroup = null;

  // --- private static ivars ------------------------------------------------
  private static final List<Particle> _EMPTY_PARTICLE_LIST = Collections.emptyList();
}
