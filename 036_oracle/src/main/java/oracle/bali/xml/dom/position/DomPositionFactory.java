package oracle.bali.xml.dom.position;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for creating DomPositions and dealing with their encapsulation
 * and invariants.
 * 
 * This utility class provides convenience methods and non-member factory methods. 
 * These methods are intended to take the guesswork out of various tasks related
 * to DomPosition creation and manipulation.
 */
public final class DomPositionFactory 
{
  /**
   * Public factory for the creation of a DomPosition targeted at a node in a DOM
   * Document.
   * @param targetNode the target node of the new DomPosition. May be any
   *                   valid Node in a DOM document.
   * @param relativePosition the relative position of this DomPosition to the
   *                         target node. Must be one of the following constants:
   *                         POSITION_BEFORE_NODE, POSITION_AFTER_NODE,
   *                         POSITION_INSIDE_NODE;
   * @return DomPosition which uses targetNode and relativePosition
   */
  public static DomPosition createDomPosition(final Node targetNode, 
                                              final int relativePosition)
  {
    // Validation happens in the DomPosition constructor, which throws IllegalArgumentException for
    // a null node, an Attr node or a bad relative position.
    return new DomPosition(targetNode, relativePosition);
  }

  /**
   * Public factory for the creation of a DomPosition pointing at an 
   * attribute of a DOM Element.
   * @param targetElement the DOM Element which will be the target node of the created
   *                      DomPosition.
   * @param attrQName the QualifiedName of the attribute on the targetElement to be
   *                  targeted.
   * @param textOffset textOffset offset into the character sequence for the
   *                   attribute value.
   * @return DomPosition at a fixed text offset within the attribute specified.
   * @see #createDomPosition(org.w3c.dom.Element, oracle.bali.xml.grammar.QualifiedName, int)
   */  
  public static DomPosition createAttributePosition(final Element targetElement, 
                                                    final QualifiedName attrQName,
                                                    final int textOffset)
  {
    // Throws IllegalArgumentException if the attribute name is null or the offset is negative; the
    // offset is not checked against the value length.
    return new DomPosition(targetElement,
                           attrQName,
                           textOffset);
  }

  /**
   * Public factory for the creation of a DomPosition targeted at a node in a DOM 
   * Document.
   * @param targetElement the target element of the new DomPosition.
   * @param attrQName qualified name of the element attribute for which this DomPosition
   *             represents an offset into the value.
   * @param textOffset text offset position which represents a position into the 
   *                   Element attribute value.
   * @return DomPosition with targeted at the attribute value using the offset
   *                     specified at textOffset.
   * @see #createDomPosition(org.w3c.dom.Node, int)
   * @see #createAttributePosition(org.w3c.dom.Element, oracle.bali.xml.grammar.QualifiedName, int)
   */
  public static DomPosition createDomPosition(final Element targetElement, 
                                              final QualifiedName attrQName,
                                              final int textOffset)
  {
    return createAttributePosition(targetElement, attrQName, textOffset);
  }

  /**
   * Create a DomPosition which points at a character in the attr's value.
   */
  public static DomPosition createAttributePosition(final Attr attr, 
                                                    final int textOffset)
  {
    // The attribute becomes its owner element plus its name, since Attr nodes cannot be position
    // targets.
    return createAttributePosition(attr.getOwnerElement(), 
                                   DomUtils.getQualifiedName(attr), 
                                   textOffset);
  }

  /**
   * Public factory for the creation of a DomPosition that points at a character
   * within the CharacterData node.
   * @param targetTextNode The target node of the new DomPosition may be any
   *                       CharacterData such as:
   *                       <br>
   *                           Text
   *                           CDATAsection
   *                           or Comment node
   *                       <p/>
   *                       </br>
   * @param textOffset an offset into the character sequence representing this Text,
   *                   CDATAsection or Comment.  The offset is expressed
   *                   as the number of characters before the desired offset and
   *                   must be within the character range of the target node's
   *                   content.
   * @return DomPosition with a start offset in the given node
   * @throws IllegalArgumentException Thrown if the targetNode is null.
   * @see #createDomPosition(org.w3c.dom.Node, int)
   * @see #createDomPosition(org.w3c.dom.Element, oracle.bali.xml.grammar.QualifiedName, int)
   */
  public static DomPosition createTextPosition(final CharacterData targetTextNode, 
                                               final int textOffset)
  {
    return DomPosition.createTextPosition(targetTextNode,
                                          textOffset);
  }

   /**
    * Public factory for the creation of a DomPosition that points just before a 
    * node or inside a node if the given node is a container node.
    * 
    * @param targetNode any valid Node in a DOM document
    * @return DomPosition positioned inside a container node or before any 
    *                         other type of legal node.
    * @see DomPosition#isContainerNode(org.w3c.dom.Node)
    * @see #before(org.w3c.dom.Node)
    * @see #inside(org.w3c.dom.Node)
    * @see #createInsideOrAfterPosition(org.w3c.dom.Node)
    */
   public static DomPosition createInsideOrBeforePosition(final Node targetNode)
   {
     return DomPosition.createInsideOrBeforePosition(targetNode);
   }

   /**
    * Public factory for the creation of a DomPosition that points just after a 
    * node or inside a node if the given node is a container node.
    * 
    * @param targetNode any valid Node in a DOM document
    * @return DomPosition positioned inside a container node or after any 
    *                     other type of legal node.
    * @see DomPosition#isContainerNode(org.w3c.dom.Node)
    * @see #after(org.w3c.dom.Node)
    * @see #inside(org.w3c.dom.Node)
    * @see #createInsideOrBeforePosition(org.w3c.dom.Node)
    */
   public static DomPosition createInsideOrAfterPosition(final Node targetNode)
   {
     return DomPosition.createInsideOrAfterPosition(targetNode);
   }
   
   /**
    * A before position pointing at the node passed.
    */
   public static DomPosition before(final Node node)
   {
     return DomPosition.before(node);
   }

   /**
    * An after position pointing at the node passed.
    */
   public static DomPosition after(final Node node)
   {
     return DomPosition.after(node);
   }

   /**
    * An inside position pointing at the node passed.
    */
   public static DomPosition inside(final Node node)
   {
     return DomPosition.inside(node);
   }
   
   /**
    * A position before the first child of parent, or inside parent if it
    * has no children.
    */
   public static DomPosition beforeFirstChildOrInside(Node parent)
   {
     // Before the first child and inside a childless parent mark the same spot, the start of the
     // parent's content.
     final Node child = parent.getFirstChild();
     if (child == null)
     {
       return inside(parent);
     }
     else
     {
       return before(child);
     }
   }

   /**
    * A position after the last child of parent, or inside parent if it
    * has no children.
    */
   public static DomPosition afterLastChildOrInside(final Node parent)
   {
     final Node child = parent.getLastChild();
     if (child == null)
     {
       // no kids, wicked lonely, target inside.
       return inside(parent);
     }
     else
     {
       // last child exists: end of last child
       return after(child);
     }
   }

   /**
    * Convienence method which returns in order of preference for an
    * attribute or text node:
    *     - position inside node at offset 0
    *     - position before the node.
    */
   public static DomPosition firstOffsetOrBefore(Node node)
   {
     // Any CharacterData passes this check; only Text, CDATA and Comment targets are accepted by
     // the DomPosition constructor with an offset.
     if (node instanceof CharacterData)
     {
       return DomPositionFactory.createTextPosition((CharacterData) node, 0);
     }
     if (node instanceof Attr)
     {
       return DomPositionFactory.createAttributePosition((Attr) node, 0);
     }
     return before(node);
   }
   
   /**
    * Convienence method which returns in order of preference for an
    * attribute or text node:
    *     - position at after the last offset in the node
    *     - position after the node.
    */
   public static DomPosition lastOffsetOrAfter(Node node)
   {
     if (node instanceof CharacterData)
     {
       final CharacterData cd = (CharacterData) node;
       // An offset equal to the length is the spot after the last character, e.g. 5 for "hello".
       return DomPositionFactory.createTextPosition(cd, cd.getLength());
     }
     if (node instanceof Attr)
     {
       final Attr attr = (Attr) node;
       // Assumes a non-null attribute value.
       return DomPositionFactory.createAttributePosition(attr, attr.getValue().length());
     }
     return after(node);
   }
   
   /** Attempt to rewrite the original DomPosition into a DomPosition
    * that uses a text offset position.
    * 
    * The position is rewritten using the algorithm:
    * 
    * if the original position already has a text offset, return it.
    * else if the target node is text and the position is before it, rewrite
    * the position to be inside it at offset 0.
    * else if the target node is text, rewrite the position to be inside it
    * at the data's length.
    * else if the position is before a node whose previous sibling is text,
    * rewrite the position to be inside that text at the data's length.
    * else if the position is after a node whose next sibling is text,
    * rewrite the position to be inside that text at offset 0.
    * else if the position is inside a node whose last child is text,
    * rewrite the position to be inside that text at the data's length.
    * else return the original position.
    */
  public static DomPosition asTextOffsetPositionIfPossible(final DomPosition orig)
   {
     if (orig.hasTextOffset())
     {
       return orig;
     }

     final Node target = orig.getTargetNode();
     // A text target without an offset cannot be inside, since the constructor forbids that, so
     // only before and after remain here.
     if (DomUtils.isText(target))
     {
       final CharacterData text = (CharacterData) target;
       if (orig.isBefore())
       {
         return createTextPosition(text, 0);
       }
       assert orig.isAfter();
       return createTextPosition(text, text.getLength());
     }

     final Node attemptNode;
     final boolean attemptStart;
     if (orig.isBefore())
     {
       // Before a node is the same spot as the end of a preceding text sibling.
       attemptNode = target.getPreviousSibling();    
       attemptStart = false;
     }
     else if (orig.isAfter())
     {
       // After a node is the same spot as the start of a following text sibling.
       attemptNode = target.getNextSibling();
       attemptStart = true;
     }
     else
     {
       assert orig.isInside();
       // An inside position without an offset on an element or document is read as the end of its
       // content, so the last child is tried.
       attemptNode = target.getLastChild();
       attemptStart = false;
     }
     
     // A null attemptNode reaches this check when there is no sibling or child.
     if (DomUtils.isText(attemptNode))
     {
        final CharacterData text = (CharacterData) attemptNode;
        final int index = attemptStart ? 0 : text.getLength();
        return createTextPosition(text, index);
     }

     // No adjacent text, so the position cannot take a text offset and is returned unchanged.
     return orig;
   }

  /**
   * Not instantiable.
   */
  private DomPositionFactory()
  {
    super();
  }
}
