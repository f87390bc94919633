package oracle.xml.xquery.iterators;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This class provides convenience behaviour for iterators which represent
 * a sequence of exactly one stream of tokens<br>
 */
public class GenericItemIterator<T extends TokenIterator> extends LegacyGenericIterator {
  protected T  m_iterator;        // underlying token iterator
  /**
   * -1 means no item or the item is exhausted, 0 means at the start of an item, and n > 0 is the
   * number of nodes currently open.
   */
  protected int m_count;          // maintains the nesting level of current item
  public GenericItemIterator() {
    super(null, null);
    m_count = -1;   // no item
  }
  public GenericItemIterator(T iterator) {
    super(null, null);
    bind(iterator);
  }
  public void bind(T iterator) {
    m_open = false;
    m_count = 0;    // no current item
    m_iterator = iterator;
  }
  protected void doSkip() throws XQueryException {
    m_iterator.skipToNextNode();
    // Closing the outermost open node ends the item; otherwise one nesting level is left.
    if(m_count < 2) {
      m_count = -1;
    } else {
      --m_count;
    }
  }
  public Token fetchNext() throws XQueryException {
    if(m_count != -1) {
      Token tk = m_iterator.next();
      short kind = tk.getKind();
      if(Token.Kind.isNested(kind)) {
        ++ m_count;
      } else if(Token.Kind.isEnd(kind)) {
        -- m_count;
      }
      if(m_count == 0) {
        m_count = -1; // current item exhausted
      }
      return tk;
    }
    return null;
  }
  /**
   * Consumes all tokens up to end of current item.
   */
  public final void exhaust() throws XQueryException {

    if(!m_iterator.hasNext()) {
      m_count = -1;
    }

    if(m_count == 0) { // looking at start of item?
      // A single non-nested token is a whole item, so nothing is left to skip.
      m_count = Token.Kind.isNested(next()) ? 1 : -1;
    }

    // Each skipToNextNode closes one open level, so m_count calls end the item.
    for(int i = 0; i < m_count; ++ i) {
      m_iterator.skipToNextNode();
    }

    m_count = -1; // item end, sequence end too
  }
  public boolean isExhausted() {
    return m_count == -1;
  }

  public void skipItem(T source) throws XQueryException {
    Token tk = source.peekNext();
    if (XQRL.DEBUG_RUNTIME && tk == null) {
      throw new IllegalStateException();
    }
    short kind = tk.getKind();
    if (Token.Kind.isNode(kind)) {
      bind(source);
      open();
      exhaust();
      close();
    } else if (Token.Kind.isNested(kind)) {
      bind(source);
      open();
      exhaust();
      close();
    } else {
      source.next();
    }
  }

  public T clone(CloningContext cc) throws CloneNotSupportedException {
    throw new CloneNotSupportedException(getClass().getName());
  }

  public TokenIterator getSource() {
    return m_iterator;
  }
}
