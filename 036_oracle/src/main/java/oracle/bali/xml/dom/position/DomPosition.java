package oracle.bali.xml.dom.position;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Descriptor used to uniquely represent/point to a location in a DOM tree. The
 * location points at a node, a relative position to the node, and an 
 * optional text offset.
 * 
 * The node is the reference to the node in the DOM document
 * 
 * The relative postion identifies what position is
 * being described relative to the node. The possible values are Before node,
 * after node, and Inside node.
 * 
 * The optional text offset is used to describe a position inside text nodes
 * or attribute values.
 * 
 * POSITION_BEFORE_NODE--position is immediately before the nodes start tag
 * (for element nodes and entity references). This relative position is
 * possible for every node except Attr objects and Document nodes.
 * 
 * POSITION_AFTER_NODE--position is immediately after the nodes end tag (after
 * the '>' for an element. This relative position is possible for every node 
 * except Attr objects and Document nodes.
 * 
 * POSITION_INSIDE_NODE--For Text and attribute values. This one's actually a 
 * bit tricky: The intent is that this position represents the position
 * "inside a text node or attribute before the given offset".
 * 
 * Thus, a position with a PositionType of POSITION_INSIDE_NODE, an offset 
 * into content of the Text or Attr Node of 0 
 * (hasTextOffset is true), means that the text insertion point would be just
 * before the first character in the Text or Attr. An offset into 
 * content of 5 means that the insertion point would be just before the 
 * 6th character.
 * 
 * Clients should be sensitive to the possibility that getTextOffset will throw
 * an IllegalStateException. See individual methods for more details.
 */
public final class DomPosition 
{
  /** relative position for POSITION_INSIDE_NODE. */
  static final public int POSITION_INSIDE_NODE    = 0;

  /** relative position for POSITION_BEFORE_NODE. */
  static final public int POSITION_BEFORE_NODE    = 1;

  /** relative position for POSITION_AFTER_NODE. */
  static final public int POSITION_AFTER_NODE     = 2;
  
  /***************************************************************************
   * Default factory access
   **************************************************************************/
  
  DomPosition(Node targetNode, 
              int relativePosition)
  {
    // No attribute name and no text offset; the private constructor then rejects inside positions
    // on text-like nodes and before or after positions on a Document.
    this(targetNode, 
         relativePosition, 
         null,
         _NO_TEXT_OFFSET);
  }
  /**
   * Create a position which targets an attribute of an element.
   * 
   * @param targetElement
   * @param attrQName
   * @param textOffset
   */
  DomPosition(Element targetElement,
              QualifiedName attrQName,
              int textOffset)
  {
    // attribute position has an implied relative position of POSITION_INSIDE_NODE.
    // it sort of has to, otherwise the text offset wouldn't make sense.
    this(targetElement,
         POSITION_INSIDE_NODE,
         attrQName,
         textOffset);
    // The null check runs after the delegated constructor, since this() must come first; the
    // delegate itself accepts a null name.
    if (attrQName == null)
    {
      throw new IllegalArgumentException("attribute name was null!");
    }
  }

  /**
   * Create a position which targets a relative offset position within a Text,
   * CDATASection, or Comment node.
   */
  static DomPosition createTextPosition(CharacterData targetTextNode,
                                        int textOffset)
  {
    return new DomPosition(targetTextNode,
                           POSITION_INSIDE_NODE,
                           null,
                           textOffset);
  }

  /**
   * Create a position: 
   * - if targetNode is an attribute, uses "inside" the attribute nodes value
   * - else if targetNode is a container, uses "inside"
   * - else uses "after"
   */
  static DomPosition createInsideOrAfterPosition(Node targetNode)
  {
    if (targetNode == null)
    {
      throw new IllegalArgumentException("null target node");
    }    
    final short nt = targetNode.getNodeType();

    // An Attr can never be a target node, so the position is moved to its owner element, with the
    // attribute name and an offset at the end of the value.
    if (nt == Node.ATTRIBUTE_NODE)
    {
      final Attr attr = (Attr) targetNode;
      // assure non-null
      String value = attr.getValue();
      if(value == null)
      {
        // A null value is treated as empty, so the offset is 0.
        value = "";
      }
      return new DomPosition(attr.getOwnerElement(), 
                             DomUtils.getQualifiedName(attr),
                             value.length());
    }
    else
    {
      // targetNode is a node other than attribute
      final int relPos = (isContainerNode(targetNode) ?
                          POSITION_INSIDE_NODE : POSITION_AFTER_NODE);
      return new DomPosition(targetNode, relPos);
    }
  }

  /**
   * Create a position:
   * - if targetNode is an attribute, uses "inside" the attribute nodes value
   * - else if targetNode is a container, uses "inside"
   * - else uses "before"
   */
  static DomPosition createInsideOrBeforePosition(Node targetNode)
  {
    if (targetNode == null)
    {
      throw new IllegalArgumentException("null target node");
    }    
    final short nt = targetNode.getNodeType();
    
    if (nt == Node.ATTRIBUTE_NODE)
    {
      final Attr attr = (Attr) targetNode;
      // Offset 0 is the start of the attribute value, so no value lookup is needed.
      return new DomPosition(attr.getOwnerElement(), 
                             DomUtils.getQualifiedName(attr),
                             0);
    }
    else
    {
      // targetNode is a node other than attribute
      final int relPos = (isContainerNode(targetNode) ?
                          POSITION_INSIDE_NODE : POSITION_BEFORE_NODE);
      return new DomPosition(targetNode, relPos);
    }
  }
  
  /** factory method for a before position pointing at the node passed. */
  static DomPosition before(final Node node)
  {
    return new DomPosition(node, POSITION_BEFORE_NODE);
  }

  /** factory method for an after position pointing at the node passed. */
  static DomPosition after(final Node node)
  {
    return new DomPosition(node, POSITION_AFTER_NODE);
  }

  /** factory method for an inside position pointing at the node passed. */
  static DomPosition inside(final Node node)
  {
    return new DomPosition(node, POSITION_INSIDE_NODE);
  }

  /**
   * @return true if node is
   * - a nodetype of Node.ELEMENT_NODE
   * - a nodetype of Node.DOCUMENT_NODE
   * - a nodetype of Node.DOCUMENT_FRAGMENT_NODE
   */
  static public boolean isContainerNode(Node node)
  {
    // Only these node types can hold children here, so they get inside positions when no text
    // offset applies.
    switch(node.getNodeType())
    {
      case Node.ELEMENT_NODE:
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
          return true;

      default:
          return false;
    }
  }

  /***************************************************************************
   * Factory for specific type access
   **************************************************************************/

  /** 
   * Create a new DomPosition by retargeting this DomPosition to the target
   * node passed, if possible.
   * 
   * The returned DomPosition is adjusted as necessary to be valid for the
   * target node; for example, a text offset is clamped to the length of the
   * new target's text or attribute value.
   * 
   * Note that this method, while intended as an efficient convenience, is a
   * 'best effort' and does not necessarily do any error-checking. If the
   * retargeted DomPosition winds up being considered a translated before or
   * after position, the relative position relationship to the original is
   * used.
   */
  public final DomPosition createDomPosition(Node targetNode)
  {
    // inside positions that can't be kept on the new target become before positions
    return getRetargetedPosition(targetNode, false);
  }
  
  /** create a new DomPosition with the same target and relative position 
   * as this DomPosition, but a different text offset. */
  public DomPosition createPositionWithNewOffset(int textOffset)
  {
    // Only positions that already carry an offset can take a new one; the private constructor
    // validates the new value, though it does not check it against the content length.
    if (hasTextOffset() == false)
    {
      throw new IllegalStateException("no text offset on " + this);
    }
    return new DomPosition(getTargetNode(),
                           getRelativePosition(),
                           getAttributeQName(),
                           textOffset);
  }

  /***************************************************************************
   * host node query
   **************************************************************************/

  /** 
   * most common representational sense of the node that can host insertion of
   * children; for a before or after position, this would be the parent node.
   * For inside positioning, this is the target node itself.
   */
  public Node getContainerNode()
  {    
    return getContainerNode(null);
  }

  /** like getContainerNode except the explicit tree traversal is used for
   * before and after positions. */
  public Node getContainerNode(TreeTraversal traversal)
  {
    // An inside position's container is the target itself; before and after positions are hosted
    // by the target's parent.
    if (_relativePosition == DomPosition.POSITION_INSIDE_NODE)
    {
      return _targetNode;
    }    
    
    // produce parent based on the traversal passed in, because some
    // types of DOMs will have custom ways to compute parents.
    if (traversal != null)
    {
      return traversal.getParentNode(_targetNode);
    }

    // Can be null for a detached node or a node without a parent.
    return _targetNode.getParentNode();
  }

  /***************************************************************************
   * relative positioning wrappers
   **************************************************************************/

  /**
   * Returns a new DomPosition with the same target as this DomPosition,
   * but with a POSITION_AFTER_NODE position. If this DomPosition is already
   * in POSITION_AFTER_NODE position relative to the target node this 
   * DomPosition is returned.
   * 
   * @see #getTargetNode() 
   * @see #getRelativePosition()
   * @see #isAfter()
   */
  public DomPosition getAfterPosition()
  {
    if (isAfter())
    {
      return this;
    }
    // The new position has no offset or attribute name, so any such state on this position is
    // dropped.
    return new DomPosition(getTargetNode(), POSITION_AFTER_NODE);
  }

  /**
   * Returns a new DomPosition with the same target as this DomPosition
   * but with a POSITION_BEFORE_NODE position. If this DomPosition is already
   * in POSITION_BEFORE_NODE position relative to the target node this 
   * DomPosition is returned.
   * 
   * @see #getTargetNode()
   * @see #getRelativePosition()
   * @see #isBefore()
   */
  public DomPosition getBeforePosition()
  {
    if (isBefore())
    {
      return this;
    }
    return new DomPosition(getTargetNode(), POSITION_BEFORE_NODE);
  }
  
  /**
   * Returns a new DomPosition with the same target as this DomPosition
   * but with a POSITION_INSIDE_NODE position. If this DomPosition is already
   * in POSITION_INSIDE_NODE position relative to the target node this
   * DomPosition is returned.
   * 
   * @see #getTargetNode()
   * @see #getRelativePosition()
   * @see #isInside()
   */
  public DomPosition getInsidePosition()
  {
    if (isInside())
    {
      return this;
    }
    // Throws for Text, CDATA and Comment targets, because an inside position on them needs a text
    // offset, which this one lacks.
    return new DomPosition(getTargetNode(), POSITION_INSIDE_NODE);
  }
  
  /***************************************************************************
   * innards
   **************************************************************************/

  /** @return the node which position represents; see javadoc for
    * instances of DomPosition for more information */
  public Node getTargetNode()
  {
    return _targetNode;
  }

  /** @return one of POSITION_BEFORE_NODE, POSITION_INSIDE_NODE
    *  or POSITION_AFTER_NODE.
    */
  public int getRelativePosition()
  {
    return _relativePosition;
  }

  /** 
   * @return true if this DomPosition has a text offset that can be 
   *         retrieved by getTextOffset(). See javadoc for getTextOffset 
   *         for more information on how true value is determined.  
   * @see #getTextOffset()
   */
  public boolean hasTextOffset()
  {
    // Any value other than the sentinel counts as an offset; the constructor rejects other
    // negative values.
    return _textOffset != _NO_TEXT_OFFSET;
  }

  /** 
   * If hasTextOffset() returns true then this method returns the 
   * text offset, otherwise this method throws IllegalStateException.
   *          
   * hasTextOffset returns true IFF the current state contains a value for
   * the text offset, a numeric offset into text or attribute value content.
   * Since clients are allowed to create positions that do not have these
   * offsets, it falls to those clients to not call this when they've created
   * such a DomPosition.
   */
  public int getTextOffset()
    throws
      IllegalStateException
  {
    if ( ! hasTextOffset())
    {
      throw new IllegalStateException("no text offset");
    }
    return _textOffset;
  }

  /**
   * @return true if this DomPosition describes a location on an attribute
   *         value.  <p/>
   *         If true then getAttributeQName will return the name of the attribute
   *         on the element position that is being described. 
   * 
   * @see #getAttributeQName()
   */
  public boolean hasAttributeQName()
  {
    return _attrQName != null;
  }

  /**
   * If hasAttributeQName returns true for this DomPosition then this method
   * returns the QualifiedName of the attribute on the targeted DOM Element that is
   * being described otherwise null is returned.
   * @return the QNamed of the attribute this DomPosition targets or null if
   *         this DomPosition doesn't target an attribute.
   * @see #hasAttributeQName()
   * @see oracle.bali.xml.dom.util.DomUtils#getQualifiedName(Attr)
   */
  public QualifiedName getAttributeQName()
    throws IllegalStateException
  {
    if (! hasAttributeQName())
    {
      return null;
    }
    return _attrQName;
  }

  /***************************************************************************
   * computed query/manipulation
   **************************************************************************/

  /**
   * Get a DomPosition with the target node given, with the relative Position
   * and text offset optionally adjusted to be within the valid range of the
   * target node.
   * 
   * @param node the node to attempt to retarget this DomPosition to
   * @param biasForward if true, an inside position that can't be kept on the
   *                    node becomes an after position, otherwise a before
   *                    position.
   */
  public DomPosition getRetargetedPosition(final Node node,
                                           final boolean biasForward)
  {
    if (node == null)
    {
      throw new IllegalArgumentException("null node");
    }
    // Returns this unchanged, with no clamping, when the node is already the target.
    if (node == getTargetNode())
    {
      return this;
    }

    int textOffset = _NO_TEXT_OFFSET;
    QualifiedName attrQName = null;

    int relPos = getRelativePosition();
    // Each case decides what state can carry over to the new node; anything not copied is reset to
    // no offset and no attribute.
    switch(node.getNodeType())
    {
      // The private constructor allows only inside positions on a Document; any offset is dropped.
      case Node.DOCUMENT_NODE:
        // inside only:
        relPos = POSITION_INSIDE_NODE;
        break;
        
      case Node.ELEMENT_NODE:
        // An attribute offset carries over only to an element; the offset is clamped to the new
        // attribute's value length, e.g. offset 7 on a value "abc" becomes 3.
        if (hasTextOffset() &&
            hasAttributeQName())
        {
          attrQName = getAttributeQName();
          final Attr newAttr = DomUtils.getAttribute((Element) node, attrQName);
          if (newAttr == null ||
              newAttr.getValue() == null)
          {
            // A missing attribute still keeps the attribute name, with the offset at 0.
            textOffset = 0;
          }
          else
          {
            textOffset = Math.min(getTextOffset(), newAttr.getValue().length());
          }
        }

        // Without an attribute offset the relative position is kept as it is, and any plain text
        // offset is dropped.
        break;

      case Node.COMMENT_NODE:
        if (hasTextOffset())
        {
          final String value = node.getNodeValue();
          if (value == null)
          {
            textOffset = 0;
          }
          else
          {
            // Clamps to the new content length: offset 10 on a 4-character comment becomes 4.
            textOffset = Math.min(getTextOffset(), value.length());
          }
        }
        else
        {
          // An inside position without an offset is not allowed on character data, so it moves
          // before or after.
          relPos = _nonInsidePosition(relPos, biasForward);
        }
        break;

      case Node.PROCESSING_INSTRUCTION_NODE:
      case Node.DOCUMENT_TYPE_NODE:
        // These nodes never take inside positions here, so an inside position moves before or
        // after.
        relPos = _nonInsidePosition(relPos, biasForward);
        break;

      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        if (hasTextOffset())
        {
          final String value = node.getNodeValue();
          if (value == null)
          {
            textOffset = 0;
          }
          else
          {
            textOffset = Math.min(getTextOffset(), value.length());
          }
        }
        else
        {
          relPos = _nonInsidePosition(relPos, biasForward);
        }
        break;

      case Node.ENTITY_NODE:
      case Node.NOTATION_NODE:
      case Node.ENTITY_REFERENCE_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
      default:
        // Fragments and entity-related nodes cannot be retargeted, even though factory methods can
        // create inside positions on a fragment.
        throw new IllegalArgumentException("invalid target node: " + node);
    }

    return new DomPosition(node,
                           relPos,
                           attrQName,
                           textOffset);
  }

  /** 
   * @param biasForward if true, an inside position becomes an after position,
   *                    otherwise a before position.
   *                                                                          
   * @return origPosition unchanged if it is before or after, otherwise the
   *         before or after position chosen by biasForward.
   */
  private static int _nonInsidePosition(final int origPosition,
                                        final boolean biasForward)
  {
    if (origPosition == DomPosition.POSITION_INSIDE_NODE)
    {
      return  biasForward ? POSITION_AFTER_NODE : DomPosition.POSITION_BEFORE_NODE;
    }
    return origPosition;
  }

  /**
   * @return true if this DomPosition is inside the target node.
   */
  public final boolean isInside()
  {
    return getRelativePosition() == POSITION_INSIDE_NODE;
  }

  /**
   * @return true if this DomPosition is before the target node.
   */
  public final boolean isBefore()
  {
    return getRelativePosition() == POSITION_BEFORE_NODE;
  }

  /**
   * @return true if this DomPosition is after the target node.
   */
  public final boolean isAfter()
  {
    return getRelativePosition() == POSITION_AFTER_NODE;
  }

  /***************************************************************************
   * everything else
   **************************************************************************/

  /**
   * Returns a hashcode for this DomPosition.  The hashcode is calculated
   * from the following values: <p/>
   * <a title="method_list">
   * <ul>
   * <li>hashcode of the target node, plus</li>
   * <li>relative position, XORed with</li>
   * <li>hashcode of qualified name of attribute, if any, plus</li>
   * <li>text offset + 1, if any</li>
   * </ul>
   * </a>
   * @return the hashcode
   */
  public int hashCode()
  {
    return _computeHashCode();
  }
  
  /** 
   * @param o object to check equality with 
   * @return true if the parameter object equals this object. Note that equal
   *         positions are equal positions translated to different TreeContexts
   *         will not be equal. For example, the "before a" position in doc1
   *         will not be considered equal to the "before" a position in doc2.
   * @see #hashCode
   */
  public boolean equals(final Object o)
  {
    if (o == this)
    {
      return true;
    }
    
    if (o instanceof DomPosition)
    {
      final DomPosition otherPosition = (DomPosition) o;
      // Attribute names are compared by reference, not with equals, so two equal but distinct
      // QualifiedName objects make the positions unequal; the hash code uses the names' hashCode.
      return  otherPosition._targetNode       == _targetNode &&
              otherPosition._relativePosition == _relativePosition &&
              otherPosition._attrQName        == _attrQName &&
              otherPosition._textOffset       == _textOffset;
    }
    return false;
  }

  /**
   * @param other other position we wish to see if this position is comparable to
   * @return true if this DomPosition is comparable with the other given 
   *         DomPosition, false otherwise. This method will return true if the 
   *         DomPositions contain either no AttributeQNames or if both have 
   *         non-null attribute qualified names with the same Object
   *         references and the same target node. In addition, in order to be
   *         comparable the DomPositions must have the same owner Document.
   *         If these conditions are not met then two DomPositions are not
   *         considered to be comparable.
   */
  public boolean isComparableTo(final DomPosition other)
  {
    if (other == null)
    {
      return false;
    }
    // positions must have the same Document and be comparable in terms of attributes
    if ( DomUtils.getOwnerDocument(this.getTargetNode()) !=
           DomUtils.getOwnerDocument(other.getTargetNode()))
    {
      return false;
    }
    // only count the number of DomPositions with a non-null AttributeQName.
    int numWithAttr = 0;
    if (this.hasAttributeQName())
    {
      numWithAttr++;
    }
    if (other.hasAttributeQName())
    {
      numWithAttr++;
    }
    // Positions on attribute values only order against the same attribute of the same element,
    // because offsets into different attribute values have no common order.
    switch (numWithAttr)
    {
      case 1:
        // only one of the two DomPositions has a Attribute QName.
        return false;
      case 2:
        // both DomPositions target the same node and the same attribute.
        return ( (this.getAttributeQName() == other.getAttributeQName()) &&
                 (this.getTargetNode() == other.getTargetNode()));
      default:
        // neither DomPosition has an Attribute QName
        return true;
    }
  }

  /** 
   * @param tt the TreeTraversal used to order the target nodes when they
   * differ.
   * @param otherPosition the DomPosition to be compared to this DomPosition.
   * @return a negative value if this DomPosition is before otherPosition, 0 if
   * the two DomPositions point to the same spot, or a positive value if this
   * DomPosition is after otherPosition.
   * @throws IllegalArgumentException If the two DomPositions are not comparable
   * i.e. isComparableTo returns false
   * @see #isComparableTo(oracle.bali.xml.dom.position.DomPosition)
   */
  public int compare(final TreeTraversal tt,
                     final DomPosition otherPosition)
  {
    // Equality is tested first, so two identical inside positions return 0 before the text-offset
    // comparison, which asserts the offsets differ.
    if (equals(otherPosition))
    {
      return 0;
    }
    if (isComparableTo(otherPosition) == false)
    {
      throw new IllegalArgumentException(this + " is not comparable to " + otherPosition);
    }
    final Node thisNode = getTargetNode();
    final Node otherNode = otherPosition.getTargetNode();
    if (thisNode == otherNode)
    {
      // The easy one - thisNode compare otherNode uses relative position
      switch (getRelativePosition())
      {
         // On a shared target, before sorts first and after sorts last, whatever the other
         // position is.
         case POSITION_BEFORE_NODE:
           return -1;
    
         case POSITION_AFTER_NODE:
           return 1;
    
         case POSITION_INSIDE_NODE:
         default:
           break;
      }
      
      // this position is inside the shared target node
      switch (otherPosition.getRelativePosition())
      {
        case POSITION_BEFORE_NODE:
          return 1;
   
        case POSITION_AFTER_NODE:
          return -1;
   
        case POSITION_INSIDE_NODE:
        default:
          break;
      }
  
      // both are inside, compare text offset
      assert hasTextOffset() && 
             otherPosition.hasTextOffset();
      
      // Plain subtraction; offsets are non-negative, so this cannot overflow. Example: offsets 2
      // and 5 give -3.
      final int order = getTextOffset() - otherPosition.getTextOffset();
      assert order != 0;
      
      return order;
    }
    
    // find preorder position of node.
    final Node earlyNode = DomUtils.earlierPreorderNode(tt, thisNode, otherNode);
    final DomPosition earlyNodePos;
    final DomPosition lateNodePos;
    if (earlyNode == thisNode)
    {
      // this position is first
      earlyNodePos = this;
      lateNodePos = otherPosition;
    }
    else
    {
      // this position is last, otherPosition is first
      earlyNodePos = otherPosition;
      lateNodePos = this;
    }

    final DomPosition realEarlyPosition;
    // An inside or after position on an ancestor comes after anything within that ancestor's
    // subtree, so the descendant's position sorts first.
    if ((earlyNodePos.isInside() ||
         earlyNodePos.isAfter()) &&
         DomUtils.isDescendant(tt,
                               lateNodePos.getTargetNode(), // desc
                               earlyNodePos.getTargetNode())) // ancs
    {
      // early node position includes late node
      realEarlyPosition = lateNodePos;
    }
    else
    {
      realEarlyPosition = earlyNodePos;
    }
    
    if (realEarlyPosition == this)
    {
      return -1;
    }

    // Never returns 0 for different targets; equal positions were handled at the start.
    return 1;
  }

  
  public String toString()
  {
    final Node target = getTargetNode();
    final StringBuffer buf = new StringBuffer("DomPosition(");
    buf.append("target=");
    buf.append(target.getNodeName());        
    buf.append("@");
    // Identity hash tells apart distinct nodes with the same name.
    buf.append(System.identityHashCode(target)); // debugging.
    buf.append(", pos=");
    // Indexed by the position constant, so the array order must stay Inside, Before, After to
    // match values 0, 1 and 2.
    buf.append(_POSITION_NAMES[getRelativePosition()]);
    if (hasAttributeQName())
    {
      buf.append(", attr=");
      buf.append(getAttributeQName());
    }
    if (hasTextOffset())
    {
      buf.append(", offset=");
      buf.append(getTextOffset());
    }
    buf.append(")");
    return buf.toString();
  }

  private int _computeHashCode()
  {
    int code = this.getTargetNode().hashCode();
    code += this.getRelativePosition();
    if (this.hasAttributeQName())
    {
      // Uses the name's hashCode while equals compares names by reference; references that are
      // equal always hash alike, so the hash stays consistent with equals.
      code ^= getAttributeQName().hashCode();
    }
    if (hasTextOffset())
    {
      // Adds offset + 1 so that offset 0 still changes the hash.
      code += getTextOffset() + 1;
    }
    return code;
  }
  
  /***************************************************************************
   * ctor
   **************************************************************************/

  /** we take the position constants and map them to index into this array for
   * debugging and exception content purposes. */
  private static final String[] _POSITION_NAMES = {
                                                   "Inside",
                                                   "Before",
                                                   "After"};

  /** 
   * @param targetNode the target node of the new DomPosition.
   *
   * @param relativePosition the relative position of this DomPosition to 
   *                         the target node. Must be one of the following
   *                         values which describe the position to the 
   *                         target node:<br>
   *                             POSITION_BEFORE_NODE, 
   *                             POSITION_AFTER_NODE,
   *                             POSITION_INSIDE_NODE
   *
   * @param attrQName qualified name of the attribute, if any, that is 
   *                  targeted by this DomPosition. May be null, which
   *                  indicates that no attribute is being targeted. It can
   *                  only be non-null if the targetNode is an element.
   *
   * @param textOffset the text offset, if any, is an offset into character 
   *                   data such as:
   *                   <br>
   *                       Text, 
   *                       CDATASections, 
   *                       Comments, 
   *                       and attribute values
   *                   <br>
   *                   The offset is expressed as the number of characters 
   *                   before the desired offset as descibed above. This value
   *                   must be within the character range of the target node's
   *                   content and it can only be used when the relative 
   *                   position to the target node is POSITION_INSIDE_NODE.
   *                   
   *                   
   * @exception IllegalArgumentException
   *            Thrown if a passed node or position is invalid as documented
   *            above for the node and position.
   */
  private DomPosition(final Node targetNode, 
                      final int relativePosition, 
                      final QualifiedName attrQName,
                      final int textOffset)
  {   
    if (targetNode == null)
    {
      throw new IllegalArgumentException("null target node!");
    }
    
    // validate relative position
    switch (relativePosition)
    {
      case POSITION_AFTER_NODE:
      case POSITION_BEFORE_NODE:
      case POSITION_INSIDE_NODE:
        // okay
        break;

      default:
        throw new IllegalArgumentException("invalid relative position: " + 
                                           relativePosition);
    }

    final int nodeType = targetNode.getNodeType();

    // may not have attr name unless targeting an element
    if (attrQName  != null &&
        nodeType != Node.ELEMENT_NODE)
      
    {
      throw new IllegalArgumentException("can't have an attribute name in a " +
                                         "position that does not target " +
                                         "an element! node=" + targetNode +
                                         " attrQName=" + attrQName);
    }
    // Attr nodes are never targets; attribute positions are expressed as element plus name.
    if (nodeType == Node.ATTRIBUTE_NODE)
    {
      throw new IllegalArgumentException("can't have a DomPosition with the target " +
                                         "node of Attr. You may want to use the " +
                                         "new DomPosition(Element, QualifiedName, int) " +
                                         "constructor instead.");
    }

    // Without an offset, only character data (inside forbidden) and Document (inside only) are
    // restricted; elements and other nodes take any relative position.
    if (textOffset == _NO_TEXT_OFFSET)
    {
      // check that the offset is only omitted for cases where it can make 
      // have meaning.
      switch (nodeType)
      {
        case Node.COMMENT_NODE:
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
          // these nodes have content; an inside position needs a text offset.
          if (relativePosition == POSITION_INSIDE_NODE)
          {
            throw new IllegalArgumentException("can't be inside " +
                                               targetNode + " with no text " +
                                               "offset!");
          }
          break;

        case Node.DOCUMENT_NODE:
          // document nodes only allow inside positions.
          if (relativePosition != POSITION_INSIDE_NODE)
          {
            throw new IllegalArgumentException("can't create position before " +
                                               "or after " + targetNode);
          }
          break;
      }
    }
    else
    {
      // check that text offsets are valid.
      if (textOffset < 0)
      {
        throw new IllegalArgumentException("invalid text offset: " + textOffset);
      }

      // validate the relative position for text or attrValue offset positioning.
      if (relativePosition != POSITION_INSIDE_NODE)
      {
        throw new IllegalArgumentException("relative position must be inside when there " +
                                           "is a text offset in the position. node=" + targetNode +
                                           " textOffset=" + textOffset +
                                           " relativePosition=" + _POSITION_NAMES[relativePosition]);
      }

      // validate node type as text offsetable.
      switch (nodeType)
      {
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
        case Node.COMMENT_NODE:
          break;
          
        case Node.ELEMENT_NODE:
          if (attrQName == null)
          {
            throw new IllegalArgumentException("Can't have text offset inside element node " + targetNode +
                                               " without an attribute qname!");
          }
          break;

        default:
          // Also rejects a Document target with an offset.
          throw new IllegalArgumentException("node can not have text offset: " + targetNode);
      }
    }
    
    _targetNode = targetNode;
    _relativePosition = relativePosition;
    _attrQName = attrQName;
    _textOffset = textOffset;
  }
  
  /** special value for when there is no text offset */
  private static final int _NO_TEXT_OFFSET = -333;
    
  /** target node */
  private final Node _targetNode;
  
  /** relative position */
  private final int _relativePosition;
  
  /** name of the attribute that is being targeted by this DomPosition. */
  private final QualifiedName _attrQName;

  /** text offset into a character sequence */
  private final int _textOffset;

}
