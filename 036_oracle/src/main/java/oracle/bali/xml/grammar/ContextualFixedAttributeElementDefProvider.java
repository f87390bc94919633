package oracle.bali.xml.grammar;

import org.w3c.dom.Element;

/**
 * FixedAttributeElementDefProvider with knowledge of the context of
 * the node that may match against the to-be-created FixedAttributeElementDef.
 * This can be used to provide FixedAttribute nodes specific to an
 * entire document.
 *
 */
public abstract class ContextualFixedAttributeElementDefProvider
extends Object
implements FixedAttributeElementDefProvider
{
  /**
   * Subclasses only need to implement the two-argument variant.
   */
  public ContextualFixedAttributeElementDefProvider()
  {
    super();
  }
  
  /**
   * Delegates to the contextual variant with a null node.
   */
  public final FixedAttributeElementDef getFixedAttributeElementDef(
    String fixedAttrValue
  )
  {
    // A null context node is passed on, so implementations must handle null.
    return getFixedAttributeElementDef(null, fixedAttrValue);
  }

  /**
   * Returns a FixedAttributeElementDef based on the specified fixed 
   * attribute value.
   * @param node The context node.  May be null.
   * @param fixedAttributeValue The fixed value of the attribute.
   * @return The FixedAttributeElementDef for the given value.
   */
  public abstract FixedAttributeElementDef 
    getFixedAttributeElementDef(Element node, String fixedAttributeValue);

}
