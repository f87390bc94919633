/*
 * Buffers the tokens pulled from a source TokenIterator so that several cursors can read the same
 * stream, each from its own position. The stream's next() takes one token from the source, appends
 * it to a shared TokenBuffer and, when enabled, records in a parallel skip index where each nested
 * token ends, so that cursors can jump over whole nodes or items without rescanning them.
 * MatStreamIterator cursors read the buffer by position and call back into the stream once they
 * pass its end. ItemMatStreamIterator wraps one cursor and stops at the end of a single item.
 * Client counts kept by createIterator, register and deRegister decide whether later tokens are
 * still buffered, and buffer access is synchronized on the stream instance.
 */
package oracle.xml.xquery.iterators;

import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.IntStack;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BasicMaterializedTokenStream extends MaterializedTokenStream implements IndexableTokenStream {
  /**
   * Skip-index marker for a start token whose end token has not been buffered yet;
   * computeSkipItemPos stops using the index on meeting it and falls back to a token scan.
   */
  private static int     NOT_INITIALIZED     = -1;           // constant for non-initialized entry in the index
  /**
   * Skip-index marker for a token outside any nested token; computeSkipItemPos counts it as one
   * whole item.
   */
  private static int     TOP_LEVEL_ATOMIC    = -2;
  private static final boolean ACTIVATE_SKIP_INDEX = true;

  private TokenIterator          m_source;
  private TokenBuffer            m_buffer;
  private boolean                m_reachedEnd;
  /**
   * Iterators created but not yet opened: createIterator increments it, and register moves one
   * count to m_openClients.
   */
  private int                    m_clients;
  private int                    m_openClients;
  private List                   m_openClientList;
  /**
   * Lowest buffer position still kept; freeUnused raises it and frees the tokens below it.
   */
  private int                    m_minIndex;
  private boolean                m_freeMemory; // freeMemory = !preserveBuffer
  private boolean                m_useSkipIndex = ACTIVATE_SKIP_INDEX; // whether the skip index is maintained while tokens are materialized
  private IntStack               m_skipStack;                  // one entry per currently open nested token, holding its buffer position
  private IntStack               m_skipIndex;                  // one entry per buffered token, filled in next() as follows:
                                                               // 1) nested token: a NOT_INITIALIZED entry is added and its position is pushed on m_skipStack.
                                                               // 2) end token: the matching start position is popped from m_skipStack and added as the entry; the start's entry is set to the end's position.
                                                               // 3) any other token:
                                                               // 3.1) if m_skipStack is not empty, the position of the enclosing start token (m_skipStack.getLast()) is added.
                                                               // 3.2) else, if the index exists, TOP_LEVEL_ATOMIC is added.
  private boolean           m_materializeForLastClient;
  /**
   * When false, next() passes tokens straight through without buffering them; deRegister
   * recomputes it.
   */
  private boolean           m_materializeTokens;
  /**
   * Set once a token has bypassed the buffer; from then on register rejects new clients, because
   * those tokens cannot be replayed.
   */
  private boolean           m_usedNonMaterialized;

  /**
   * Reuses the existing buffer after clearing it, resets all state through the five-argument init,
   * then turns the skip index back on.
   */
  public MaterializedTokenStream init(TokenIterator tk, boolean materializeAll, boolean freeMemory) throws XQueryException {
    TokenBuffer tb;
    if(m_buffer != null) {  // recycling
      m_buffer.clear();
      tb = m_buffer;
    } else {
      tb = new TokenBuffer();
    }
    // The five-argument init sets m_useSkipIndex to false, so the next line must come after this
    // call.
    init(tk, tb, 0, false, freeMemory);
    m_useSkipIndex = ACTIVATE_SKIP_INDEX;
    if(materializeAll) {
      // Draining through next() buffers the whole source and builds the skip index for every token
      // before returning.
      while(next() != null) {
      }
    }
    return this;
  }

  /**
   * A true reachedEnd stops next() from touching the source. Setting m_materializeForLastClient to
   * !freeMemory lets the last remaining client read unbuffered tokens only when memory may be
   * freed.
   */
  public MaterializedTokenStream init(TokenIterator tk, TokenBuffer tb, int minPos, boolean reachedEnd, boolean freeMemory) {
    m_source = tk;
    m_buffer = tb;
    m_minIndex = minPos;
    m_reachedEnd = reachedEnd;
    m_freeMemory = freeMemory;
    m_materializeForLastClient = !freeMemory;
    m_materializeTokens = true;
    m_usedNonMaterialized = false;
    m_useSkipIndex = false;
    m_openClients = 0;
    m_clients = 0;
    m_skipStack = null;
    m_skipIndex = null;

    return this;
  }

  private void putSkipIndex(int valToPut){      // creates the index lazily, marking the tokens already buffered as TOP_LEVEL_ATOMIC
    if(m_skipIndex == null) {
      // Example: if three tokens are buffered before the first nested token, positions 0 to 2 get
      // TOP_LEVEL_ATOMIC, so the new entry lands at 3, the position the token is about to take.
      m_skipIndex = new IntStack(); m_skipStack = new IntStack();
      m_skipIndex.putn(TOP_LEVEL_ATOMIC, m_buffer.size());   // keeps the index length equal to the buffer length
    }
    m_skipIndex.put(valToPut);
  }

  /**
   * Once the source returns null, every later call returns null without calling the source again.
   * Each index entry is written before m_buffer.add, so m_buffer.size() is the position the new
   * token will occupy.
   */
  protected Token next() throws XQueryException {
    if(m_reachedEnd) {
      return null;
    } else {
      Token tk = m_source.next();
      if(tk == null) {
        m_reachedEnd = true;
        return null;
      } else {
        if(m_materializeTokens) {
          if(m_useSkipIndex) {    // keep the skip index in step with the buffer
            short kind = tk.getKind();
            // Example: tokens start(0), text(1), end(2). The start adds NOT_INITIALIZED and pushes
            // 0, the text adds 0, and the end pops 0, adds 0 and sets entry 0 to 2. Start entries
            // point forward; child and end entries point back.
            if(Token.Kind.isNested(kind)) {
              putSkipIndex(NOT_INITIALIZED);
              m_skipStack.put(m_buffer.size());             // see comment in m_skipStack declaration
            } else if(Token.Kind.isEnd(kind)){
              int lastOpenIdx = m_skipStack.pop();
              putSkipIndex(lastOpenIdx);                    // each end token refers to its matching start token;
              m_skipIndex.set(lastOpenIdx, m_buffer.size());// the start token's entry is set to the end token's position
            } else if((m_skipStack == null ? 0 : m_skipStack.getSize()) > 0) {
              putSkipIndex(m_skipStack.getLast());          // inside a nested token: refer to the enclosing start token
            } else if(m_skipIndex != null) {
              m_skipIndex.put(TOP_LEVEL_ATOMIC);
            }
          }
          m_buffer.add(tk);       // the buffer size grows by one
          return m_buffer.getLast();
        } else {
          m_usedNonMaterialized = true;
          return tk;
        }
      }
    }
  }

  /**
   * Returns the buffer position after skipping skipBy items from startPos. Example with entries
   * [2,0,0,TOP_LEVEL_ATOMIC] and startPos 0, skipBy 1: entry 2 gives 3, which is below size 4, so
   * it returns 3. The index is followed only while the target is already buffered.
   */
  private synchronized int computeSkipItemPos(int startPos, long skipBy, MatStreamIterator me) throws XQueryException {
    while((startPos >= m_buffer.size()) && (next() != null)) { // keep parsing ahead of the requested skipTo point
    }
    if(m_useSkipIndex && (startPos < m_buffer.size())) {
      if(m_skipIndex != null) {
        while(skipBy > 0) {
          int itemEndMarker = m_skipIndex.get(startPos);
          if(itemEndMarker == TOP_LEVEL_ATOMIC) {
            if(startPos+1 < m_buffer.size()) {
              ++ startPos;
              -- skipBy;
            } else {
              break;
            }
          } else if(itemEndMarker == NOT_INITIALIZED) {
            break;
          } else {
            if(itemEndMarker+1 < m_buffer.size()) {
              startPos = itemEndMarker + 1;
              -- skipBy;
            } else {
              break;
            }
          }
        }
        if(skipBy == 0) {
          return startPos;
        }
      } else {      // no nested token has been indexed, so every buffered token is a single item
        if((startPos+skipBy) < m_buffer.size()) {
          return (int) (startPos + skipBy);
        }
        while(((startPos + skipBy) >= m_buffer.size()) && (next() != null)) {} // keep parsing ahead of the requested skipTo point
        if(((startPos + skipBy) < m_buffer.size()) && (m_skipIndex == null)) {
          return (int) (startPos + skipBy);
        }
      }
    }
    // Fallback: place the cursor at the position reached so far, let the generic item skipping
    // walk token by token, and read the result back from the cursor.
    me.m_pos = startPos;
    GenericIterator.skipItems(me, skipBy);
    int ret = me.getMyPos();
    return ret;
  }

  private synchronized int computeSkipPos(int startPos) throws XQueryException {  // returns the position after the end of the node enclosing startPos, using the skip index when possible, otherwise scanning ahead
    if(m_useSkipIndex && (startPos < m_buffer.size()) && (m_skipIndex != null)) {
    	int idx = m_skipIndex.get(startPos);
      // Only a start token whose end is known has an entry above its own position. Other entries
      // point back to the enclosing start or hold a negative marker, and negatives lead to the
      // scan below. Example: start(0), text(1), end(2) with startPos 1 gives entry 0, end 2,
      // result 3.
      if(idx > startPos){
        idx = findParentPos(startPos);   // startPos is itself a start token: find the enclosing start token
      }
      if(idx >= 0) {
        idx = m_skipIndex.get(idx);
        if(idx >= 0) {
          if(XQRL.DEBUG_RUNTIME && (idx < startPos)) throw new IllegalStateException("start position greater than end position");
          return idx + 1;
        }
      }
    }
    // Starting at level 1, nested and end tokens are counted until the enclosing node's end has
    // been consumed; the position after it is returned.
    int lvl = 1;
    while(lvl > 0) { // used when the skip index is off or does not cover startPos
      Token tk;
      if(startPos < m_buffer.size()) {
        tk = m_buffer.get(startPos++);
      } else {
        tk = next();
        ++startPos;
      }
      short kind = tk.getKind();
      if(Token.Kind.isNested(kind)) {
        ++lvl;
      } else if(Token.Kind.isEnd(kind)) {
        --lvl;
      }
    }
    return startPos;
  }

  /**
   * Walks back from childPos-1, jumping over finished sibling subtrees through end-token entries,
   * until it meets an unmatched start token; returns -1 at top level. Example: start(0), start(1),
   * end(2) with childPos 3: 2 jumps to 1, 1 lowers lvl to 1, 0 lowers it to 0, result 0.
   */
  private int findParentPos(int childPos) {   // requires that (m_skipIndex != null)
    int myParent = childPos - 1;
    for(int lvl = 1; (lvl > 0) && (myParent >= 0);) {
      Token prevTk = m_buffer.get(myParent);
      short kind = prevTk.getKind();
      if(Token.Kind.isNested(kind)) {
        --lvl;
        --myParent;
      } else if(Token.Kind.isEnd(kind)) {
        ++lvl;
        if(XQRL.DEBUG_RUNTIME && m_skipIndex.get(myParent) >= myParent) {
          throw new IllegalStateException("new begin position greater than old begin position");
        }
        myParent = m_skipIndex.get(myParent);   // jump back to the matching start token
      } else {
        --myParent;
      }
    } 
    // The loop steps one position past the start token it found, so one is added back.
    if (lvl == 0) ++myParent; 
    else myParent = -1;
    return myParent;
  }

  /**
   * Called from open: moves one client from the created count to the open count.
   */
  synchronized void register(MatStreamIterator it) {
    if(m_usedNonMaterialized) {
      throw new IllegalStateException();
    }
    ++m_openClients;
    --m_clients;
  }

  synchronized void deRegister(MatStreamIterator it) {
    if(m_openClients <= 0) {
      throw new IllegalStateException();
    }
    --m_openClients;
    // Buffering continues if freeMemory was false, an unopened iterator exists, or more than one
    // client is still open.
    m_materializeTokens = m_materializeForLastClient || (m_clients > 0 || m_openClients > 1);
  }

  /**
   * Runs only when no created-but-unopened iterator exists. Takes the lowest position or mark
   * among the open freeing iterators and frees the buffer below it.
   */
  void freeUnused() {
    if(m_clients != 0) {
      return;
    }
    int minPos = Integer.MAX_VALUE;
    for(java.util.Iterator i = m_openClientList.iterator(); i.hasNext(); ) {
        FreeingMatStreamIterator it = (FreeingMatStreamIterator) i.next();
        int itPos = it.getPos();
        if (it.m_markedPos != -1)
          itPos = Math.min(itPos, it.m_markedPos);
        if(itPos < minPos) {
          minPos = itPos;
      }
    }
    if(minPos > m_minIndex) {
      m_minIndex = minPos;
      m_buffer.freeUpTo(m_minIndex);
    }
  }

  /**
   * The cursor counts in m_clients until it is opened.
   */
  public synchronized MaterializedTokenStream.Iterator createIterator() {
    ++m_clients;
    return new MatStreamIterator(0);
  }

  /**
   * Builds a cursor with the same start position as the given one, unwrapping an item iterator
   * first and handing the call to the stream that owns the cursor if that is not this one.
   */
  private synchronized TokenIterator createIterator(TokenIterator compatibleIt) {
    MatStreamIterator me;
    if(compatibleIt instanceof MatStreamIterator) {
      me = (MatStreamIterator) compatibleIt;
    } else if(compatibleIt instanceof ItemMatStreamIterator) {
      me = ((ItemMatStreamIterator) compatibleIt).getBuf();
    } else {
      throw new IllegalArgumentException();
    }

    BasicMaterializedTokenStream itStream = (BasicMaterializedTokenStream) me.getTokenStream();
    if(itStream != this) {
      return itStream.createIterator(compatibleIt);
    }
    ++m_clients;
    MatStreamIterator it = new MatStreamIterator(me.m_startPos);
    return it;
  }


  public synchronized ItemIterator createItemIterator(TokenIterator compatibleIt) {
    MatStreamIterator it = (MatStreamIterator) createIterator(compatibleIt);
    ItemMatStreamIterator iit = new ItemMatStreamIterator(it);

    return iit;
  }

  /**
   * In debug runs, a position past the end of a fully read stream is rejected.
   */
  public synchronized ItemIterator createItemIterator(int pos) {
    if (XQRL.DEBUG_RUNTIME && m_reachedEnd && (pos >= m_buffer.size()))
      throw new IllegalArgumentException();
    ++m_clients;
    MatStreamIterator it = new MatStreamIterator(pos);
    ItemMatStreamIterator iit = new ItemMatStreamIterator(it);

    return iit;
  }
  
  /**
   * Only the start position changes; the cursor moves there at its next open.
   */
  public void resetItemIterator(ItemIterator it, int startPos) {
    ItemMatStreamIterator buf = (ItemMatStreamIterator) it;
    buf.resetPos(startPos);
  }

  /**
   * m_count tracks nesting within one item: 0 at the item start, up on nested tokens, down on end
   * tokens, and -1 once the item is finished. An atomic item goes from 0 to -1 after one token.
   */
  private class ItemMatStreamIterator extends ItemIterator {
    private MatStreamIterator m_buf;

    public MatStreamIterator getBuf() {
      return m_buf;
    };

    public ItemMatStreamIterator(MatStreamIterator cb) {
      super(cb);
      m_buf = cb;
    }

    public TokenIterator clone(CloningContext cc) {
      return BasicMaterializedTokenStream.this.createItemIterator(this);
    }

    public void open() throws XQueryException {
      super.open();
      m_buf.open();
      m_count = 0;
    }

    public void resetPos(int startPos) {
      m_buf.resetPos(startPos);
    }

    /**
     * Deeper than one level, this skips the rest of the current node and drops one level; at level
     * 0 or 1 the item is simply marked finished.
     */
    protected final void doSkip() throws XQueryException {
      if(m_count != 0 && m_count != 1) {
        m_buf.doSkip();
        -- m_count;
      } else {
        m_count = -1;
      }
    }

    /**
     * Returns null after the item's last token, even if the cursor has more tokens.
     */
    public Token fetchNext() throws XQueryException {
      if(m_count != -1) {
        Token tk = m_buf.next();
        short kind = tk.getKind();
        if(Token.Kind.isNested(kind)) {
          ++ m_count;
        } else if(Token.Kind.isEnd(kind)) {
          -- m_count;
        }
        if(m_count == 0) {
          m_count = -1;
        }
        return tk;
      }
      return null;
    }

    public void close() throws XQueryException {
      super.close();
      m_buf.close();
    }
    public Token peekNext() throws XQueryException {
      if(m_count != -1) {
        return m_buf.peekNext();
      } else {
        return null;
      }
    }
    public boolean hasNext() {
      return m_count != -1;
    }

    public String toString() {
      return super.toString() + m_buf.getPosString();
    }
  }

  /**
   * m_pos is -1 while the cursor is closed; open sets it to m_startPos and registers with the
   * stream. m_markedPos is -1 when no mark is set.
   */
  public class MatStreamIterator extends AbstractIterator implements MaterializedTokenStream.Iterator, MaterializedTokenIterator {
    protected int m_pos;
    protected int m_startPos;
    protected int m_markedPos;

    public MatStreamIterator(int startPos) {
      super(null, null);

      m_startPos = startPos;
      m_markedPos = -1;
      m_pos = -1;
    }

    public TokenIterator clone(CloningContext cc) {
      TokenIterator myClone = BasicMaterializedTokenStream.this.createIterator(this);

      return myClone;
    }

    public int getMyPos() {
      return m_pos;
    }

    public void resetPos(int startPos) {
      m_startPos = startPos;
    }

    /**
     * Moves m_pos past the end of the node enclosing the current position.
     */
    public void doSkip() throws XQueryException {
      m_pos = BasicMaterializedTokenStream.this.computeSkipPos(m_pos);
    }

    public void skipItems(long skip) throws XQueryException {
      m_pos = BasicMaterializedTokenStream.this.computeSkipItemPos(m_pos, skip, this);
    }

    public void open() throws XQueryException {
      if(XQRL.DEBUG_RUNTIME && (m_pos != -1)) {
        throw new IllegalStateException();
      }
      m_pos = m_startPos;
      BasicMaterializedTokenStream.this.register(this);
    }

    public final void close() throws XQueryException {
      if(XQRL.DEBUG_RUNTIME) {
        if(m_pos == -1) {
          throw new IllegalStateException();
        }
      }
      BasicMaterializedTokenStream.this.deRegister(this);
      m_pos = -1;
      m_markedPos = -1;
    }
    /**
     * Reads from the buffer while inside it; otherwise it pulls the next token from the stream.
     * Synchronization guards the shared buffer against other cursors.
     */
    public Token next() throws XQueryException {
      Token tk;
      if(m_pos == -1) {
        return null;
      }
      synchronized (BasicMaterializedTokenStream.this) {
        if(m_pos < m_buffer.size()) {
          tk = m_buffer.get(m_pos++);
        } else {
          tk = BasicMaterializedTokenStream.this.next();
          if(tk != null) {
            ++m_pos;
          }
        }
      }
      return tk;
    }
    /**
     * Reads one token and steps back, so the next call returns it again.
     */
    public Token peekNext() throws XQueryException {
      Token tk = next();
      if(tk != null  && m_pos != -1) {
        --m_pos;
      }
      return tk;
    }
    public boolean hasNext() throws XQueryException {
      return m_pos < m_buffer.size() || (peekNext() != null);
    }

    private BasicMaterializedTokenStream getTokenStream() {
      return BasicMaterializedTokenStream.this;
    }

    public String getPosString() {
      return "@(" + m_startPos + ", " + m_pos + ")";
    }

    public String toString() {
      return super.toString() + getPosString();
    }

    public void reset() {
      m_pos = -1;
    }
    public void clearMark() {
      m_markedPos = -1;
    }
    /**
     * The copy takes the same positions and is registered if open; the extra increment of
     * m_clients undoes the decrement in register, so only the open count grows.
     */
    public MaterializedTokenIterator getRuntimeClone() throws XQueryException {
      MatStreamIterator clone = new MatStreamIterator(m_startPos);
      clone.m_pos = m_pos;
      clone.m_markedPos = m_markedPos;
      if(clone.m_pos != -1) {
        synchronized (BasicMaterializedTokenStream.this) {
          BasicMaterializedTokenStream.this.register(clone);
          ++m_clients;
        }
      }
      return clone;
    }
    public void gotoMark() {
      m_pos = m_markedPos;
    }
    public void setMark() {
      m_markedPos = m_pos;
    }
    public boolean isOpen() {
      return m_pos != -1;
    }
    public void skipToNextNode() throws XQueryException {
      doSkip();
    }
  }
  /**
   * m_adjustPos is -1 during a peek, so getPos reports the position the cursor returns to and
   * freeUnused keeps the peeked token.
   */
  private final class FreeingMatStreamIterator extends MatStreamIterator {
    private int m_adjustPos = 0;
    public FreeingMatStreamIterator(int startPos) {
      super(startPos);
    }
    int getPos() {
      return m_pos + m_adjustPos;
    }
    public void open() throws XQueryException {
      super.open();
    }
    public Token next() throws XQueryException {
      Token tk;
      if(m_pos == -1) {
        return null;
      }
      synchronized (BasicMaterializedTokenStream.this) {
        if(m_pos < m_buffer.size()) {
          tk = m_buffer.get(m_pos++);
        } else {
          // The position advances before the pull, so getPos already counts the token being
          // fetched.
          ++m_pos;
          tk = BasicMaterializedTokenStream.this.next();
        }
        // Every getFreeSize tokens, buffer space no open cursor still needs is released.
        if(getPos() % TokenBuffer.getFreeSize() == 0) {
          BasicMaterializedTokenStream.this.freeUnused();
      }
    }
    return tk;
  }

  public Token peekNext() throws XQueryException {
    // Peeking adjusts the reported position and then steps m_pos back, so nothing this cursor will
    // read again is freed.
    m_adjustPos = -1;
    Token tk = next();
    --m_pos;
    m_adjustPos = 0;
    return tk;
  }

  public boolean hasNext() throws XQueryException {
    m_adjustPos = -1;
    Token tk = next();
    --m_pos;
    m_adjustPos = 0;
    return tk != null;
  }

  /**
   * Copies the peek adjustment too; the increment of m_clients offsets the decrement in register,
   * as in the base class.
   */
  public MaterializedTokenIterator getRuntimeClone() throws XQueryException {
    FreeingMatStreamIterator clone = new FreeingMatStreamIterator(m_startPos);
    clone.m_pos = m_pos;
    clone.m_markedPos = m_markedPos;
    clone.m_adjustPos = m_adjustPos;
    if(clone.m_pos != -1) {
      synchronized (BasicMaterializedTokenStream.this) {
        BasicMaterializedTokenStream.this.register(clone);
        ++m_clients;
      }
    }
    return clone;
  }
}
}
