/*
 * Returns the item at a one-based position of the first argument sequence. The position comes from
 * the second argument as an integer or a rounded decimal. On the first call, it skips idx-1 items
 * and binds m_item to the item that follows; later calls stream that item's tokens until they end.
 * In non-strict mode, a position below 1 or past the end gives an empty result; in strict mode,
 * both cases are reported as user errors. The public constructor builds the non-strict form.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.numeric.DecimalRound;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Nth extends FirstOrderIterator
{

/**
 * ST_ITEM means m_item is bound and open on the selected item.
 */
private static final int 
  ST_DONE  = 0,
  ST_FIRST = 1,
  ST_ITEM =  2;


private ItemIterator  m_item;
private boolean       m_strict;
private int           m_state;

public Nth(Context ctx, Context zctx, TokenIterator[] iterators)
{
  this(ctx, zctx, iterators, false);
}

protected Nth(Context ctx, Context zctx, TokenIterator[] iterators, boolean strict)
{
  super(ctx, zctx, iterators);
  m_strict = strict;
  m_item = new ItemIterator();
}

protected final void init()
{
  if (XQRL.DEBUG_RUNTIME)
    assertArity(2,2);
  m_state = ST_FIRST;
}

protected final Token fetchNext()
  throws XQueryException
{
  Token       result;

  switch (m_state)
  {
  case ST_DONE:
    return null;

  case ST_FIRST:
    // Empty input ends before the index argument is read.
    if (!m_subIters[0].hasNext())
      return null;
      Token index = m_subIters[1].next();
      if (XQRL.DEBUG_RUNTIME)
      {
        if (index != null)
        {
          short indexKind = index.getKind();
          // integer or decimal index expected
          if (indexKind != 3089 && indexKind != 3079)
            throw new IllegalArgumentException(index.toString());
        }
      }

      // A missing index counts as 0 and so falls into the below-one case. A decimal index is
      // rounded with DecimalRound before use.
      long idx = index == null
                  ? 0L
                  : (   index.getKind() == 3089
                    ? ((IntegerToken)index).longValueExact()
                    : DecimalRound.round(((DecimalToken)index).getDecimalValue()).longValue()
                    );
      if (XQRL.DEBUG_RUNTIME)
      {
        if (m_subIters[1].hasNext())
          throw new IllegalArgumentException("only one item expected");
      }

      if (idx < 1L)
      {
        if (!m_strict)
        {
          m_state = ST_DONE;
          return null;
        }
        reportUserError(XQueryDynamicException.TBD, "Illegal index: " + Long.toString(idx));
      }
      // An index of 3 skips two items, leaving the third at the head.
      m_subIters[0].skipItems(idx - 1L);

      // Checks whether the index lies past the end of the input.
      if (!m_subIters[0].hasNext())
      {
        if (!m_strict)
          return null;
        reportUserError(XQueryDynamicException.TBD, "Unexpected end");
      }
      m_item.bind(m_subIters[0]);
      m_item.open();
      m_state = ST_ITEM;
      break;

  case ST_ITEM:
    break;

  default:
    throw new IllegalStateException();
  }

  // The first-call path and ST_ITEM both reach this point to emit the next token of the bound
  // item.
  result = m_item.next();
  if (result == null)
  {
    // After the item ends, the state becomes ST_DONE so that close does not close m_item a second
    // time.
    m_item.close();
    m_state = ST_DONE;
    return null;
  }

return result;
}

public final void close()
  throws XQueryException
{

  // m_item is closed only while it is bound and open.
  if (m_state == ST_ITEM)
    m_item.close();
  super.close();
}
}
