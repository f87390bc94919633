package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.IdentityConstraint;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.util.NamespaceUtils;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDIdentity;

/**
 * Schema-based implementation of IdentityConstraint.
 *
 * @see IdentityConstraint
 * @see ConstraintType
 */
public class OracleIdentityConstraint
  implements IdentityConstraint
{
  /** node type values of the schema parser's identity nodes **/
  public static final int IDENTITY_UNIQUE = 22;
  public static final int IDENTITY_KEY = 23;
  public static final int IDENTITY_KEYREF = 24;


  public OracleIdentityConstraint(XSDIdentity xsdIdentity, 
                                  OracleSchemaFactory factory, 
                                  OracleElementDef parentElementDef,
                                  XSDElement xsdElement)
  {
    // A name holding a colon after its first character is taken as already prefixed; otherwise it
    // is qualified with the parent element's target namespace.
    if (xsdIdentity.getName().indexOf(":") > 0)
    {
      _name = QualifiedName.getQualifiedName(xsdIdentity.getName());
    }
    else
    {          
      _name = QualifiedName.getQualifiedName(parentElementDef.getTargetNamespace(), xsdIdentity.getName());
    }

    // Node types other than 22, 23 or 24 leave the type null.
    if (xsdIdentity.getNodeType() == IDENTITY_UNIQUE)
      _type = ConstraintType.UNIQUE;
    else if (xsdIdentity.getNodeType() == IDENTITY_KEY)
      _type = ConstraintType.KEY;
    else if (xsdIdentity.getNodeType() == IDENTITY_KEYREF)
      _type = ConstraintType.KEYREF;

    _parentElementDef = parentElementDef;
    _factory = factory;
    _fields = new ArrayList<String>();

    // Null field expressions are dropped, so the field list may be shorter than the parser's.
    for (final String fieldExpr: xsdIdentity.getFields())
    {
      if (fieldExpr != null)
        _fields.add(fieldExpr);
    }

    if(xsdIdentity.getRefer() != null)
    {
      // Unlike the name check above, a colon at any position, even the first, makes refer be read
      // as a prefixed name.
      if (xsdIdentity.getRefer().indexOf(":") > -1)
      {
        _refer = QualifiedName.getQualifiedName(xsdIdentity.getRefer());
      }
      else
      {          
        _refer = QualifiedName.getQualifiedName(parentElementDef.getTargetNamespace(), xsdIdentity.getRefer());
      }
    }

    _selector = xsdIdentity.getSelector();
    
    //collect in scope prefixes
    _prefixNamespaceMap = NamespaceUtils.getPrefixesInScope(xsdElement.getDomNode());
  }

  /**
   * Returns the qualified name of this identity constraint.
   * @return QualifiedName
   */
  public QualifiedName getName()
  { return _name; }

  /**
   * Return the Type associated with this identity constraint.
   * @return ConstraintType
   */
  public ConstraintType getType()
  { return _type; }

  /**
   * Return the fields component of this identity constraint.
   * @return Collection of strings
   */
  public Collection<String> getFields()
  { return _fields; }

  /**
   * Returns the fully qualified name of the identity constraint referenced
   * by this identity constraint, or null if this identity constraint does
   * not reference another key or unique constraint. Use getKeyIdentityConstraint()
   * if to acquire the referenced key identity constraint. 
   */
  public QualifiedName getRefer()
  { return _refer; }

  /**
   * Return the selector component of this identity constraint. 
   * @return String 
   */
  public String getSelector()
  { 
    String selectExpr = _selector;
    
    if (selectExpr == null)
      return null;
    
    return (selectExpr);
  }    

  /**
   * Returns the parent element definition for this identity constraint. 
   * @return ElementDef
   */
  public ElementDef getParentElementDef()
  { 
    return _parentElementDef; 
  }   

  /**
   * Returns the referred key identity constraint, if an unique or keyref
   * constraint otherwise null.
   */
  public IdentityConstraint getKeyIdentityConstraint()
  {
    // Only constraints with a refer name look up a key; the lookup finds only keys the factory
    // registered, so it can return null if the key's element has not had its constraints built
    // yet.
    if (getRefer() == null)
      return null;

    return (IdentityConstraint)_factory.getKeyIdentityConstraint(getRefer());
  }
  
  //Returns list of prefixes declared on the element where this identity constraint declared
  //or on its ancestor that are in scope for this element
  public Map<String,String> getPrefixNamespaceMap()
  {
    return _prefixNamespaceMap;
  }    


  private QualifiedName _name;
  private ConstraintType _type;
  private Collection<String> _fields;
  private QualifiedName _refer;
  private String _selector;
  private OracleElementDef _parentElementDef;
  private OracleSchemaFactory _factory;
  private Map<String,String> _prefixNamespaceMap;  
}
