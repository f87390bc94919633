/*
 * Outputs the nodes present in both argument sequences by merging them like sorted lists keyed on
 * node identifier. bindNextNode skips whichever input has the smaller head identifier until both
 * heads match. It then streams the matching item from the first input and skips the same item in
 * the second. skipDuplicates afterwards drops further items with that identifier from both inputs,
 * so each shared node is emitted once. m_state records whether a node is being streamed, which
 * close relies on.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class Intersect extends FirstOrderIterator
  {


  /**
   * ST_FIND_NEXT searches for the next common node; ST_IN_NODE streams the tokens of the node
   * found.
   */
  private static final short         ST_DONE = 0,
                                     ST_INITIAL = 1,
                                     ST_FIND_NEXT = 2,
                                     ST_IN_NODE = 3;


  private       short         m_state = ST_DONE;
  /**
   * Streams the tokens of the matched node from the first input.
   */
  private final ItemIterator  m_currentNode;
  /**
   * Used only to discard whole items from either input.
   */
  private final ItemIterator  m_skipper;
  /**
   * Identifier of the node last emitted, compared against later heads by skipDuplicates.
   */
  private       Identifier    m_currentID = null;


  public Intersect(Context ctx, Context zctx, TokenIterator[] subIters)
  {
    super(ctx, zctx, subIters);
    m_currentNode = new ItemIterator();
    m_skipper = new ItemIterator();
  }


  protected final void init()
    throws XQueryException
  {
    if (XQRL.DEBUG_RUNTIME)
      assertArity(2,2);
    m_state = ST_INITIAL;
  }


  protected final Token fetchNext()
    throws XQueryException
  {
    Token       result;

    while(true)
      {
      switch(m_state)
        {

        case ST_DONE:
          return null;

        case ST_INITIAL:
          // If either input is empty, the intersection is empty.
          if (   (m_subIters[0].peekNext() == null)
              || (m_subIters[1].peekNext() == null)
             )
            {
            m_state = ST_DONE;
            return null;
            }
          m_state = ST_FIND_NEXT;
          break;

        case ST_FIND_NEXT: // continue until next match

          // The recursive call re-enters the switch in the state that bindNextNode returned.
          m_state = bindNextNode();  // state is DONE or IN_NODE, depending on success or failure
          return fetchNext();

        case ST_IN_NODE: // still in a node -> output further nodes

          result = m_currentNode.next();
          if (result != null)
            return result;
          // Once the node's tokens are exhausted, repeated copies are dropped before the next
          // search.
          m_currentNode.close();
          skipDuplicates();
          m_state = ST_FIND_NEXT;
          break;

        default:
          throw new IllegalStateException();

        }
      }
  }


  private short bindNextNode()
    throws XQueryException
  {
    int     diff;

      NodeToken n1 = (NodeToken)m_subIters[0].peekNext();
      NodeToken n2 = (NodeToken)m_subIters[1].peekNext();

      if (n1 == null || n2 == null)
        return ST_DONE;

      final Identifier[]  nids = { n1.getID(), n2.getID() };

      // A negative diff means the first input's head is smaller, so that input is advanced. With
      // ids 2 and 5, input 0 is skipped until its head reaches 5 or beyond.
      diff = nids[0].compareTo(nids[1]);
      while (diff != 0)
        {
        int  index = diff < 0 ? 0 : 1;

        m_skipper.skipItem(m_subIters[index]);
        n1 = (NodeToken)m_subIters[index].peekNext();
        // Once either input runs out, no further common node can exist.
        if (n1 == null)
          return ST_DONE;
        nids[index] = n1.getID();
        diff = nids[0].compareTo(nids[1]);
        }
      //------------------ diff == 0 --> nid1 and nid2 are equal --> current node found

      m_currentID = nids[0];

      // Tokens are emitted from the first input, and the second input's copy of the node is
      // skipped whole.
      m_currentNode.bind(m_subIters[0]);
      m_currentNode.open();
      m_skipper.skipItem(m_subIters[1]);
      return ST_IN_NODE;
    }


  private void skipDuplicates()
    throws XQueryException
    {
    Identifier      next;
    int             diff;

    // Checks each input in turn and skips heads equal to m_currentID. If the first input empties
    // here, the method returns before checking the second; the next bindNextNode then sees a null
    // head and ends.
    for (int iIndex = 0; iIndex < 2; iIndex++)
      {
      NodeToken n = (NodeToken)m_subIters[iIndex].peekNext();
      if (n != null) 
        {
      
          next = n.getID();
          diff = m_currentID.compareTo(next);
          while (diff == 0)
            {
            m_skipper.skipItem(m_subIters[iIndex]);
            NodeToken n2 = (NodeToken)m_subIters[iIndex].peekNext();
            if (n2 == null)
              return;
            next = n2.getID();
            diff = m_currentID.compareTo(next);
            }
          }
        }
    }


  /**
   * When closed midway through a node, the item iterator bound to the first input is closed as
   * well.
   */
  public final void close()
    throws XQueryException
  {
    super.close();
    if (m_state == ST_IN_NODE)
      m_currentNode.close();
    m_state = ST_DONE;
  }


  /**
   * The result keeps the first argument's prime type. Its quantifier depends only on the first
   * argument's quantifier: 1 yields 2, and every other value yields 4.
   */
  public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression arg0, boolean strict)
    {
      XQueryType nodes1 = ((Expression)arg0.getArguments().get(0)).returnType(strict);
      
      switch (nodes1.quantifier()) {
      case 1:
        switch (((Expression)arg0.getArguments().get(1)).returnType(strict).quantifier()) {
        default:
          return XQueryType.of(nodes1.primeType(), 2);
        }
        
      case 3:
        switch (((Expression)arg0.getArguments().get(1)).returnType(strict).quantifier()) {
        default:
          return XQueryType.of(nodes1.primeType(), 4);
        }

      default:
        return XQueryType.of(nodes1.primeType(), 4);
      }
    }
  }
}
