/*
 * Represents a stored element node whose children form a list headed by m_first and linked by
 * right-sibling pointers, plus an optional typed value held as an array of atomic tokens.
 * getSource returns one of two token streams over the element. The flat stream emits a begin
 * event, each direct child as its stored node, any typed-value items, then an end element. The
 * recursive stream walks the whole subtree through first-content, sibling and parent links,
 * emitting begin, attribute-value, typed-value and end events. The recursive iterator returns
 * itself as each begin token and its getters read the node it currently points at, so they must be
 * read before the next fetch.
 */
package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AdvStoreElementToken extends AdvStoreFullNodeToken implements FullNodeToken {

    /**
     * Set through setSize and returned by getSize; nothing else in this class reads it.
     */
    int                 m_size;
    /**
     * Null until the first addValue, then it grows by one item per call, with each call copying
     * the whole array.
     */
    AtomicToken[]       m_typedValue;
    /**
     * Head of the child list; later children are reached by following getRight, and null means the
     * element has no children.
     */
    AdvStoreNodeToken   m_first;

    /**
     * Constructor
     * @param name - element name
     * @param type - type profile
     */
    public AdvStoreElementToken(AdvSource src, QNameToken name, XQueryTypeProfile type, BooleanToken nilled) throws XQueryException {
        super(src, name, type, nilled);
    }

    public short getBeginKind() {
        // Begin kind for element nodes, read by the recursive iterator's getKind when the current
        // node is an element.
        return 20483;
    }

    AdvStoreNodeToken getFirstContent() {
        return m_first;
    }
    
    void setFirstContent(AdvStoreNodeToken first) {
        m_first = first;
    }

    public int getSize() {
        return m_size;
    }

    public void setSize(int size) {
        m_size = size;
    }

    void addValue(AtomicToken val) {
        // The field gets a new array instead of being appended in place, so an array returned
        // earlier by getValue keeps its old length.
        m_typedValue = copyAndAdd(m_typedValue, val);
    }

    void clearValue() {
        // Once cleared, both iterators end the element straight after its children.
        m_typedValue = null;
    }
    
    AtomicToken[] getValue() {
        return m_typedValue;
    }

    public String toString() {
        return "[FNELEMENT "
                    + getQName().toString()
                    + ", "
                    + getTypeQName().toString()
                    + (getID() != null ? ", " + getID().toString() : "")
                    + " ]";
    }

    // Source methods

    public final TokenIterator getSource(boolean recurse) {
        // recurse selects between two separate iterators
        if (recurse)
            return new AdvElementRecursiveIterator();
        else
            return new AdvElementIterator();
    }
    
    // ------------------------------------------------------------------
    //  Element Iterators
    // ------------------------------------------------------------------

    /**
     *  Iterator that outputs the element and it's child tokens in order. 
     */
    final class AdvElementIterator extends GenericIterator implements BeginElementToken {

        /**
         * fetchNext falls to its default branch in this state and returns null, which ends the
         * stream.
         */
        private static final byte ST_DONE       = 0;
        /**
         * Set by open; the next fetch returns the iterator itself as the begin-element token.
         */
        private static final byte ST_BEGIN      = 1;
        private static final byte ST_CHILDREN   = 2;    //Outputs the child nodes one by one.
        private static final byte ST_REST       = 3;    //Outputs the atomic values of the element's typed value.
        
        /**
         * Defaults to 0 (ST_DONE), so fetching before open returns null.
         */
        int                 m_state;
        /**
         * Index of the next typed-value item to emit in ST_REST.
         */
        int                 m_typedValueIndex;
        /**
         * Next child to emit; it advances along right-sibling links.
         */
        AdvStoreNodeToken   m_curr;
        
        public AdvElementIterator() {
            super(null, null);
        }
        
        public TokenIterator clone(CloningContext cc) {
            // The clone starts in ST_DONE whatever this iterator's position is, so it must be
            // opened before use.
            return new AdvElementIterator();
        }
        
        public final void open() throws XQueryException {
            super.open();
            // Reopening restarts the stream from the begin token.
            m_state = ST_BEGIN;
        }
        public final void close() throws XQueryException  {
            super.close();
            m_state = ST_DONE;
        }
        public Token fetchNext() {
            switch (m_state) {
                case ST_BEGIN: {
                    m_state = ST_CHILDREN;
                    // The child list is read at the first fetch rather than at open.
                    m_curr = m_first;
                    return this;
                }
                case ST_CHILDREN: {
                    if (m_curr != null) {
                        AdvStoreNodeToken nd = m_curr;
                        m_curr = m_curr.getRight();
                        // Children come out as stored nodes without descent, so a child element is
                        // a single token here.
                        return nd;
                    }
					if (m_typedValue == null) {//No typed value follows the children. Return end element. 
                        m_state = ST_DONE;
                        return BasicTokenFactory.INSTANCE.createEndElement();
					}
                    m_state = ST_REST;//m_state may become ST_DONE in the next if block
                    m_typedValueIndex = 0;
                    //No "break;" statement here is intentional.
                }
                // On fall-through the index is 0, so the first item is returned by the same fetch
                // that found the children exhausted; with two children and one typed item the
                // fetches give begin, child1, child2, item0, end, then null.
                case ST_REST: {
                    if (m_typedValueIndex < m_typedValue.length) {
                        return m_typedValue[m_typedValueIndex++];
                    }
                    m_state = ST_DONE;
                    return BasicTokenFactory.INSTANCE.createEndElement();
                }
                default:
                    return null;
            }
        }
        public QNameToken getQName()                { return AdvStoreElementToken.this.getQName(); }
        public Identifier getID()                   { return AdvStoreElementToken.this.getID(); }
        public BooleanToken getNilled()             { return AdvStoreElementToken.this.getNilled(); }
        /**
         * Same kind value as getBeginKind of the element.
         */
        public short getKind()                      { return 20483; }
        public QNameToken getTypeQName()            { return AdvStoreElementToken.this.getTypeQName(); }
        public XQueryTypeProfile getTypeProfile()   { return AdvStoreElementToken.this.getTypeProfile(); }
        /**
         * Unlike the recursive iterator, materialize here returns the iterator itself rather than
         * building a node.
         */
        public Token materialize()                  { return this;  }
        public String toString() {
            return "[ELEMENT_ADV_ITER "
                        + getQName().toString()
                        + ", "
                        + getTypeQName().toString()
                        + (getID() != null ? ", " + getID().toString() : "")
                        + " ]";
        }
    }
    
    /**
     *  Iterator that outputs the element as well as it's children in recursive 
     *  manner without any additional indices to help navigate.
     */
     
    final class AdvElementRecursiveIterator extends GenericIterator implements BeginElementToken, BeginAttributeToken {
        
        private static final byte   ST_DONE                 = 0;
        /**
         * Emit m_current: the iterator itself for elements and attributes, or the stored node for
         * anything else.
         */
        private static final byte   ST_OUTPUT_CURRENT       = 1;
        /**
         * Descend into the element that was just emitted.
         */
        private static final byte   ST_MOVE_DOWN            = 2;
        /**
         * Go to the next sibling or, after the last sibling, close the parent.
         */
        private static final byte   ST_MOVE_RIGHT_UP        = 3;
        /**
         * Emitting the items of the current attribute's value array.
         */
        private static final byte   ST_ATTRIBUTE_VALUE      = 4;
        /**
         * Emitting the items of the current element's typed value.
         */
        private static final byte   ST_ELEMENT_VALUE        = 5;
        
        private byte                m_state;
        /**
         * Node whose event was emitted last; the begin-token getters below read it.
         */
        private AdvStoreNodeToken   m_current;
        /**
         * Index of the next item in the current attribute's or element's value array.
         */
        private int                 m_valueIdx;

        AdvElementRecursiveIterator() {
            super(null, null);
        }

        public final void open() throws XQueryException {
            super.open();
            m_state = ST_OUTPUT_CURRENT;
            // The walk starts at this element, and endElement checks identity with it to know when
            // to stop.
            m_current = AdvStoreElementToken.this;
        }
        public final void close() throws XQueryException  {
            super.close();
            m_state = ST_DONE;
        }
        
        /**
         * @see GenericIterator#fetchNext()
         */
    	protected Token fetchNext() throws XQueryException {
       	    switch (m_state) {
    	        case ST_OUTPUT_CURRENT:
                    return outputCurrent();

                case ST_MOVE_DOWN: {
                    //move to the first content node of the current element
                    AdvStoreNodeToken next = m_current.getFirstContent();
                    // Children are visited first; the typed value is checked only when the element
                    // has no children.
                    if (next != null) {
                        m_current = next;
                        return outputCurrent();
                    }
                    // Only elements reach ST_MOVE_DOWN, because outputCurrent sets it for elements
                    // alone, so this cast holds.
                    if (((AdvStoreElementToken)m_current).getValue() != null) {
                        //the element's typed value is output when there are no children
                        m_state = ST_ELEMENT_VALUE;
                        m_valueIdx = 0;
                        // The recursive call runs the ST_ELEMENT_VALUE branch and returns item 0,
                        // or the end element when the array is empty.
                        return fetchNext();
                    }
                    return endElement();
                }
                
                case ST_MOVE_RIGHT_UP: {
                    //move to the next sibling, or back up to the parent element
                    if (m_current.getRight() != null) {
                        m_current = m_current.getRight();
                        return outputCurrent();
                    } else {
                        // After the last sibling the walk climbs to the parent, which the next
                        // line casts to an element.
                        m_current = m_current.getParent();
                        
                        AdvStoreElementToken nd = (AdvStoreElementToken)m_current;
                        if (nd.getValue() != null) {
                            //the element's typed value is output after its children
                            m_state = ST_ELEMENT_VALUE;
                            m_valueIdx = 1; //we return item zero already
                            // For a parent whose typed value is [a,b], this fetch returns a, the
                            // next returns b, and the one after returns its end element.
                            return nd.getValue()[0];
                        }
                        
                        return endElement();
                    }
                }                
                
                case ST_ATTRIBUTE_VALUE: {
                    // Reached only from outputCurrent for an attribute, so the cast holds.
                    AdvStoreAttributeToken attr = (AdvStoreAttributeToken)m_current;
                    // An attribute with no values has a null value array and ends at once.
                    if (attr.getValue() != null && m_valueIdx < attr.getValue().length) {
                        return attr.getValue()[m_valueIdx++];
                    }
                    m_state = ST_MOVE_RIGHT_UP;
                    // After the end attribute, ST_MOVE_RIGHT_UP continues with the attribute's
                    // next sibling or its parent.
                    return BasicTokenFactory.INSTANCE.createEndAttribute();
                }
                
                case ST_ELEMENT_VALUE: {
                    AdvStoreElementToken elem = (AdvStoreElementToken)m_current;
                    // Here m_current is the element whose value is being emitted.
                    if (m_valueIdx < elem.getValue().length) {
                        return elem.getValue()[m_valueIdx++];
                    }
                    // endElement decides whether the walk ends or keeps climbing.
                    return endElement();
                }
                    
                default:
                    return null;
            }
        }
    	
        /**
         * For a nested element the next fetch moves to its sibling or parent; for the starting
         * element the stream ends and later fetches return null.
         */
        private Token endElement() {
            //Return end element
            if (m_current == AdvStoreElementToken.this) {
                //This node is the one on which AdvElementRecursiveIterator was invoked. So we will go no further.
                m_state = ST_DONE;
            } else {
                //After this end event, other attribute nodes or text children may be output.
                m_state = ST_MOVE_RIGHT_UP;
            }
            
            return BasicTokenFactory.INSTANCE.createEndElement();
        }

        private Token outputCurrent() {
            // Elements and attributes are reported through the iterator itself, which then answers
            // the begin-token getters.
            if (m_current instanceof AdvStoreElementToken) {
                m_state = ST_MOVE_DOWN;
                return this;
            } else if (m_current instanceof AdvStoreAttributeToken) {
                m_valueIdx = 0; //we return item zero
                m_state = ST_ATTRIBUTE_VALUE;
                return this;
            } else {
                // Other nodes have nothing to descend into, so the next step moves right or up.
                m_state = ST_MOVE_RIGHT_UP;
                return m_current;
            }
        }

        // BeginElementToken, BeginAttributeToken methods
        public Identifier getID()                   { return m_current; }
        /**
         * These getters describe whatever m_current is now, so they match the returned begin token
         * only until the next fetch.
         */
        public BooleanToken getNilled()             { return m_current.getNilled(); }
        /**
         * The cast holds while the current node is a full node, as it is after a begin event.
         */
        public short getKind()                      { return ((AdvStoreFullNodeToken)m_current).getBeginKind(); }
        public QNameToken getTypeQName()            { return m_current.getTypeQName(); }
        public XQueryTypeProfile getTypeProfile()   { return m_current.getTypeProfile(); }
        /**
         * Builds a standalone node from this iterator and the current stored node, so the result
         * no longer follows the iterator.
         */
        public Token materialize()                  { return BasicTokenFactory.INSTANCE.createNode(this, m_current); }

        // other token methods
        public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
            // The clone starts unopened, in ST_DONE.
            return new AdvElementRecursiveIterator();
        }

        public QNameToken getQName() {
            return ((AdvStoreFullNodeToken)m_current).getQName();
        }

        public StringToken getInfoSetTypeName() {
            // The cast holds only while the current node is an attribute.
            return ((AdvStoreAttributeToken)m_current).getInfosetType();
        }
    }
}
