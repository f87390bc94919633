/*
 * Returns the one-based positions at which a search value occurs in the first argument sequence,
 * one integer token per match. A state machine drives fetchNext. ST_FIRST reads the search value
 * and chooses between two paths: collation-based string comparison when a third argument is given
 * and the first item is a string, or value comparison through ValueEqual otherwise. The
 * next-states then read one source item per loop pass, bump the counter and return on a match.
 * Items that cannot be compared still count toward the position but never match.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IndexOf extends FirstOrderIterator
{
    //------------- State constants --------------------------------------------

  private static final int ST_DONE       = 0;
  /**
   * Setup not yet done; the search value and comparison mode are chosen here.
   */
  private static final int ST_FIRST      = 1;
  /**
   * Matching by collation on string values.
   */
  private static final int ST_NEXT_STR   = 2;
  /**
   * Matching by general value equality through ValueEqual.
   */
  private static final int ST_NEXT_OTH   = 3;


    //------------- State variables --------------------------------------------

  private int                     m_state;
  /**
   * Serialized search value, compared against each string item with m_collator.
   */
  private String                  m_strSrchParam;
  private XQueryCollator          m_collator;
  /**
   * One-based position of the last item read; a match on the third item returns 3.
   */
  private long                    m_counter;
  /**
   * Created on first need and kept across re-initializations; only the next-other state uses it.
   */
  private ValueEqual m_comparator;
  private Token                   m_srchParam;

    //------------- Operations -------------------------------------------------

  public IndexOf(Context ctx, Context zctx, TokenIterator[] subIters)
  {
    super(ctx, zctx, subIters);
  }

  protected final void init()
  {
    m_state = ST_FIRST;

    if (XQRL.DEBUG_RUNTIME)
      assertArity(2,3);
  }
    
  protected final Token fetchNext()
    throws XQueryException
  {
    Token seqSrcToken;

    while (true) {
      switch(m_state) {
        case ST_DONE:
          return null;

        case ST_FIRST:
          // Only peeked, so the first item stays in the input for the next-states to read and
          // count.
          seqSrcToken = m_subIters[0].peekNext();

          // An empty source gives an empty result without reading the search argument.
          if (seqSrcToken == null) {
              m_state = ST_DONE;
              return null;
          }

          m_srchParam = m_subIters[1].next();

          // The string path needs both a third argument and a string first item. The kind of each
          // later item is checked separately in ST_NEXT_STR.
          if (m_subIters.length == 3 && seqSrcToken.getKind()==3091) { // string
              m_state = ST_NEXT_STR;

              short pk = m_srchParam.getKind();
              // Only these two search-value kinds are serialized for collation. With any other
              // kind, the result is empty.
              switch (pk) {
                case 3091:
                case 1025:
                  m_strSrchParam = ((AtomicToken)m_srchParam).serialize();
                  break;
                default:
                  m_state = ST_DONE;
                  return null;
              }

              // The collation named by the third argument is resolved relative to the static
              // context.
              m_collator =
                XQueryCollatorFactory.getCollatorRelative
                 (((StringToken)m_subIters[2].next()).getStringValue(),
                    m_staticContext, m_context, m_sourceLoc);
          }
          else {
            m_state = ST_NEXT_OTH;

            if (m_comparator == null) {
              m_comparator =
                new ValueEqual(m_context, m_staticContext, null);
              m_comparator.setTokenFactory(m_tokenFactory);
            }
          }

          m_counter = 0;
          // Leaves the switch without returning, so the loop re-enters it in the state just
          // chosen.
          break;

        case ST_NEXT_STR:
          seqSrcToken = m_subIters[0].next();
          if (seqSrcToken == null) {
            m_state = ST_DONE;
            return null;
          }
          else {
            m_counter++;
            // Non-string items are counted but never matched, so reported positions still refer to
            // the whole sequence.
            if (seqSrcToken.getKind() == 3091) { // string
              String lit = ((StringToken)seqSrcToken).getStringValue();
              if (m_collator.compare(lit, m_strSrchParam) == 0)
                return m_tokenFactory.createInteger(m_counter);
            }
          }
          break;

        case ST_NEXT_OTH:
          seqSrcToken = m_subIters[0].next();
          if (seqSrcToken == null) {
            m_state = ST_DONE;
            return null;
          }
          m_counter++;
          boolean comparable;
          try {
            comparable = m_comparator.compare(seqSrcToken, m_srchParam);
          }
          catch (XQueryException xqe) {

            // An incomparable pair is treated as unequal instead of failing the call. Any other
            // exception propagates.
            if (xqe.equals(XQueryTypeException.ITEMS_NOT_COMPARABLE))
              comparable = false;
            else
              throw xqe;
          }
          if (comparable)
            return m_tokenFactory.createInteger(m_counter);
          // No match, so the loop reads the next source item.
          break;

        default:
          throw new IllegalStateException();
      }
    }
  }



}
