/*
 * Produces the last item of the first argument sequence, token by token. On the first fetchNext
 * call, findLast walks the whole input and keeps only the tokens of the most recent item in a
 * TokenBuffer. Later calls hand those tokens out one at a time through index. init must run before
 * fetching so that index is -1 and the scan is triggered; deinit drops the buffer.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class GetLast
  extends FirstOrderIterator
{
  /**
   * Tokens of the last item seen. This stays null when the input sequence is empty, which makes
   * fetchNext return null.
   */
  TokenBuffer last;
  /**
   * Position of the next buffered token to return. The value -1 means the input has not been
   * scanned yet.
   */
  int         index;

/*---------------------------------------------------------------------------
  Operations
 ---------------------------------------------------------------------------*/
  public GetLast(Context context, Context staticContext, TokenIterator[] argIterators)
  {
    super(context, staticContext, argIterators);
  }

  @Override
  public void init()
  {
    index = -1;
  }

  @Override
  public void deinit()
  {
    last = null;
  }

  @Override
  protected Token fetchNext()
    throws XQueryException
  {
    if (index == -1) {
      index = 0;
      findLast();
    }
    // Ends the result for empty input and after the last buffered token; for a three-token item,
    // the fourth call returns null.
    if (last == null || index >= last.size())
      return null;
    return last.get(index++);
  }

  private void findLast()
    throws XQueryException
  {

//
//  Check if sequence empty. If empty then last stays null
//
    TokenIterator inp = m_subIters[0];

    if (!inp.hasNext())
      return;

//
//  Buffer items to find last
//
    last = new TokenBuffer();

    ItemIterator item = new ItemIterator();

    do {
      // Each pass clears the buffer, so when the loop ends it holds only the final item.
      last.clear();

      // The head is only peeked here. A nested item spans several tokens, so an ItemIterator
      // copies all of them, while a plain token is a whole item by itself.
      if (Token.Kind.isNested(inp.peekNext())) {
        item.bind(inp);
        item.open();
        last.addAll(item);
        item.close();
      }
      else
        last.add(inp.next());
    }
    while (inp.hasNext());
  }
}
