package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.IdentityConstraint;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.common.AbstractElementDef;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDIdentity;
import oracle.xml.parser.schema.XSDNode;

/**
 * Schema-based implementation of an ElementDeclaration.
 *
 *
 * @see ElementDef
 */
public class OracleElementDef
  extends AbstractElementDef
{
  /**
   * Returns the targetNamespace for an element delcaration that is globally defined in a schema.
   */
  public String getTargetNamespace()
  {
    String namespace = _xsdElement.getTargetNS();

    // An empty target namespace from the parser is reported as null, so callers only need one
    // check for "no namespace".
    if (namespace != null && namespace.length() == 0)
      namespace = null;

    return namespace;
  }

  /**
   * Returns the name of the element declaration. This name is the element name when referenced
   * in xml instances.
   */
  public String getName()
  {
    return _xsdElement.getName();
  }

  /**
   * Returns the SubstitutionGroup associated with this element declaration.
   */
  public SubstitutionGroup getSubstitutionGroup()
  {
    return _getSubstitutionGroup();
  }

  /**
   * Returns the Type associated with an element declaration.
   */
  public Type getType()
  {
    return _getType();
  }

  /**
    * Returns true if this Element is an abstract element.
    */
  public boolean isAbstract()
  {
    return _xsdElement.isAbstract();
  }

  /**
   * Returns true if this element is a reference to a global element. Use
   * getReferencedElementDef() to acquire the global element.
   */
  public boolean isReference()
  {
    ElementDef reference = getReferencedElementDef();
    return (reference != null);
  }

  /**
   * Returns the global ElementDef for an element that is defined globally and referenced
   * in a content model via the <code>ref</code> attribute.
   * @return the global element.
   */
  public ElementDef getReferencedElementDef()
  {
    // Two flags guard resolution: a resolved reference, or the marker that this element is known
    // not to be a reference. When the ref state qualifies but resolution yields null or this
    // element, neither is set and resolution is retried on the next call.
    if (!_referencedElementDefResolved &&
        _referencedElementDef == null)
    {
      synchronized (_referencedElementLock)
      {
       if (!_referencedElementDefResolved &&
           _referencedElementDef == null)
        {
          int refState = _xsdElement.getRefState();
          String refLocalName = _xsdElement.getRefLocalname();

          // Only ref states 0 and 1 with a local name are resolved through the factory; any other
          // state marks the element as not a reference for good.
          if ( (refState == 0 ||
                refState == 1) && refLocalName != null)
          {
            String refNamespace = _xsdElement.getRefNamespace();

            ElementDef referencedElementDef =
              _factory.resolveElementReference(refNamespace, refLocalName);

            //we dont want to keep a reference to ourself
            if (referencedElementDef == this)
              _referencedElementDef = null;
            else
              _referencedElementDef = referencedElementDef;
          }
          else
          {
            _referencedElementDefResolved = true;
            _referencedElementDef = null;
          }
        }
      }
    }

    return _referencedElementDef;
  }

  /**
   * Returns the minimum number of times that this element can occur.
   * @return an int greater than or equal to zero.
   */
  public int getMinOccurs()
  {
    return _xsdElement.getMinOccurs();
  }

  /**
   * Returns the maximum number of times that this element can occur. Returns
   * UNBOUNDED (-1), if the maximum number of times is unconstrained.
   * @return an int representing the maximum number of times an element can occur, or
   * UNBOUNDED.
   */
  public int getMaxOccurs()
  {
    // The parser reports an unbounded maxOccurs as 2147483640; it is converted to -1, the
    // UNBOUNDED value this method documents.
    int maxOccurs = _xsdElement.getMaxOccurs();

    //substitute Schema parser unbounded value 2147483640 with default -1
    if (2147483640 == maxOccurs)
      maxOccurs = -1;

    return maxOccurs;
  }

  /**
   * Returns the Annotation for a defined element.
   */
  public Annotation getAnnotation()
  {
    if (_annotation == null)
    {
       synchronized (this)
       {
        if (_annotation == null)
          _annotation = new OracleAnnotation(_xsdElement);
      }
    }

    return _annotation;
  }

  /**
   * Returns the default value for this element declaration, or null is
   * the element does not have a default.
   */
  public String getDefaultValue()
  {
    return _xsdElement.getDefaultVal();
  }

  /**
   * Returns the fixed value for this element declaration, or null is
   * the element does not have a fixed value.
   */
  public String getFixedValue()
  {
    return _xsdElement.getFixedVal();
  }

  /**
   * Returns true if the element has at least one identity constraint.
   */
  public boolean hasIdentityConstraints()
  {
    return _xsdElement.hasIdentityConstraints();
  }

  /**
   * Returns all identity constraints, if any, defined for this element.
   * @return collection of IdentityConstraints or an empty collection if no identify
   * constrains are defined for this element.
   */
  public Collection<IdentityConstraint> getIdentityConstraints()
  {
    if (_identityConstraints == null)
    {
       synchronized (this)
       {
        if (_identityConstraints == null)
        {
          // The list is filled before it is assigned, so a reader that skips the lock never sees it
          // while constraints are still being added.
          ArrayList<IdentityConstraint> identityConstraints = new ArrayList<IdentityConstraint>();

          if(_xsdElement.getIdentities() != null)
          {
            for(final XSDIdentity xsdIdentity: _xsdElement.getIdentities())
            {
              OracleIdentityConstraint identityConstraint = 
                  new OracleIdentityConstraint(xsdIdentity, 
                                                _factory, 
                                                OracleElementDef.this, 
                                                _xsdElement);
              // Named KEY constraints are registered with the factory so keyref constraints can
              // find them later through getKeyIdentityConstraint.
              if(identityConstraint.getType().equals(IdentityConstraint.ConstraintType.KEY) &&
                 identityConstraint.getName() != null)
              {
                _factory.addKeyIdentityConstraint(identityConstraint.getName(), identityConstraint);                
              }
              identityConstraints.add(identityConstraint);
            }
          }
          _identityConstraints = identityConstraints;
        }
      }
    }
    
    return _identityConstraints;
  }

  // --- constructors -------------------------------------------------------
  OracleElementDef(OracleSchemaFactory factory,
                   XSDElement xsdElement)
  {
    _factory = factory;
    _xsdElement = xsdElement;
  }

  // --- private methods -----------------------------------------------------
  private Type _getType()
  {
    if (_type == null)
    {
       synchronized (this)
       {
        if (_type == null)
        {
          XSDNode xsdType = _xsdElement.getType();

          if (xsdType != null)
            _type = (Type)_factory.getTypeWrapper(xsdType);
        }
      }
    }

    return _type;
  }

  private SubstitutionGroup _getSubstitutionGroup()
  {
    if (_substitutionGroup == null)
    {
       synchronized (_substitutionGroupLock)
       {
        if (_substitutionGroup == null)
        {
          // A reference shares the global element's substitution group object rather than building
          // its own.
          ElementDef referencedElementDef =
            (ElementDef)this.getReferencedElementDef();

          if (referencedElementDef != null)
          {
            //if this is a reference ... the substitution group is
            // that of the global element it references
            _substitutionGroup = referencedElementDef.getSubstitutionGroup();
          }
          else
          {
            SubstitutionGroup substitutionGroup = new SubstitutionGroup();

            // getSubstitutionGroup() returns null if the element does not
            // define a substitution group.
            Vector equivClass = _xsdElement.getSubstitutionGroup();

            if(equivClass != null)
            {
              for (int i=0; i < equivClass.size(); i++)
              {
                XSDElement aSubstitute = (XSDElement)equivClass.elementAt(i);

                OracleElementDef wrapper =
                  _factory.getElementWrapper(aSubstitute);

                /** Do not add abstract member to the substitution group */
                if (!wrapper.isAbstract() && (wrapper.getName() != null))
                  substitutionGroup.addElementDef(wrapper);
              }
            }

            // Locally built groups are registered with the factory so updateSubstitutionGroup can
            // add substitutes the parser reports later.
            _substitutionGroup = substitutionGroup;

            // add to the list of elements to be updated later
            _factory.addElementDefWithSubstitutionGroup(this);

          } //end: else not a reference
        }
      }
    }

    return _substitutionGroup;
  }

  // add any new substitute elements that were not in the original group
  void updateSubstitutionGroup()
  {
    synchronized (_substitutionGroupLock)
    {
      Vector equivClass = _xsdElement.getSubstitutionGroup();

      if (equivClass != null)
      {
        for (int i=0; i < equivClass.size(); i++)
        {
          XSDElement aSubstitute = (XSDElement)equivClass.elementAt(i);

          OracleElementDef wrapper = _factory.getElementWrapper(aSubstitute);

          /** Do not add abstract member to the substitution group */
          if (!_substitutionGroup.containsElementDef(wrapper) &&
              !wrapper.isAbstract() && (wrapper.getName() != null))
            _substitutionGroup.addElementDef(wrapper);
        }
      }
    }
  }

  // --- private ivars ---------------------------------------------------
  private OracleSchemaFactory _factory = null;
  private XSDElement _xsdElement = null;
  private volatile Type _type = null;
  private volatile SubstitutionGroup _substitutionGroup = null;
  private volatile Annotation _annotation = null;
  private volatile ElementDef _referencedElementDef = null;
  private volatile boolean _referencedElementDefResolved = false;
  /**
   * Separate locks keep substitution group building from blocking on this object's monitor;
   * building it also calls getReferencedElementDef, which uses its own lock.
   */
  private Object _substitutionGroupLock = new Object();
  private Object _referencedElementLock = new Object();
  private volatile Collection _identityConstraints = null;
}
