/*
 * Outputs the items of its single argument in reverse order, keeping each item's own tokens in
 * their original order. On the first fetchNext, fetchFirst copies the whole input into a
 * TokenBuffer wrapped by a MaterializedTokenStream and records the buffer offset where each item
 * starts. Items are then replayed from the last recorded offset down to the first, each through an
 * item iterator created for that offset. m_currentIndex counts down, and -1 means no earlier item
 * remains.
 */
package oracle.xml.xquery.runtime.sequences;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class Reverse extends FirstOrderIterator
{
    /**
     * Buffer start offsets, one per item, in input order. Items of 1, 3 and 2 tokens give offsets
     * 0, 1 and 4.
     */
    private Integer[]                   m_indices;
    private int                         m_currentIndex;
    /**
     * Iterator over the item currently being emitted.
     */
    private TokenIterator               m_currentItem;
    private MaterializedTokenStream     m_materialized;
    /**
     * Set to true again by init, so each evaluation rebuilds the buffer.
     */
    private boolean                     m_first = true;

    public Reverse(Context ctx, Context zctx, TokenIterator [] iterators)
    {
        super(ctx, zctx, iterators);
    }

    protected final void init()
        throws XQueryException
    {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1,1);
        m_first = true;
        m_currentItem = null;
        m_currentIndex = -1;
    }

    protected final Token fetchNext()
        throws XQueryException
    {
        Token itemToken;

	    if (m_first)
        {
          m_first = false;

          fetchFirst();
          // Empty input leaves m_currentItem null, giving an empty result.
          if (m_currentItem == null) 
          {
            return null;
          }
        }

        itemToken = m_currentItem.next();
        if (itemToken == null) 
        {
            m_currentItem.close();

            // After the item at offset index 0 has been opened, m_currentIndex is -1, so running
            // out of tokens here ends the result.
            if (m_currentIndex == -1)
            {	
              return null;
            }
            int index = m_indices[m_currentIndex--];
            m_currentItem = m_materialized.createItemIterator(index);
            m_currentItem.open();
            // The next item's first token is returned directly, so the result never yields null
            // between two items.
            itemToken = m_currentItem.next();
        }

        return itemToken;
    }

    private void fetchFirst()
        throws XQueryException
    {

        if (m_subIters[0].hasNext()) 
        {
            List<Integer>           indices = new ArrayList<Integer>();
            TokenBuffer             buffer = new TokenBuffer();
            ItemIterator            item;
            Token                   itemToken;

            m_materialized = MaterializedTokenStream.create().init(buffer);

            item = new ItemIterator(m_subIters[0]);
            while (m_subIters[0].hasNext()) 
            {
                // The offset is recorded before the item's tokens are appended, so it marks the
                // item's first token.
                indices.add(buffer.size());
                item.open();
                buffer.add(item.next());
                for (itemToken = item.next(); itemToken != null; itemToken = item.next())
                  buffer.add(itemToken);
                item.close();
                // Rebinding the same iterator lets the next loop pass read the following item.
                item.bind(m_subIters[0]);
            }

            m_indices = indices.toArray(new Integer[indices.size()]);
            m_currentIndex = m_indices.length - 1;
            // Starts from the last item. With three items, offset index 2 is opened first and
            // m_currentIndex is left at 1.
            int index = m_indices[m_currentIndex--];
            m_currentItem = m_materialized.createItemIterator(index);
            m_currentItem.open();
        }
      
    }


    public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface
    {
      public XQueryType returnType(FirstOrderExpression arg0, boolean strict)
      {
        XQueryType nodes = ((Expression)arg0.getArguments().get(0)).returnType(strict);
          
       // Reversing changes only the order, so the prime type and quantifier of the argument carry
       // over unchanged.
       return XQueryType.of(nodes.primeType(), nodes.quantifier()); // same as nodes
      }
    }

}
