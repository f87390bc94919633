/*
 * Streams the input in runs of consecutive items whose grouping-function values are equal, and
 * sorts each run by the sort keys before returning its tokens, so order is fixed only within a
 * run. fetchNext is a state machine that materializes one item at a time into one of two
 * alternating token buffers, binds the group variables to it and compares its keys with the run's
 * keys. On a mismatch the new item is copied to the other buffer, the finished run is returned
 * (through a SortIterator when it holds several items), and the buffers swap roles. close leaves
 * S_DONE, which a later open turns into a restart.
 */
package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class PartialSortIterator extends GenericIterator {
  /**
   * m_state is zero by default, so a fresh instance begins in S_JUST_STARTED without any
   * assignment; S_RESTARTED is used when open follows a close and the buffers already exist.
   */
  protected static final int S_JUST_STARTED = 0;
  protected static final int S_RESTARTED = -1;
  protected static final int S_DONE = -99;

  /**
   * S_NEXT_GROUP reads the next item, S_CREATE_RETURN_ITER builds the iterator over a finished run
   * and lasts only within one fetchNext call, and S_RETURN hands out that run's tokens.
   */
  private static final int S_NEXT_GROUP = 1;
  private static final int S_CREATE_RETURN_ITER = 2;
  private static final int S_RETURN = 3;

  private final TokenIterator m_inputIter;
  private ItemIterator m_itemIter;
  private final TokenIterator[] m_sortFuncIters;
  private final TokenIterator[] m_groupFuncIters;
  private final boolean[] m_ascending;
  private boolean[] m_clusterOnly;
  private final boolean[] m_emptyGreatest;
  private final XQueryType[] m_typeAnnot;
  private XQueryCollator[] m_collators;
  private final RTVariable[] m_sortVars;
  private final RTVariable[] m_groupVars;
  /**
   * m_groupTokens holds the keys of the item just read and m_groupTokens1 those of the run being
   * collected, one slot per grouping function; a slot is null when its function yields nothing.
   */
  private Token[] m_groupTokens, m_groupTokens1;
  /**
   * The buffer at m_curTokenBufIndex holds the run's items, followed at [begin, end) by the item
   * just read; the other receives the item that opens the next run.
   */
  private TokenBuffer[] m_tokenBuf;
  private int m_curTokenBufIndex;
  /**
   * Number of items in the current run; sorting is skipped when it is 1.
   */
  private int m_itemsInGroup;

  private int m_state;
  private TokenIterator m_returnIter;

  public PartialSortIterator(Context context, Context staticContext,
                             TokenIterator inputIter,
                             RTVariable[] groupVars, RTVariable[] sortVars,
                             TokenIterator[] groupFuncIters, TokenIterator[] sortFuncIters,
                             boolean[] ascending, boolean[] emptyGreatest,
                             XQueryCollator[] collators, boolean[] clusterOnly,
                             XQueryType[] typeAnnot) {
    super(context, staticContext);
    // Each sort key needs a direction and an empty-order flag, so these three arrays run in
    // parallel.
    assert (ascending.length == emptyGreatest.length);
    assert (emptyGreatest.length == sortFuncIters.length);

    m_ascending = ascending;
    m_clusterOnly = clusterOnly;
    m_emptyGreatest = emptyGreatest;
    m_collators = collators;
    m_groupFuncIters = groupFuncIters;
    m_groupVars = groupVars;
    m_inputIter = inputIter;
    m_sortFuncIters = sortFuncIters;
    m_sortVars = sortVars;
    m_typeAnnot = typeAnnot;
  }

  /**
   * @param context CloningContext
   * @return TokenIterator
   * @throws CloneNotSupportedException
   */
  public TokenIterator clone(CloningContext context) throws
      CloneNotSupportedException {
    // Only the type annotations are copied; the direction, empty-order, collator and cluster
    // arrays are shared with the clone, while iterators and variables come from the cloning
    // context.
    XQueryType[] typeAnnot = (m_typeAnnot == null) ? null :
                             (XQueryType[]) m_typeAnnot.clone();
    PartialSortIterator it = new PartialSortIterator(
        context.getContext(), m_staticContext,
        context.getCloneFor(m_inputIter),
        context.getCloneFor(m_groupVars),
        context.getCloneFor(m_sortVars),
        context.getCloneFor(m_groupFuncIters),
        context.getCloneFor(m_sortFuncIters),
        m_ascending, m_emptyGreatest, m_collators, m_clusterOnly, typeAnnot);

    it.setTokenFactory(context.getCloneFor(m_tokenFactory));
    it.setFrom(this);

    return it;
  }

  /**
   * @throws XQueryException
   */
  public void close() throws XQueryException {
    // S_CREATE_RETURN_ITER never survives a call; in S_RETURN both the run's iterator and the
    // input are open.
    switch (m_state) {
      case S_DONE:
      case S_NEXT_GROUP:
        m_inputIter.close();
        break;
      case S_RETURN:
        m_returnIter.close();
        m_inputIter.close();
        break;
    }
    super.close();
    // Leaving S_DONE is what lets a later open recognise a restart.
    m_state = S_DONE;
  }

  /**
   * @throws XQueryException
   */
  public void open() throws XQueryException {
    super.open();

    if (m_state == S_DONE) {
      // Buffers exist only after init, so an instance closed before its first fetch restarts
      // through S_JUST_STARTED and allocates them then.
      m_state = (m_tokenBuf == null) ? S_JUST_STARTED : S_RESTARTED;
      reset();
    }
  }

  /**
   * @return Token
   * @throws XQueryException
   */
  protected Token fetchNext() throws XQueryException {
    int begin = 0, end = 0;

    for (;;) {
      switch (m_state) {
        case S_DONE:
          return null;

        case S_JUST_STARTED:
          init();

          // Fall through

        case S_RESTARTED:
          // The first item leaves the state at S_JUST_STARTED or S_RESTARTED, which is how the
          // S_NEXT_GROUP code below recognises it.
          m_itemsInGroup = 1;

          m_inputIter.open();

          // Fall through; the state stays unchanged until the first item
          // has supplied the initial grouping values

        case S_NEXT_GROUP:

          // begin marks where the new item starts, so everything before it belongs to the run
          // being collected; when input ends with begin nonzero, that run is still unreturned.
          begin = m_tokenBuf[m_curTokenBufIndex].size();

          if (!m_inputIter.hasNext()) {
            m_state = (begin != 0) ? S_CREATE_RETURN_ITER : S_DONE;
            continue;
          }

          m_itemIter.bind(m_inputIter);
          m_itemIter.open();
          m_tokenBuf[m_curTokenBufIndex].addAll(m_itemIter);
          m_itemIter.close();

          end = m_tokenBuf[m_curTokenBufIndex].size();
          for (int i = 0; i < m_groupVars.length; i++) {
            m_groupVars[i].bind(m_tokenBuf[m_curTokenBufIndex].iterator(begin,
                end));
          }

          // Each key is materialized before its iterator is closed, keeping it comparable after
          // the variables are rebound to later items.
          for (int i = 0; i < m_groupFuncIters.length; i++) {
            m_groupFuncIters[i].open();
            Token t = m_groupFuncIters[i].next();
            if (t != null) {
              t = t.materialize();
            }
            m_groupTokens[i] = t;
            m_groupFuncIters[i].close();
          }

          // The first item only seeds the run's keys and stays in the buffer; the loop then reads
          // another item.
          if (m_state == S_JUST_STARTED || m_state == S_RESTARTED) {
            System.arraycopy(m_groupTokens, 0, m_groupTokens1, 0,
                             m_groupTokens.length);
            m_state = S_NEXT_GROUP;

            continue;
          } else {
            int i = 0;
            boolean sameGroup = true;

            // Keys match when both are null or Token.equals holds; collators are not used here.
            // Example: run keys [a, x] and item keys [a, y] stop at i = 1.
            while (i < m_groupTokens.length) {
              if (m_groupTokens[i] == null) {
                if (m_groupTokens1[i] != null) {
                  sameGroup = false;

                  break;
                }
              } else if (!m_groupTokens[i].equals(m_groupTokens1[i])) {
                sameGroup = false;

                break;
              }

              i++;
            }

            if (sameGroup) {
              m_itemsInGroup++;

              continue;
            } else {
              // Slots before i already match, so only slots from i onward are copied to make the
              // new item's keys the run's keys.
              System.arraycopy(m_groupTokens, i, m_groupTokens1, i,
                               m_groupTokens.length - i);
              // The new item goes to the other buffer so that the return iterator over [0, begin)
              // covers only the finished run.
              int otherBufIndex = 1 - m_curTokenBufIndex;

              m_tokenBuf[otherBufIndex].clear();

              TokenIterator it = m_tokenBuf[m_curTokenBufIndex].iterator(begin,
                  end);
              it.open();

              m_tokenBuf[otherBufIndex].addAll(it);
              it.close();
            }
          }

          // Fall through

        case S_CREATE_RETURN_ITER:

          // Example with keys a, a, b: when b is read, begin spans the two a items, so they are
          // sorted and returned while b waits in the other buffer; at end of input begin spans the
          // whole buffer.
          m_returnIter = m_tokenBuf[m_curTokenBufIndex].iterator(0, begin);

          if (m_itemsInGroup > 1) {
            SortIterator it = new SortIterator(m_context,
                                                m_staticContext, m_sortVars,
                m_returnIter, m_sortFuncIters,
                m_ascending, m_emptyGreatest,
                m_collators, m_clusterOnly,
                m_typeAnnot, m_tokenBuf[m_curTokenBufIndex]);

            m_context.getQueryTerminator().register(it);
            it.setTokenFactory(m_tokenFactory);
            m_returnIter = it;
            // Reset because the next run starts with the one carried item; a single-item run
            // already leaves the count at 1.
            m_itemsInGroup = 1;
          }

          m_returnIter.open();

          m_state = S_RETURN;

          // Fall through

        case S_RETURN:
          Token t = m_returnIter.next();

          if (t != null) {
            return t;
          }

          // The returned run's buffer is cleared and the buffers swap, so the one holding the
          // carried item becomes current and S_NEXT_GROUP appends after it.
          m_returnIter.close();
          m_tokenBuf[m_curTokenBufIndex].clear();
          m_curTokenBufIndex = 1 - m_curTokenBufIndex;
          m_state = S_NEXT_GROUP;

          break;

        default:
          continue;
      }
    }
  }

  private void init() {
    m_itemIter = new ItemIterator();

    m_tokenBuf = new TokenBuffer[2];
    m_tokenBuf[0] = new TokenBuffer();
    m_tokenBuf[1] = new TokenBuffer();
    m_curTokenBufIndex = 0;

    m_groupTokens = new Token[m_groupFuncIters.length];
    m_groupTokens1 = new Token[m_groupFuncIters.length];
  }

  /**
   * m_curTokenBufIndex is kept; either buffer can serve as current since both are emptied.
   */
  private void reset() {
    if (m_tokenBuf != null) {
      m_tokenBuf[0].clear();
      m_tokenBuf[1].clear();
    }
  }
}
