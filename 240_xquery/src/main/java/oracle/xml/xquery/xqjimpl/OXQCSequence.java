package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQSequence;
import oracle.xml.xquery.adapter.dom.TokensToDom;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.serialization.SequenceNormalizer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * An XQJ sequence over a token iterator, either forward-only (each item read once, straight from
 * the iterator) or scrollable (every item reached is stored in itemList so the cursor can move
 * back). Position 0 is before-first, positions 1..n are items, and afterLast marks the position
 * past the end.
 */
public class OXQCSequence extends OXQCViewAccessor<OXQCSequence.OXQSequenceView> implements XQSequence {

  /**
   * States of seqIter: it is opened lazily (INIT to OPEN), and once it is in ERROR every cursor
   * and item call fails with XQJ-0787.
   */
  private final static int SEQ_ITER_INIT = 0;
  private final static int SEQ_ITER_OPEN = 1;
  private final static int SEQ_ITER_ERROR = 2;
  private final static int SEQ_ITER_CLOSED = 3;


  final Context staticContextXDBC;
  final TokenTypeMapper tokenTypeMapper;
  final XQueryTypeManager xqueryTypeManager;
  final ResourceCloser closer;
  final boolean scrollable;

  // the sequence returned as a token iterator
  TokenIterator seqIter;
  // the items of a scrollable sequence, null if not scrollable
  List<Token> itemList;
  // the item currently operated on, this is either an itemIter or a ConstantIterator
  //  only available from position 1 to after-last position
  ItemIterator itemIter;
  /**
   * Null when the cursor is before-first or after-last. isOnItem() and the item getters rely on
   * this.
   */
  TokenIterator currItem;
  // this token (or null if no items is currently available) is only valid if
  // the underlying item iter is not scrollable
  Token currToken;
  // The state of the base sequence iterator
  int seqIterState;             
  // set to true when the current item of a forward-only sequence has been consumed
  boolean itemFetched;
  // true once the sequence has moved past its last item
  boolean afterLast;
  // Whether the current item iter is open or not - used for closing it, in particular
  // when next() is called multiple times.
  boolean currItemOpen;
  // The position of the current item
  int currPosn;

  /**
   * Used when items are stored so that memory use can be limited. It may be null, and a copy made
   * by getItem(true) never uses it.
   */
  PageManager pageManager;



  /**
   * The sequence iterator is not opened here; ensureOpen() opens it on the first move. The closer
   * is opened at once so that resources can be registered before any move.
   */
  OXQCSequence(TokenIterator seqIter, Context staticContextXDBC, boolean scrollable) {
    this.seqIter = seqIter;
    this.staticContextXDBC = staticContextXDBC;
    tokenTypeMapper = staticContextXDBC.getTokenTypeMapper();
    xqueryTypeManager = staticContextXDBC.getTypeManager();

    this.scrollable = scrollable;
    
    itemList = scrollable ? new ArrayList<Token>() : null;
    itemIter = new ItemIterator();
    
    closer = new HashResourceCloser(staticContextXDBC.getWarningListener());
    closer.open(true);

    seqIterState = SEQ_ITER_INIT;
  }

  // builds a scrollable sequence from the given objects
  OXQCSequence(Iterator iter, XQDataFactory xqdf, Context staticContextXDBC) throws XQException {
    // seqIter is null, so nextInternal() only walks itemList and then goes to after-last.
    this(null, staticContextXDBC, true);

    while (iter.hasNext()) {
      Token t;
      Object obj = iter.next();
      if (obj instanceof XQItem) {
        // Item tokens are copied so that this sequence does not share state with the caller's
        // item. Any other object must be convertible by the data factory, and the first one that
        // is not aborts construction.
        t = ((OXQCItem) obj).getToken();
        t = OXQCUtils.copyItemToken(t);
      }
      else {
        // throws an exception if the token can't be created
        XQItem item = xqdf.createItemFromObject(obj, null);
        t = ((OXQCItem) item).getToken();
      }
      itemList.add(t);
    }
  }

  /**
   * Registered resources are released together with the sequence in close().
   */
  void enlistCloseable(CloseableResource cr) throws XQException {
    doOpenCheck();

    closer.registerResource(cr);
  }

  public Context getStaticContextXDBC() {
    return staticContextXDBC;
  }

  /**
   * A closed sequence yields an empty iterator rather than an error.
   */
  TokenIterator getSeqIter() throws XQueryException {
    if (isClosed()) {
      return EmptyIterator.INSTANCE;
    }

    return new WrapperInputIterator();
  }

  /**
   * Like the item getters, this marks a forward-only item as fetched, so the current item can then
   * no longer be read a second way.
   */
  TokenIterator getItemAsTokenIterator() throws XQException {
    doOnItemChecks();
    getHelper(null);    
    return currItem;
  }

  /**
   * @param pageManager a PageMgr that will be used to limit memory usage
   */
  void setPageManager(PageManager pageManager) {
    this.pageManager = pageManager;
  }

  /**
   * If i > 0 move to position i (as long as its a valid position)
   * If i = 0 move to before first position
   * If i < 0 move to position length + 1 - abs(i)
   * 
   * @return true if now on an item
   *         false if not 
   */
  public boolean absolute(int i) throws XQException {
    // Every positioning method below needs a scrollable sequence and fails with XQJ-0600
    // otherwise.
    doScrollableChecks();
     
    if (i > 0) {
      // calculate how many moves it takes to move to the Nth from front position
      return relative(i - currPosn);
    }
    else if (i < 0) {
      // Negative positions are counted from the end, so the whole sequence must be stored first.
      // From after-last (n+1), relative(-1) lands on item n.
      while (next()) {}
      // now at after last
      return relative(i);
    }
    else {
      // itemList is kept, so a later next() replays the stored items from position 1.
      afterLast = false;
      currPosn = 0;
      currItem = null;
      return false;
    }
  }

  /**
   * Move to the after last position.
   */
  public void afterLast() throws XQException {
    doScrollableChecks();

    while (next()) {}
    // afterLast, state set by next()
  }

  /**
   * Move to the before first position.
   */
  public void beforeFirst() throws XQException {
    doScrollableChecks();
    
    while (previous()) {}
    // before first, state set by previous()
  }

  public CloseableResource asCloseableResource() {
    return closer;
  }

  @Override
  public final void close() throws XQException {
    // Closing twice does nothing.
    if (closer.isClosed()) return;

    // Only an opened iterator is closed. If its close fails, the state becomes ERROR, but the
    // finally block still drops all references and releases the registered resources.
    try {
      if (seqIterState == SEQ_ITER_OPEN) {
        try {
          seqIter.close();
          seqIterState = SEQ_ITER_CLOSED;
        }
        catch (XQueryException e) {
          seqIterState = SEQ_ITER_ERROR;
          throw e;
        }
      }
    }
    finally {
      seqIter = null;
      itemList = null;
      itemIter = null;
      currItem = null;
      currToken = null;

      closeSequence();
    }
  }

  /**
   * Helper method that closes the resources in the CloseableResourceManager
   */
  protected void closeSequence() {
    closer.close();
  }

  @Override
  public boolean isClosed() {
    return closer.isClosed();
  }

  /**
   * Returns true if the sequence is positioned on an item
   */
  public boolean isOnItem() throws XQException {
    doOpenCheck();
    return (currItem != null);
  }

  /**
   * Returns true if the sequence is scrollable
   */
  public boolean isScrollable() throws XQException {
    doOpenCheck();
    return scrollable;
  }

  /**
   * Implements behaviour where the methods must return true
   * or false when moving to the first node.
   *   
   * @return true if the sequence was successfully moved to the first item
   *         false if the sequence could not be moved
   * @exception XQException if the instance of XQSequence is closed or if not scrollable
   */
  public boolean first() throws XQException {
    doScrollableChecks();

    // From before-first, one next() reaches item 1, or returns false if the sequence is empty.
    if (currPosn == 0) {
      return next();
    }
    else {
      // At after-last currPosn is n+1 and currItem is null, so moving -(currPosn-1) lands on
      // position 1. On an item at position p, moving -(p-1) reaches position 1. Example: p=4
      // gives relative(-3).
      return relative(-(currPosn - 1));
    }
  }

  /**
   * @return the instance of XQItem that the XQSequence is currently on.
   * @exception XQException if the instance of XQSequence is closed or not positioned on an item.
   */
  public XQItem getItem() throws XQException {
    return getItem(false);
  }

  /**
   * With copy=true the item is stored without the page manager and is not tied to this sequence.
   * Otherwise any paging resource is registered with the closer, and the item stays valid only
   * until the sequence is closed.
   */
  private XQItem getItem(boolean copy) throws XQException {
    try {
      doOnItemChecks();
      getHelper(null);

      TokenIterator it;
      if (scrollable) {
        // Scrollable items are re-read from itemList, because currItem may already have been
        // opened by another reader.
        it = new ConstantIterator(itemList.get(currPosn - 1));
      }
      else {
        it = currItem;
      }

      Pair<TokenBuffer,CloseableResource> outgoingData = OXQCUtils.store(it,
                                                                         copy ? null : pageManager,
                                                                         true);
      Token token = outgoingData.first().get(0);

      if (copy) {
        return new OXQCItem(token, staticContextXDBC);
      } 
      else {
        if (outgoingData.second() != null) { 
          closer.registerResource(outgoingData.second());
        }
        
        return createItem(token);
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  protected XQItem createItem(Token token) {
    return new OXQCItem(token, this, staticContextXDBC);
  }

  /**
   * Reads the sequence. The sequence is positioned forward of the current item.
   * 
   * @return an instance of XMLStreamReader that can be used to read the sequence
   * @exception XQException if the instance of XQSequence is closed or if at after last position.
   */
  public XMLStreamReader getSequenceAsStream() throws XQException {
    doOpenCheck();

    // XQJ does not specify which error code should be used
    if (afterLast) {
      throw OXQCUtils.createXQException("XQJ-0746");
    }

    try {
      checkAndSetItemFetched(false);

      // The wrapper starts at the current item and drives nextInternal(), so reading the result
      // moves this cursor toward after-last.
      WrapperInputIterator ii = new WrapperInputIterator();
      SequenceNormalizer sn = new SequenceNormalizer(ii);
      sn.setTokenFactory(BasicTokenFactory.INSTANCE);

      return new TokenStreamReader(sn);
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0749", e);
    }
  }
  
  /**
   * Reads the sequence. The sequence is positioned forward of the current item.
   * 
   * @return a String representation of the sequence
   * @exception XQException if the instance of XQSequence is closed or if at after last position.
   */
  public String getSequenceAsString(Properties props) throws XQException {
    doOpenCheck();

    // XQJ does not specify which error code should be used
    if (afterLast) {
      throw OXQCUtils.createXQException("XQJ-0746");
    }

    try {
      checkAndSetItemFetched(false);

      WrapperInputIterator ii = new WrapperInputIterator();
      Serializer ser = new Serializer(props);
      StringWriter sw = new StringWriter();

      ser.serialize(ii, new PrintWriter(sw));

      return sw.toString();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0749", e);
    }
  }

  /**
   * @return an InputStream that the serialiser uses to return the sequence
   * @exception an XQException is thrown if the sequence has been closed, the
   * current position is after the last item, or if the serialisation
   * parameters are invalid
   */
  InputStream getSequenceAsInputStream(Properties props) throws XQException {
    doOpenCheck();

    // XQJ does not specify which error code should be used
    if (afterLast) {
      throw OXQCUtils.createXQException("XQJ-0746");
    }

    try {
      checkAndSetItemFetched(false);

      WrapperInputIterator ii = new WrapperInputIterator();
      Serializer ser = new Serializer(props);

      return ser.getInputStream(ii);
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0749", e);
    }
  }

  /**
   * Returns whether the sequence is AFTER_LAST
   */
  public boolean isAfterLast() throws XQException {
    doScrollableChecks();
    return afterLast;
  }

  /**
   * Returns whether the sequence is BEFORE_FIRST
   */
  public boolean isBeforeFirst() throws XQException {
    doScrollableChecks();

    // Before-first counts only when the sequence has at least one item, so the method probes with
    // next() and then steps back. This may read the first item from the underlying iterator.
    if (isBeforeFirstInternal()) {
      // verifying if the array is empty
      if (!next()) {
        // empty
        return false;
      }
      previous();
      return true;
    }
    else {
      return false;
    }
  }
  
  boolean isBeforeFirstInternal() {
    return (currPosn == 0);
  }

  /**
   * Returns whether the sequence is FIRST
   */
  public boolean isFirst() throws XQException {
    doScrollableChecks();
    return (currPosn == 1) && (currItem != null);
  }

  /**
   * Returns whether the sequence is LAST
   */
  public boolean isLast() throws XQException {
    doScrollableChecks();
    if (currItem == null) {
      return false;
    }
    else {
      // Probing for the last item steps forward and back. On the last item, next() moves to
      // after-last, and previous() restores the cursor to item n.
      boolean isLast =  !next();
      previous();
      return isLast; 
    }
  }

  /**
   * @return true
   *         false if no items left
   */
  public boolean last() throws XQException {
    doScrollableChecks();

    // From after-last, previous() reaches the last item. For an empty sequence it reaches position
    // 0, where currItem is null.
    if (!afterLast) {
      while (next()){}
    }

    previous();
    // if first items is null then currItem is null -> returns false
    return currItem != null;
  }

  /**
   * Moves one position toward the end of the sequence.
   * 
   * @return true if the operation was successful.
   * false if there are no longer any items in the sequence.
   * @exception XQException if the instance of XQSequence is closed or if the
   *   underlying iterator has failed.
   */
  public boolean next() throws XQException {
    doOpenCheck();
    if (seqIterState == SEQ_ITER_ERROR) {
      // already know that the underlying iterator has failed
      throw OXQCUtils.createXQException("XQJ-0787");
    }

    try {
      return nextInternal();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * next without any of the XQJ checks
   */
  protected boolean nextInternal() throws XQueryException {
    if (afterLast) {
      return false;
    }
    else if (itemList != null && (currPosn < itemList.size())) {
      currItem = new ConstantIterator(itemList.get(currPosn));
      // the next item != the current item
      currPosn++;
      currItemOpen = false;
      return true;
    }
    else {
      // A forward-only item that was only partly read must be drained and closed, so that seqIter
      // is positioned at the start of the next item before hasNext().
      if (!scrollable && currItem != null) {
        ItemIterator realCurrItem = ((ItemIterator) currItem);
        // need to check if fully consumed (which implies that its closed)
        // if not then we need to do both
        if (!realCurrItem.isExhausted()) {
          if (!currItemOpen) {
            realCurrItem.open();
          }
          // consume any remaining tokens
          realCurrItem.exhaust();
          realCurrItem.close();
        }
      }
      // When the sequence was built from stored items only, there is nothing more to read once
      // itemList is exhausted.
      if (seqIter == null) {
        currToken = null;
        // need to now increment pointer and set state variable here rather than after this block 
        //   because the code below enclosed in the if statement are not always followed by this code block
        currPosn++;

        itemFetched = false;
        itemIter = null;
        currItem = null;
        currItemOpen = false;

        afterLast = true;
        return false;
      }
      
      ensureOpen();
        
      try {
        if (seqIter.hasNext()) {
          // The first token is kept so that type checks on forward-only items can peek at it
          // without consuming the item iterator.
          currToken = seqIter.peekNext();
          itemIter.bind(seqIter);
          currItem = itemIter;
          // the next item != the current item
          currPosn++;
          currItemOpen = false;

          // Scrollable items are stored right away so previous() can return to them. currItem
          // becomes a replayable constant iterator over the stored token.
          if (scrollable) { 
            Token t = materializeScrollableItem(currItem);
            currItem = new ConstantIterator(t);
          }
          else {
            itemFetched = false;
          }
          return true;
        }
      }
      catch (XQueryException e) {
        // An iterator failure is sticky. From then on next() and the on-item and scrollable checks
        // fail with XQJ-0787.
        seqIterState = SEQ_ITER_ERROR;
        throw e;
      }

      currToken = null;
      // need to now increment pointer and set state variable here rather than after this block 
      //   because the code below enclosed in the if statement are not always followed by this code block
      currPosn++;

      itemFetched = false;
      itemIter = null;
      currItem = null;
      currItemOpen = false;

      afterLast = true;
      return false;
    }
  }
  
  /**
   * Stores the next item from the given iterator, appends it to itemList (its position is
   * itemList.size()), and registers any paging resource so it is released when the sequence
   * closes.
   */
  private Token materializeScrollableItem(TokenIterator it) throws XQueryException, XQuerySystemException {
    Pair<TokenBuffer,CloseableResource> outgoingData = OXQCUtils.store(it, pageManager,
                                                                       false);
    if (outgoingData.second() != null) { 
      closer.registerResource(outgoingData.second());
    }

    Token t = outgoingData.first().get(0);
    itemList.add(t);

    return t;
  }

  /**
   * Moves to a previous item in the sequence.
   * 
   * @exception XQException if the instance of XQSequence is closed or if not scrollable.
   */
  public boolean previous() throws XQException {
    doScrollableChecks();

    // From before-first, previous() returns false and does not move.
    if (currPosn == 0) {
      return false;
    }

    currPosn--;
    if (afterLast) {
      afterLast = false;
    }
    // Stored items are 1-based: position p is itemList.get(p-1).
    if (currPosn > 0) {
      currItem = new ConstantIterator(itemList.get(currPosn - 1));
      currItemOpen = false;
      return true;
    }

    currItem = null;
    return false;
  }

  /**
   * Relative move forward w.r.t the end of the sequence.
   * 
   * Increments the position by i, if the sum of i and the
   * current position results in <= 0, the result is BEFORE_FIRST
   * 
   * @return true if the final result is on a valid sequence item
   *         false if the final result is BEFORE_FIRST or AFTER_LAST
   * @exception XQException if the instance of XQSequence is closed.
   */
  public boolean relative(int i) throws XQException {
    doScrollableChecks();
    
    if (i > 0) {
      // Each step stops early at after-last or before-first. Example: relative(-10) from position
      // 3 ends at 0 and returns false.
      while (i > 0 && next()) {
        i--;
      }
    }
    else if (i < 0) {
      while (i < 0 && previous()) {
        i++;
      }
    }

    // doesn't distinguish between before first/after last/valid item
    return ((currPosn != 0) && !afterLast);
  }

  // the number of items in the sequence - does not affect the
  // position. Can be called in the AFTER_LAST or BEFORE_FIRST states
  // (they are not items in the sequence)
  public int count() throws XQException {
    // count() stores every remaining item but leaves the cursor where it is. Example: after next,
    // next, count, the cursor stays on item 2, and the following next() replays item 3 from
    // itemList.
    doScrollableChecks();

    if (seqIter != null) {
      try {
        ensureOpen();

        while (seqIter.hasNext()) {
          // can't use the original iterator for materializing items since the sequence
          // may be mixed in both scrollable and forward only if count() is called
          // just after next() e.g 1. next, next, count, next, then prev() should still work
          ItemIterator ii = new ItemIterator();
          ii.bind(seqIter);
          materializeScrollableItem(ii);
        }
      }
      catch (XQueryException e) {
        seqIterState = SEQ_ITER_ERROR;
        throw OXQCUtils.createXQQueryException(e);
      }
    }

    return itemList.size();
  }

  // lazily opens the sequence iterator
  protected void ensureOpen() throws XQueryException {
    // The iterator is opened at most once. A failed open puts it in ERROR, so it is never retried.
    if ((seqIter != null) && seqIterState == SEQ_ITER_INIT) {
      try {
        seqIter.open();
        seqIterState = SEQ_ITER_OPEN;
      }
      catch(XQueryException e) {
        // open was called and failed
        seqIterState = SEQ_ITER_ERROR;
        throw e;
      }
    }
  }

  /**
   * Returns index of the item in the sequence known by the sequence
   * 
   * @return 0 if BEFORE_FIRST
   *         n >= 1 if the item at position n
   * @exception XQException if the instance of XQSequence is closed or if not scrollable.
   */
  public int getPosition() throws XQException {
    doScrollableChecks();
    
    return this.currPosn;
  }

  /**
   * Writes the sequence to an OutputStream.
   * 
   * @param encodingProperties XQJ encoding properties.
   * @exception XQException if the instance of XQSequence is closed, or if at after last position.
   */ 
  public void writeSequence(OutputStream s, Properties encodingProperties) throws XQException {
    // A null stream is rejected before any state checks, so this error wins over a closed-sequence
    // error.
    if (s == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0655");
    }
    
    writeSequence(null, s, encodingProperties);
  }

  /**
   * Writes the sequence to a Writer.
   * 
   * @param encodingProperties XQJ encoding properties.
   * @exception XQException if the instance of XQSequence is closed, or if at after last position.
   */
  public void writeSequence(Writer w, Properties encodingProperties) throws XQException {
    if (w == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0656");
    }
    
    writeSequence(w, null, encodingProperties);
  }

  /**
   * Exactly one of w and s is used; w is preferred when both are given.
   */
  private void writeSequence(Writer w, OutputStream s, Properties props) throws XQException {
    doOpenCheck();

    // XQJ does not specify which error code should be used
    if (afterLast) {
      throw OXQCUtils.createXQException("XQJ-0746");
    }

    try {
      checkAndSetItemFetched(false);

      WrapperInputIterator ii = new WrapperInputIterator();
      Serializer ser = new Serializer(props);
      
      if (w != null) {
        ser.serialize(ii, w);
      }
      else {
        ser.serialize(ii, s);
      }
     
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0749", e);
    }
  }

  /**
   * Writes the sequence to a <code>ContentHandler</code>.
   *
   * Writes the content of the <code>XQSequence</code>, starting at the current position
   * up to the <code>AFTER_LAST</code> position by sending SAX events to the specified handler.
   * Initially, the <code>XQSequence</code> must be positioned at the <code>BEFORE_FIRST</code>,
   * <code>FIRST</code> or any other item position.
   *
   * @exception XQException if the <code>XQSequence</code> object is closed,
   *                      or if the position is at the <code>AFTER_LAST</code> position.
   */
  public void writeSequenceToSAX(ContentHandler h) throws XQException {
    if (h == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }
    
    try {
      XMLStreamReader xsr = getSequenceAsStream();
      OXQCUtils.convertStAXToSAX(xsr, h);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0709", e);
    }
  }

  /**
   * With a target node, the converted children are imported into the target's document and
   * inserted before the next sibling, or appended when there is none. Without a target, the
   * temporary result node itself is set on the result.
   */
  private void writeSequenceToDOM(DOMResult domResult) throws XQException {
    if (domResult == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }
    
    doOpenCheck();

    // XQJ does not specify which error code should be used
    // by consistency specify XQJ-0746
    if (afterLast) {
      throw OXQCUtils.createXQException("XQJ-0746");
    }

    try {
      checkAndSetItemFetched(false);

      WrapperInputIterator wii = new WrapperInputIterator();
      SequenceNormalizer sn = new SequenceNormalizer(wii);
      sn.setTokenFactory(BasicTokenFactory.INSTANCE);

      Node targetParentNode = domResult.getNode();
      Node targetNodeRef = domResult.getNextSibling();

      Node tempSourceNode = TokensToDom.convert(sn,
                                                staticContextXDBC.getDomFactory().createDocumentBuilder(),
                                                staticContextXDBC.getDomPassthrough()).get(0);

      if (targetParentNode != null && targetNodeRef != null)    {
        Node srcCurr = tempSourceNode.getFirstChild();
        while (srcCurr != null) {
          targetParentNode.insertBefore(targetParentNode.getOwnerDocument().importNode(srcCurr, true), targetNodeRef);
          srcCurr = srcCurr.getNextSibling();
        }
      }
      else if (targetParentNode != null) {
        Node srcCurr = tempSourceNode.getFirstChild();
        while (srcCurr != null) {
          targetParentNode.appendChild(targetParentNode.getOwnerDocument().importNode(srcCurr, true));
          srcCurr = srcCurr.getNextSibling();
        }
      }
      else {
        domResult.setNode(tempSourceNode);
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0749", e);
    }
  }

  /**
   * Writes the sequence to a Result.
   *
   * @exception XQException if the result writing did not succeed.
   */
  public void writeSequenceToResult(Result result) throws XQException {
    if (result == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }
    
    // A StreamResult whose writer and stream are both null reaches the serializer with null for
    // both. Result types other than these three are ignored without an error.
    if (result instanceof StreamResult) {
      StreamResult sr = (StreamResult) result;
      writeSequence(sr.getWriter(), sr.getOutputStream(), null);
    }
    else if (result instanceof SAXResult) {
      SAXResult sr = (SAXResult) result;
      writeSequenceToSAX(sr.getHandler());
    }
    else if (result instanceof DOMResult) {
      DOMResult dr = (DOMResult) result;
      writeSequenceToDOM(dr);
    }
  }

  /**
   * Returns the current item as a boolean.
   * 
   * @return boolean
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item. The current item must derive from xs:boolean
   */
  public boolean getBoolean() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.BOOLEAN);
      return ((BooleanToken) getToken()).getBooleanValue();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a byte.
   * 
   * @return byte
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item cannot be represented
   *  as a byte without overflow or underflow.
   */
  public byte getByte() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DECIMAL);
      Token token = getToken();
      // getHelper(DECIMAL) has already checked the type, so only integer and decimal token kinds
      // are expected. An integer outside the byte range, or a decimal with a fraction, fails with
      // XQJ-0635.
      switch (token.getKind()) {
        case 3089: { // integer token
          IntegerToken t = ((IntegerToken) token);
          BigInteger value = t.getIntegerValue();
          if (OXQCUtils.isInRange(value,
                                  BigInteger.valueOf((long) Byte.MIN_VALUE),
                                  BigInteger.valueOf((long) Byte.MAX_VALUE))) {
            return value.byteValue();
          }
          else {
            throw OXQCUtils.createXQException("XQJ-0635");
          }
        }
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          BigDecimal value = t.getDecimalValue();
          try {
            return value.byteValueExact();
          }
          catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0635", e);
          }
        }
        default: {
          // must be an xs:decimal or sub-type
          throw OXQCUtils.createXQException("XQJ-0612");
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a float
   * 
   * @return float
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item is not xs:float
   */
  public float getFloat() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.FLOAT);
      return ((FloatToken) getToken()).getFloatValue();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a short.
   * 
   * @return short
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item cannot be represented
   * as a short without overflow or underflow.
   */
  public short getShort() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DECIMAL);
      Token token = getToken();
      // Same rule as getByte, for the short range, with error XQJ-0636.
      switch (token.getKind()) {
        case 3089: { // integer token
          IntegerToken t = ((IntegerToken) token);
          BigInteger value = t.getIntegerValue();
          if (OXQCUtils.isInRange(value,
                                  BigInteger.valueOf((long) Short.MIN_VALUE),
                                  BigInteger.valueOf((long) Short.MAX_VALUE))) {
            return value.shortValue();
          }
          else {
            throw OXQCUtils.createXQException("XQJ-0636");
          } 
        } 
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          BigDecimal value = t.getDecimalValue();
          try {
            return value.shortValueExact();
          }
          catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0636", e);
          }
        }
        default: {
          // must be an xs:decimal or sub-type
          throw OXQCUtils.createXQException("XQJ-0612");
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a double.
   * 
   * @return double.
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item is not of type xs:double
   */
  public double getDouble() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DOUBLE);
      return ((DoubleToken) getToken()).getDoubleValue();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as an int.
   * 
   * @return integer
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item cannot be represented
   *  as an int without loss.
   */
  public int getInt() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DECIMAL);
      Token token = getToken();
      // Same rule as getByte, for the int range, with error XQJ-0637.
      switch (token.getKind()) {
        case 3089: { // integer token
          IntegerToken t = ((IntegerToken) token);
          BigInteger value = t.getIntegerValue();
          if (OXQCUtils.isInRange(value, 
                                  BigInteger.valueOf((long) Integer.MIN_VALUE),
                                  BigInteger.valueOf((long) Integer.MAX_VALUE))) {
            return value.intValue();
          }
          else {
            throw OXQCUtils.createXQException("XQJ-0637");
          }
        } 
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          BigDecimal value = t.getDecimalValue();
          try {
            return value.intValueExact();
          }
          catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0637");
          }
        }
        default: {
          throw OXQCUtils.createXQException("XQJ-0612");
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a BigInteger.
   * 
   * @return BigInteger.
   * @exception XQException if the current item cannot be represented as a BigInteger.
   */
  private BigInteger getBigInteger() throws XQException {
    try {
      Token token = getToken();
      // assume that the atomic value has an integer constraint
      switch (token.getKind()) {
        case 3089: { // integer token
          IntegerToken t = ((IntegerToken) token);
          return t.getIntegerValue();
        } 
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          BigDecimal value = t.getDecimalValue();
          try {
            return value.toBigIntegerExact();
          }
          catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0639");
          }
        }
        default: {
          throw OXQCUtils.createXQException("XQJ-0612");
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a BigDecimal.
   * 
   * @return BigDecimal.
   * 
   * @exception XQException if the current item is not a BigDecimal
   */
  private BigDecimal getBigDecimal() throws XQException {
    try {
      Token token = getToken();
      switch (token.getKind()) {
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          return t.getDecimalValue();
        }
        default: {
          throw OXQCUtils.createXQException("XQJ-0612");
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   *  
   * @return the OXQCXQueryItemType
   * @exception XQException if the instance of XQSequence is closed, or
   *                        not positioned on an item, or if called after
   *                        getItemAsStream() 
   */
  @Override
  public XQItemType getItemType() throws XQException {
    doOnItemChecks();
    try {
      // Forward-only items cannot be inspected once their content has been handed out.
      if (!scrollable
          && itemFetched) {
        throw OXQCUtils.createXQException("XQJ-0776");
      }
      return new OXQCXQueryItemType(OXQCUtils.getItemType(getToken(), tokenTypeMapper, 
                                                          xqueryTypeManager, staticContextXDBC),
                                  staticContextXDBC);
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a long.
   * 
   * @return long.
   * @exception XQException if the instance of XQSequence is closed, or
   * not positioned on an item, or if the current item cannot be represented
   * as a long without overflow or underflow
   */
  public long getLong() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DECIMAL);
      Token token = getToken();
      // Same rule as getByte, for the long range, with error XQJ-0638.
      switch (token.getKind()) {
        case 3089: { // integer token
          IntegerToken t = ((IntegerToken) token);
          BigInteger value = t.getIntegerValue();
          if (OXQCUtils.isInRange(value,
                                  BigInteger.valueOf((long) Long.MIN_VALUE),
                                  BigInteger.valueOf((long) Long.MAX_VALUE))) {
            return value.longValue();
          }
          else {
            throw OXQCUtils.createXQException("XQJ-0638");
          }
        } 
        case 3079: { // decimal token
          DecimalToken t = ((DecimalToken) token);
          BigDecimal value = t.getDecimalValue();
          try {
            return value.longValueExact();
          }
          catch (Exception e) {
            throw OXQCUtils.createXQException("XQJ-0638", e);
          }
        } 
        default: { 
          throw OXQCUtils.createXQException("XQJ-0612"); 
        }
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    } 
  }

  /**
   * Returns the current item as an atomic value.
   * 
   * @return String.
   * @exception XQException if the instance of XQSequence is closed,
   *                        not positioned on an item, if the current item
   *                        is not an atomic value, or if called when either
   *                        getSequence or getItem has been called prior to
   *                        this call. 
   */
  public String getAtomicValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.ANYATOMICTYPE);
      return ((AtomicToken) getToken()).serialize();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the string value of an item with xs:untypedAtomic as it's type
   * 
   * @return String.
   * @exception XQException if the instance of XQSequence is closed, or
   *                        not positioned on an item, or if the current item
   *                        is not of type xs:untypedAtomic 
   */
  String getUntypedAtomicValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.UNTYPEDATOMIC);
      UntypedAtomicToken val = ((UntypedAtomicToken)getToken());
      return val.getStringValue();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a Duration.
   * 
   * @return Duration.
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:duration type.
   */
  Duration getDurationValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DURATION);
      return Convert.toDuration(((DurationToken) getToken()).getDurationValue(),
                                OXQCUtils.createDatatypeFactory());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:date value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:date type.
   */
  XMLGregorianCalendar getDateValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DATE);
      return OXQCUtils.getXMLGregorianCalendar((DateToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:dateTime value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:dateTime type.
   */
  XMLGregorianCalendar getDateTimeValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.DATETIME);
      return Convert.toXMLGregorianCalendar(((DateTimeToken) getToken()).getDateTimeValue(),
                                            OXQCUtils.createDatatypeFactory());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:time value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:time type.
   */
  XMLGregorianCalendar getTimeValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.TIME);
      return OXQCUtils.getXMLGregorianCalendar((TimeToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:gDay value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:gDay type.
   */
  XMLGregorianCalendar getGDayValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.GDAY);
      return OXQCUtils.getXMLGregorianCalendar((DayToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:gMonth value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:gMonth type.
   */
  XMLGregorianCalendar getGMonthValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.GMONTH);
      return OXQCUtils.getXMLGregorianCalendar((MonthToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:gMonthDay value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:gMonthDay type.
   */
  XMLGregorianCalendar getGMonthDayValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.GMONTHDAY);
      return OXQCUtils.getXMLGregorianCalendar((MonthDayToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:gYearMonth value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:gYearMonth type.
   */
  XMLGregorianCalendar getGYearMonthValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.GYEARMONTH);
      return OXQCUtils.getXMLGregorianCalendar((YearMonthToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a XMLGregorianCalendar representing 
   * the xs:gYear value. 
   * 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:gYear type.
   */
  XMLGregorianCalendar getGYearValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.GYEAR);
      return OXQCUtils.getXMLGregorianCalendar((YearToken) getToken());
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a byte[] representing the
   * xs:base64Binary value.
   *
   * @return byte[] 
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:base64Binary type.
   */
  byte[] getBase64BinaryValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.BASE64BINARY);
      // The array is cloned so callers cannot change the token's bytes.
      return (byte[]) ((Base64Token) getToken()).getBase64Value().clone();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a byte[] representing the
   * xs:hexBinary value.
   *
   * @return byte[]
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:hexBinary type.
   */
  byte[] getHexBinaryValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.HEXBINARY);
      return (byte[]) ((HexBinaryToken) getToken()).getHexBinaryValue().clone();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as a QName representing the
   * xs:QName value.
   *
   * @return QName
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not an atomic value derived from xs:QName type.
   */  
  QName getQNameValue() throws XQException {
    try {
      doOnItemChecks();
      getHelper(XQueryType.QNAME);
      return ((QNameToken) getToken()).asQName();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }
  
  /**
   * Returns the current item as a Node.
   * 
   * @return Node.
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not a node.
   */
  public Node getNode() throws XQException {
    try {
      doOnItemChecks();
      getHelper(null);

      // The match is against node type, so a non-node item fails during conversion.
      SeqTypeMatching st = new SeqTypeMatching(null, staticContextXDBC,
                                               XQueryType.NODE, currItem);
      st.setTokenFactory(BasicTokenFactory.INSTANCE);
      return TokensToDom.convert(st,
                                 staticContextXDBC.getDomFactory().createDocumentBuilder(),
                                 staticContextXDBC.getDomPassthrough()).get(0);
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }  
  }

  /**
   * Returns the current item as an XmlObject.
   * 
   * @param xmlOptions the XmlOptions to use
   * @return XmlObject.
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not a node. or if called after getItemAsStream
   */
  public XmlObject getXmlObject(XmlOptions xmlOptions) throws XQException {
    doOnItemChecks();
    try {
      getHelper(null);
      return (XmlObject) XmlBeansUtil.getInstance().createXmlObjects(currItem, xmlOptions)[0];
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
  }

  /**
   * Returns the current item as an XmlObject.
   * 
   * @return XmlObject.
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item, or if the current item
   *                         is not a node. or if called after getItemAsStream
   */
  public XmlObject getXmlObject() throws XQException {
    return getXmlObject(null);
  }

  /**
   * Returns the current item node uri, if it is a node.
   * 
   * @return URI.
   * @exception XQException if the instance of XQSequence is closed,
   *                         not positioned on an item,
   *                         if the current item is not a node, or
   *                         if called when getItem was called previously or
   *                         if called after a call to
   *                         either getItemAsStream or getItemAsString
   */
  public URI getNodeUri() throws XQException {
    doOnItemChecks();
    // The token is only peeked, so this call does not mark the item as fetched.
    if (!scrollable
        && itemFetched) {
      throw OXQCUtils.createXQException("XQJ-0776");
    }

    return OXQCUtils.getNodeUri(getToken());
  }

  /**
   * Returns the current item node name, if it is a node.
   * 
   * @return QName.
   * @exception XQException if the instance of XQSequence is closed,
   *                         not positioned on an item,
   *                         if the current item is not a node, or
   *                         if called when getItem was called previously or
   *                         if called after a call to
   *                         either getItemAsStream or getItemAsString
   */
  private QName getNodeName() throws XQException {
    doOnItemChecks();
    if (!scrollable
        && itemFetched) {
      throw OXQCUtils.createXQException("XQJ-0776");
    }

    return OXQCUtils.getNodeName(getToken());
  }

  /**
   * Returns the current item as an java Object.
   * 
   * @return Object.
   * @exception XQException if the instance of XQSequence is closed, or not positioned on an item.
   */
  public Object getObject() throws XQException {
    doOnItemChecks();
    // Fails if a forward-only item was already fetched. The getter called below marks it as
    // fetched.
    checkAndSetItemFetched(false);

    Token token = getToken();
    XQueryType t;
    // node kinds are returned as DOM nodes
    switch (Token.Kind.getEffectiveKind(token)) {
      case 20481:
      case 20482:
      case 20483:
      case 4097:
      case 4098:
      case 4099:
      case 4100:
        return getNode();
      default: {}
    }

  
    // The order matters because the subtype tests stop at the first match, so narrower types must
    // come before their base types. For example, BYTE must precede SHORT, and INTEGER must precede
    // DECIMAL.
    t = tokenTypeMapper.getXQueryType(token);
    if (t.isSubtypeOf(XQueryType.BOOLEAN)) {
      return getBoolean();
    }
    else if (t.isSubtypeOf(XQueryType.BYTE)) {
      return getByte();
    }
    else if (t.isSubtypeOf(XQueryType.SHORT)) {
      return getShort();
    }
    else if (t.isSubtypeOf(XQueryType.INT)) {
      return getInt();
    }
    else if (t.isSubtypeOf(XQueryType.LONG)) {
      return getLong();
    }
    else if (t.isSubtypeOf(XQueryType.NEGATIVEINTEGER)) {
      return getBigInteger();
    }
    else if (t.isSubtypeOf(XQueryType.NONPOSITIVEINTEGER)) {
      return getBigInteger();
    }
    else if (t.isSubtypeOf(XQueryType.POSITIVEINTEGER)) {
      return getBigInteger();
    }

    // unsigned integer
    else if (t.isSubtypeOf(XQueryType.UNSIGNEDBYTE)) {
      return getShort();
    }
    else if (t.isSubtypeOf(XQueryType.UNSIGNEDSHORT)) {
      return getInt();
    }
    else if (t.isSubtypeOf(XQueryType.UNSIGNEDINT)) {
      return getLong();
    }
    else if (t.isSubtypeOf(XQueryType.UNSIGNEDLONG)) {
      return getBigInteger();
    }
    else if (t.isSubtypeOf(XQueryType.NONNEGATIVEINTEGER)) {
      return getBigInteger();
    }
    else if (t.isSubtypeOf(XQueryType.INTEGER)) {
      return getBigInteger();
    }
    else if (t.isSubtypeOf(XQueryType.DECIMAL)) {
      return getBigDecimal();
    }

    // these will never feature in the XQJ mapping
    //   required for completeness
    else if (t.isSubtypeOf(XQueryType.ENTITY)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.IDREF)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.ID)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.NCNAME)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.NAME)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.NMTOKEN)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.LANGUAGE)) {
      return getAtomicValue();
    }

    else if (t.isSubtypeOf(XQueryType.FLOAT)) {
      return getFloat();
    }
    else if (t.isSubtypeOf(XQueryType.DOUBLE)) {
      return getDouble();
    }

    else if (t.isSubtypeOf(XQueryType.TOKEN)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.NORMALIZEDSTRING)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.STRING)) {
      return getAtomicValue();
    }

    else if (t.isSubtypeOf(XQueryType.DATE)) {
      return getDateValue();
    }
    else if (t.isSubtypeOf(XQueryType.DATETIME)) {
      return getDateTimeValue();
    }

    else if (t.isSubtypeOf(XQueryType.TIME)) {
      return getTimeValue();
    }

    else if (t.isSubtypeOf(XQueryType.GDAY)) {
      return getGDayValue();
    }
    else if (t.isSubtypeOf(XQueryType.GMONTH)) {
      return getGMonthValue();
    }
    else if (t.isSubtypeOf(XQueryType.GMONTHDAY)) {
      return getGMonthDayValue();
    }
    else if (t.isSubtypeOf(XQueryType.GYEAR)) {
      return getGYearValue();
    }
    else if (t.isSubtypeOf(XQueryType.GYEARMONTH)) {
      return getGYearMonthValue();
    }
    else if (t.isSubtypeOf(XQueryType.DURATION)) {
      return getDurationValue();
    }
    else if (t.isSubtypeOf(XQueryType.BASE64BINARY)) {
      return getBase64BinaryValue();
    }
    else if (t.isSubtypeOf(XQueryType.HEXBINARY)) {
      return getHexBinaryValue();
    }
    else if (t.isSubtypeOf(XQueryType.QNAME)) {
      return getQNameValue();
    }
    else if (t.isSubtypeOf(XQueryType.ANYURI)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.NOTATION)) {
      return getAtomicValue();
    }
    else if (t.isSubtypeOf(XQueryType.UNTYPEDATOMIC)) {
      return getUntypedAtomicValue();
    }

    // Reached only for atomic types that none of the tests above cover.
    throw OXQCUtils.createXQException("XQJ-0700");
  }

  /**
   * Returns the current item as a String.
   * 
   * @return String.
   * @exception XQException if the instance of XQSequence is closed, or
   *                         not positioned on an item.
   */
  public String getItemAsString(Properties props) throws XQException {
    // The serializer is created before the checks, so invalid properties are reported even when
    // the cursor is not on an item.
    Serializer ser = new Serializer(props);

    doOnItemChecks();
    try {
      getHelper(null);

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ser.serialize(currItem, pw);

      return sw.toString();
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0748", e);
    }
  }
    
  /**
   * @return an InputStream that the serialiser uses to return the current item
   * @exception an XQException is thrown if the sequence has been closed, it is
   * not positioned on an item, or if the serialisation
   * parameters are invalid
   */
  InputStream getItemAsInputStream(Properties props) throws XQException {
    Serializer ser = new Serializer(props);

    doOnItemChecks();
    try {
      getHelper(null);
      // The item is opened here, and currItemOpen is set so nextInternal() will not open it again
      // when it drains the rest. The wrapper stops the reader from reopening it.
      currItem.open();
      currItemOpen = true;
          
      return ser.getInputStream(UnopenableTokenIterator.wrap(currItem));
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0748", e);
    }
  }

  /**
   * Returns the current item as an XMLStreamReader.
   * 
   * @return XMLStreamReader.
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  public XMLStreamReader getItemAsStream() throws XQException {
    doOnItemChecks();

    try {
      getHelper(null);

      currItem.open();
      currItemOpen = true;

      SequenceNormalizer sn = new SequenceNormalizer(UnopenableTokenIterator.wrap(currItem));
      sn.setTokenFactory(BasicTokenFactory.INSTANCE);
      
      return new TokenStreamReader(sn);
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0748", e);
    }
  }

  /**
   * Returns if the current item is an instance of a given type.
   * 
   * @return returns true if the item is an instance of a given type
   *                false otherwise.
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  public boolean instanceOf(XQItemType xqueryItemType) throws XQException {
    doOnItemChecks();

    if (xqueryItemType == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }

    // find a direct corrolent of the runtime item type in the type system
    //   used by the compiler
    XQItemType xqueryItemTypeOfItem = getItemType();
        
    XQueryType myTypeInForeignSystem = ((OXQCXQueryItemType) xqueryItemTypeOfItem).getXQueryType();
    XQueryType myType = CompilerTools.findByForeignType(((OXQCXQueryItemType) xqueryItemType)
                                        .getStaticContext().getTypeManager(),
                                        myTypeInForeignSystem);

    // find a direct corrolent of the input item type in the type system
    //   used by the compiler
    XQueryType otherType = ((OXQCXQueryItemType) xqueryItemType).getXQueryType();

    // need to check for each system how to find a replacement type for the other
    if (myType == null) {
      // find myType in the xquery schema for the otherType
      XQueryType otherTypeInMySystem = CompilerTools.findByForeignType(((OXQCXQueryItemType) xqueryItemTypeOfItem)
                                                                       .getStaticContext().getTypeManager(),
                                                                       otherType);

      if (otherTypeInMySystem != null) {
        return myTypeInForeignSystem.isSubtypeOf(otherTypeInMySystem);
      }
      else {
        throw OXQCUtils.createXQException("XQJ-0754");
      }
    }
    else {
      return myType.isSubtypeOf(otherType);
    }
  }

  /**
   * Writes the current item to an OutputStream.
   * 
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  public void writeItem(OutputStream s, Properties props) throws XQException {
    if (s == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0655");
    }
    
    writeItem(null, s, props);
  }

  /**
   * Writes the current item to an Writer.
   * 
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  public void writeItem(Writer w, Properties props) throws XQException {
    if (w == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0656");
    }

    writeItem(w, null, props);
  }

  private void writeItem(Writer w, OutputStream s, Properties props) throws XQException {
    doOnItemChecks();
    
    try {
      getHelper(null);
  
      Serializer ser = new Serializer(props);
      if (w != null) {
        ser.serialize(currItem, w);
      }
      else {
        ser.serialize(currItem, s);
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0748", e);
    }
  }

  /**
   * Writes the current item to a Result.
   * 
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  public void writeItemToResult(Result xqueryresult) throws XQException {
    if (xqueryresult == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }

    if (xqueryresult instanceof StreamResult) {
      StreamResult sr = (StreamResult) xqueryresult;
      writeItem(sr.getWriter(), sr.getOutputStream(), null);
    }
    else if (xqueryresult instanceof SAXResult) {
      SAXResult sr = (SAXResult) xqueryresult;
      writeItemToSAX(sr.getHandler());
    }
    else if (xqueryresult instanceof DOMResult) {
      DOMResult dr = (DOMResult) xqueryresult;
      writeItemToDOM(dr);
    }
  }

  /**
   * Writes the current item to a DOMResult.
   * 
   * @exception XQException if the instance of XQSequence is closed,
   *                         or not positioned on an item.
   */
  private void writeItemToDOM(DOMResult domresult) throws XQException {
    doOnItemChecks();
    try {
      getHelper(null);
      Node targetParentNode = domresult.getNode();
      Node targetNodeRef = domresult.getNextSibling();
      SequenceNormalizer sn = new SequenceNormalizer(currItem);
      sn.setTokenFactory(BasicTokenFactory.INSTANCE);
      Node tempSourceNode = TokensToDom.convert(sn,
                                                staticContextXDBC.getDomFactory().createDocumentBuilder()
                                               , staticContextXDBC.getDomPassthrough()).get(0);

      // Children are inserted one by one in source order, which keeps their order in the target.
      if (targetParentNode != null) {
        Node srcCurr = tempSourceNode.getFirstChild();
        while (srcCurr != null) {
          if (targetNodeRef != null) {
            targetParentNode.insertBefore(targetParentNode.getOwnerDocument()
                                          .importNode(srcCurr, true), targetNodeRef);
          }
          else {
            targetParentNode.appendChild(targetParentNode.getOwnerDocument()
                                           .importNode(srcCurr, true));
          }
          srcCurr = srcCurr.getNextSibling();
        }
      }
      else {
        domresult.setNode(tempSourceNode);
      }
    }
    catch (XQueryException e) {
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0748", e);
    }
  }

  public void writeItemToSAX(ContentHandler h) throws XQException {
    if (h == null) {
      // parameter is null -> xqj impl specific
      throw OXQCUtils.createXQException("XQJ-0654");
    }

    try {
      XMLStreamReader xsr = getItemAsStream();
      OXQCUtils.convertStAXToSAX(xsr, h);
    }
    catch (Exception e) {
      throw OXQCUtils.createXQException("XQJ-0710", e);
    }
  }

  /**
   * Marks the current item as fetched and, if a type is given, checks
   * that the current item is of that type.
   *
   * @param assertType the required type, or null for no check
   * @throws XQException
   */
  protected void getHelper(XQueryType assertType) throws XQException {
    // For forward-only sequences this enforces one fetch per item (XQJ-0613), then checks the
    // required type by peeking at the first token.
    checkAndSetItemFetched(true);

    if (assertType != null) {
      Token kind = getToken();
      XQueryType t;
      t = tokenTypeMapper.getXQueryType(kind);
      if (!t.isSubtypeOf(assertType)) {
        throw OXQCUtils.createXQException("XQJ-0612");
      }
    }
  }

  /**
   * force=false only checks that the item was not fetched; force=true also marks it as fetched.
   * Scrollable sequences are never restricted.
   */
  void checkAndSetItemFetched(boolean force) throws XQException {
    if (!scrollable) {
      if (itemFetched) {
        throw OXQCUtils.createXQException("XQJ-0613");
      }
      else if (force) {
        itemFetched = true;
      }
    }
  }

  protected void doOpenCheck() throws XQException {
    if (isClosed()) {
      throw OXQCUtils.createXQException("XQJ-0601");
    }
  }

  protected void doOnItemChecks() throws XQException {
    doOpenCheck();
    if (!isOnItem()) {
      throw OXQCUtils.createXQException("XQJ-0611");
    }
    else if (seqIterState == SEQ_ITER_ERROR) {
      throw OXQCUtils.createXQException("XQJ-0787");
    }
  }

  private void doScrollableChecks() throws XQException {
    doOpenCheck();
    if (!isScrollable()) {
      throw OXQCUtils.createXQException("XQJ-0600");
    }
    else if (seqIterState == SEQ_ITER_ERROR) {
      throw OXQCUtils.createXQException("XQJ-0787");
    }
  }

  /**
   * For forward-only items, currToken is the peeked first token. It is valid only while that item
   * is current.
   */
  private Token getToken() {
    if (currItem instanceof ConstantIterator) {
      // materialized item
      return ((ConstantIterator)currItem).getValue();
    }
    else {
      // unscrollable sequence
      return currToken;
    }
  }

  /**
   * Streams the rest of the sequence from the current item onward, advancing the outer cursor as
   * it goes. Each call fails once the sequence is closed.
   */
  private class WrapperInputIterator extends GenericIterator {
    private TokenIterator currIter = null;
    private boolean firstItem = true;

    WrapperInputIterator() throws XQueryException {
      super(null, OXQCSequence.this.staticContextXDBC);
    }

    @Override
    public void open() throws XQueryException {
      assertSequenceNotClosed();

      super.open();
    }

    @Override
    public void close() throws XQueryException {
      super.close();
    }

    @Override
    protected Token fetchNext() throws XQueryException {
      assertSequenceNotClosed();

      // The first call starts with the current item when there is one; otherwise it moves straight
      // to the next item.
      if (firstItem && OXQCSequence.this.currItem != null) {
        currIter = OXQCSequence.this.currItem;
        currIter.open();

        firstItem = false;
        return currIter.next();
      }

      if (currIter != null) {
        if (currIter.hasNext()) {
          return currIter.next();
        }
        else {
          currIter = null;
        }
      }

      // needed to get to the next sequence item
      if (OXQCSequence.this.nextInternal()) {
        currIter = OXQCSequence.this.currItem;
        currIter.open();
        
        firstItem = false;
        return currIter.next();
      }
      else {
        return null;
      }
    }

    private void assertSequenceNotClosed() throws XQueryException {
      if (OXQCSequence.this.isClosed()) {
        reportUserError(XQuerySystemException.CLOSED.create());
      }
    }

    @Override
    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
      // It shares and moves the outer cursor, so it cannot be duplicated.
      throw new CloneNotSupportedException();
    }
  }

  protected final boolean hasError() {
    return seqIterState == SEQ_ITER_ERROR;
  }

  @Override
  protected OXQSequenceView createOXQView() {
    return new OXQSequenceView();
  }

  class OXQSequenceView extends OXQCCloseable implements OXQSequence {

    @Override
    public OXQCSequence getXQView() {
      return OXQCSequence.this;
    }

    @Override
    public InputStream getSequenceAsInputStream(Properties props) throws XQException {
      return getXQView().getSequenceAsInputStream(props);
    }

    @Override
    public InputStream getItemAsInputStream(Properties props) throws XQException {
      return getXQView().getItemAsInputStream(props);
    }

    @Override
    public QName getNodeName() throws XQException {
      return getXQView().getNodeName();
    }

    @Override
    public XQItem getItem(boolean copy) throws XQException {
      return getXQView().getItem(copy);
    }

    // ensures that the token iterator can be closed etc
    @Override
    protected void enlistCloseableImpl(Object obj) throws XQException {
      CloseableResource cr;
      if (obj == null) {
        // parameter is null -> xqj impl specific
        throw OXQCUtils.createXQException("XQJ-0653");
      }

      cr = createCloseableResource(obj);

      getXQView().enlistCloseable(cr);
    }
  }
}
